/*
 * Drives PickColorFromImageActivity under Robolectric with native graphics, so the card bitmap
 * really renders and a touch can sample a real pixel. open() builds the launch intent, which names
 * the card folder, the pick way, a visible position and a starting colour. Each test then clicks a
 * button and reads the result the activity set before finishing. The done path must return the
 * sampled colour with the way and position passed back unchanged, and the back path must return no
 * colour.
 */
package com.rallarel.textDecorator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.rallarel.imageLib.Activities.MainActivity;
import com.rallarel.imageLib.R;
import com.rallarel.utils.PrefKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickColorFromImageActivityTest {

    private PickColorFromImageActivity open() {
        // This is a static field, so it lives for the whole test run; it is reset before every
        // launch so that a value left by another test cannot select a different card.
        MainActivity.colorIndex = 0; // the card the editor shows: the first one of the folder
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickColorFromImageActivity.class)
                .putExtra(PrefKeys.keyTextPickedWay, "txtColor")
                .putExtra(PrefKeys.keyTextPickedColorVisiblePos, 3)
                .putExtra(PrefKeys.keyTextPickedColor, Color.BLACK)
                .putExtra(PrefKeys.keyCardFolder, "portrait");
        return Robolectric.buildActivity(PickColorFromImageActivity.class, intent).setup().get();
    }

    @Test
    public void touchSamplesTheCardColourAndDoneReturnsIt() {
        PickColorFromImageActivity activity = open();
        View image = activity.findViewById(R.id.image_holder_iv);
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, at the centre of the image view, so the test relies on the
        // colour being sampled on touch-down without any move or up event.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                image.getWidth() / 2f, image.getHeight() / 2f, 0));

        activity.findViewById(R.id.done_iv).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // the first card of cards/portrait is red (E53935)
        assertEquals(0xFFE53935, result.getIntExtra(PrefKeys.keyTextPickedColor, 0));
        assertEquals("txtColor", result.getStringExtra(PrefKeys.keyTextPickedWay));
        assertEquals(3, result.getIntExtra(PrefKeys.keyTextPickedColorVisiblePos, 0));
    }

    @Test
    public void backReturnsNoColour() {
        PickColorFromImageActivity activity = open();
        activity.findViewById(R.id.go_back).performClick();

        assertTrue(activity.isFinishing());
        // The fallback is -1, so the assertion also fails when the extra is missing.
        // Color.TRANSPARENT is 0, which shows the extra was set explicitly.
        assertEquals(Color.TRANSPARENT, shadowOf(activity).getResultIntent().getIntExtra(PrefKeys.keyTextPickedColor, -1));
    }
}
