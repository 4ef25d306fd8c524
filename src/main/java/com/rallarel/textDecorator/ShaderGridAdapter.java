/*
 * Shows the shader thumbnails of one category in a RecyclerView and highlights one selected row.
 * Each bind loads the asset file shaders/<category>/<name> through Glide into the row's ImageView.
 * It paints the row's background in the accent color if its position equals selectedPosition, or
 * transparent if not, and installs a click listener that moves the highlight. setSelectedIndex
 * sets the selection from outside; TextShaderFragment uses it to restore a stored choice.
 */
package com.rallarel.textDecorator;

import android.content.Context;
import android.graphics.Color;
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

import java.io.File;
import java.io.IOException;

/**
 * Adapter showing the shader previews of one category.
 */

public class ShaderGridAdapter extends RecyclerView.Adapter<ShaderGridAdapter.ShaderGridHolder> {

    Context context;
    String category;
    String[] shaderNames;
    /**
     * 500 means nothing is selected for any category with 500 or fewer files; setSelectedIndex(-1)
     * clears the selection directly.
     */
    int selectedPosition = 500;

    public ShaderGridAdapter(Context context, String category, String[] folder) {
        this.context = context;
        // The order of these file names fixes each row's position, and TextShaderFragment indexes
        // the same array when it reports a tap.
        shaderNames = folder;
        this.category = category;
    }

    @Override
    public int getItemCount() {
        return shaderNames.length;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(ShaderGridHolder holder, int position) {
        bindShader(holder, position);
    }

    @Override
    public ShaderGridHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ShaderGridHolder createHolder(ViewGroup parent, int viewType) {

        ShaderGridHolder shaderGridHolder = new ShaderGridHolder(LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.text_shaders_gridview_layout, parent, false));
        parent.setId(viewType);
        parent.setFocusable(false);
        parent.setFocusableInTouchMode(false);
        return shaderGridHolder;
    }

    public void bindShader(ShaderGridHolder holder, final int position) {
        try {
            // Thumbnails are decoded at 50x50 pixels whatever the size of the view.
            loadThumbnail(holder.thumb, category, shaderNames[position], 50, 50);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (selectedPosition == position) {
            holder.container.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
        } else if (selectedPosition != position) {
            holder.container.setBackgroundColor(Color.TRANSPARENT);
        }
        // The listener captures this bind's position. Each rebind replaces the listener, so the
        // captured value follows the row's current position.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old position must be read before selectedPosition is reassigned;
                // notifyItemChanged receives the old row, then the new one.
                notifyItemChanged(selectedPosition);
                selectedPosition = position;
                notifyItemChanged(selectedPosition);
            }
        });

    }

    public void setSelectedIndex(int index) {
        selectedPosition = index;
        notifyDataSetChanged();
    }

    public class ShaderGridHolder extends RecyclerView.ViewHolder {
        ImageView thumb;
        RelativeLayout container;

        public ShaderGridHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.icon);
            container = (RelativeLayout) itemView.findViewById(R.id.layItem);
        }

    }


    private void loadThumbnail(ImageView icon, String category, String assetFile, int w, int h) throws IOException {
        try {

            String path = "shaders" + File.separator + category + File.separator + assetFile;
            // Center-crops to w by h and shows the app icon while loading and on failure. It also
            // skips the fade-in, caches both the source and the resized image on disk, and asks
            // for high priority.
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .override(w, h)
                    .placeholder(R.drawable.app_icon)
                    .error(R.drawable.app_icon)
                    .dontAnimate()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH);
            Glide
                    .with(context)
                    .load(Uri.parse("file:///android_asset/" + path))
                    .apply(options)
                    .into(icon);
        } catch (Exception ignored) {
        }
    }
}
