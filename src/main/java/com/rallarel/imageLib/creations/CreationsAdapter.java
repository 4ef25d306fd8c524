/*
 * Shows saved images as thumbnails in a RecyclerView, each labelled with its file's last-modified
 * time and outlined when selected. The item count comes from items, but each bound cell takes its
 * file from CreationsFragment.imagePaths, through the indexes list when useIndexMap is set. The
 * nested ViewHolder forwards taps and long presses to an ItemListener with the adapter position.
 * Selection state is kept by the SelectionAdapter base and read back during binding. Every
 * position uses the single ATTRIBUTE view type.
 */
package com.rallarel.imageLib.creations;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.rallarel.imageLib.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CreationsAdapter extends SelectionAdapter<CreationsAdapter.ViewHolder>
{
    /**
     * Its size is the adapter's item count; its elements are read only through getItem.
     */
    private final List<?> items;
    /**
     * Must hold an Integer at every adapter position, because onBindViewHolder casts the entry
     * before it checks useIndexMap, even when the map is off.
     */
    private final List<?> indexes;
    public static final int ATTRIBUTE = 0;
    private final Context context;
    boolean useIndexMap;
    ViewHolder.ItemListener listener;
    /**
     * columns, fragment and thumbSize are static, so constructing another adapter replaces the
     * values seen by every instance.
     */
    static int columns;
    static CreationsFragment fragment;
    static int thumbSize;

    public CreationsAdapter(Context context, ViewHolder.ItemListener listener, CreationsFragment fragment, List<?> indexes, List<?> items, int thumbSize, int columns, boolean useIndexMap)
    {
        this.context = context;
        this.listener = listener;
        this.fragment = fragment;
        this.useIndexMap = useIndexMap;
        this.columns = columns;
        this.items = items;
        this.indexes = indexes;
        this.thumbSize = thumbSize;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener, View.OnLongClickListener {
        private static final String TAG = "d$a";
        private final ItemListener listener;
        TextView dateText;
        ImageView image;
        RelativeLayout container;
        public ViewHolder(View view, ItemListener listener)
        {
            super(view);
            dateText = (TextView) view.findViewById(R.id.date_time_text);
            image = (ImageView) view.findViewById(R.id.creation_iv);
            container = (RelativeLayout) view.findViewById(R.id.container_ll);
            this.listener = listener;
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        public interface ItemListener {
            void onItemClick(int position);

            boolean onItemLongClick(int position);
        }

        /**
         * getAdapterPosition is RecyclerView.NO_POSITION (-1) for a holder that is no longer
         * bound, and that value reaches the listener unchanged.
         */
        @Override
        public void onClick(View v) {
            if(this.listener != null)
            this.listener.onItemClick(this.getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            if(this.listener != null) return this.listener.onItemLongClick(this.getAdapterPosition());
            else return false;
        }
    }
    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public void onBindViewHolder(ViewHolder holder, int position)
    {

        // Gives the image the container's layout height before loading, so the thumbnail fills the
        // cell.
        holder.image.getLayoutParams().height = holder.container.getLayoutParams().height;
        switch (getItemViewType(position)) {
            case ATTRIBUTE:
                // resolve the index into the image path list when the index map is in use
                int ind = (int) indexes.get(position);
                final int pos = useIndexMap ? ind : position;
                // File.lastModified returns 0 for a missing file, so the label then shows the
                // epoch start in the device time zone.
                Date date = new Date(new File(CreationsFragment.imagePaths.get(pos)).lastModified());
                String month = (String) android.text.format.DateFormat.format("MMM", date);
                SimpleDateFormat df = new SimpleDateFormat("hh:mm a");
                // A file changed on 5 March at 14:07 is labelled "Mar 5 02:07 PM" in an English
                // locale: abbreviated month, unpadded day of month, then 12-hour time.
                holder.dateText.setText(month + " " + date.getDate() + " " + df.format(date));
                File file = new File(CreationsFragment.imagePaths.get(pos));
                if (file != null) {
                    // Centre-cropped, with the app icon shown while loading and on error; skipping
                    // the memory cache means each bind bypasses Glide's in-memory bitmaps.
                    RequestOptions myOptions = new RequestOptions().centerCrop().placeholder(R.drawable.app_icon).error(R.drawable.app_icon).dontAnimate().skipMemoryCache(true).priority(Priority.HIGH);
                    Glide.with(this.context).asBitmap().load(file).apply(myOptions).into(holder.image);
                }
                // Selection is looked up with the resolved pos, so under the index map the border
                // follows the image-path index, not the adapter position; resource 0 removes the
                // border.
                if (isSelected(pos)) {
                    holder.container.setBackgroundResource(R.drawable.border_creations);
                } else {
                    holder.container.setBackgroundResource(0);
                }
                break;
        }
    }

    /**
     * When useIndexMap is set, only viewType 0 yields a holder and any other type returns null.
     * getItemViewType always returns ATTRIBUTE (0), so this path gets a holder.
     */
    public ViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType)
    {

        if(useIndexMap)
            switch(viewType)
            {
                case 0 : return new ViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.my_creations_item, viewGroup, false), listener);
            }
        else return new ViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.my_creations_item, viewGroup, false), listener);
        return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        return inflateViewHolder(viewGroup, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        return ATTRIBUTE;
    }
}
