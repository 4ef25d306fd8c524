package com.rallarel.imageLib.Activities;

import android.Manifest;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.SeekBar;
import android.support.v7.widget.RecyclerView;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.PopupWindow;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallarel.imageLib.R;
import com.rallarel.imageLib.imageCategories.ImageCategoriesActivity;
import com.rallarel.customViews.ColorSeekBar;
import com.rallarel.imageLib.Quotes.LangQuotesActivity;
import com.rallarel.textDecorator.PickColorFromImageActivity;
import com.rallarel.textDecorator.textmodule.AutoResizeTextView;
import com.rallarel.singletouch.view.StickerView;
import com.rallarel.textDecorator.textmodule.AutofitTextRel;
import com.rallarel.textDecorator.textmodule.TextDecoratorActivity;
import com.rallarel.utils.PrefKeys;
import com.rallarel.sticker_text_control.view.ResizableStickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Bitmap card(MainActivity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageViewFrames)).getDrawable()).getBitmap();
    }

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

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
    }

    private static File photo(int width, int height, String exifOrientation) throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, exifOrientation);
        exif.saveAttributes();
        return file;
    }

    /** The device camera hands over a real JPEG, taken on its side (EXIF orientation 6). */
    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            try {
                shutter.onShutter();
                raw.onPictureTaken(new byte[0], null);
                jpeg.onPictureTaken(Files.readAllBytes(photo(200, 100, "6").toPath()), null);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void startShowsTheDefaultCardOnTheCanvas() {
        MainActivity activity = start();
        // the first card of assets/cards/portrait is 240 x 320
        assertEquals(240, card(activity).getWidth());
        assertEquals(320, card(activity).getHeight());
    }

    @Test
    public void framesButtonPicksACardThatFillsTheCanvas() {
        MainActivity activity = start();
        activity.findViewById(R.id.buttonFrames).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageCategoriesActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(99, picker.getIntExtra("code", 0));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("id", 1).putExtra("category", "landscape"));
        assertEquals(320, card(activity).getWidth());
        assertEquals(240, card(activity).getHeight());
        ViewGroup.LayoutParams canvas = activity.findViewById(R.id.main_canvas_rl).getLayoutParams();
        assertEquals(canvas.width * 240, canvas.height * 320);
    }

    @Test
    public void stickersButtonAddsThePickedStampAsASelectedLayer() {
        MainActivity activity = start();
        activity.findViewById(R.id.buttonObjects).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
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
        MainActivity activity = start();
        activity.onBackPressed();
        assertEquals("Sure to Exit from Canvas?", dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        assertTrue(activity.isFinishing());

        activity = start();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(13, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED});
        assertEquals("Sure to save Creation?", dialogMessage());
    }

    @Test
    public void galleryAsksForStorageThenAddsThePickedPhoto() throws Exception {
        byte[] jpeg = Files.readAllBytes(photo(200, 100, "1").toPath());
        MainActivity activity = start();
        activity.findViewById(R.id.buttonSetBackground).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.settings).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        activity.findViewById(R.id.buttonSetBackground).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.jpg");
        Uri picked = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        try (OutputStream out = activity.getContentResolver().openOutputStream(picked)) {
            out.write(jpeg);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        activity.onWindowFocusChanged(true);
        List<ResizableStickerView> photos = layers(activity, ResizableStickerView.class);
        assertEquals(1, photos.size());
        assertEquals(200, photos.get(0).getOriginalBitmap().getWidth());
        // with the permission held, the next tap opens the picker at once
        activity.findViewById(R.id.buttonSetBackground).performClick();
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    @Config(shadows = PhotoCamera.class)
    public void cameraPreviewTapSavesThePhotoUnderDcimAndAddsIt() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        MainActivity activity = start();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.buttonCamera).performClick();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView().findViewById(R.id.tracks)).getChildAt(0).performClick();
        View surface = activity.findViewById(R.id.surfaceView);
        assertEquals(View.VISIBLE, surface.getVisibility());
        assertTrue(shadowOf(activity.toolbarController.camera).isPreviewing());

        surface.performClick();
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpeg"));
        assertEquals(100, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
        List<StickerView> photos = layers(activity, StickerView.class);
        assertEquals(1, photos.size());
        // turned upright by its EXIF orientation
        assertEquals(100, photos.get(0).bitmap.getWidth());
        assertEquals(200, photos.get(0).bitmap.getHeight());
        assertEquals(View.GONE, surface.getVisibility());
    }

    private static void tap(View view, long time) {
        MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, 5, 0);
        MotionEvent up = MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, 5, 5, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
    }

    @Test
    public void addTextRefusesEmptyTextAndDoubleTapEditsTheLayer() {
        MainActivity activity = start();
        activity.findViewById(R.id.buttonText).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok_but).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, layers(activity, AutofitTextRel.class).size());

        activity.findViewById(R.id.buttonText).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.textview_auto_text)).setText("Hello");
        dialog.findViewById(R.id.ok_but).performClick();
        List<AutofitTextRel> texts = layers(activity, AutofitTextRel.class);
        assertEquals(1, texts.size());
        assertEquals("Hello", texts.get(0).getText());
        assertTrue(texts.get(0).getBorderVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_controls_container_rl).getVisibility());

        long now = SystemClock.uptimeMillis();
        tap(texts.get(0), now);
        tap(texts.get(0), now + 100);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextDecoratorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("Hello", editor.getStringExtra(PrefKeys.keyText));
        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK,
                new Intent().putExtras(editor.getExtras()).putExtra(PrefKeys.keyText, "Hello again"));
        assertEquals(1, layers(activity, AutofitTextRel.class).size());
        assertEquals("Hello again", texts.get(0).getText());
    }

    @Test
    public void quotesButtonAddsThePickedQuoteAsText() {
        MainActivity activity = start();
        activity.findViewById(R.id.buttonGreetingsText).performClick();
        Intent quotes = shadowOf(activity).getNextStartedActivity();
        assertEquals(LangQuotesActivity.class.getName(), quotes.getComponent().getClassName());
        shadowOf(activity).receiveResult(quotes, Activity.RESULT_OK,
                new Intent().putExtra("greetings_text", "Every day is a gift"));
        List<AutofitTextRel> texts = layers(activity, AutofitTextRel.class);
        assertEquals(1, texts.size());
        assertEquals("Every day is a gift", texts.get(0).getText());
    }

    private static AutofitTextRel addText(MainActivity activity, String text) {
        activity.findViewById(R.id.buttonText).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.textview_auto_text)).setText(text);
        dialog.findViewById(R.id.ok_but).performClick();
        List<AutofitTextRel> texts = layers(activity, AutofitTextRel.class);
        return texts.get(texts.size() - 1);
    }

    private static AutoResizeTextView letters(AutofitTextRel text) {
        for (int i = 0; ; i++) {
            if (text.getChildAt(i) instanceof AutoResizeTextView) {
                return (AutoResizeTextView) text.getChildAt(i);
            }
        }
    }

    private static int drag(MainActivity activity, int colorBarId, int progress) {
        ColorSeekBar bar = (ColorSeekBar) activity.findViewById(colorBarId);
        bar.onProgressChanged(bar, progress, true);
        return bar.getCurrentColor();
    }

    private static void seek(MainActivity activity, int seekBarId, int progress) {
        ((SeekBar) activity.findViewById(seekBarId)).setProgress(progress);
    }

    private static void tapItem(MainActivity activity, int pagerId) {
        ShadowLooper.idleMainLooper();
        RecyclerView list = (RecyclerView) ((ViewGroup) activity.findViewById(pagerId)).getChildAt(0);
        View item = list.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void textPanelStylesTheSelectedText() throws Exception {
        MainActivity activity = start();
        ResizableStickerView stamp = null;
        activity.findViewById(R.id.buttonObjects).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("id", 0).putExtra("category", "love"));
        AutofitTextRel text = addText(activity, "Hello");

        tapItem(activity, R.id.text_fonts_tab_viewpager);
        assertTrue(text.getFontName().startsWith("Script/"));
        int color = drag(activity, R.id.textColorSeekbar, 300);
        assertEquals(color, text.getTextColor());
        seek(activity, R.id.text_color_alpha_seekbar, 40);
        assertEquals(40, text.getTextAlpha());
        seek(activity, R.id.text_intensity_seekbar, 8);
        seek(activity, R.id.x_angle_seekbar_shadow, 15);
        drag(activity, R.id.shadow_color_seek_bar, 900);
        int shadow = drag(activity, R.id.shadow_color_seek_bar, 1000);
        assertEquals(8, text.getTextShadowProg());
        assertEquals(shadow, text.getTextShadowColor());
        assertEquals(5f, letters(text).getShadowDx(), 0f);
        seek(activity, R.id.text_background_color_opacity_seekbar, 200);
        int background = drag(activity, R.id.text_color_bg_seek_bar, 1200);
        assertEquals(background, text.getBgColor());
        assertEquals(200, text.getBgAlpha());
        activity.findViewById(R.id.text_right_ll).performClick();
        assertEquals("R", text.getTextGravity());
        activity.findViewById(R.id.btn_upper_case).performClick();
        assertEquals("HELLO", text.getText());
        activity.findViewById(R.id.btn_lower_case).performClick();
        assertEquals("hello", text.getText());
        assertEquals(1, layers(activity, ResizableStickerView.class).size());
        seek(activity, R.id.text_rotate_vertical_seekbar, 30);
        seek(activity, R.id.text_curve_bend_seekbar1, 200);
        assertEquals(30, text.getXRotateProg());
        assertEquals(50, text.getCurveRotateProg());

        activity.findViewById(R.id.lay_multi_color).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.text_design_view_pager).findViewById(R.id.random_gradient).performClick();
        assertNotNull(letters(text).getPaint().getShader());
        activity.findViewById(R.id.lay_text_shader).performClick();
        tapItem(activity, R.id.text_shader_pager);
        for (int i = 0; i < 50 && text.getTextShadowProg() != 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // the image shader replaces the shadow
        assertEquals(0, text.getTextShadowProg());

        activity.findViewById(R.id.text_pick_color_ib).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(PickColorFromImageActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("portrait", pick.getStringExtra(PrefKeys.keyCardFolder));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putExtra(PrefKeys.keyTextPickedColor, 0xFF00AA00)
                .putExtra(PrefKeys.keyTextPickedWay, "txtColor")
                .putExtra(PrefKeys.keyTextPickedColorVisiblePos, pick.getIntExtra(PrefKeys.keyTextPickedColorVisiblePos, -1)));
        assertEquals(0xFF00AA00, text.getTextColor());
    }
}
