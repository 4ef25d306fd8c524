/*
 * Shows each layer as a bitmap snapshot in a drag-reorderable list. Items are pairs of a stable id
 * and the layer view. The library's ViewHolder gets the grab handle id and the long-press mode,
 * and the id from getUniqueItemId lets the library follow an item while it is dragged.
 */
package com.rallarel.imageLib.Main;

import android.content.Context;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rallarel.imageLib.R;
import com.rallarel.utils.BitmapUtils;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

/**
 * Rows of the layers list: a snapshot of each layer view. It works on the list it is given, so a
 * drag reorders the caller's list too.
 */
public class StickerListAdapter extends DragItemAdapter<Pair<Long, View>, StickerListAdapter.ViewHolder> {

    private final Context context;
    private final int layoutId;
    private final int grabHandleId;
    private final boolean dragOnLongPress;

    public StickerListAdapter(Context context, ArrayList<Pair<Long, View>> list, int layoutId, int grabHandleId, boolean dragOnLongPress) {
        this.context = context;
        this.layoutId = layoutId;
        this.grabHandleId = grabHandleId;
        this.dragOnLongPress = dragOnLongPress;
        // The caller's list itself becomes the item list, so its order changes in place when rows
        // are dragged.
        setItemList(list);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The super call must come first, because the library's bind sets up drag state for the
        // holder.
        super.onBindViewHolder(holder, position);
        // A new snapshot bitmap is drawn from the layer view on every bind, so scrolling redraws
        // the layers and later view changes appear.
        holder.image.setImageBitmap(BitmapUtils.drawViewToBitmap(mItemList.get(position).second));
    }

    @Override
    public long getUniqueItemId(int position) {
        // The ids must be unique and stable, because the drag library uses them to tell items
        // apart while moving them.
        return mItemList.get(position).first;
    }

    class ViewHolder extends DragItemAdapter.ViewHolder {
        ImageView image;

        ViewHolder(View itemView) {
            super(itemView, grabHandleId, dragOnLongPress);
            image = (ImageView) itemView.findViewById(R.id.layer_background_iv);
        }
    }
}
