/*
 * Binds DesignItem entries to thumbnail cells and picks the image source by category. For
 * "MY_DESIGN_KEY" it loads either a thumbnail file or the bytes of an ImageData object that
 * loadImageData reads from a serialized file. Any other category treats the item's source as the
 * name of a drawable resource. The nested ViewHolder forwards taps and long presses to an
 * ItemListener. Each bind finishes by drawing or clearing a selection border from the
 * SelectionAdapter base.
 */
package com.rallarel.imageLib.creations;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.rallarel.imageLib.R;
import com.rallarel.imageLib.carddb.DesignItem;
import com.rallarel.imageLib.carddb.ImageData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

public class DesignsAdapter extends SelectionAdapter<DesignsAdapter.ViewHolder>
{
    ViewHolder.ItemListener listener;
    /**
     * thumbnailSize, fragment and columns are static, so each new adapter overwrites the values
     * every instance sees.
     */
    static int thumbnailSize;
    private final List<DesignItem> designs;
    Context context;
    /**
     * Compared with "MY_DESIGN_KEY" outside the try in onBindViewHolder, so it must not be null.
     */
    String category;
    static DesignsFragment fragment;
    static int columns;

    public DesignsAdapter(Context context, DesignsFragment fragment, ViewHolder.ItemListener listener, List<DesignItem> items, String category, int thumbnailSize, int columns)
    {
        this.fragment = fragment;
        this.listener = listener;
        this.columns = columns;
        designs = items;
        this.context = context ;
        this.category = category;
        this.thumbnailSize = thumbnailSize;
    }

    /**
     * Holds one thumbnail cell; its handlers pass getAdapterPosition, which is -1 (NO_POSITION)
     * once the holder is no longer bound.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener, View.OnLongClickListener
    {
        private final ItemListener listener;
        ImageView image ;
        RelativeLayout container;
        public ViewHolder(View view, ItemListener listener)
        {
            super(view);

            container = (RelativeLayout) view.findViewById(R.id.relative_layout_image);
            image = (ImageView) view.findViewById(R.id.image);
            this.listener = listener;
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            if(listener != null)
                listener.onItemClick(this.getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v)
        {
            if(listener != null)
                return listener.onItemLongClick(this.getAdapterPosition());
            else return false;
        }

        public interface ItemListener {
            void onItemClick(int position);

            boolean onItemLongClick(int position);
        }
    }

    public DesignsAdapter.ViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType)
    {
        // Only viewType 0 inflates a cell. The adapter keeps RecyclerView's default
        // getItemViewType, which returns 0, so the null return is reached only for other types.
        switch (viewType)
        {
            case 0 : return new DesignsAdapter.ViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.my_designs_thumb_item, viewGroup, false), listener);
        }
        return null;
    }

    @Override
    public DesignsAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        return inflateViewHolder(viewGroup, viewType);
    }

    /**
     * For MY_DESIGN_KEY the thumbnail or source is a path. Other categories name a drawable
     * resource in this package.
     */
    public void onBindViewHolder(DesignsAdapter.ViewHolder holder, int position)
    {
        // Matches the image height to the container's layout height so the loaded thumbnail fills
        // the cell.
        holder.image.getLayoutParams().height = holder.container.getLayoutParams().height;
        DesignItem design = designs.get(position);
        if(category.equals("MY_DESIGN_KEY"))
        {
            try
            {
                // A thumbnail path containing "thumb" is tested first, then a source containing
                // "raw". With neither no image loads, but the selection border is still updated
                // below.
                if(design.getImagePath().toString().contains("thumb"))
                {
                    // getAbsoluteFile resolves a relative path against the process working
                    // directory.
                    File file = new File(design.getImagePath()).getAbsoluteFile();
                    if(file != null)
                    {
                        RequestOptions myOptions = new RequestOptions()
                                .centerCrop()
                                .placeholder(R.drawable.app_icon)
                                .error(R.drawable.app_icon)
                                .dontAnimate()
                                .skipMemoryCache(true)
                                .priority(Priority.HIGH);

                        Glide.with(this.context)
                                .asBitmap()
                                .load(file)
                                .apply(myOptions)
                                .into(holder.image);
                    }
                }
                else
                if(design.getSource().toString().contains("raw"))
                {
                    byte[] imageData =  loadImageData(Uri.parse(design.getSource()).getPath()).data;
                    if(imageData != null)
                    {
                        RequestOptions myOptions = new RequestOptions()
                                .centerCrop()
                                .placeholder(R.drawable.app_icon)
                                .error(R.drawable.app_icon)
                                .dontAnimate()
                                .skipMemoryCache(true)
                                .priority(Priority.HIGH);

                        // Glide decodes the byte array as an encoded image, with the same crop,
                        // placeholder and cache options as the file branch.
                        Glide.with(this.context)
                                .asBitmap()
                                .load(imageData)
                                .apply(myOptions)
                                .into(holder.image);
                    }
                }
                // Any exception from the selection check or setting the background is discarded,
                // so the bind still completes.
                try
                {
                    if(isSelected(position))
                    {
                        holder.container.setBackgroundResource(R.drawable.border_creations);
                    }
                    else
                    {
                        holder.container.setBackgroundResource(0);
                    }
                }
                catch (Exception e)
                {

                }
            }
            catch (NullPointerException e) {
                e.printStackTrace();
                holder.image.setImageBitmap(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.app_icon));

            }
        }
        else
        {

            // getIdentifier looks up a drawable by this name in the app's own package and returns
            // 0 when no such drawable exists.
            Integer id = this.context.getResources().getIdentifier(design.getSource(), "drawable", this.context.getPackageName());
            if(id != null)
            {
                RequestOptions myOptions = new RequestOptions()
                        .centerCrop()
                        .placeholder(R.drawable.app_icon)
                        .error(R.drawable.app_icon)
                        .dontAnimate()
                        .skipMemoryCache(true)
                        .priority(Priority.HIGH);
                Glide
                        .with(this.context)
                        .asBitmap()
                        .load(id)
                        .apply(myOptions)
                        .into(holder.image);
            }
            try
            {
                if(isSelected(position))
                {
                    holder.container.setBackgroundResource(R.drawable.border_creations);
                }
                else
                {
                    holder.container.setBackgroundResource(0);
                }
            }
            catch (Exception e)
            {

            }
        }

    }

    @Override
    public int getItemCount()
    {
        return designs.size();
    }

    /**
     * Reads one Java-serialized object from the file at path and closes the stream in finally,
     * whether or not the read succeeds. A missing file, an I/O error or an unknown class prints a
     * stack trace and leaves the result null.
     */
    private ImageData loadImageData(String path)
    {
        ImageData savedImage = null;
        try {

            File file = new File(path);
            ObjectInputStream iis = new ObjectInputStream(
                    new FileInputStream(file));
            try {
                // A file holding an object of another type throws ClassCastException in the cast
                // below, and none of the catches here handle it.
                Object object = iis.readObject();
                savedImage = (ImageData) object;
            } finally {
                iis.close();
            }

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return savedImage;
    }
}
