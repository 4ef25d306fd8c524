/*
 * A view that draws one bitmap through a Matrix holding its position, scale and rotation, with an
 * optional horizontal flip. On its first draw it fits the bitmap to half the view. Touch handling
 * uses the matrix both ways: it maps bitmap corners to screen points for the handles, and maps the
 * touch back through the inverse to test whether the bitmap was hit. Two listener types can be set
 * at once, and both are notified of the same gestures.
 */
package com.rallarel.singletouch.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A bitmap that fills its own full-size view and is moved with one finger: dragging moves it,
 * the corner handles shown in edit mode delete it (top left), flip it (top right) or scale and
 * rotate it (bottom right). Touches outside the bitmap pass on to the views beneath.
 */
public class StickerView extends View {

    /** Listener of MainActivity's stickers. */
    public interface OperationListener {
        void onDelete();
        void onSelect(StickerView sticker);
        void onToggle(StickerView sticker);
        void onRelease(StickerView sticker);
    }

    /** Listener of the shape editor's stickers. */
    public interface StickerOperationListener {
        void onRemove();
        void onSelect(StickerView sticker);
        void onFlip(StickerView sticker);
        void onDoubleTap(StickerView sticker);
    }

    public Bitmap bitmap;
    /** Kept above the base image when selected. */
    public boolean inFront;
    /** Drawn mirrored left to right. */
    public boolean mirrored;
    /**
     * The matrix maps bitmap pixels to view coordinates; every move, scale and rotation is applied
     * to it.
     */
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * This is the handle radius in pixels.
     */
    private final float handleRadius;
    /**
     * placed says whether the first fit has been done; transforming is true while a drag began on
     * the scale/rotate handle.
     */
    private boolean placed, inEdit, flipped, locked, transforming;
    /**
     * These hold the previous touch point, plus its distance and angle from the bitmap centre, so
     * each move applies only the change since the last event.
     */
    private float lastX, lastY, startDistance, startAngle;
    private long lastTapTime;
    private OperationListener operationListener;
    private StickerOperationListener stickerOperationListener;

    public StickerView(Context context) {
        super(context);
        // A radius of 12 dp converted to pixels, so handles look the same size on any screen
        // density.
        handleRadius = 12 * getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(handleRadius * 1.4f);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Clearing placed makes the next draw fit the new bitmap again and discard the old
        // position, scale and rotation.
        placed = false;
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        operationListener = listener;
    }

    public void setOperationListener(StickerOperationListener listener) {
        stickerOperationListener = listener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setEditMode(boolean inEdit) {
        setInEdit(inEdit);
    }

    public boolean isFlipped() {
        return flipped;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
        invalidate();
    }

    public boolean isLocked() {
        return locked;
    }

    /** A locked sticker can't be moved, scaled or rotated. */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** Corners of the drawn bitmap: top left, top right, bottom right, bottom left (x, y pairs). */
    private float[] corners() {
        // The order is top left, top right, bottom right, bottom left, so index 0 is top left, 2
        // top right and 4 bottom right, matching the handles.
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // The fit waits until the view has a size. Example: a 1000×800 view and a 400×400 bitmap
        // give scale = min(1.25, 1.0) = 1.0 and an offset of (300, 200).
        if (!placed && getWidth() > 0) {
            // centred at half the view's size
            float scale = Math.min(getWidth() / 2f / bitmap.getWidth(), getHeight() / 2f / bitmap.getHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
            placed = true;
        }
        canvas.save();
        canvas.concat(matrix);
        // The two flags cancel out: a sticker that is both flipped and mirrored is drawn
        // unflipped.
        if (flipped != mirrored) {
            // The mirror is applied in bitmap space after the matrix, about the bitmap's vertical
            // centre line, so it follows any rotation.
            canvas.scale(-1, 1, bitmap.getWidth() / 2f, 0);
        }
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.restore();
        if (inEdit) {
            float[] c = corners();
            paint.setColor(Color.WHITE);
            for (int i = 0; i < 8; i += 2) {
                // (i + 2) % 8 wraps the last corner back to the first, closing the outline.
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], paint);
            }
            // Delete is top left, flip top right, and scale/rotate bottom right; the bottom-left
            // corner has no handle.
            drawHandle(canvas, c[0], c[1], Color.RED, "\u00d7");
            drawHandle(canvas, c[2], c[3], Color.BLUE, "\u21c4");
            drawHandle(canvas, c[4], c[5], Color.rgb(0, 128, 0), "\u2922");
        }
    }

    private void drawHandle(Canvas canvas, float x, float y, int color, String word) {
        paint.setColor(color);
        canvas.drawCircle(x, y, handleRadius, paint);
        paint.setColor(Color.WHITE);
        // ascent is negative, so subtracting half of ascent + descent moves the baseline down
        // until the glyph is centred on y.
        canvas.drawText(word, x, y - (paint.ascent() + paint.descent()) / 2, paint);
    }

    private boolean onHandle(float[] c, int index, float x, float y) {
        // The touch target is 1.5 times the drawn radius, so a handle is easier to hit than it
        // looks.
        return Math.hypot(x - c[index], y - c[index + 1]) <= handleRadius * 1.5;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are ignored until the first draw has placed the bitmap, because the matrix is
        // not set before then.
        if (bitmap == null || !placed) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        float[] c = corners();
        // The centre is the midpoint of the diagonal from top left to bottom right, which stays
        // correct under any scale and rotation.
        float centreX = (c[0] + c[4]) / 2, centreY = (c[1] + c[5]) / 2;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Handles are tested before the bitmap area, so a handle that sticks out past the
                // bitmap still responds; this happens only in edit mode.
                if (inEdit && onHandle(c, 0, x, y)) {
                    if (operationListener != null) operationListener.onDelete();
                    if (stickerOperationListener != null) stickerOperationListener.onRemove();
                    return true;
                }
                if (inEdit && onHandle(c, 2, x, y)) {
                    if (operationListener != null) operationListener.onToggle(this);
                    if (stickerOperationListener != null) stickerOperationListener.onFlip(this);
                    return true;
                }
                transforming = inEdit && onHandle(c, 4, x, y);
                if (!transforming) {
                    Matrix inverse = new Matrix();
                    // The touch is mapped back into bitmap coordinates; returning false outside
                    // the bitmap lets the event reach the views beneath, and this view gets no
                    // further events for that gesture.
                    matrix.invert(inverse);
                    float[] point = {x, y};
                    inverse.mapPoints(point);
                    if (point[0] < 0 || point[1] < 0 || point[0] > bitmap.getWidth() || point[1] > bitmap.getHeight()) {
                        return false;
                    }
                }
                if (operationListener != null) operationListener.onSelect(this);
                if (stickerOperationListener != null) {
                    stickerOperationListener.onSelect(this);
                    // Any two accepted downs within the system double-tap timeout count as a
                    // double tap. It goes only to the shape editor's listener, and the first tap
                    // has already been reported as a select.
                    if (event.getEventTime() - lastTapTime < ViewConfiguration.getDoubleTapTimeout()) {
                        stickerOperationListener.onDoubleTap(this);
                    }
                }
                lastTapTime = event.getEventTime();
                lastX = x;
                lastY = y;
                // The start distance and angle from the centre are recorded so the first move of a
                // scale/rotate drag has a reference.
                startDistance = (float) Math.hypot(x - centreX, y - centreY);
                startAngle = (float) Math.toDegrees(Math.atan2(y - centreY, x - centreX));
                return true;
            case MotionEvent.ACTION_MOVE:
                // The move is consumed without changing the matrix, so a locked sticker does not
                // pass the drag to views beneath.
                if (locked) {
                    return true;
                }
                if (transforming) {
                    float distance = (float) Math.hypot(x - centreX, y - centreY);
                    float angle = (float) Math.toDegrees(Math.atan2(y - centreY, x - centreX));
                    // Example: moving from 100 px to 150 px from the centre scales by 1.5, and
                    // from 0° to 30° rotates by 30°, both about the centre. The zero check avoids
                    // a division by zero when the touch began exactly on the centre.
                    if (startDistance > 0) {
                        matrix.postScale(distance / startDistance, distance / startDistance, centreX, centreY);
                    }
                    matrix.postRotate(angle - startAngle, centreX, centreY);
                    // The references move on after every event, so each move applies only its own
                    // increment.
                    startDistance = distance;
                    startAngle = angle;
                } else {
                    // Only the change since the last event is applied, so the bitmap follows the
                    // finger without jumping.
                    matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing transforming means the next gesture starts as a plain drag unless it
                // begins on the handle again.
                transforming = false;
                if (operationListener != null) operationListener.onRelease(this);
                return true;
        }
        // Other actions, such as a second finger going down, are not handled and return false.
        return false;
    }
}
