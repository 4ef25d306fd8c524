/*
 * Shows one saved creation, chosen by the "position" extra as an index into
 * CreationsFragment.imagePaths, and lets the user share it or set it as wallpaper. onCreate loads
 * the file through Glide into the bitmap field and the image view. The share button and the share
 * menu item both turn the same path into a FileProvider content URI and hand it to a chooser
 * through an ACTION_SEND intent. The wallpaper menu item opens showConfirmDialog, whose positive
 * button applies the bitmap loaded earlier, so that action depends on the Glide load having
 * finished.
 */
package com.rallarel.imageLib.creations;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.rallarel.imageLib.Activities.MainActivity;
import com.rallarel.imageLib.R;
import com.rallarel.utils.BitmapUtils;
import com.rallarel.utils.ScreenUtils;
import com.rallarel.utils.TypefaceLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

@SuppressWarnings("ALL")
public class ShareDeleteImageActivity extends AppCompatActivity {
    int screenWidth;
    int screenHeight;
    DisplayMetrics metrics;
    Point imageSize;
    ImageView imageView;
    private Toolbar toolbar;
    /**
     * Index into CreationsFragment.imagePaths, read from the "position" extra.
     */
    int position;
    Button shareButton;
    private SharedPreferences.Editor editor;
    /**
     * Null until Glide delivers the image; read by the wallpaper action and by the media store
     * fallback of the share menu item.
     */
    Bitmap bitmap;
    /**
     * Installs the toolbar as the support action bar with a title and up arrow, ignoring failures
     * while enabling the arrow.
     */
    private void setupViews(){
        toolbar = ((Toolbar)findViewById(R.id.toolbar));
        if (toolbar != null) {
            toolbar.setTitle("Share Creation");
            toolbar.setTitleTextColor(getResources().getColor(R.color.white));
            setSupportActionBar(toolbar);
            try {
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            } catch (Exception e) {
            }
        }
    }
    @Override
    public ActionBar getSupportActionBar() {
        return  getDelegate().getSupportActionBar();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_delete_image);

        editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        setupViews();
        shareButton = findViewById(R.id.share_button);
        metrics = this.getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        imageSize = new Point();
        // Each side is the screen side divided by 1.2, so a 1080x1920 screen gives 900x1600.
        imageSize.set((int) (screenWidth / 1.2), (int) (screenHeight / 1.2));
        // A missing "position" key gives 0.
        position = this.getIntent().getExtras().getInt("position");
        ArrayList<String> categoryPaths = new ArrayList<>();
        Collections.reverse(categoryPaths);
        // When the index is past the end of the list, nothing is loaded and bitmap stays null.
        if (position < CreationsFragment.imagePaths.size()) {
            // The app icon stands in while loading and on error; the memory cache is skipped while
            // the disk cache keeps every variant.
            RequestOptions requestOptions = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.app_icon)
                    .error(R.drawable.app_icon)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .skipMemoryCache(true)
                    .priority(Priority.HIGH);

            Glide.with(this)
                    .asBitmap()
                    .load(CreationsFragment.imagePaths.get(position))
                    .apply(requestOptions)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            bitmap = resource;
                            imageView = ((ImageView) findViewById(R.id.share_image_iv));
                            imageView.setImageBitmap(bitmap);
                        }
                    });
        }
        shareButton.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               Uri uri=null;
                                               String imagePath = null;
                                               // uri stays null when the index is out of range or
                                               // the stored path is null, which leads to the toast
                                               // below.
                                               if (position < CreationsFragment.imagePaths.size())
                                                   imagePath = CreationsFragment.imagePaths.get(position);
                                               if(imagePath!=null)
                                                   uri = FileProvider.getUriForFile(ShareDeleteImageActivity.this, getPackageName() + ".fileprovider", new File(imagePath));

                                               if(uri!=null) {
                                                   Intent share = new Intent(Intent.ACTION_SEND);
                                                   share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                   // The MIME type is fixed to image/png whatever the
                                                   // stored format is.
                                                   share.setType("image/png");
                                                   share.putExtra(Intent.EXTRA_SUBJECT, "");
                                                   // The text joins three string resources with a store
                                                   // listing for this package name.
                                                   share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text) + " " + getResources().getString(R.string.app_name) + ". " + getResources().getString(R.string.share_text1)
                                                            + "https://play.google.com/store/apps/details?id=" + getPackageName());
                                                   // The shared image is the stored file, through the
                                                   // FileProvider.
                                                   share.putExtra(Intent.EXTRA_STREAM, uri);
                                                   // The chooser lets the user pick the receiving app
                                                   // each time.
                                                   startActivity(Intent.createChooser(share, "Send Image via"));
                                               }else
                                                   Toast.makeText(getApplicationContext(), "Looks like some issue here!, Please check write permission and try again",Toast.LENGTH_LONG).show();

                                           }
                                       }
        );
    }
    @Override
    public void setSupportActionBar(Toolbar toolbar){
        getDelegate().setSupportActionBar(toolbar);
    }
    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation finishes directly, without going through onBackPressed.
        finish();
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu supplies the ic_share and set_wallpaper items handled below.
        getMenuInflater().inflate(R.menu.share_delete_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        switch (id) {
            case R.id.ic_share:
                try {
                    Uri uri=null;
                    // Unlike the button, the index is not bounds-checked here, so an out-of-range
                    // position throws and lands in the catch, which shows the same toast.
                    String imagePath = CreationsFragment.imagePaths.get(position);
                    if(imagePath!=null)
                        uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(imagePath));
                    else
                        uri = BitmapUtils.insertToMediaStore((Context) this, bitmap);

                    if(uri!=null) {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        share.setType("image/png");
                        share.putExtra(Intent.EXTRA_SUBJECT, "");
                        share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text) + " " + getResources().getString(R.string.app_name) + ". " + getResources().getString(R.string.share_text1)
                                + "https://play.google.com/store/apps/details?id=" + getPackageName());
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(Intent.createChooser(share, "Send Image via"));
                    }else
                        Toast.makeText(getApplicationContext(), "Looks like some issue here!, Please check write permission and try again",Toast.LENGTH_LONG).show();

                }catch (Exception e){
                    Toast.makeText(getApplicationContext(), "Looks like some issue here!, Please check write permission and try again",Toast.LENGTH_LONG).show();
                }
                return true;

            case R.id.set_wallpaper:
                try {
                    // Type 1 selects the wallpaper action in showConfirmDialog.
                    showConfirmDialog("Sure to set Current Card as Wallpaper?", 1);
                    } catch (Exception e) {
                    if (MainActivity.debugMode) {
                        e.printStackTrace();
                    }
                }
        }
        return super.onOptionsItemSelected(item);

    }
    /**
     * Builds a custom confirmation dialog in which val picks both the action run on confirm and
     * the dialog height; only type 1 has an action here.
     */
    void showConfirmDialog(String msg,int val){
        final int type = val;
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog_header_icon);
        // Not cancelable, so only the two buttons close it.
        dialog.setCancelable(false);

        TextView title = (TextView)dialog.findViewById(R.id.title);
        TextView message = (TextView)dialog.findViewById(R.id.message);

        Typeface typeface = TypefaceLoader.loadRobotoMedium((Context) this);
        title.setTextSize(20f);
        title.setTypeface(typeface, Typeface.BOLD);
        title.setText(getResources().getString(R.string.alert));
        message.setTypeface(typeface);
        message.setText(msg);
        // The transparent window background lets the layout's own shape show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        dialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_zoom));
                dialog.dismiss();
                // The dialog is dismissed before the action runs.
                if (type == 1) {
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, new ByteArrayOutputStream());
                        WallpaperManager wpm = WallpaperManager.getInstance(ShareDeleteImageActivity.this);
                        wpm.setWallpaperOffsetSteps(1, 1);
                        wpm.setBitmap(bitmap);
                        // The desired size is set to the manager's current minimums.
                        wpm.suggestDesiredDimensions(wpm.getDesiredMinimumWidth(), wpm.getDesiredMinimumHeight());
                    } catch (Exception e) {
                        // Errors, including a bitmap that has not loaded yet, are printed only in
                        // debug mode.
                        if (MainActivity.debugMode) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        dialog.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            final ScreenUtils utils = new ScreenUtils();
            int[] screenSize = utils.getScreenSize(this);
            // Width is four fifths of the screen width, so 1080 gives 864.
            layoutParams.width = screenSize[0] - screenSize[0] / 5;
            // Types 1 to 4 take the screen height divided by 2.5, so 1920 gives 768; other types
            // use the width minus a sixth, so 1080 gives 900.
            if (type == 1 || type == 2 || type == 3 || type == 4) {
                layoutParams.height = (int) (screenSize[1] / 2.5);
            } else {
                layoutParams.height = screenSize[0]-screenSize[0]/6;
            }
            dialog.show();
            // The copied attributes with the new size are applied to the window once it is shown.
            dialog.getWindow().setAttributes(layoutParams);
    }
}
