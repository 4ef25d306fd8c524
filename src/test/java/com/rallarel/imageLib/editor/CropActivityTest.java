package com.rallarel.imageLib.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.rallarel.imageLib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {

	/** A solid PNG of the given size in the app's cache folder. */
	static File writePng(String name, int w, int h, int color) throws Exception {
		File file = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), name);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** Runs the main looper until the background work the condition waits for has come back. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}

	@Test
	public void cropsThePictureAndReturnsThePngSaved() throws Exception {
		File picture = writePng("picture.png", 400, 300, Color.RED);
		final CropActivity activity = Robolectric.buildActivity(CropActivity.class,
				new Intent().setData(Uri.fromFile(picture))).setup().get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		shadowOf(activity).clickMenuItem(R.id.action_done);
		waitFor(activity::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Bitmap saved = BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getData().getPath());
		// the default crop window leaves a margin, so the crop is smaller than the picture
		assertTrue(saved.getWidth() < 400 && saved.getHeight() < 300 && saved.getWidth() > 200);
		assertEquals(Color.RED, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
	}

	@Test
	public void backAsksFirstThenCancels() throws Exception {
		File picture = writePng("picture.png", 40, 30, Color.RED);
		CropActivity activity = Robolectric.buildActivity(CropActivity.class, new Intent().setData(Uri.fromFile(picture)))
				.setup().get();
		activity.onBackPressed();
		assertTrue(!activity.isFinishing());
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}
}
