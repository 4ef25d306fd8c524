/*
 * Image view that measures itself as a square, taking the width from the normal measure pass and
 * using it as the height. Both constructors also read the screen size from the hosting Activity.
 */
package com.rallarel.imageLib.Main;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.rallarel.utils.ScreenUtils;

public class AspectRatioImageView extends android.support.v7.widget.AppCompatImageView {
   Context context = null;
    int [] screenDimensions;

    /**
     * The context must be an Activity, because it is cast to one for the screen-size lookup; any
     * other context throws ClassCastException here.
     */
    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        ScreenUtils screenUtils = new ScreenUtils();
        screenDimensions = screenUtils.getScreenDimensions((Activity)context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        ScreenUtils screenUtils = new ScreenUtils();
        screenDimensions = screenUtils.getScreenDimensions((Activity)context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Set the height to match the width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // super.onMeasure has already run at this point, so getMeasuredWidth returns the width
        // resolved from the spec.
        try {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, width);
        } catch (Exception e){
            setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
        }
    }
}
