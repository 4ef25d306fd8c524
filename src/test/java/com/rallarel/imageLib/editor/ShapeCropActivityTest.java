package com.rallarel.imageLib.editor;

import static com.rallarel.imageLib.editor.CropActivityTest.waitFor;
import static com.rallarel.imageLib.editor.CropActivityTest.writeJpeg;
import static com.rallarel.imageLib.editor.CropActivityTest.writePng;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.rallarel.imageLib.Activities.ImageGridLayoutActivity;
import com.rallarel.imageLib.R;
import com.rallarel.singletouch.view.StickerView;
import com.rallarel.views.BitmapOverlayView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapeCropActivityTest {
	private ShapeCropActivity activity;
	/**
	 * Read by the provider at query time, so a test can point the next gallery pick at another
	 * file by reassigning it.
	 */
	private File picture;

	@Before
	public void pickPhoto() throws Exception {
		picture = writePng("photo.png", 300, 300, Color.RED);
		// the gallery's media provider: one row whose DATA column is the picture's path
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
				// Whatever URI is queried, the single row's DATA column gives the current
				// picture's path. That path is how the activity turns a gallery URI into a file.
				MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
				cursor.addRow(new Object[] { picture.getPath() });
				return cursor;
			}
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
		// Granted before the activity is built, so any read-permission check on the gallery path
		// succeeds.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		activity = Robolectric.buildActivity(ShapeCropActivity.class).setup().get();

		activity.findViewById(R.id.gallery_btn).performClick();
		IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The provider ignores the URI, so this id under the external images URI resolves to the
		// 300 x 300 red picture.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
		// After the result, the photo shown in the container is a BitmapOverlayView.
		assertTrue(((ViewGroup) activity.findViewById(R.id.user_pic_container_fl)).getChildAt(0) instanceof BitmapOverlayView);
	}

	private View chooseFirstShape() throws Exception {
		activity.findViewById(R.id.shapes_btn).performClick();
		ViewGroup thumbnails = activity.findViewById(R.id.categories_ll_layout);
		// The list is expected to hold one thumbnail per file in the shapes asset folder.
		assertEquals(activity.getAssets().list("shapes").length, thumbnails.getChildCount());
		// Each thumbnail's clickable view is looked up by an id equal to its index; index 1 picks
		// the first shape, and index 0 is used below to close the list.
		thumbnails.getChildAt(1).findViewById(1).performClick();
		final View mask = activity.findViewById(R.id.shapes_container_fl);
		// The mask becomes the background of the shapes container only after background work, so
		// the test waits for it.
		waitFor(() -> mask.getBackground() != null);
		// the first thumbnail closes the list
		thumbnails.getChildAt(0).findViewById(0).performClick();
		assertEquals(View.GONE, thumbnails.getVisibility());
		return mask;
	}

	@Test
	public void savesThePhotoCutToTheShapeAndReturnsItsUri() throws Exception {
		chooseFirstShape();
		// The result is checked right after this click with no waiting, so the save and finish
		// happen within the click.
		activity.findViewById(R.id.shape_done_btn).performClick();

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		String path = shadowOf(activity).getResultIntent().getData().getPath();
		// The path is passed as the failure message so a wrong location shows up in the report.
		assertTrue(path, path.contains("/DCIM/PhotoKit/stickers/") && path.endsWith(".png"));
		Bitmap saved = BitmapFactory.decodeFile(path);
		// the mask is opaque in the corners, so they are cut away; its shape keeps the photo
		assertEquals(0, Color.alpha(saved.getPixel(2, 2)));
		// The centre keeps the photo's red, so the shape cut lets the photo through there.
		assertEquals(Color.RED, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
	}

	@Test
	public void resetRemovesTheShapeAndReloadsThePhoto() throws Exception {
		View mask = chooseFirstShape();
		// Reset asks for confirmation first, and clicking the latest dialog's positive button
		// carries it out.
		activity.findViewById(R.id.reset_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();

		assertNull(mask.getBackground());
		Bitmap shown = photoShown();
		// The reloaded photo still shows red at its centre.
		assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
	}

	@Test
	public void aSecondPhotoReplacesTheFirstTurnedAsTheCameraWas() throws Exception {
		// Reassigning picture makes the provider resolve the next URI to this 300 x 100 JPEG
		// tagged as turned 90 degrees.
		picture = writeJpeg("turned.jpg", 300, 100, ExifInterface.ORIENTATION_ROTATE_90);
		// Calls onActivityResult directly with request code 2 and another gallery URI, and the
		// provider resolves that URI to the new file.
		activity.onActivityResult(2, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "8")));
		// upright, the photo is taller than wide: it reaches the top and leaves the sides empty
		Bitmap shown = photoShown();
		// Alpha 255 at the top centre and 0 at the left middle: upright, the photo is 100 x 300,
		// so fitted into the container it spans top to bottom but not side to side.
		assertEquals(255, Color.alpha(shown.getPixel(shown.getWidth() / 2, 2)));
		assertEquals(0, Color.alpha(shown.getPixel(2, shown.getHeight() / 2)));
	}

	/** Lays the screen out and draws the photo view alone, without the blurred background. */
	private Bitmap photoShown() {
		// Idling the looper lets pending layout run, so the container has a real size before the
		// bitmap is made from it.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup container = activity.findViewById(R.id.user_pic_container_fl);
		// A single child shows the new photo view replaced the old one instead of being added
		// beside it.
		assertEquals(1, container.getChildCount());
		Bitmap shown = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888);
		// Only the child is drawn, so the container's own background stays out of the bitmap.
		container.getChildAt(0).draw(new Canvas(shown));
		return shown;
	}

	@Test
	public void stickerPickedInTheGridIsAddedToTheScreen() {
		activity.findViewById(R.id.choose_stickers_btn).performClick();
		IntentForResult grid = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ImageGridLayoutActivity.class.getName(), grid.intent.getComponent().getClassName());
		assertEquals(97, grid.intent.getIntExtra("code", 0));
		// The grid's reply carries only id 0, and the activity is expected to add one StickerView
		// for it directly to the shape screen.
		shadowOf(activity).receiveResult(grid.intent, Activity.RESULT_OK, new Intent().putExtra("id", 0));

		ViewGroup screen = activity.findViewById(R.id.shape_screen);
		int stickers = 0;
		// Counts StickerView children, so other views on the screen do not affect the total.
		for (int i = 0; i < screen.getChildCount(); i++) {
			stickers += screen.getChildAt(i) instanceof StickerView ? 1 : 0;
		}
		assertEquals(1, stickers);
	}

	@Test
	public void cropsThePhotoFirstAndShowsTheCrop() throws Exception {
		activity.findViewById(R.id.pic_crop_btn).performClick();
		IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
		// The crop is started on the same file the gallery pick resolved to.
		assertEquals(picture.getPath(), crop.intent.getData().getPath());

		ViewGroup container = activity.findViewById(R.id.user_pic_container_fl);
		View uncropped = container.getChildAt(0);
		// A 100 x 50 blue PNG stands in for CropActivity's output and is sent back as its result.
		File cropped = writePng("cropped.png", 100, 50, Color.BLUE);
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cropped)));
		// the crop replaces the photo shown (Robolectric's MediaStore gives no pixels to check)
		assertEquals(1, container.getChildCount());
		assertNotSame(uncropped, container.getChildAt(0));
		// the returned file was a temporary one
		assertFalse(cropped.exists());
	}
}
