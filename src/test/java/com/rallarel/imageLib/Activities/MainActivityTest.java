/*
 * Exercises the card editor screen through its toolbar buttons under Robolectric. Each picker
 * (frames, stickers, gallery, camera, quotes, text editor) is started and its result is fed back
 * with receiveResult. The test then inspects the layers added to the main canvas view. Helpers
 * start the activity, read the card bitmap, collect canvas children of one view type in child
 * order, and read the latest dialog's message. Another helper writes a two-colour JPEG with a
 * chosen EXIF orientation, and PhotoCamera hands such a JPEG to the camera flow. Stacking checks
 * compare child indexes, because a higher index draws on top.
 */
package com.rallarel.imageLib.Activities;

import android.Manifest;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.view.Gravity;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.PopupWindow;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallarel.imageLib.R;
import com.rallarel.imageLib.imageCategories.ImageCategoriesActivity;
import com.rallarel.imageLib.Quotes.LangQuotesActivity;
import com.rallarel.singletouch.view.StickerView;
import com.rallarel.textDecorator.textmodule.AutofitTextRel;
import com.rallarel.textDecorator.textmodule.TextDecoratorActivity;
import com.rallarel.utils.PrefKeys;
import com.rallarel.sticker_text_control.view.ResizableStickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() runs create, start, resume and visible, so layout params and the default card are in
     * place when it returns.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Expects the frame view to hold a BitmapDrawable; any other drawable makes the cast throw and
     * fails the test.
     */
    private static Bitmap card(MainActivity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageViewFrames)).getDrawable()).getBitmap();
    }

    /**
     * Walks the canvas children by index, so the list runs from bottom layer to top; isInstance
     * also accepts subclasses of type.
     */
    private static <T extends View> List<T> layers(MainActivity activity, Class<T> type) {
        ViewGroup canvas = (ViewGroup) activity.findViewById(R.id.main_canvas_rl);
        List<T> found = new ArrayList<>();
        for (int i = 0; i < canvas.getChildCount(); i++) {
            if (type.isInstance(canvas.getChildAt(i))) {
                found.add(type.cast(canvas.getChildAt(i)));
            }
        }
        return found;
    }

    /**
     * Reads the message of the most recently shown dialog; if no dialog has been shown, this
     * throws and the test fails.
     */
    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
    }

    /**
     * Returns a temp JPEG that is blue with a red upper quarter, tagged with the given EXIF
     * orientation string, so tests can see which way it was turned. For 200 x 100 the red band is
     * rows 0 to 24.
     */
    private static File photo(int width, int height, String exifOrientation) throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // blue, with its top quarter red
            Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.BLUE);
            // width * height / 4 values exactly fill width columns by height / 4 rows when height
            // is a multiple of 4: 200 x 100 gives 5000 values for 25 rows.
            int[] top = new int[width * height / 4];
            Arrays.fill(top, Color.RED);
            picture.setPixels(top, 0, width, 0, 0, width, height / 4);
            // JPEG at quality 90 is lossy, so the later colour checks use thresholds rather than
            // exact values.
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The orientation tag is added afterwards because Bitmap.compress writes no EXIF;
        // saveAttributes rewrites the file in place.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, exifOrientation);
        exif.saveAttributes();
        return file;
    }

    /** The device camera hands over a real JPEG, taken on its side (EXIF orientation 6). */
    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        /**
         * Calls the callbacks in camera order, shutter then raw (empty bytes) then JPEG, all
         * synchronously, so a tap on the preview has finished saving before the next line of the
         * test runs.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            try {
                shutter.onShutter();
                raw.onPictureTaken(new byte[0], null);
                jpeg.onPictureTaken(Files.readAllBytes(photo(200, 100, "6").toPath()), null);
            } catch (Exception e) {
                // Checked exceptions from the file helper are rethrown unchecked, keeping the
                // overridden signature and still failing the test.
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void startShowsTheDefaultCardOnTheCanvas() {
        MainActivity activity = start();
        // the first card of assets/cards/portrait is 320 x 480
        assertEquals(320, card(activity).getWidth());
        assertEquals(480, card(activity).getHeight());
        // the canvas fits it within the smaller screen (Robolectric's is 470 px high)
        ViewGroup.LayoutParams canvas = activity.findViewById(R.id.main_canvas_rl).getLayoutParams();
        // With a 470 px high screen, the 2:3 card gives a canvas of 470 px high and about 313 px
        // wide.
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels, canvas.height);
        assertEquals(320f / 480f, (float) canvas.width / canvas.height, 0.01f);
    }

    @Test
    @Config(qualifiers = "land")
    public void framesButtonPicksACardThatFillsTheCanvasAfterTheOrientationDialog() {
        // Under the land qualifier a portrait card needs the orientation prompt; confirming it is
        // what switches the screen and loads the card.
        MainActivity activity = start();
        activity.findViewById(R.id.buttonFrames).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageCategoriesActivity.class.getName(), picker.getComponent().getClassName());
        // The frames picker is the categories screen opened with code 99.
        assertEquals(99, picker.getIntExtra("code", 0));
        // receiveResult calls the activity's result handling directly; the picker itself never
        // runs.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("id", 1).putExtra("category", "portrait"));
        // a card that is not landscape, picked on a landscape screen
        assertTrue(dialogMessage().startsWith("Current changes will be lost due to orientation change"));
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        // Confirming asks for portrait, then card id 1 of the portrait category is loaded at 320 x
        // 480, and the canvas is resized to the same ratio.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(320, card(activity).getWidth());
        assertEquals(480, card(activity).getHeight());
        ViewGroup.LayoutParams canvas = activity.findViewById(R.id.main_canvas_rl).getLayoutParams();
        assertEquals(320f / 480f, (float) canvas.width / canvas.height, 0.01f);
    }

    @Test
    public void stickersButtonAddsThePickedStampAsASelectedLayer() {
        MainActivity activity = start();
        activity.findViewById(R.id.buttonObjects).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        // The sticker picker is opened with code 98; id 0 of category love comes back as one
        // selected ResizableStickerView with a 96 px wide source bitmap.
        assertEquals(98, picker.getIntExtra("code", 0));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("id", 0).putExtra("category", "love"));
        List<ResizableStickerView> stamps = layers(activity, ResizableStickerView.class);
        assertEquals(1, stamps.size());
        assertTrue(stamps.get(0).getBorderVisibility());
        assertEquals(96, stamps.get(0).getOriginalBitmap().getWidth());
    }

    @Test
    public void backAsksBeforeLeavingAndGrantedPermissionsRunTheirAction() {
        // Two separate flows: on the first activity, back shows the exit prompt and confirming
        // finishes it.
        MainActivity activity = start();
        activity.onBackPressed();
        assertEquals("Sure to Exit from Canvas?", dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        assertTrue(activity.isFinishing());

        // A fresh activity, because the first one is already finishing.
        activity = start();
        // The permissions are granted on the shadow application too, so any permission check made
        // while handling the result also sees them.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Request code 13 answered with both storage permissions granted brings up the save
        // prompt.
        activity.onRequestPermissionsResult(13, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED});
        assertEquals("Sure to save Creation?", dialogMessage());
    }

    @Test
    public void galleryAsksForStorageThenAddsThePickedPhoto() throws Exception {
        byte[] jpeg = Files.readAllBytes(photo(200, 100, "1").toPath());
        MainActivity activity = start();
        // A text layer added first lets the test check that the photo added later goes beneath it.
        AutofitTextRel text = addText(activity, "Hello");
        activity.findViewById(R.id.buttonSetBackground).performClick();
        // Without the storage permission the first tap shows a dialog; its settings button opens
        // the app details settings screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.settings).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        activity.findViewById(R.id.buttonSetBackground).performClick();
        // The second tap's ok button starts the runtime request; the test grants exactly what was
        // asked but answers with a single result, so only one permission may be requested.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // The picked image is a real MediaStore row whose content is the 200 x 100 JPEG, so the
        // activity must read it through the content resolver.
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.jpg");
        Uri picked = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        try (OutputStream out = activity.getContentResolver().openOutputStream(picked)) {
            out.write(jpeg);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // Window focus is sent by hand before the layer check, as a real window would get it back
        // after the picker closes.
        activity.onWindowFocusChanged(true);
        List<ResizableStickerView> photos = layers(activity, ResizableStickerView.class);
        assertEquals(1, photos.size());
        // Orientation 1 means no turn, so the photo layer keeps the 200 px width.
        assertEquals(200, photos.get(0).getOriginalBitmap().getWidth());
        // texts stay above the photos
        ViewGroup canvas = (ViewGroup) activity.findViewById(R.id.main_canvas_rl);
        assertTrue(canvas.indexOfChild(text) > canvas.indexOfChild(photos.get(0)));
        // with the permission held, the next tap opens the picker at once
        activity.findViewById(R.id.buttonSetBackground).performClick();
        // Once the permission is held, no dialog appears and the tap goes straight to ACTION_PICK.
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    @Config(shadows = PhotoCamera.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cameraPreviewTapSavesThePhotoUnderDcimAndAddsIt() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers one back-facing camera as id 0 so the activity has a camera to open.
        ShadowCamera.addCameraInfo(0, back);
        MainActivity activity = start();
        // A stamp is added before the photo, so the test can check that the photo is placed
        // beneath it.
        activity.findViewById(R.id.buttonObjects).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("id", 0).putExtra("category", "love"));
        ResizableStickerView stamp = layers(activity, ResizableStickerView.class).get(0);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.buttonCamera).performClick();
        // The camera button shows a popup; clicking the first child of its tracks container starts
        // the preview on the surface view.
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView().findViewById(R.id.tracks)).getChildAt(0).performClick();
        View surface = activity.findViewById(R.id.surfaceView);
        assertEquals(View.VISIBLE, surface.getVisibility());
        // The shadow reports whether startPreview ran on the camera object that toolbarController
        // holds.
        assertTrue(shadowOf(activity.toolbarController.camera).isPreviewing());

        surface.performClick();
        // Exactly one file lands in the public DCIM folder. It decodes 100 px wide, so it is
        // already turned upright, because BitmapFactory does not apply EXIF orientation.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpeg"));
        assertEquals(100, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
        List<StickerView> photos = layers(activity, StickerView.class);
        assertEquals(1, photos.size());
        // turned upright by its EXIF orientation
        assertEquals(100, photos.get(0).bitmap.getWidth());
        assertEquals(200, photos.get(0).bitmap.getHeight());
        // the back camera's photo is turned by 90 degrees: its red top comes to the right
        int right = photos.get(0).bitmap.getPixel(90, 100), left = photos.get(0).bitmap.getPixel(10, 100);
        assertTrue(Color.red(right) > 200 && Color.blue(right) < 60);
        assertTrue(Color.blue(left) > 200 && Color.red(left) < 60);
        // The preview surface is hidden again once the photo is added.
        assertEquals(View.GONE, surface.getVisibility());
        // the stamp stays above the photo
        ViewGroup canvas = (ViewGroup) activity.findViewById(R.id.main_canvas_rl);
        assertTrue(canvas.indexOfChild(stamp) > canvas.indexOfChild(photos.get(0)));
    }

    @Test
    public void aDestroyedEditorLeavesNoActiveStickerBehind() {
        // Kept as a controller so the same activity can be driven through pause, stop and destroy.
        ActivityController<MainActivity> editor = Robolectric.buildActivity(MainActivity.class).setup();
        // A 20 x 20 blank bitmap is enough to leave an active sticker before teardown.
        editor.get().addSticker(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), false, false);
        editor.pause().stop().destroy();
        // stickerView is static and outlives the activity, so destroy must clear it or it keeps
        // pointing at a view of the dead editor.
        assertNull(MainActivity.stickerView);
    }

    /**
     * Sends down then up at (5, 5) 10 ms apart as one full tap; two such taps 100 ms apart fall
     * inside the platform's double-tap timeout.
     */
    private static void tap(View view, long time) {
        MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, 5, 0);
        MotionEvent up = MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, 5, 5, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
    }

    /**
     * Opens the text dialog, types, confirms and returns the first text layer in child order,
     * which is the lowest when several exist.
     */
    private static AutofitTextRel addText(MainActivity activity, String text) {
        activity.findViewById(R.id.buttonText).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.textview_auto_text)).setText(text);
        dialog.findViewById(R.id.ok_but).performClick();
        return layers(activity, AutofitTextRel.class).get(0);
    }

    @Test
    public void addTextRefusesEmptyTextAndDoubleTapEditsTheLayer() {
        MainActivity activity = start();
        activity.findViewById(R.id.buttonText).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming an empty field still closes the dialog but adds no layer.
        dialog.findViewById(R.id.ok_but).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, layers(activity, AutofitTextRel.class).size());

        AutofitTextRel text = addText(activity, "Hello");
        assertEquals(1, layers(activity, AutofitTextRel.class).size());
        assertEquals("Hello", text.getText());
        assertTrue(text.getBorderVisibility());
        // A new text layer comes selected, with its border shown and the text controls visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_controls_container_rl).getVisibility());

        // Left alignment and a gradient shader are set before the edit round trip, so the last
        // checks show they survive a change of text.
        activity.findViewById(R.id.text_alignment_rl).performClick();
        activity.findViewById(R.id.text_left_ll).performClick();
        Shader gradient = new LinearGradient(0, 0, 0, 50, Color.RED, Color.BLUE, Shader.TileMode.MIRROR);
        activity.applyTextShader(gradient);
        long now = SystemClock.uptimeMillis();
        tap(text, now);
        tap(text, now + 100);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextDecoratorActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives the layer's current text under PrefKeys.keyText.
        assertEquals("Hello", editor.getStringExtra(PrefKeys.keyText));
        // The editor's own extras come back with only the text replaced, and the existing layer is
        // updated in place rather than a second one being added.
        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK,
                new Intent().putExtras(editor.getExtras()).putExtra(PrefKeys.keyText, "Hello again"));
        assertEquals(1, layers(activity, AutofitTextRel.class).size());
        assertEquals("Hello again", text.getText());
        // The layer's first child is the TextView that draws the letters, which holds the gravity
        // and the shader.
        TextView letters = (TextView) text.getChildAt(0);
        // Only the horizontal bits of gravity are compared, since vertical gravity may be set as
        // well.
        assertEquals(Gravity.LEFT, letters.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertSame(gradient, letters.getPaint().getShader());
    }

    @Test
    public void quotesButtonAddsThePickedQuoteAsText() {
        MainActivity activity = start();
        activity.findViewById(R.id.buttonGreetingsText).performClick();
        Intent quotes = shadowOf(activity).getNextStartedActivity();
        assertEquals(LangQuotesActivity.class.getName(), quotes.getComponent().getClassName());
        // The quotes screen returns its text under "greetings_text", and that text becomes a
        // single text layer.
        shadowOf(activity).receiveResult(quotes, Activity.RESULT_OK,
                new Intent().putExtra("greetings_text", "Every day is a gift"));
        List<AutofitTextRel> texts = layers(activity, AutofitTextRel.class);
        assertEquals(1, texts.size());
        assertEquals("Every day is a gift", texts.get(0).getText());
    }
}
