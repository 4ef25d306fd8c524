package com.rallarel.imageLib.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rallarel.imageLib.R;
import com.rallarel.utils.BitmapUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class ImageGridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    public String[] files;
    //assets folder the items are loaded from
    public String folder = "";
    private int type, count;

    /*
      This is the constructor which is called when
      the adapter is instantiated and initialized.
     */
    public ImageGridAdapter(Context ctx, int t) {
        context = ctx;
        inflater = LayoutInflater.from(ctx);
        type = t;
        // Types 99, 98 and 97 pick frames, objects and stickers. Any other type, or a listing
        // failure, leaves files null and count 0, so the grid is empty.
        if (type == 99) {
            try {
                files = context.getAssets().list("frames");
                count = files.length;
                folder = "frames";
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (type == 98) {
            try {
                files = context.getAssets().list("objects");
                count = files.length;
                folder = "objects";
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (type == 97) {
            try {
                files = context.getAssets().list("stickers");
                count = files.length;
                folder = "stickers";
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /* Returns the total number of items in the data set held
     * by the adapter
     */
    @Override
    public int getCount() {
        return count;
    }

    /* Get the data item associated with the specified
     * position in the data set
     */
    @Override
    public Object getItem(int p) {
        try {
            return loadBitmap(p);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /*Get the row id associated with the specified position
     * in the list
     */
    @Override
    public long getItemId(int p) {
        return p;
    }

    /* Creates a new view for each item referenced by
     * the adapter
     */
    @SuppressLint({"NewApi", "ViewTag"})
    @Override
    public View getView(int p, View v, ViewGroup vg) {
        if (v == null) {
            v = inflater.inflate(R.layout.gridview_item_images, vg, false);
            try {
                // The tag is set only on first inflation, so a recycled view keeps the bitmap of
                // the position it was created for.
                v.setTag(R.id.picture, loadBitmap(p));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        AppCompatImageView imageView =
                (AppCompatImageView) v.findViewById(R.id.picture);
        try {
            // Decoded again on every bind. On a null result the view keeps whatever image it
            // showed before.
            Bitmap result = loadBitmap(p);
            if (result != null)
                imageView.setImageBitmap(result);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return v;
    }

    /* Return the bitmap image
     */
    Bitmap loadBitmap(int position) throws IOException {
        InputStream istr = null;
        WeakReference<Bitmap> result = null;
        try {
            // load image
            istr = context.getAssets().open(folder + File.separator + files[position]);
            if (istr != null) {
                WeakReference<Bitmap> wrbitmap =
                        new WeakReference<Bitmap>(BitmapFactory.decodeStream(istr));
                // Frames are scaled to fit 180 by 240; objects and stickers to fit 300 by 300.
                if (type == 99)
                    result = BitmapUtils.scaleKeepAspect(wrbitmap.get(), 180, 240);
                else
                    result = BitmapUtils.scaleKeepAspect(wrbitmap.get(), 300, 300);

            }
        } catch (Exception ex) {
            return null;
        } finally {
            if (istr != null) {
                // An IOException from close is the only one that reaches callers.
                istr.close();
            }
        }
        // The weak reference may already be cleared, so callers must handle null.
        return result == null ? null : result.get();
    }
}
