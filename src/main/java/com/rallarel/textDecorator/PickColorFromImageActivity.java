/*
 * Lets the user pick a color by touching a card image and returns it to the caller. The card is
 * chosen from the assets folder cards/<set> using the static MainActivity.colorIndex. Touches
 * sample the pixel under the finger from the ImageView's drawing cache and show it in a swatch.
 * Done returns that color and Back returns Color.TRANSPARENT; both echo the incoming folder and
 * index extras in the result.
 */
package com.rallarel.textDecorator;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallarel.imageLib.R;
import com.rallarel.imageLib.Activities.MainActivity;
import com.rallarel.utils.PrefKeys;
import com.rallarel.utils.TypefaceLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class PickColorFromImageActivity extends Activity {

    int selectedColor = Color.WHITE;
    private String cardSetName;
    String cardFolder;
    ImageView imageView;
    int selectedIndex = 0;
    Bitmap bitmap;
    float touchX;
    float touchY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_color_picker);

        cardFolder = getIntent().getStringExtra(PrefKeys.keyTextPickedWay);
        selectedIndex = getIntent().getIntExtra(PrefKeys.keyTextPickedColorVisiblePos,
                0);
        // A missing extra yields 0, replacing the white set on the field.
        selectedColor = getIntent().getIntExtra(PrefKeys.keyTextPickedColor, 0);
        cardSetName = getIntent().getStringExtra(PrefKeys.keyCardFolder);

        imageView = (ImageView) findViewById(R.id.image_holder_iv);
        TextView colorTv = (TextView) findViewById(R.id.color_tv);
        colorTv.setTypeface(TypefaceLoader.loadFallbackFont(this));

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        try {
            // A null result or a cleared reference leaves the image view empty; a failed decode
            // does not reach this catch, because loadCardBitmap catches it itself.
            WeakReference<Bitmap> wbitmap = loadCardBitmap(MainActivity.colorIndex,
                                                           cardSetName, metrics.widthPixels,
                                                           metrics.heightPixels);
            if (wbitmap != null) {
                Bitmap bitmap = wbitmap.get();
                if (bitmap != null)
                    imageView.setImageBitmap(Bitmap.createBitmap(bitmap));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        final ImageView selectedColorIv = (ImageView) findViewById(R.id.selected_color_iv);
        selectedColorIv.setBackgroundColor(selectedColor);
        ImageView doneIv = (ImageView) findViewById(R.id.done_iv);
        ImageView backIv = (ImageView) findViewById(R.id.go_back);

        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                case MotionEvent.ACTION_DOWN:
                    touchX = event.getX();
                    touchY = event.getY();
                    try {
                        // The drawing cache holds the view as drawn, so touch coordinates index it
                        // directly. A touch outside its bounds makes getPixel throw
                        // IllegalArgumentException, and the previous color stays.
                        imageView.setDrawingCacheEnabled(true);
                        Bitmap wBitmap = imageView.getDrawingCache();
                        selectedColor = wBitmap.getPixel(
                                (int) touchX, (int) touchY);
                        selectedColorIv.setBackgroundColor(selectedColor);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    break;
                // Moving the finger keeps resampling, so the swatch follows the drag.
                case MotionEvent.ACTION_MOVE:
                    touchX = event.getX();
                    touchY = event.getY();
                    try {
                        imageView.setDrawingCacheEnabled(true);
                        Bitmap wBitmap = imageView.getDrawingCache();
                        selectedColor = wBitmap.getPixel(
                                (int) touchX, (int) touchY);
                        selectedColorIv.setBackgroundColor(selectedColor);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // Returning true consumes ACTION_DOWN, which keeps the following ACTION_MOVE
                // events coming to this listener.
                return true;
            }
        });

        doneIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the last sampled color, or the incoming one if the image was never
                // touched.
                returnResult(selectedColor, cardFolder, selectedIndex);
            }
        });
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void returnResult(int selectedColor, String cardFolder,
                              int selectedIndex) {
        Bundle resultBundle = new Bundle();
        resultBundle.putInt(PrefKeys.keyTextPickedColor, selectedColor);
        resultBundle.putString(PrefKeys.keyTextPickedWay, cardFolder);
        resultBundle.putInt(PrefKeys.keyTextPickedColorVisiblePos, selectedIndex);
        Intent resultIntent = new Intent();
        resultIntent.putExtras(resultBundle);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back still reports RESULT_OK, with Color.TRANSPARENT in place of the picked color and
        // the incoming folder and index unchanged.
        returnResult(Color.TRANSPARENT, cardFolder, selectedIndex);
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    private WeakReference<Bitmap> loadCardBitmap(int index, String cardSetName,
                                                 int width, int height)
            throws IOException {
        InputStream stream = null;
        WeakReference<Bitmap> wbitmap = null;
        try {
            String[] cardFiles = null;
            // The folder is listed for a null or non-empty set name. An empty name leaves
            // cardFiles null, so the open below throws, the catch swallows it and null is
            // returned.
            if (cardSetName == null || !cardSetName.equalsIgnoreCase("")) {
                try {
                    cardFiles = getAssets().list(
                            "cards" + File.separator + cardSetName);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // index must fall within the folder's listing; an out-of-range index is likewise
            // caught and yields null.
            stream = getAssets().open(
                    "cards" + File.separator + cardSetName + File.separator
                            + cardFiles[index]);
            // Only a WeakReference to the decoded bitmap is returned, and the caller reads it at
            // once and passes the bitmap to Bitmap.createBitmap.
            wbitmap = new WeakReference<Bitmap>(
                    BitmapFactory.decodeStream(stream));
        } catch (Exception e) {
            // Failures are printed only in debug mode; otherwise they pass silently and the method
            // returns null.
            if (MainActivity.debugMode) {
                e.printStackTrace();
            }
        } finally {
            // close can throw IOException, the only exception this method declares.
            if (stream != null) stream.close();
        }
        return wbitmap;
    }
}
