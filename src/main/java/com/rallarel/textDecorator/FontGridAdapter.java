/*
 * RecyclerView adapter that renders each font file as a row showing the preview text in that font,
 * and highlights one selected row. The typeface is loaded from the assets at fontFolder + "/" +
 * file name on every bind. The selection lives in selectedPosition, which changes either through
 * setSelectedPosition from outside or through a click on the row itself.
 */
package com.rallarel.textDecorator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallarel.imageLib.R;

public class FontGridAdapter extends RecyclerView.Adapter<FontGridAdapter.FontViewHolder> {

    String[] fontFiles;
    String fontFolder;
    Context context;
    /**
     * 500 matches no row while there are fewer than 501 fonts, so nothing starts highlighted; the
     * fragment uses -1 for the same purpose.
     */
    int selectedPosition = 500;
    String previewText;

    public FontGridAdapter(Context context, String fontFolder, String previewText,
                           String[] filesList) {
        super();
        this.context = context;
        this.fontFiles = filesList;
        this.fontFolder = fontFolder;
        this.previewText = previewText;
    }

    @Override
    public int getItemCount() {
        if (fontFiles == null)
            return 0;
        return fontFiles.length;
    }

    @Override
    public void onBindViewHolder(FontViewHolder holder, final int position) {
        holder.title.setText(previewText);
        holder.title.setTypeface(
                Typeface.createFromAsset(context.getAssets(), fontFolder + "/" +
                        fontFiles[position]));
        if (selectedPosition == position) {
            holder.itemLayout.setBackgroundColor(context.getResources()
                    .getColor(R.color.colorPrimary));
        } else {
            holder.itemLayout.setBackgroundColor(Color.TRANSPARENT);
        }
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old row is refreshed before the index moves and the new one after, so only
                // these two rows rebind.
                notifyItemChanged(selectedPosition);
                selectedPosition = position;
                notifyItemChanged(selectedPosition);

            }
        });
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // Refreshes every row, since the previously highlighted row is not tracked here.
        notifyDataSetChanged();
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.font_grid_item2, parent, false);
        FontViewHolder holder = new FontViewHolder(itemView);
        parent.setId(viewType);
        parent.setFocusable(false);
        parent.setFocusableInTouchMode(false);
        return holder;
    }

    public class FontViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout itemLayout;
        TextView title;

        public FontViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.grid_text);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.layItem);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a row's view is reused only for that same
        // position.
        return position;
    }
}
