/*
 * A TextView that draws a one-pixel outline over its text unless the border is hidden;
 * setBorderHidden redraws the view at once.
 */
package com.rallarel.imageLib.customTextView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.TextView;

/**
 * A text layer with a selection border that can be hidden.
 */
public class CustomTextView extends TextView {

    private boolean borderHidden;
    private final Paint borderPaint = new Paint();

    public CustomTextView(Context context) {
        super(context);
        // STROKE makes drawRect draw only the outline, not a filled box over the text.
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderHidden(boolean hidden) {
        borderHidden = hidden;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The rectangle ends at width − 1 and height − 1 so the right and bottom lines fall inside
        // the view's pixels.
        if (!borderHidden) canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, borderPaint);
    }
}
