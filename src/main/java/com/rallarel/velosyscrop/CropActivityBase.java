package com.rallarel.velosyscrop;

import android.graphics.Bitmap;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the editor activity: an AppCompatActivity that hosts a {@link CropTask} and takes back
 * the bitmap it cut out.
 */
public abstract class CropActivityBase extends AppCompatActivity {

    /**
     * Called by the CropTask when the user ends the crop: with the cropped bitmap, or with null
     * when the crop was cancelled.
     */
    public abstract void onCropFinished(Bitmap croppedBitmap);
}
