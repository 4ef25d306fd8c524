/*
 * Starts SlideShowActivity and checks its pager of six slides and its circle indicator. It then
 * waits in real time so that a timer thread moves the pager on one slide per period. After the
 * activity is paused, stopped and destroyed, a further wait must leave the current slide
 * unchanged.
 */
package com.rallarel.imageLib.Help;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.rallarel.imageLib.R;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SlideShowActivityTest {

    @Test
    public void helpSlidesAdvanceByThemselvesUntilTheScreenCloses() throws Exception {
        ActivityController<SlideShowActivity> controller = Robolectric.buildActivity(SlideShowActivity.class).setup();
        SlideShowActivity activity = controller.get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(6, pager.getAdapter().getCount());
        assertTrue(activity.findViewById(R.id.indicator) instanceof CirclePageIndicator);
        assertEquals(0, pager.getCurrentItem());

        // the slide timer runs on its own thread and moves on one slide every 6 s
        Thread.sleep(6500);
        // Work handed from the timer thread to the main looper runs only when the looper is idled
        // here.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        // The first period began at setup, so after 6500 + 6000 = 12500 ms the second move, due at
        // 12 s, has happened and the third, due at 18 s, has not.
        Thread.sleep(6000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());

        // once the screen is gone its timer moves no slide
        controller.pause().stop().destroy();
        Thread.sleep(6500);
        shadowOf(Looper.getMainLooper()).idle();
        // At about 19 s a running timer would have made this slide 3, so a value of 2 shows the
        // timer stopped with the screen.
        assertEquals(2, pager.getCurrentItem());
    }
}
