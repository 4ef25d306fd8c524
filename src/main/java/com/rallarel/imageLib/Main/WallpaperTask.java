/*
 * Captures the canvas in onPreExecute, sets it as wallpaper in doInBackground, and reports the
 * result in a toast in onPostExecute. The card field carries the bitmap from the UI thread to the
 * worker.
 */
package com.rallarel.imageLib.Main;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.rallarel.imageLib.Activities.MainActivity;
import com.rallarel.utils.BitmapUtils;

/**
 * Sets the current card (the canvas drawn on the UI thread) as the device wallpaper.
 */
public class WallpaperTask extends AsyncTask<String, Void, Boolean> {

    private MainActivity activity;
    private Bitmap card;

    public WallpaperTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        // The capture runs here, on the UI thread before the background step, because a view must
        // be drawn on the thread that owns it.
        card = BitmapUtils.drawViewToBitmap(activity.canvasLayout);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            WallpaperManager.getInstance(activity).setBitmap(card);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean done) {
        Toast.makeText(activity, done ? "Wallpaper set." : "Could not set the wallpaper.", Toast.LENGTH_SHORT).show();
    }
}
