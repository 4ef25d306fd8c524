/*
 * Exercises three BitmapUtils helpers on small bitmaps built in place: flip, cropCenter and
 * stackBlur. Native graphics mode makes getPixel return what was actually drawn, so results can be
 * checked pixel by pixel.
 */
package com.rallarel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsTest {

    /** A 4x2 blue bitmap with a red top-left pixel. */
    private Bitmap marked() {
        Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        bitmap.setPixel(0, 0, Color.RED);
        return bitmap;
    }

    @Test
    public void flipsCropsAndBlurs() {
        // Mode 2 mirrors left to right, as MainActivity does for the other camera.
        assertEquals(Color.RED, BitmapUtils.flip(marked(), 2).getPixel(3, 0));

        // The largest 1:1 region of 160x90 is limited by the height, giving 90x90.
        Bitmap square = BitmapUtils.cropCenter(Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888), 1, 1);
        assertEquals(90, square.getWidth());
        assertEquals(90, square.getHeight());
        // The 90x160 source keeps its full width for 16:9, and 90 * 9 / 16 = 50.625, so the
        // expected height of 50 means the value is truncated, not rounded.
        Bitmap wide = BitmapUtils.cropCenter(Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888), 16, 9);
        assertEquals(90, wide.getWidth());
        assertEquals(50, wide.getHeight());

        // Black left half, white right half: the blur mixes them at the edge only.
        Bitmap halves = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
        halves.eraseColor(Color.WHITE);
        for (int x = 0; x < 20; x++) for (int y = 0; y < 10; y++) halves.setPixel(x, y, Color.BLACK);
        Bitmap blurred = BitmapUtils.stackBlur(halves, 1f, 6);
        int edge = Color.red(blurred.getPixel(20, 5));
        // The boundary column must be a mix, neither near black nor near white.
        assertTrue(edge > 60 && edge < 200);
        // Columns 0 and 39 are 20 pixels from the boundary, and these assertions require them
        // exactly unchanged, so the blur's reach with these arguments must stay shorter than that.
        assertEquals(Color.BLACK, blurred.getPixel(0, 5));
        assertEquals(Color.WHITE, blurred.getPixel(39, 5));
    }
}
