/*
 * Lists text background choices and marks the selected one by showing an overlay image in its row.
 * Only the length of names is read. Binding makes viewImage visible for the selected index and
 * invisible for every other row. A tap moves the selection and rebinds the two rows involved.
 */
package com.rallarel.textDecorator;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rallarel.imageLib.R;

public class TextBackgroundAdapter extends RecyclerView.Adapter<TextBackgroundAdapter.TextBackgroundHolder> {

    String[] names;
    /**
     * 500 means nothing is selected for any list of 500 or fewer names; setSelectedIndex(-1)
     * clears the selection directly.
     */
    int selectedIndex = 500;
    Context context;

    public TextBackgroundAdapter(Context context, String[] names) {
        this.context = context;
        this.names = names;
    }


    @Override
    public int getItemCount() {
        return names.length;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int i) {
        // Returning the position as the view type gives every row its own type, so a holder is
        // never reused for a different position.
        return i;
    }

    @Override
    public void onBindViewHolder(final TextBackgroundHolder holder, final int position) {
        if (selectedIndex == position) {
            holder.viewImage.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the overlay's space, so a row keeps its size when
            // the selection moves.
            holder.viewImage.setVisibility(View.INVISIBLE);
        }
        holder.layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The old index must be read before selectedIndex is reassigned; notifyItemChanged
                // receives the old row, then the new one.
                notifyItemChanged(selectedIndex);
                selectedIndex = position;
                notifyItemChanged(selectedIndex);
            }
        });
    }

    public static class TextBackgroundHolder extends RecyclerView.ViewHolder {
        ImageView itemImage;
        ImageView viewImage;
        LinearLayout layout;

        public TextBackgroundHolder(View itemView) {
            super(itemView);
            itemImage = (ImageView) itemView.findViewById(R.id.item_image);
            viewImage = (ImageView) itemView.findViewById(R.id.view_image);
            layout = (LinearLayout) itemView.findViewById(R.id.lay);
        }
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public TextBackgroundHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public TextBackgroundHolder createHolder(ViewGroup parent, int viewType) {
        TextBackgroundHolder textBackgroundHolder = new TextBackgroundHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.text_bg_recycler_adapter, parent, false));
        // Because view types equal positions, this sets the RecyclerView's id to the position of
        // the row created last.
        parent.setId(viewType);
        parent.setFocusable(false);
        parent.setFocusableInTouchMode(false);
        return textBackgroundHolder;
    }
}
