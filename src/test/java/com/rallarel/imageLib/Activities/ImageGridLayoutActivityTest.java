/*
 * Checks the picker grid screen that other screens open with an int "code" extra. With code 97 the
 * grid lists three cells whose images load, and tapping one finishes with RESULT_OK and the tapped
 * position in "id". A grid built first with code 99 is kept and checked again after the second
 * grid exists. This shows that creating another grid does not blank the images of one already
 * shown.
 */
package com.rallarel.imageLib.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;

import com.rallarel.imageLib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageGridLayoutActivityTest {

    @Test
    public void stickerGridShowsTheAssetsAndATapReturnsItsPosition() {
        // The first activity is handed this Intent object, which is then changed to 97; the later
        // check of its grid shows it still draws after that.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageGridLayoutActivity.class).putExtra("code", 99);
        GridView frames = (GridView) Robolectric.buildActivity(ImageGridLayoutActivity.class, intent).setup().get()
                .findViewById(R.id.grid_view);
        intent.putExtra("code", 97);
        ImageGridLayoutActivity activity = Robolectric.buildActivity(ImageGridLayoutActivity.class, intent).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.grid_view);
        // Code 97 gives exactly three cells, so a change to the asset list this grid reads will
        // change this count.
        assertEquals(3, grid.getAdapter().getCount());
        // A null convertView makes the adapter inflate a fresh cell, so the drawable check does
        // not depend on the grid having been laid out.
        ImageView cell = (ImageView) grid.getAdapter().getView(2, null, grid).findViewById(R.id.picture);
        assertNotNull(cell.getDrawable());
        // a frames grid opened before still shows its frames
        assertNotNull(((ImageView) frames.getAdapter().getView(0, null, frames).findViewById(R.id.picture)).getDrawable());

        // Position and row id are both 2 here, so the returned id of 2 matches either.
        grid.performItemClick(cell, 2, 2);

        assertTrue(activity.isFinishing());
        // The tap alone sets the result and finishes; no other button is needed.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("id", -1));
    }
}
