/*
 * Lets the user crop an image named by the launching Intent's data Uri and hands back the crop as
 * a PNG file Uri. onCreate starts LoadImageTask, which resolves the Uri to a file path, reads the
 * EXIF rotation, sizes a target from the screen width and decodes a down-sampled, rotated bitmap
 * into the CropImageView. The done menu item runs SaveImageTask, which takes the crop and scales
 * it to screen bounds when it is large. It then writes it through saveBitmap under a random UUID
 * name and finishes with RESULT_OK and that file's Uri. Back, Up and the home item each open
 * showAlertDialog, whose OK button finishes with RESULT_CANCELED.
 */
package com.rallarel.imageLib.editor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;
import com.rallarel.imageLib.R;
import com.rallarel.utils.BitmapUtils;
import com.rallarel.utils.ScreenUtils;
import com.rallarel.utils.TypefaceLoader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * this class implements cropping of the image
 */
public class CropActivity extends AppCompatActivity {


    /**
     * Filled by readIntentData on the UI thread in LoadImageTask.onPreExecute, then read by
     * doInBackground.
     */
    Uri inputUri;
    String sourcePath;
    Bitmap sampledBitmap;

    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;

    /**
     * Saved and restored across recreation; onCreate still sets the crop view to a fixed 10:10
     * ratio.
     */
    private int aspectRatioX = 10;
    private int aspectRatioY = 10;
    private Toolbar toolbar;

    // Saves the state upon rotating the screen/restarting the activity
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("ASPECT_RATIO_X", aspectRatioX);
        bundle.putInt("ASPECT_RATIO_Y", aspectRatioY);

    }

    // Restores the state upon rotating the screen/restarting the activity
    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        aspectRatioX = bundle.getInt("ASPECT_RATIO_X");
        aspectRatioY = bundle.getInt("ASPECT_RATIO_Y");
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_crop);

        // Load mPrefferences
        preferences = this.getSharedPreferences("preference", MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        mCropView = (CropImageView) findViewById(R.id.CropImageView);
        // 10:10 is a square frame, the same as 1:1.
        mCropView.setAspectRatio(10, 10);

        //Crop Image Related Layouts
        croppedImageView = (ImageView) findViewById(R.id.croppedImageView);

        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // Set before LoadImageTask starts because its background step passes this pixel width to
        // computeTargetSize as the container width.
        screenWidth = outMetrics.widthPixels;

        //Start Loading Actions
        new LoadImageTask().execute();

        setupToolbar();
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees: ROTATE_90 gives 90, ROTATE_180 gives 180
     * and ROTATE_270 gives 270. A missing tag, a mirrored or transposed orientation, or an
     * unreadable file gives 0, so such images are decoded unrotated.
     */
    private float getExifRotation(String srcImagePath) {

        float rotate = 0;

        ExifInterface exif = null;
        try {
            exif = new ExifInterface(srcImagePath);
        } catch (IOException e1) {
            e1.printStackTrace();
            return 0;
        }

        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            rotate = 90;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            rotate = 180;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            rotate = 270;
        }
        return rotate;
    }

    /**
     * Fits the image's stored size to the container width and writes maxWidth and maxHeight, which
     * decodeSampledBitmap reads, so it must run first. A 4000x3000 image in a 1080 container has
     * ratio 1.33, giving 1440x1080; a 3000x4000 image gives 810x1080. A 6000x2000 panorama has
     * ratio 3, above 2, giving 1080x360. If the header cannot be read, both sizes come back as -1,
     * the ratio is 1 and the result is 1080x1080.
     */
    private void computeTargetSize(String srcImagePath, float containerWidth) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcImagePath, options);
        float originalWidth = options.outWidth;
        float originalHeight = options.outHeight;
        float width, height;

        float ratio = originalWidth / originalHeight;
        if (ratio > 2) {
            width = containerWidth;
            height = (float) (containerWidth / ratio);
        } else {
            width = (float) (ratio * containerWidth);
            height = containerWidth;
        }
        maxWidth = (int) width;
        maxHeight = (int) height;
    }

    int maxWidth;
    int maxHeight;
    int screenWidth;

    /**
     * Decode and sample down a bitmap from a file to the requested width and
     * height.
     */
    public Bitmap decodeSampledBitmap(String srcPath, float rotate) {

        // Force a garbage collection
        System.gc();

        BitmapFactory.Options options;
        int inSampleSize;
        int width;
        int height;
        int targetWidth;

        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            options = new BitmapFactory.Options();
            inSampleSize = 1;
            options.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(srcPath);
            BitmapFactory.decodeStream(boundsStream, null, options);
            boundsStream.close();

            width = options.outWidth;
            height = options.outHeight;
            targetWidth = maxWidth;
            int targetHeight = maxHeight;
        } catch (IOException e) {
            return null;
        }

        // Halve the width until it fits the target, doubling the sample size on each further step
        while (true) {
            // The sample size trails the halving by one step, so the decoded width ends between
            // the target and about twice it. With width 4000 and target 1440, the first pass
            // halves to 2000 and doubles the sample to 2; the second pass halves to 1000, which
            // fits, and decodes with sample 2 at about 2000 pixels wide. An image already no wider
            // than the target decodes at full size. The width used here is the stored one, before
            // rotation.
            width /= 2;
            if (width <= targetWidth) {
                // Decode bitmap with inSampleSize set
                options.inJustDecodeBounds = false;
                options.inDither = false;
                options.inSampleSize = inSampleSize;
                options.inScaled = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                Bitmap sampledSrcBitmap;
                try {
                    FileInputStream stream = new FileInputStream(srcPath);
                    sampledSrcBitmap = BitmapFactory.decodeStream(stream, null, options);
                    stream.close();
                    if (sampledSrcBitmap == null) {
                        return null;
                    }
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotate);
                    // Rotates by the EXIF angle while copying; filter false skips smoothing, which
                    // a turn by a multiple of 90 degrees does not need.
                    return Bitmap.createBitmap(sampledSrcBitmap, 0, 0, sampledSrcBitmap.getWidth(),
                            sampledSrcBitmap.getHeight(), matrix, false);
                } catch (IOException e) {
                    // After an IOException here the loop goes on and tries again with the next,
                    // doubled sample size.
                    e.printStackTrace();
                }
            }
            height /= 2;
            inSampleSize *= 2;
        }
    }

    private void readIntentData() {

        Intent localIntent = getIntent();
        inputUri = localIntent.getData();
    }

    /**
     * For a content Uri whose provider has a DATA column, the path comes from its first row. When
     * the resolver returns no cursor, the Uri's own path is used. An empty cursor, or one without
     * that column, gives null, which LoadImageTask treats as undecodable.
     */
    private String getPathFromUri(Uri inputUri) {
        Cursor c = getContentResolver().query(inputUri, null, null, null, null);
        if (c == null)
            return inputUri.getPath();
        else {
            int column = c.getColumnIndex(MediaStore.Images.Media.DATA);
            String path = c.moveToFirst() && column != -1 ? c.getString(column) : null;
            c.close();
            return path;
        }
    }

    /**
     * onPreExecute on the UI thread shows a non-cancelable progress dialog and reads the Intent,
     * doInBackground does the file work, and onPostExecute shows the bitmap or finishes.
     */
    public class LoadImageTask extends AsyncTask<Void, Integer, Void> {

        Float rotation;
        ProgressDialog progressDialog;
        Boolean supported = true;

        @Override
        protected void onPreExecute() {

            progressDialog = ProgressDialog.show(CropActivity.this, "", "Loading...");
            progressDialog.setCancelable(false);

            // Read intent data
            readIntentData();

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // Reading source path
            sourcePath = getPathFromUri(inputUri);

            // Only paths ending in these four lowercase extensions are decoded. A ".JPG" or any
            // other file leaves sampledBitmap null, so onPostExecute shows the format toast and
            // finishes.
            if (sourcePath != null && (sourcePath.endsWith(".png") || sourcePath.endsWith(".jpg")
                    || sourcePath.endsWith(".jpeg") || sourcePath.endsWith(".bmp"))) {

                // Get rotation of the source image
                rotation = getExifRotation(sourcePath);

                // Compute target width/height
                computeTargetSize(sourcePath, screenWidth);

                // Fetching sampled bitmap
                sampledBitmap = decodeSampledBitmap(sourcePath, rotation);
                supported = true;

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (supported == true) {

                // Handle an image that could not be decoded
                if (sampledBitmap == null) {
                    Toast.makeText(getApplicationContext(), "Image Format not supported .", Toast.LENGTH_SHORT).show();

                    finish();

                } else {
                    mCropView.setImageBitmap(sampledBitmap);
                }
            } else {
                Toast.makeText(getApplicationContext(), "Unsupported media file.", Toast.LENGTH_SHORT).show();
                finish();

            }
            // Dismissed on both paths, including after finish() has been requested.
            progressDialog.dismiss();
            super.onPostExecute(result);
        }

    }

    /**
     * Takes the crop off the UI thread and saves it once back on it; progressDialog is the
     * activity's field, shared with the load task.
     */
    class SaveImageTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            progressDialog = ProgressDialog.show(CropActivity.this, "", "Please wait...");
            progressDialog.setCancelable(false);

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int height = metrics.heightPixels;
            int width = metrics.widthPixels;
            croppedBitmap = mCropView.getCroppedImage();
            // Scales when the cropped bitmap is at least as wide as the screen or the crop view is
            // at least as tall as it, passing the screen's pixel size to BitmapUtils.scaleBitmap
            // as bounds.
            if (croppedBitmap.getWidth() >= width || mCropView.getHeight() >= height) {
                croppedBitmap = BitmapUtils.scaleBitmap(croppedBitmap, width, height);
            }

            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                progressDialog.dismiss();
            } catch (Exception ex) {

            }
            // A new random name on every save, so earlier crops are not overwritten.
            saveBitmap(UUID.randomUUID().toString(), 100, croppedBitmap);

            // savedPath was set by saveBitmap even if writing failed.
            File file = new File(savedPath);

            // Only a file that exists on disk is returned; otherwise the activity stays open with
            // no result set.
            if (file.exists()) {
                Uri uri = Uri.fromFile(file);
                Intent result1 = new Intent();
                result1.setData(uri);
                setResult(RESULT_OK, result1);
                finish();
            }

        }
    }

    /**
     * Writes bitmap as filename.png in the external storage root, replacing any file of that name,
     * then asks ScreenUtils.scanFile to register it. savedPath is set before writing so the caller
     * can read it afterwards. Returns true on every path; SaveImageTask checks the file on disk
     * instead.
     */
    public boolean saveBitmap(String filename, int quality, Bitmap bitmap) {


        String path = Environment.getExternalStorageDirectory().toString() + File.separator;

        new File(path).mkdirs();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 5;

        // The root path already ends in a separator, so this adds a second one; java.io.File
        // collapses the double slash.
        savedPath = path + File.separator + filename + ".png";
        File mFile = new File(savedPath);
        boolean exists = mFile.exists();

        try {
            if (exists) {
                mFile.delete();
                mFile.createNewFile();
            } else {
                mFile.createNewFile();
            }

            FileOutputStream fileOutputStream = new FileOutputStream(mFile);

            BufferedOutputStream sOut = new BufferedOutputStream(fileOutputStream);

            // PNG is lossless, so compress ignores the quality value.
            bitmap.compress(Bitmap.CompressFormat.PNG, quality, sOut);
            sOut.flush();
            sOut.close();
            String[] filenames = {mFile.toString()};

        } catch (NullPointerException e) {

        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            ScreenUtils.scanFile(this, mFile);
        } catch (Exception e) {

        }

        return true;
    }

    Bitmap croppedBitmap;
    String savedPath;

    ProgressDialog progressDialog;

    ImageView croppedImageView;

    CropImageView mCropView;


    /**
     * setup toolbar for this activity
     */
    private void setupToolbar() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            toolbar.setTitle("Crop Pic");
            toolbar.setTitleTextColor(getResources().getColor(R.color.white));
            setSupportActionBar(toolbar);

            try {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            } catch (Exception ex) {

            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returns false because nothing is finished here; leaving is up to the dialog's OK button.
        showAlertDialog(getString(R.string.pic_exit_txt), 2);

        return false;
    }

    @Override
    public void onBackPressed() {

        // super is not called, so Back only opens the confirmation dialog.
        showAlertDialog(getString(R.string.pic_exit_txt), 2);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu bar for toolbar
        getMenuInflater().inflate(R.menu.crop_done_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // respond to menu item in the toolbar.
        if (item.getItemId() == R.id.home) {
            showAlertDialog(getString(R.string.pic_exit_txt), 2);
        } else if (item.getItemId() == R.id.action_done) {
            new SaveImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else if (item.getItemId() == R.id.action_home) {
            overridePendingTransition(R.anim.fadein, R.anim.zoomout_activity);
        } else if (item.getItemId() == R.id.action_crop) {
            // The Crop item only previews the current crop in croppedImageView; saving still goes
            // through the done item.
            croppedBitmap = mCropView.getCroppedImage();
            croppedImageView.setImageBitmap(croppedBitmap);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * i chooses the behaviour: OK finishes with RESULT_CANCELED only for i == 2, and any i from 1
     * to 4 sets the dialog height to half of a[1]. With getScreenSize returning {1080, 1920}, the
     * dialog is 864 wide and 960 tall. For any other i, the height is 1080 - 180 = 900.
     */
    void showAlertDialog(String msg, final int i) {
        final Dialog dialog = new Dialog(CropActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog_header_icon);
        dialog.setCancelable(false);
        final TextView title = (TextView) dialog.findViewById(R.id.title);
        final TextView txtMsg = (TextView) dialog.findViewById(R.id.message);
        Typeface type = TypefaceLoader.loadRobotoMedium(this);
        title.setTextSize(20);
        title.setTypeface(type, Typeface.BOLD);
        title.setText(getResources().getString(R.string.alert));
        txtMsg.setTypeface(type);
        txtMsg.setText(msg);

        // Colour value 0 is fully transparent, so only the layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        View btnOk = dialog.findViewById(R.id.positive_button);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_zoom);
                v.setAnimation(anim);
                dialog.dismiss();
                if (i == 2) {

                    Intent returnIntent = new Intent();
                    // The empty Intent with RESULT_CANCELED tells the caller that no crop was
                    // produced.
                    setResult(Activity.RESULT_CANCELED, returnIntent);

                    finish();
                    overridePendingTransition(R.anim.fadein, R.anim.zoomout_activity);
                }
            }
        });
        View btnCancel = dialog.findViewById(R.id.negative_button);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        ScreenUtils screenUtils = new ScreenUtils();
        int[] a = screenUtils.getScreenSize(CropActivity.this);
        lp.width = a[0] - (a[0] / 5);
        if (i == 1 || i == 2 || i == 3 || i == 4) {
            lp.height = (a[1]) / 2;
        } else {
            lp.height = (a[0] - (a[0] / 6));
        }
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }
}
