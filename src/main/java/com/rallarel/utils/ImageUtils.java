/*
 * Forwards scaling to BitmapUtils.scaleKeepAspect unchanged, passing the bitmap and both limits
 * through and returning its weak reference as is.
 */
package com.rallarel.utils;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;

/** Image scaling, the same as BitmapUtils.scaleKeepAspect. */
public class ImageUtils {

    public static WeakReference<Bitmap> scaleKeepAspect(Bitmap bitmap, int maxWidth, int maxHeight) {
        return BitmapUtils.scaleKeepAspect(bitmap, maxWidth, maxHeight);
    }
}
