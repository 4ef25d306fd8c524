/*
 * Decodes an image file at reduced size in two passes. A bounds-only decode reads the dimensions,
 * calculateInSampleSize picks a sample value from them, and the real decode uses that value before
 * the result is scaled to fit 1280 by 1280.
 */
package com.rallarel.imageLib.Main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.rallarel.utils.BitmapUtils;

/**
 * This class is a utility class that helps to handle Bitmap resampling and
 * decoding
 */
public class BitmapSampler {
	
	/**
	 * Each pass halves both sides while either side is still at or above its target, and adds one
	 * per pass. For example, 400x300 with a 100x100 target goes 200x150, 100x75, 50x37 and returns
	 * 4.
	 */
	public static int calculateInSampleSize(int width, int height,
			int reqWidth, int reqHeight) {

		int inSampleSize = 1;

		// Halve the size until both dimensions are below the requested ones.
		while (width >= reqWidth || height >= reqHeight) {
			width = width/ 2;
			height = height / 2;

				inSampleSize++;


		}

		return inSampleSize;
	}

	public static BitmapFactory.Options decodeOptions(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, only outWidth and outHeight are filled in. The flag is
		// cleared afterwards so the returned options decode pixels.
		options.inJustDecodeBounds = true;
		Bitmap bm = BitmapFactory.decodeFile(path, options);

		options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);

		options.inJustDecodeBounds = false;
		if (bm != null && !bm.isRecycled()) {
			bm.recycle();
		}

		return options;
	}
	
	public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = decodeOptions(path, reqWidth, reqHeight);
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		return BitmapUtils.scaleKeepAspect(bitmap, 1280, 1280).get();
	}
}
