/*
 * Exercises CropActivity on real image files written to the app's cache folder. A PNG is cropped
 * and saved, a back press asks before cancelling, an EXIF-rotated JPEG is decoded upright, and
 * content rows without a usable file path are rejected. Loading and saving run off the main
 * thread, so the tests poll with waitFor, which sleeps and drains the main looper until its
 * condition holds. Native graphics mode makes bitmap encoding and pixel reads real, so sizes and
 * colours can be asserted. The helpers are static so ShapeCropActivityTest can reuse them.
 */
package com.rallarel.imageLib.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.rallarel.imageLib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {

	/** A solid PNG of the given size in the app's cache folder. */
	static File writePng(String name, int w, int h, int color) throws Exception {
		// Files with the same name share the one cache folder, so a later write with that name
		// replaces the earlier picture.
		File file = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), name);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** A solid JPEG whose EXIF tag says the camera was turned by the given orientation. */
	static File writeJpeg(String name, int w, int h, int orientation) throws Exception {
		File file = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), name);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		// The orientation tag is added to the finished file, because compress writes only the
		// pixels. saveAttributes then rewrites the file in place.
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
		exif.saveAttributes();
		return file;
	}

	/** Runs the main looper until the background work the condition waits for has come back. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Runs at most 500 rounds of 10 ms, about five seconds. Each round idles the main looper
		// so results that background work posted back get delivered.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checking once more after the loop makes a timeout fail the test instead of letting it
		// carry on.
		assertTrue(condition.call());
	}

	@Test
	public void cropsThePictureAndReturnsThePngSaved() throws Exception {
		File picture = writePng("picture.png", 400, 300, Color.RED);
		final CropActivity activity = Robolectric.buildActivity(CropActivity.class,
				new Intent().setData(Uri.fromFile(picture))).setup().get();
		// The loading dialog closes once the picture is decoded, and only then is the done item
		// acted on.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		shadowOf(activity).clickMenuItem(R.id.action_done);
		// Saving runs in the background and the activity finishes afterwards, so the result is
		// read only once isFinishing turns true.
		waitFor(activity::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Bitmap saved = BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getData().getPath());
		// the default crop window leaves a margin, so the crop is smaller than the picture
		assertTrue(saved.getWidth() < 400 && saved.getHeight() < 300 && saved.getWidth() > 200);
		// A red centre pixel shows the saved crop holds the picture's pixels rather than blank
		// ones.
		assertEquals(Color.RED, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
	}

	@Test
	public void backAsksFirstThenCancels() throws Exception {
		File picture = writePng("picture.png", 40, 30, Color.RED);
		CropActivity activity = Robolectric.buildActivity(CropActivity.class, new Intent().setData(Uri.fromFile(picture)))
				.setup().get();
		// The first back press only opens a confirmation dialog, so the activity must still be
		// running.
		activity.onBackPressed();
		assertTrue(!activity.isFinishing());
		// Confirming the dialog is what finishes the activity, with RESULT_CANCELED as its result.
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	@Test
	public void showsAPhotoTurnedAsTheCameraWas() throws Exception {
		// The file is 300 wide by 100 high and tagged with a 90 degree turn, so an upright decode
		// must be 100 wide by 300 high.
		File photo = writeJpeg("turned.jpg", 300, 100, ExifInterface.ORIENTATION_ROTATE_90);
		final CropActivity activity = Robolectric.buildActivity(CropActivity.class,
				new Intent().setData(Uri.fromFile(photo))).setup().get();
		// sampledBitmap is filled in by the background decode, hence the wait before reading its
		// size.
		waitFor(() -> activity.sampledBitmap != null);
		assertEquals(100, activity.sampledBitmap.getWidth());
		assertEquals(300, activity.sampledBitmap.getHeight());
	}

	@Test
	public void aPickerRowWithoutAFilePathIsNotSupported() throws Exception {
		// the column is named by the URI's last segment; a _data column comes with no row
		ShadowContentResolver.registerProviderInternal("picker", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
				// Each query returns a one-column cursor named after the URI's last segment. A row
				// with a bare file name is added only when that column is not DATA.
				MatrixCursor cursor = new MatrixCursor(new String[] { u.getLastPathSegment() });
				if (!u.getLastPathSegment().equals(MediaStore.Images.Media.DATA)) cursor.addRow(new Object[] { "a.png" });
				return cursor;
			}
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
		// For _display_name the cursor has a row but no DATA column; for DATA it has the column
		// but no row. Either way the activity is expected to finish with the unsupported-format
		// toast.
		for (String column : new String[] { "_display_name", MediaStore.Images.Media.DATA }) {
			final CropActivity activity = Robolectric.buildActivity(CropActivity.class,
					new Intent().setData(Uri.parse("content://picker/" + column))).setup().get();
			waitFor(activity::isFinishing);
			assertEquals("Image Format not supported .", ShadowToast.getTextOfLatestToast());
		}
	}
}
