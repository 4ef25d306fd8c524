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

import com.bumptech.glide.c_2;
import com.bumptech.glide.f.e;
import com.bumptech.glide.g_2;
import com.bumptech.glide.load.b.i;
import com.rallarel.imageLib.AppResources;

import java.io.File;
import java.io.IOException;

public class CategoryImagesAdapter extends RecyclerView.a_2 {
    public String[] fileNames;
    /**
     * Static and set only for code 97, so it is shared across all adapter instances.
     */
    public static String currentAssetDir = "";
    private Context context;
    private String folder;
    private int kind;
    private LayoutInflater inflater;
    private int itemCount;

    /**
     * Code 99 lists assets/cards/<category>, 98 lists assets/stamps/<category>, and 97 lists
     * assets/stickers, ignoring category. Any other code leaves fileNames null and itemCount 0.
     */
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
    public void a(RecyclerView.v holder, int position) {
        bindViewHolder((ImageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.v b(ViewGroup parent, int viewType) {
        return createViewHolder(parent, viewType);
    }

    public ImageViewHolder createViewHolder(ViewGroup parent, int viewType) {
        ImageViewHolder vh = new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutRes.category_item_image, parent, false));
        parent.setId(viewType);
        parent.setFocusable(false);
        parent.setFocusableInTouchMode(false);
        return vh;


    }

    public void bindViewHolder(ImageViewHolder holder, int position) {

        try {
            // Thumbnails are requested at 200x200.
            loadImage(holder.picture, folder, fileNames[position], 200, 200);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int a() {
        return itemCount;
    }

    private String[] listFiles(String category) {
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

    /**
     * Exceptions are swallowed here, so a bad file leaves the cell as it is.
     */
    private void loadImage(AppCompatImageView aqImage, String category, String fileName,
                           int desiredWidth, int desiredHeight) throws IOException {

        try {
            String folder = "";
            if (kind == 99) {
                folder = "cards" + File.separator + category + File.separator + fileName;
            } else if (kind == 98) {
                folder = "stamps" + File.separator + category + File.separator + fileName;
            }

            e Options = new e()
                    .g()
                    .a(desiredWidth, desiredHeight)
                    .a(AppResources.DrawableRes.app_icon)
                    .b(AppResources.DrawableRes.app_icon)
                    .d()
                    .b(i.a)
                    .a(g_2.HIGH);

            c_2.b(context)
                    .a(Uri.parse("file:///android_asset/" + folder))
                    .a(Options)
                    .a(aqImage);

        } catch (Exception e) {

        }
    }

    @Override
    public long a(int position) {
        return position;
    }

    /**
     * A tap returns the tapped position as "id" and the folder as "category" with RESULT_OK, then
     * finishes the host. The adapter's context must therefore be an Activity.
     */
    public class ImageViewHolder extends RecyclerView.v {
        AppCompatImageView picture;
        RelativeLayout itemLayout;

        public ImageViewHolder(View viewArg) {
            super(viewArg);
            picture = (AppCompatImageView) viewArg.findViewById(AppResources.IdRes.picture);
            itemLayout = (RelativeLayout) viewArg.findViewById(AppResources.IdRes.layItem);

            picture.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int position = e();
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("id", position);
                    returnIntent.putExtra("category", folder);
                    ((Activity) context).setResult(Activity.RESULT_OK, returnIntent);
                    ((Activity) context).finish();
                    ((Activity) context).overridePendingTransition(AppResources.AnimRes.fadein, AppResources.AnimRes.zoomout_activity);
                }
            });
        }

    }
}
