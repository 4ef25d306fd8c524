/*
 * Glide transformation that mirrors a bitmap left to right when enabled and passes it through
 * unchanged otherwise.
 */
package com.rallarel.sticker_text_control.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class HorizontalFlipTransformation extends BitmapTransformation {
    private boolean flipHorizontally;

    public HorizontalFlipTransformation(Context context, boolean flipHorizontally) {
        this.flipHorizontally = flipHorizontally;
    }
    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The pool and the target size are not used, so the output keeps the input's dimensions.
        return flipBitmap(toTransform,flipHorizontally);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The flag is part of the cache key, so flipped and unflipped results are cached under
        // different keys.
        messageDigest.update((getClass().getName() + flipHorizontally).getBytes(CHARSET));
    }
    /**
     * Returns source when isHorizontal is false. A negative x scale mirrors about the origin, and
     * createBitmap moves the result back into bounds.
     */
    public static Bitmap flipBitmap(Bitmap source, boolean isHorizontal) {
        Bitmap retVal;
        Matrix matrix = new Matrix();
        if(isHorizontal)
            matrix.preScale(-1.0f, 1.0f);
        else
            return source;
        retVal = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        return retVal;
    }
}
