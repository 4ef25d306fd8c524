package com.rallarel.customViews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar whose progress picks a color along a black, blue, green, cyan, red, magenta, yellow,
 * white ramp. It registers itself as its own change listener and passes colors on through
 * OnColorChangeListener.
 */
public class ColorSeekBar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {

    private OnColorChangeListener colorListener;
    private int currentColor;
    int progress;
    /**
     * Interface definition for a callback to be invoked when the color
     * has changed
     */
    public interface OnColorChangeListener {

        /**
         * Notification that the user changed the color.
         *
         * @param seekBar  The SeekBar whose color has changed
         * @param color    The current color.
         * @param progress The current progress.
         */
        public void onColorChanged(SeekBar seekBar, int color, int progress);

        /**
         * Notification that the user has started a touch gesture. Clients may want
         * to use this to disable something.
         *
         * @param color The current color.
         */
        public void onColorStart(int color, int progress);

        /**
         * Notification that the user has finished a touch gesture. Clients may want
         * to use this to re-enable something that was disabled.
         *
         * @param color The current color.
         */
        public void onColorStop(int color, int progress);
    }

    public ColorSeekBar(Context context) {
        super(context);
        init();
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    /**
     * Splits progress into seven bands of 256 steps, and each band fades between two colors. For
     * example, 300 falls in the second band with offset 44, which gives green 44. Alpha is always
     * 255.
     */
    private int progressToColor(int progress) {

        int red = 0, green = 0;
        if (progress < 256) { // black -> blue
            return Color.argb(255, red, green, progress);
        } else if (progress < 2 * 256) { // blue -> green
            progress = progress % 256;
            return Color.argb(255, red, progress, 255 - progress);
        } else if (progress < 3 * 256) {// green -> green + blue (cyan)
            progress = progress % 256;
            return Color.argb(255, red, 255, progress);
        } else if (progress < 4 * 256) {// cyan -> red
            progress = progress % 256;
            return Color.argb(255, progress, 255 - progress, 255 - progress);
        } else if (progress < 5 * 256) {// red -> red + blue (magenta)
            progress = progress % 256;
            return Color.argb(255, 255, green, progress);
        } else if (progress < 6 * 256) {// magenta -> red + green (yellow)
            progress = progress % 256;
            return Color.argb(255, 255, progress, 255 - progress);
        } else if (progress < 7 * 256) {// yellow -> white
            progress = progress % 256;
            return Color.argb(255, 255, 255, progress);
        }

        // Only reached for progress of 7 * 256 or more, which the max set in init rules out.
        return Color.argb(255, 0, 0, 0);
    }

    private void updateGradient(int width, int height) {

        // Half the height rounds both ends into a pill. The eight radii are x/y pairs for the four
        // corners.
        float cornerRadius = height / 2;
        float[] outerRadii = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
        ShapeDrawable background = new ShapeDrawable(new RoundRectShape(outerRadii, null, null));
        // With null positions the eight colors are spread evenly over the width. That gives seven
        // segments that line up with the seven 256-step bands of progressToColor.
        background.getPaint().setShader(new LinearGradient(0, 0, width, 0, new int[]{Color.BLACK, Color.BLUE, Color.GREEN, Color.CYAN,
                Color.RED, Color.MAGENTA, Color.YELLOW, Color.WHITE}, null, Shader.TileMode.CLAMP));
        setProgressDrawable(background);

    }

    private void init() {
        // The max of 1791 keeps progress inside the seven bands, from 0 to 7 * 256 - 1.
        setMax(256 * 7 - 1);
        // The bar listens to itself. Calling setOnSeekBarChangeListener from outside replaces this
        // and stops all color callbacks, so clients should use setOnSeekBarColorChangedListener
        // instead.
        setOnSeekBarChangeListener(this);
    }

    public int getCurrentColor() {
        return currentColor;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.progress = progress;
        // Progress set from code neither updates currentColor nor notifies the listener.
        if (!fromUser) {
            return;
        }
        currentColor = progressToColor(progress);
        if (colorListener != null) {
            colorListener.onColorChanged(seekBar, currentColor, progress);
        }

    }

    @Override
    protected void onSizeChanged(int width, int height, int oldwidth, int oldheight) {
        super.onSizeChanged(width, height, oldwidth, oldheight);

        // The gradient depends on the width, so it is rebuilt on each size change.
        updateGradient(width, height);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        currentColor = progressToColor(seekBar.getProgress());
        if (colorListener != null) {
            colorListener.onColorStart(currentColor, progress);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        currentColor = progressToColor(seekBar.getProgress());
        if (colorListener != null) {
            colorListener.onColorStop(currentColor, progress);
        }
    }

    /**
     * Only one listener is held. A later call replaces it, and null stops the callbacks.
     */
    public void setOnSeekBarColorChangedListener(OnColorChangeListener onColorChanged) {
        this.colorListener = onColorChanged;
    }
}
