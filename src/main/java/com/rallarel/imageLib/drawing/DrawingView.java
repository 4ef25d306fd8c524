/*
 * Records finger strokes as smoothed paths and repaints them over the view, with undo and redo.
 * Touch events flow from onTouch into startStroke, extendStroke and endStroke, which build
 * currentPath. endStroke then moves the finished path into paths and remembers its color in
 * pathColors. undo and redo shift paths between paths and undonePaths and call invalidate, and
 * onDraw replays paths before the stroke in progress. These steps also ask the UndoRedoController
 * to show or hide its buttons, and failures are caught and printed only when
 * MainActivity.debugMode is set.
 */
package com.rallarel.imageLib.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.rallarel.imageLib.Activities.MainActivity;
import com.rallarel.imageLib.Main.UndoRedoController;

import java.util.ArrayList;
import java.util.HashMap;

public class DrawingView extends View implements View.OnTouchListener {

    /**
     * Finished strokes in drawing order; the last entry is the one undo removes.
     */
    public ArrayList<Path> paths = new ArrayList<>();
    /**
     * Strokes taken off by undo, newest last, so redo restores them in the reverse order of
     * undoing.
     */
    public ArrayList<Path> undonePaths = new ArrayList<>();
    public Paint paint;
    public boolean drawingEnabled = false;
    private Path currentPath;
    private float lastX, lastY;
    private Canvas bitmapCanvas;
    /**
     * Color of each finished stroke when it ended; entries stay when a stroke is undone, so a
     * redone stroke keeps its original color.
     */
    private HashMap<Path, Integer> pathColors = new HashMap<>();
    private UndoRedoController listener;
    private Context context;

    public DrawingView(Context context, UndoRedoController listener) {
        super(context);

        try {
            this.context = context;
            this.listener = listener;
            setFocusable(true);
            setFocusableInTouchMode(true);
            // The view listens to its own touches, so onTouch drives the stroke methods.
            this.setOnTouchListener(this);

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(12);

            bitmapCanvas = new Canvas();
            currentPath = new Path();
        } catch (Exception e) {
            if (MainActivity.debugMode) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onSizeChanged(int coordinateX, int coordinateY,
                                 int prevCoordinateX, int prevCoordinateY) {
        super.onSizeChanged(coordinateX, coordinateY,
                prevCoordinateX, prevCoordinateY);
    }

    protected void onDraw(Canvas canvas) {
        try {
            for (Path path : paths) {
                // The single Paint is shared, so its color is set again from pathColors before
                // each stroke is drawn.
                paint.setColor(pathColors.get(path));
                canvas.drawPath(path, paint);
            }
            // Draw the currently drawn line
            paint.setColor(MainActivity.redColor);
            canvas.drawPath(currentPath, paint);

        } catch (Exception e) {
            if (MainActivity.debugMode) {
                e.printStackTrace();
            }
        }
    }

    private void startStroke(float x, float y) {
        try {
            currentPath.reset();
            currentPath.moveTo(x, y);
            lastX = x;
            lastY = y;
        } catch (Exception e) {
            if (MainActivity.debugMode) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves shorter than 4 pixels on both axes are skipped without updating lastX and lastY, so
     * small jitters build up until one axis reaches 4. For a last point of (10, 10) and a new
     * point of (16, 11), dx is 6, so a quadratic curve is added with control point (10, 10) ending
     * at the midpoint (13, 10.5), which rounds the corners between samples.
     */
    private void extendStroke(float x, float y) {
        try {
            final float dx = Math.abs(x - lastX);
            final float dy = Math.abs(y - lastY);
            if (dx >= 4 || dy >= 4) {
                currentPath.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
                lastX = x;
                lastY = y;
            }
        } catch (Exception e) {
            if (MainActivity.debugMode) {
                e.printStackTrace();
            }
        }
    }

    private void endStroke() {
        try {
            // Closes the stroke at the last accepted point, since extendStroke only reaches
            // midpoints.
            currentPath.lineTo(lastX, lastY);
            bitmapCanvas.drawPath(currentPath, paint);
            // The stroke is stored with the color current at release, while onDraw reads
            // MainActivity.redColor afresh for the live stroke.
            paths.add(currentPath);
            pathColors.put(currentPath, MainActivity.redColor);
            // A new stroke drops the undone ones, so redo cannot bring them back over it.
            undonePaths.clear();
            // The flag checks keep the controller from being asked to show or hide a button that
            // is already in that state.
            if (listener.redoEnabled) {
                listener.hideRedoButton();
            }
            if (!listener.undoEnabled) {
                listener.showUndoButton();
            }
            // A fresh Path is needed because the old object now lives in paths and pathColors;
            // resetting it instead would change the stored stroke.
            currentPath = new Path();
        } catch (Exception e) {
            if (MainActivity.debugMode) {
                e.printStackTrace();
            }
        }
    }

    public void undo() {
        try {
            if (paths.size() > 0) {
                // The undone stroke moves onto undonePaths and keeps its pathColors entry; the
                // undo button hides once no strokes remain, and redo becomes available.
                undonePaths.add(paths.remove(paths.size() - 1));
                invalidate();
                if (paths.size() == 0 && listener.undoEnabled) {
                    listener.hideUndoButton();
                }
                if (!listener.redoEnabled) {
                    listener.showRedoButton();
                }
            } else {
                // With nothing to undo, the user is told and the undo button is hidden to match.
                Toast.makeText(context, "There is nothing to undo", Toast.LENGTH_SHORT).show();
                listener.hideUndoButton();
            }
        } catch (Exception e) {
            if (MainActivity.debugMode) {
                e.printStackTrace();
            }
        }
    }

    public void redo() {
        try {
            if (undonePaths.size() > 0) {
                // Mirrors undo: the newest undone stroke returns to the top of paths, the redo
                // button hides when none are left, and undo becomes available.
                paths.add(undonePaths.remove(undonePaths.size() - 1));
                invalidate();
                if (undonePaths.size() == 0 && listener.redoEnabled) {
                    listener.hideRedoButton();
                }
                if (!listener.undoEnabled) {
                    listener.showUndoButton();
                }
            } else {
                Toast.makeText(context, "There is nothing to redo", Toast.LENGTH_SHORT).show();
                listener.hideRedoButton();
            }
        } catch (Exception e) {
            if (MainActivity.debugMode) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        try {
            // When drawing is disabled the touch is not consumed and false is returned. Otherwise
            // every event returns true, so the view keeps receiving the MOVE and UP events of the
            // gesture.
            if (drawingEnabled) {
                final float x = event.getX();
                final float y = event.getY();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startStroke(x, y);
                        invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        endStroke();
                        invalidate();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        extendStroke(x, y);
                        invalidate();
                        break;
                }
                return true;
            }
        } catch (Exception e) {
            if (MainActivity.debugMode) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
