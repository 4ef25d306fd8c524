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
}
