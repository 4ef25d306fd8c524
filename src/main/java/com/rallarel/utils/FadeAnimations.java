/*
 * Builds a new 300 ms Animation on each call, two alpha fades and two vertical slides, each given
 * its duration through timed.
 */
package com.rallarel.utils;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/** Short fade and slide animations for panels and messages. */
public class FadeAnimations {

    public static Animation fadeIn(Context context) {
        return timed(new AlphaAnimation(0f, 1f));
    }

    public static Animation fadeOut(Context context) {
        return timed(new AlphaAnimation(1f, 0f));
    }

    /** Slides a panel up from below its own height. */
    public static Animation slideIn(Context context) {
        // Starts one own height below the view's place (Y 1) and ends at that place (Y 0).
        return timed(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f));
    }

    /** Slides a panel down out of sight. */
    public static Animation hide(Context context) {
        // The reverse slide: from the view's place down by its own height.
        return timed(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f));
    }

    private static Animation timed(Animation animation) {
        // The duration is in milliseconds; changing it changes all four animations.
        animation.setDuration(300);
        return animation;
    }
}
