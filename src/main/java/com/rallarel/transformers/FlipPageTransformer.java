package com.rallarel.transformers;

import android.view.View;

/**
 * This class spins a page in from the left/right, depending on direction.
 */
public class FlipPageTransformer extends BasePageTransformer {

    @Override
    protected void applyTransform(View page, float position) {
        // Pages left of center turn on their right edge and pages to the right turn on their left
        // edge. At position 0.5 the page is rotated 45 degrees.
        page.setPivotX(position < 0f ? page.getWidth() : 0f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setRotationY(90f * position);
    }

    @Override
    public boolean isTranslationDisabled() {
        return true;
    }
}
