/*
 * Every layer's gestures pass through here. A body drag moves the frame with setX and setY. The
 * rotate handle turns the frame by the pointer's angle around its centre, and the scale handle
 * resizes it about that centre through place. A gesture's start values are saved on its down
 * event, and each move is computed from them rather than from the previous move. Parent and screen
 * sizes bound the drag and the resize only once they are set; until then they are 0.
 */
package com.rallarel.sticker_text_control.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A movable layer of the canvas, shared by the text and the sticker views: the content fills the
 * frame inside a border that shows while the layer is selected, with a delete handle (top left),
 * a rotate handle (top right) and a scale handle (bottom right). Dragging the body moves the
 * layer; every gesture is reported to the listener with the layer itself.
 */
public abstract class TouchFrame extends RelativeLayout {

    /**
     * May be null; every call is guarded, so a layer without a listener still moves.
     */
    protected ResizableStickerView.TouchEventListener listener;
    protected int parentWidth, parentHeight, screenWidth, screenHeight;
    /**
     * 24 dp in pixels; it also sets the content inset and the smallest frame size.
     */
    protected final int handleSize;
    private final View border;
    private final View[] handles;
    private boolean borderVisible;
    /**
     * Gesture start state: the raw pointer and frame position for a drag, the pointer angle and
     * rotation for the rotate handle, and the pointer distance and frame size for the scale
     * handle.
     */
    private float downRawX, downRawY, startX, startY, startAngle, startRotation, startDistance;
    private int startWidth, startHeight;
    /**
     * Time of the last up that ended without a move; 0 means no tap is pending.
     */
    private long lastTapTime;
    private boolean moved;

    public TouchFrame(Context context) {
        super(context);
        handleSize = ViewUtils.dpToPx(context, 24);
        border = new View(context);
        GradientDrawable line = new GradientDrawable();
        line.setStroke(ViewUtils.dpToPx(context, 2), Color.parseColor("#FF4081"));
        border.setBackground(line);
        // Order matters: index 0 deletes, 1 rotates and 2 scales, as the listeners below assume.
        handles = new View[]{handle("\u00d7", Color.RED, ALIGN_PARENT_LEFT, ALIGN_PARENT_TOP),
                handle("\u21bb", Color.BLUE, ALIGN_PARENT_RIGHT, ALIGN_PARENT_TOP),
                handle("\u2922", Color.rgb(0, 128, 0), ALIGN_PARENT_RIGHT, ALIGN_PARENT_BOTTOM)};
        handles[0].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal comes first, so onDeleted runs with the layer already off the canvas.
                if (getParent() != null) {
                    ((ViewGroup) getParent()).removeView(TouchFrame.this);
                }
                onDeleted();
            }
        });
        handles[1].setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true keeps the handle receiving the move and up events of the gesture.
                return rotate(event);
            }
        });
        handles[2].setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return scale(event);
            }
        });
        setBorderVisibility(false);
    }

    private View handle(String word, int color, int horizontal, int vertical) {
        TextView handle = new TextView(getContext());
        handle.setText(word);
        handle.setTextColor(Color.WHITE);
        handle.setGravity(Gravity.CENTER);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        handle.setBackground(circle);
        LayoutParams params = new LayoutParams(handleSize, handleSize);
        params.addRule(horizontal);
        params.addRule(vertical);
        handle.setLayoutParams(params);
        return handle;
    }

    /** Adds the content view and the border and handles above it. */
    protected void addContent(View content) {
        // Half a handle on every side puts each handle's centre on a corner of the content and
        // border: with 24 dp handles, the content is inset 12 dp.
        int inset = handleSize / 2;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.setMargins(inset, inset, inset, inset);
        addView(content, params);
        // The border gets its own copy of the same margins. The content is added first, so the
        // border and handles are drawn above it and get touches first.
        addView(border, new LayoutParams(params));
        for (View handle : handles) {
            addView(handle);
        }
    }

    protected void setListener(ResizableStickerView.TouchEventListener listener) {
        this.listener = listener;
    }

    public void setParentSize(int width, int height) {
        parentWidth = width;
        parentHeight = height;
    }

    public void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public boolean getBorderVisibility() {
        return borderVisible;
    }

    public void setBorderVisibility(boolean visible) {
        borderVisible = visible;
        int visibility = visible ? VISIBLE : GONE;
        border.setVisibility(visibility);
        for (View handle : handles) {
            handle.setVisibility(visibility);
        }
    }

    /** Sets the frame's position and size in the parent. */
    protected void place(float x, float y, int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            // A frame not yet added to a parent gets plain layout params carrying the size.
            params = new ViewGroup.LayoutParams(width, height);
        }
        params.width = width;
        params.height = height;
        setLayoutParams(params);
        setX(x);
        setY(y);
    }

    protected int frameWidth() {
        // A positive params width is the wanted size, even before layout. Otherwise, as for
        // MATCH_PARENT or WRAP_CONTENT, the laid-out width is used, which is 0 before layout.
        return getLayoutParams() != null && getLayoutParams().width > 0 ? getLayoutParams().width : getWidth();
    }

    protected int frameHeight() {
        return getLayoutParams() != null && getLayoutParams().height > 0 ? getLayoutParams().height : getHeight();
    }

    /** Called after the delete handle removed the layer. */
    protected void onDeleted() {
    }

    /** Called on a double tap of the body. */
    protected void onDoubleTap() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the event's getX would shift as the
                // frame itself moves.
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startX = getX();
                startY = getY();
                moved = false;
                if (listener != null) listener.onTouchDown(this);
                setBorderVisibility(true);
                // The first down compares against a lastTapTime of 0 and never counts. A double
                // tap resets it, so a third quick tap does not count again.
                if (event.getEventTime() - lastTapTime < ViewConfiguration.getDoubleTapTimeout()) {
                    lastTapTime = 0;
                    onDoubleTap();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float x = startX + event.getRawX() - downRawX;
                float y = startY + event.getRawY() - downRawY;
                // Example: a frame 200 px wide in a 1000 px parent can take any x from -100 to
                // 900.
                if (parentWidth > 0 && parentHeight > 0) {
                    // the centre of the layer stays inside the parent
                    x = Math.max(-frameWidth() / 2f, Math.min(x, parentWidth - frameWidth() / 2f));
                    y = Math.max(-frameHeight() / 2f, Math.min(y, parentHeight - frameHeight() / 2f));
                }
                moved |= x != startX || y != startY;
                setX(x);
                setY(y);
                if (listener != null) listener.onTouchMove(this);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A drag clears the pending tap, so it cannot be the first half of a double tap.
                lastTapTime = moved ? 0 : event.getEventTime();
                if (listener != null) listener.onTouchUp(this);
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** The pointer in the parent's coordinates, relative to the frame's centre. */
    private float[] fromCentre(MotionEvent event) {
        // Stays at 0,0 when the parent is not a View, which leaves the result in screen
        // coordinates.
        int[] parentOrigin = new int[2];
        if (getParent() instanceof View) {
            ((View) getParent()).getLocationOnScreen(parentOrigin);
        }
        return new float[]{event.getRawX() - parentOrigin[0] - (getX() + frameWidth() / 2f),
                event.getRawY() - parentOrigin[1] - (getY() + frameHeight() / 2f)};
    }

    private boolean rotate(MotionEvent event) {
        float[] p = fromCentre(event);
        // Angle in degrees between -180 and 180, measured from the positive x axis, with y
        // pointing down.
        float angle = (float) Math.toDegrees(Math.atan2(p[1], p[0]));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startAngle = angle;
                startRotation = getRotation();
                if (listener != null) listener.onRotateDown(this);
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: a start angle of 30, a current angle of 75 and a start rotation of 10
                // give 55 degrees.
                setRotation(startRotation + angle - startAngle);
                if (listener != null) listener.onRotateMove(this);
                break;
            default:
                if (listener != null) listener.onRotateUp(this);
        }
        return true;
    }

    private boolean scale(MotionEvent event) {
        float[] p = fromCentre(event);
        float distance = (float) Math.hypot(p[0], p[1]);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // At least 1, so the division on move is never by zero.
                startDistance = Math.max(distance, 1);
                startWidth = frameWidth();
                startHeight = frameHeight();
                if (listener != null) listener.onScaleDown(this);
                break;
            case MotionEvent.ACTION_MOVE:
                float factor = distance / startDistance;
                // Example: the frame starts 300 px wide at distance 100, and the distance is now
                // 150. Factor 1.5 gives 450 px, never below three handles' width, so the handles
                // don't overlap.
                int width = Math.max(3 * handleSize, (int) (startWidth * factor));
                int height = Math.max(3 * handleSize, (int) (startHeight * factor));
                if (screenWidth > 0 && screenHeight > 0) {
                    width = Math.min(width, screenWidth);
                    height = Math.min(height, screenHeight);
                }
                // Shifting by half the size change keeps the centre fixed: growing from 300 to 450
                // px moves x by -75.
                place(getX() + (frameWidth() - width) / 2f, getY() + (frameHeight() - height) / 2f, width, height);
                if (listener != null) listener.onScaleMove(this);
                break;
            default:
                if (listener != null) listener.onScaleUp(this);
        }
        return true;
    }
}
