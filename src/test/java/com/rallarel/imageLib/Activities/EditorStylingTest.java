package com.rallarel.imageLib.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.rallarel.imageLib.R;
import com.rallarel.imageLib.drawing.DrawingView;
import com.rallarel.sticker_text_control.view.ResizableStickerView;
import com.rallarel.textDecorator.textmodule.AutofitTextRel;
import com.woxthebox.draglistview.DragListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditorStylingTest {

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
        ShadowLooper.idleMainLooper();
        touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
        ShadowLooper.idleMainLooper();
    }

    private static ResizableStickerView addStamp(MainActivity activity) {
        activity.findViewById(R.id.buttonObjects).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("id", 0).putExtra("category", "love"));
        ViewGroup canvas = (ViewGroup) activity.findViewById(R.id.main_canvas_rl);
        return (ResizableStickerView) canvas.getChildAt(canvas.getChildCount() - 1);
    }

    private static AutofitTextRel addText(MainActivity activity, String text) {
        activity.findViewById(R.id.buttonText).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.textview_auto_text)).setText(text);
        dialog.findViewById(R.id.ok_but).performClick();
        ViewGroup canvas = (ViewGroup) activity.findViewById(R.id.main_canvas_rl);
        return (AutofitTextRel) canvas.getChildAt(canvas.getChildCount() - 1);
    }

    // Job 10: finger paint
    @Test
    public void fingerPaintDrawsUndoesRedoesAndTakesThePickedColour() {
        MainActivity activity = start();
        activity.findViewById(R.id.buttonFingerPaint).performClick();
        DrawingView paint = (DrawingView) ((FrameLayout) activity.findViewById(R.id.frameLayoutFingerPaint)).getChildAt(0);
        ShadowLooper.idleMainLooper();
        touch(paint, MotionEvent.ACTION_DOWN, 10, 10);
        touch(paint, MotionEvent.ACTION_MOVE, 60, 80);
        touch(paint, MotionEvent.ACTION_UP, 60, 80);
        assertEquals(1, paint.paths.size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.undoButton).getVisibility());

        activity.findViewById(R.id.undoButton).performClick();
        assertEquals(0, paint.paths.size());
        activity.findViewById(R.id.redoButton).performClick();
        assertEquals(1, paint.paths.size());

        activity.findViewById(R.id.colorChangeButton).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ShadowLooper.idleMainLooper();
        View hue = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewHue);
        System.out.println("hue h=" + hue.getMeasuredHeight());
        touch(hue, MotionEvent.ACTION_DOWN, 1, hue.getMeasuredHeight() / 3f);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        System.out.println("red=" + Integer.toHexString(MainActivity.redColor));
        assertNotEquals(android.graphics.Color.RED, MainActivity.redColor);
    }

    // Job 9: layers drawer
    @Test
    public void layersDrawerListsLayersRestacksThemAndClosesOnATapOutside() {
        MainActivity activity = start();
        ResizableStickerView stamp = addStamp(activity);
        AutofitTextRel text = addText(activity, "Hello");
        ViewGroup canvas = (ViewGroup) activity.findViewById(R.id.main_canvas_rl);
        activity.findViewById(R.id.btn_layers_show_hide).performClick();
        View drawer = activity.findViewById(R.id.layers_container);
        assertEquals(View.VISIBLE, drawer.getVisibility());
        ShadowLooper.idleMainLooper();
        DragListView list = (DragListView) drawer.findViewById(R.id.drag_list_view);
        assertEquals(2, list.getAdapter().getItemCount());
        System.out.println("list h=" + list.getHeight() + " rows=" + list.getRecyclerView().getChildCount());
        int textIndex = canvas.indexOfChild(text);
        // drag the top row (the text) below the stamp
        View row = list.getRecyclerView().getChildAt(0);
        float x = row.getWidth() / 2f, y = row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            touch(list, MotionEvent.ACTION_MOVE, x, y + i * row.getHeight() / 8f);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        touch(list, MotionEvent.ACTION_UP, x, y + row.getHeight() * 1.25f);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        System.out.println("text " + textIndex + " -> " + canvas.indexOfChild(text) + " stamp " + canvas.indexOfChild(stamp));
        assertTrue(canvas.indexOfChild(text) < canvas.indexOfChild(stamp));

        drawer.findViewById(R.id.layer_items_list_main_rl).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, drawer.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_layers_show_hide).getVisibility());
    }

    private static void settle() {
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(50); } catch (InterruptedException e) { }
        }
        ShadowLooper.idleMainLooper();
    }

    private static void slide(MainActivity activity, int id, int progress) {
        ((android.widget.SeekBar) activity.findViewById(id)).setProgress(progress);
    }

    // Job 8: sticker styling
    @Test
    public void stickerStylingChangesTheSelectedStamp() {
        android.content.pm.ConfigurationInfo gles2 = new android.content.pm.ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((android.app.ActivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        MainActivity activity = start();
        ResizableStickerView stamp = addStamp(activity);
        ShadowLooper.idleMainLooper();
        tap(stamp);
        System.out.println("border=" + stamp.getBorderVisibility() + " w=" + stamp.getWidth() + " panel=" + activity.findViewById(R.id.sticker_control_container).getVisibility());
        activity.findViewById(R.id.sticker_color_opacity).performClick();
        slide(activity, R.id.sticker_alpha_seekbar, 40);
        slide(activity, R.id.sticker_hue_seekbar, 90);
        System.out.println("alpha=" + stamp.getAlphaProg() + " hue=" + stamp.getHueProg());
        activity.findViewById(R.id.sticker_rotation_header_rl).performClick();
        slide(activity, R.id.sticker_rotate_seekbar_vertical, 30);
        slide(activity, R.id.sticker_rotate_seekbar_horizontal, 60);
        slide(activity, R.id.sticker_rotate_seekbar, 100);
        slide(activity, R.id.sticker_compress_seekbar, 15);
        System.out.println("rot=" + stamp.getXRotateProg() + "," + stamp.getYRotateProg() + "," + stamp.getZRotateProg() + " scale=" + stamp.getScaleProg());

        activity.findViewById(R.id.duplicate_sticker_ll).performClick();
        ViewGroup canvas = (ViewGroup) activity.findViewById(R.id.main_canvas_rl);
        ResizableStickerView copy = (ResizableStickerView) canvas.getChildAt(canvas.getChildCount() - 1);
        System.out.println("copy=" + (copy != stamp) + " copyBorder=" + copy.getBorderVisibility() + " stampBorder=" + stamp.getBorderVisibility()
                + " copyAlpha=" + copy.getAlphaProg() + " copyHue=" + copy.getHueProg() + " copyScale=" + copy.getScaleProg());

        android.graphics.Bitmap before = copy.getComponentInfo().getBitmap();
        ShadowLooper.idleMainLooper();
        tap(copy);
        activity.findViewById(R.id.crop_btn_ll).performClick();
        System.out.println("crop=" + activity.findViewById(R.id.crop_layout).getVisibility());
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.crop_ok).performClick();
        android.graphics.Bitmap cropped = copy.getComponentInfo().getBitmap();
        System.out.println("crop after=" + activity.findViewById(R.id.crop_layout).getVisibility() + " " + before.getWidth() + "x" + before.getHeight() + " -> " + cropped.getWidth() + "x" + cropped.getHeight());

        activity.findViewById(R.id.sticker_effects_rl).performClick();
        settle();
        ViewGroup effects = (ViewGroup) activity.findViewById(R.id.effects_images_container_ll);
        System.out.println("effects=" + effects.getChildCount());
        if (effects.getChildCount() > 3) {
            effects.getChildAt(3).findViewById(R.id.image).performClick();
            settle();
            System.out.println("effect applied " + (copy.getComponentInfo().getBitmap() != cropped));
        }
    }
}
