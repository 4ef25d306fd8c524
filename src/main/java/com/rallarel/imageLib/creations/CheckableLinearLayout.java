/*
 * A LinearLayout that carries a checked flag, so containers working with Checkable can mark it;
 * checking adds state_checked to its drawable state and swaps its background between two border
 * drawables.
 */
package com.rallarel.imageLib.creations;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.rallarel.imageLib.R;

public class CheckableLinearLayout extends LinearLayout implements Checkable {

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean checked = false;

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so mergeDrawableStates has room to append state_checked to
        // the parent's state array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        // The drawable state is rebuilt only when the flag changes, but the background is reset on
        // every call, even a repeated one.
        if (checked != this.checked) {
            this.checked = checked;
            refreshDrawableState();
        }
        if(checked) {
            this.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_creations));
        }else{
            setBackgroundDrawable(getResources().getDrawable(R.drawable.border_bg));
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
