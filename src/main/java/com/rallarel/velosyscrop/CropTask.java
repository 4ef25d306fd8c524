/*
 * Wires the activity's crop views for one crop: the bitmap goes into the CropImageView at once,
 * and both button listeners hide the crop layout before reporting to the host. The constructor
 * never makes crop_layout visible, so the caller has to show it. A new CropTask replaces both
 * listeners, so only the latest host is told.
 */
package com.rallarel.velosyscrop;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.edmodo.cropper.CropImageView;
import com.rallarel.imageLib.R;

/**
 * One crop of a bitmap in the activity's crop_layout: the constructor shows the bitmap in its
 * CropImageView; "Crop" hands the cropped part to the host, "Cancel" hands it null, and both hide
 * the layout again. The crop is the same in frame mode (cropFlag) and out of it.
 */
public class CropTask {

    public CropTask(Activity activity, final CropActivityBase host, Bitmap bitmap, boolean cropFlag) {
        final ViewGroup cropLayout = (ViewGroup) activity.findViewById(R.id.crop_layout);
        final CropImageView cropImageView = (CropImageView) activity.findViewById(R.id.crop_image_view);
        cropImageView.setImageBitmap(bitmap);
        activity.findViewById(R.id.crop_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding comes first, so the layout is already gone when the host's onCropFinished
                // runs.
                cropLayout.setVisibility(View.GONE);
                host.onCropFinished(cropImageView.getCroppedImage());
            }
        });
        activity.findViewById(R.id.crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropLayout.setVisibility(View.GONE);
                host.onCropFinished(null);
            }
        });
    }
}
