/*
 * Supplies one ImageView per sticker to a list: each new row gets a square size taken from the
 * parent's height, then Glide loads the item's path into it, replacing any load still pending for
 * a reused view.
 */
package com.rallarel.sticker_text_control;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The stickers of one directory for ContainerHost's list, each shown as a square thumbnail loaded
 * from its path (a file, an android.resource URI or, before download, its URL).
 */
public class StickerAdapter extends BaseAdapter
{
    private List<StickerItem> items;

    public StickerAdapter(List<StickerItem> items)
    {
        this.items = items;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public StickerItem getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null)
        {
            // The side of the square is the parent's height; before the parent is laid out its
            // height is 0, so the row falls back to WRAP_CONTENT in both directions.
            int size = parent.getHeight() > 0 ? parent.getHeight() : ViewGroup.LayoutParams.WRAP_CONTENT;
            imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        Glide.with(parent.getContext()).load(getItem(position).getPath()).into(imageView);
        return imageView;
    }
}
