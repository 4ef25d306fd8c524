/*
 * Seeds two rows into the saved-cards table through CardDbHelper, then drives SavedCardsActivity
 * through its grid. The test deletes the first card with its delete button and the dialog's
 * positive button, then taps the remaining card. That tap must start MainActivity with the card id
 * as a long extra and finish the list screen. The same intent is then fed to MainActivity to show
 * that the stored thumbnail reaches the editor canvas. AsyncTasks run inline, so the list loads
 * during setup and looper idling.
 */
package com.rallarel.imageLib.Activities;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import com.rallarel.imageLib.R;
import com.rallarel.imageLib.carddb.CardDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SavedCardsActivityTest {

    @Test
    public void listsCardsDeletesOneAfterItsDialogAndOpensOneForEditing() {
        // A real PNG of known size and colour lets the editor canvas be checked by pixel; only
        // card 222 is opened later, so only its thumbnail has to be a decodable image.
        Bitmap green = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        green.compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] greenCard = png.toByteArray();
        SQLiteDatabase db = new CardDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        for (String cardId : new String[]{"111", "222"}) {
            ContentValues row = new ContentValues();
            row.put("_cardid", cardId);
            row.put("imagethumbnail", cardId.equals("222") ? greenCard : new byte[]{1});
            row.put("backgroundimage", new byte[]{2});
            db.insert("user_saved_cards_tbl", null, row);
        }
        // Runs each AsyncTask's background work on the calling thread, so the cards are already
        // loaded when the main looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        SavedCardsActivity activity = Robolectric.buildActivity(SavedCardsActivity.class).setup().get();
        // Idling the main looper delivers the task's result to the grid before it is counted.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) activity.findViewById(R.id.gv_saved_cards);
        assertEquals(2, grid.getCount());

        // A fresh row view is built from the adapter at position 0, which holds card 111; the
        // check below that only 222 remains proves that order.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.delete_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The row goes only after the dialog's positive button, and the second idle lets the
        // refreshed list reach the grid.
        dialog.findViewById(R.id.alert_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, grid.getCount());
        // Queries the table itself rather than the adapter, so a removal that touched only the
        // grid would fail here.
        Cursor left = db.rawQuery("select _cardid from user_saved_cards_tbl", null);
        assertTrue(left.moveToFirst());
        assertEquals(1, left.getCount());
        assertEquals("222", left.getString(0));
        left.close();

        grid.performItemClick(null, 0, 0);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), edit.getComponent().getClassName());
        // The stored id string "222" must arrive as the long 222; a missing extra would read as
        // the default 0.
        assertEquals(222L, edit.getLongExtra("CARD_NUMBER", 0));
        assertTrue(activity.isFinishing());

        // the editor opens with that card on its canvas
        MainActivity editor = Robolectric.buildActivity(MainActivity.class, edit).setup().get();
        // The bitmap keeps its width of 200, and the centre pixel (100, 150) of the 200x300 image
        // is still green, so the stored thumbnail is shown unscaled.
        Bitmap card = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.imageViewFrames)).getDrawable()).getBitmap();
        assertEquals(200, card.getWidth());
        assertEquals(Color.GREEN, card.getPixel(100, 150));
    }
}
