/*
 * Draws a fixed bitmap through a matrix that is rebuilt on every draw from the current view size,
 * so the picture refits after any resize; a null bitmap draws nothing.
 */
package com.rallarel.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Shows the picked photo whole, fitted and centred in the view, over the blurred copy that its
 * container has as background.
 */
public class BitmapOverlayView extends View {
	private final Bitmap bitmap;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Matrix matrix = new Matrix();

	public BitmapOverlayView(Context context, Bitmap bitmap) {
		super(context);
		this.bitmap = bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null) {
			// CENTER keeps the aspect ratio: a 200x100 bitmap in a 300x300 view is scaled by 1.5
			// to 300x150 and placed 75 px from the top.
			matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, getWidth(), getHeight()),
					Matrix.ScaleToFit.CENTER);
			canvas.drawBitmap(bitmap, matrix, paint);
		}
	}
}
