/*
 * Maps an image file's EXIF orientation tag to a rotation in degrees.
 */
package com.rallarel.sticker_text_control.view;

import android.media.ExifInterface;

/** The EXIF rotation of an image file in degrees (0, 90, 180 or 270). */
public class RotationUtils {

    public static int getRotationDegrees(String path) {
        // Any failure to read the file, such as a missing path, gives 0. A missing tag and the
        // mirrored orientations also give 0, through default.
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }
}
