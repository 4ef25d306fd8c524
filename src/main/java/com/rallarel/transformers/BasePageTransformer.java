package com.rallarel.transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Base class for our PageTransformers.<br />
 * Resets the common page properties before each sub-class transform is applied.
 */
public abstract class BasePageTransformer implements ViewPager.PageTransformer {

    /**
     * Apply the transformation.<br />
     * <br />
     * We first call {@link #applyBaseTransform(View, float)} to reset the page, then the abstract method
     * {@link #applyTransform(View, float)} which you must override in your own PageTransformer, and finally
     * {@link #applyExtra(View, float)}.
     */
    @Override
    public void transformPage(View page, float position) {

        // Must run before applyTransform, which overrides values set here such as the pivot.
        // Running it later would wipe the subclass transform.
        applyBaseTransform(page, position);

        applyTransform(page, position);

        applyExtra(page, position);
    }

    /**
     * Apply the actual transform to the page.
     *
     * @param page     The page View being transformed
     * @param position The Page's position relative to the current scroll location. {@code -1} indicates a page
     *                 one position to the left, whereas {@code 1} indicates a page one position to the right.
     */
    protected abstract void applyTransform(View page, float position);


    /**
     * Apply any extra transformations to the page.
     *
     * @param page     The page View being transformed
     * @param position The Page's position relative to the current scroll location. {@code -1} indicates a page
     *                 one position to the left, whereas {@code 1} indicates a page one position to the right.
     */
    protected void applyExtra(View page, float position) {
    }

    /**
     * Should the Page _not_ translate horizontally?
     */
    protected boolean isTranslationDisabled() {
        return false;
    }

    /**
     * Should pages outside the visible range be hidden and pages be disabled?
     */
    protected boolean isFading() {
        return true;
    }

    /**
     * Apply the base transform, which resets some common attributes.
     * <p>
     * If the {@link #isTranslationDisabled()} method returns true, translationX is set to 0 instead of
     * offsetting the page.
     */
    protected void applyBaseTransform(View page, float position) {

        final float width = page.getWidth();
        page.setRotationX(0); // reset first!
        page.setRotationY(0);
        page.setRotation(0);
        page.setScaleX(1);
        page.setScaleY(1);
        // The pivot is reset to the top-left corner, so a subclass that needs another pivot must
        // set it itself.
        page.setPivotX(0);
        page.setPivotY(0);
        page.setTranslationY(0);
        // Offsetting by -width * position cancels the pager's own scroll, so the page stays in
        // place. For example, a 1080 px page at position 1 gets -1080. With translation disabled
        // the page scrolls normally.
        page.setTranslationX(isTranslationDisabled() ? 0f : -width * position);

        if (isFading()) {

            // The bounds are strict, so a page exactly at -1 or 1 is hidden.
            final boolean vis = position > -1f && position < 1f;

            page.setAlpha(vis ? 1f : 0f);
            page.setEnabled(false);

        } else {

            page.setEnabled(true);
            page.setAlpha(1f);
        }
    }
}
