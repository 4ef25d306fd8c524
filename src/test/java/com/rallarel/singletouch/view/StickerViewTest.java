/*
 * Checks StickerView's touch handling on a 400 x 400 view holding a 100 x 100 bitmap. Touches
 * outside the bitmap are refused, a press on it selects and drags it, and two quick taps make a
 * double tap. A press on its top-left corner reports removal. Each step is observed through the
 * listener calls, recorded in order.
 */
package com.rallarel.singletouch.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StickerViewTest {

    private static boolean touch(View view, long time, int action, float x, float y) {
        // Down time and event time are both set to time, so the gap between the given times
        // decides whether two taps form a double tap.
        return view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    @Test
    public void dragDoubleTapAndDeleteReachTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StickerView sticker = new StickerView(activity);
        sticker.setBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        sticker.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        sticker.layout(0, 0, 400, 400);
        // A draw comes before the touches; the hit tests below assume the bitmap sits where that
        // draw placed it.
        sticker.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
        final List<String> calls = new ArrayList<>();
        sticker.setOperationListener(new StickerView.StickerOperationListener() {
            public void onRemove() { calls.add("remove"); }
            public void onSelect(StickerView view) { calls.add("select"); }
            public void onFlip(StickerView view) { calls.add("flip"); }
            public void onDoubleTap(StickerView view) { calls.add("doubleTap"); }
        });
        sticker.setInEdit(true);

        // the bitmap is drawn 200x200 at (100, 100): drag it 100 to the right
        assertFalse(touch(sticker, 1000, MotionEvent.ACTION_DOWN, 50, 200));
        // A press at the centre selects the sticker. Moving to x = 300 then drags it 100 right, so
        // it spans x 200 to 400 and y 100 to 300.
        assertTrue(touch(sticker, 1100, MotionEvent.ACTION_DOWN, 200, 200));
        touch(sticker, 1150, MotionEvent.ACTION_MOVE, 300, 200);
        touch(sticker, 1200, MotionEvent.ACTION_UP, 300, 200);
        // x = 150 is now left of the moved bitmap, so this press is declined too.
        assertFalse(touch(sticker, 2000, MotionEvent.ACTION_DOWN, 150, 200));
        // Two taps 200 ms apart on the moved bitmap: each down records a select, and the second
        // also records the double tap.
        for (long time : new long[]{2100, 2300}) {
            assertTrue(touch(sticker, time, MotionEvent.ACTION_DOWN, 350, 200));
            touch(sticker, time + 50, MotionEvent.ACTION_UP, 350, 200);
        }
        // The first select comes from the drag press and the next two from the taps, followed by
        // the single double tap.
        assertEquals("[select, select, select, doubleTap]", calls.toString());

        calls.clear();
        // (200, 100) is the top-left corner of the moved bitmap, and a press there reports a
        // remove.
        touch(sticker, 5000, MotionEvent.ACTION_DOWN, 200, 100);
        assertEquals("[remove]", calls.toString());
    }
}
