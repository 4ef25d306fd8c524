/*
 * Slides a view down by its own height with a 300 ms translation animation, and brings it back to
 * its resting position.
 */
package com.rallarel.imageLib.Main;

import android.content.Context;
import android.view.View;

/**
 * Slides a bottom panel or its toggle button down by its own height and back.
 */
public class SlideAnimator {

    public SlideAnimator(Context context) {
    }

    public void slideIn(View view) {
        view.setVisibility(View.VISIBLE);
        view.animate().translationY(0).setDuration(300).start();
    }

    public void slideOut(View view) {
        // The view is only translated, never hidden, so it stays VISIBLE and laid out while off
        // screen.
        view.animate().translationY(view.getHeight()).setDuration(300).start();
    }
}
