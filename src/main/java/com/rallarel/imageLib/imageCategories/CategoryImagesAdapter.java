package com.rallarel.imageLib.imageCategories;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.rallarel.imageLib.R;

import java.io.File;
import java.io.IOException;

public class CategoryImagesAdapter extends RecyclerView.Adapter {
    /**
     * Asset names in listing order; an adapter position indexes into this array.
     */
    public String[] fileNames;
    /**
     * Static, so it is shared by all instances; only the sticker kind sets it.
     */
    public static String currentAssetDir = "";
    private Context context;
    private String folder;
    private int kind;
    private LayoutInflater inflater;
    /**
     * Stays 0 when the kind is none of the three codes or listing fails, which leaves the grid
     * empty.
     */
    private int itemCount;

    public CategoryImagesAdapter(Context context, int imageCode, String category) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        kind = imageCode;
        folder = category;

        if (imageCode == 99) {
            try {
                fileNames = listFiles(category);
                itemCount = fileNames.length;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (imageCode == 98) {
            try {
                fileNames = listFiles(category);
                itemCount = fileNames.length;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (imageCode == 97) {
            try {
                fileNames = this.context.getAssets().list("stickers");
                itemCount = fileNames.length;
                currentAssetDir = "stickers";
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ImageViewHolder) holder, position);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item view takes viewType as its id and is not focusable, leaving taps to the
        // picture's click listener.
        ImageViewHolder vh = new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item_image, parent, false));
        vh.itemView.setId(viewType);
        vh.itemView.setFocusable(false);
        vh.itemView.setFocusableInTouchMode(false);
        return vh;


    }

    public void bindViewHolder(ImageViewHolder holder, int position) {

        try {
            // Each cell is requested at 200 by 200 pixels.
            loadImage(holder.picture, folder, fileNames[position], 200, 200);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int getItemCount() {
        return itemCount;
    }

    private String[] listFiles(String category) {
        // Starts empty, so an unknown kind or a failed listing gives zero items rather than null.
        String[] files = new String[0];
        try {
            if (kind == 99) {
                files = context.getAssets().list("cards" + File.separator + category);
            } else if (kind == 98) {
                files = context.getAssets().list("stamps" + File.separator + category);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return files;
    }

    private void loadImage(AppCompatImageView aqImage, String category, String fileName,
                           int desiredWidth, int desiredHeight) throws IOException {

        try {
            String folder = "";
            if (kind == 99) {
                folder = "cards" + File.separator + category + File.separator + fileName;
            } else if (kind == 98) {
                folder = "stamps" + File.separator + category + File.separator + fileName;
            } else if (kind == 97) {
                folder = "stickers" + File.separator + fileName;
            }

            // Center-crops to the requested size, shows the app icon while loading and on error,
            // caches on disk and skips the animation.
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .override(desiredWidth, desiredHeight)
                    .placeholder(R.drawable.app_icon)
                    .error(R.drawable.app_icon)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH);

            Glide.with(context)
                    .load(Uri.parse("file:///android_asset/" + folder))
                    .apply(options)
                    .into(aqImage);

        } catch (Exception e) {

        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView picture;
        RelativeLayout itemLayout;

        public ImageViewHolder(View viewArg) {
            super(viewArg);
            picture = (AppCompatImageView) viewArg.findViewById(R.id.picture);
            itemLayout = (RelativeLayout) viewArg.findViewById(R.id.layItem);

            picture.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The result carries the adapter position and the adapter's category name, not
                    // the file name or the full asset path; context must be an Activity for the
                    // casts that follow.
                    int position = getAdapterPosition();
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("id", position);
                    returnIntent.putExtra("category", folder);
                    ((Activity) context).setResult(Activity.RESULT_OK, returnIntent);
                    ((Activity) context).finish();
                    ((Activity) context).overridePendingTransition(R.anim.fadein, R.anim.zoomout_activity);
                }
            });
        }

    }
}
