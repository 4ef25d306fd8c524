/*
 * Drives a DrawingView through simulated touches and checks how its undo and redo buttons change.
 * The view finds these buttons by id in the activity's content, and each one turns visible or gone
 * as strokes are drawn, undone and redone. Both buttons are placed in the content view before the
 * DrawingView is built. drawingEnabled is set before the first touch.
 */
package com.rallarel.imageLib.drawing;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rallarel.imageLib.Main.UndoRedoController;
import com.rallarel.imageLib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawingViewTest {

    /**
     * Adds a hidden ImageView with the given id to the root so the view under test can find it by
     * that id. Starting it as GONE means each later VISIBLE assertion proves that the view changed
     * it.
     */
    private ImageView button(Activity activity, LinearLayout root, int id) {
        ImageView button = new ImageView(activity);
        button.setId(id);
        button.setVisibility(View.GONE);
        root.addView(button);
        return button;
    }

    @Test
    public void strokeThenUndoAndRedoToggleTheButtons() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        ImageView undo = button(activity, root, R.id.undoButton);
        ImageView redo = button(activity, root, R.id.redoButton);
        activity.setContentView(root);
        DrawingView view = new DrawingView(activity, new UndoRedoController(activity));
        view.drawingEnabled = true;

        // Down, move and up form one stroke from (10, 10) to (50, 60). The undo button is expected
        // to show only once the up event has closed the stroke.
        view.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.onTouch(view, MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 60, 0));
        view.onTouch(view, MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 60, 0));
        assertEquals(View.VISIBLE, undo.getVisibility());

        // Undoing the only stroke leaves nothing more to undo, so undo hides and redo appears.
        view.undo();
        assertEquals(View.GONE, undo.getVisibility());
        assertEquals(View.VISIBLE, redo.getVisibility());

        view.redo();
        assertEquals(View.VISIBLE, undo.getVisibility());
        assertEquals(View.GONE, redo.getVisibility());

        // A new stroke after an undo leaves nothing to redo.
        view.undo();
        // A stroke made of only a down and an up, with no move, still counts as a new stroke that
        // clears the redo history.
        view.onTouch(view, MotionEvent.obtain(0, 30, MotionEvent.ACTION_DOWN, 70, 70, 0));
        view.onTouch(view, MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 70, 70, 0));
        assertEquals(View.GONE, redo.getVisibility());
        view.redo();
        // The redo finds nothing to restore, so the single path is the new stroke and the undone
        // first stroke is gone for good.
        assertEquals(1, view.paths.size());
    }
}
