/*
 * Runs FilterManager's bitmap effects on a small synthetic picture and checks chosen pixels,
 * skipping the ids that need OpenGL. The fixture pairs a sharp vertical colour edge with a tiny
 * bright dot, so colour-only effects, neighbourhood effects and edge effects each leave a visible,
 * predictable trace. setUp gives each test a new manager and a new picture.
 */
package com.rallarel.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterManagerTest {

    private static final int RED = 0xFFC83C28, BLUE = 0xFF2850C8;
    // Ids that render through GPUImage (OpenGL), which this host cannot run.
    private static final List<Integer> GL_IDS = Arrays.asList(2, 7, 20, 55, 56, 85);

    private Context context;
    private FilterManager manager;
    private Bitmap picture;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the high 16 bits, so 0x20000 means 2.0; it is
        // set before FilterManager is built.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        manager = new FilterManager(context);
        // Red left of x = 10, blue right of it, with a white 2x2 dot at (20, 20).
        picture = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        // The stride of 32 equals the width, so the row-major array fills the bitmap row by row.
        picture.setPixels(pixels(), 0, 32, 0, 0, 32, 32);
    }

    private int[] pixels() {
        int[] px = new int[32 * 32];
        for (int i = 0; i < px.length; i++) {
            // Index i is row-major: i = 70 gives x 6, y 2.
            int x = i % 32, y = i / 32;
            // The dot is tested first, so the four dot pixels are white even though x 20 and 21
            // lie in the blue half.
            px[i] = (x == 20 || x == 21) && (y == 20 || y == 21) ? Color.WHITE : x < 10 ? RED : BLUE;
        }
        return px;
    }

    private Bitmap apply(int id) {
        return manager.applyFilter(context, id, picture);
    }

    @Test
    public void everyJavaEffectReturnsAChangedCopyAndLeavesTheInput() {
        for (int id : manager.effectIds.values()) {
            if (GL_IDS.contains(id)) {
                continue;
            }
            Bitmap result = apply(id);
            assertNotSame("effect " + id, picture, result);
            assertFalse("effect " + id, result.sameAs(picture));
        }
        int[] now = new int[32 * 32];
        picture.getPixels(now, 0, 32, 0, 0, 32, 32);
        // Compared with a freshly generated array, which proves no effect wrote into the input
        // bitmap.
        assertTrue(Arrays.equals(pixels(), now));
        // Id 3 must hand back the input object itself, and a null picture must give null.
        assertSame(picture, apply(3));
        assertNull(manager.applyFilter(context, 1, null));
    }

    @Test
    public void colourEffectsGiveTheExpectedPixels() {
        int grey = apply(1).getPixel(5, 5);
        assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));
        Bitmap splash = apply(77);
        // Id 77 must leave the red half untouched and make the blue side's red channel equal its
        // blue channel.
        assertEquals(RED, splash.getPixel(5, 5));
        assertEquals(Color.red(splash.getPixel(25, 5)), Color.blue(splash.getPixel(25, 5)));
        // Id 11 rotates the channels: RED is r C8, g 3C, b 28, and the expected r 28, g C8, b 3C
        // takes red from blue, green from red and blue from green.
        assertEquals(Color.rgb(0x28, 0xC8, 0x3C), apply(11).getPixel(5, 5));
        // Id 9 adds 50 to each channel: C8 becomes 250, which stays within 255, so clamping is not
        // exercised.
        assertEquals(Color.rgb(0xC8 + 50, 0x3C + 50, 0x28 + 50), apply(9).getPixel(5, 5));
        // RGB: the red of the red half shows on the blue side of the edge.
        assertEquals(0xC8, Color.red(apply(18).getPixel(11, 5)));
    }

    @Test
    public void neighbourhoodEffectsGiveTheExpectedPixels() {
        int blurred = apply(47).getPixel(10, 5);
        // x 10 is the first blue column; a blur pulls in red from x 9, so the red channel there
        // must lie strictly between the two halves' values.
        assertTrue(Color.red(blurred) > 0x28 && Color.red(blurred) < 0xC8);
        assertEquals(BLUE, apply(6).getPixel(20, 20)); // oil paint paints over the small dot
        Bitmap sketch = apply(54);
        assertEquals(Color.WHITE, sketch.getPixel(25, 5));
        assertTrue(Color.red(sketch.getPixel(19, 20)) < 255); // dark beside the bright dot
        // Id 81 must put a fixed colour at the corner while leaving the centre pixel the input's
        // blue.
        assertEquals(0xFF6D4C41, apply(81).getPixel(0, 0));
        assertEquals(BLUE, apply(81).getPixel(16, 16));
        // Texture 1 multiplies by the brick colour D9825B.
        assertEquals(Color.rgb(0x28 * 0xD9 / 255, 0x50 * 0x82 / 255, 0xC8 * 0x5B / 255), apply(91).getPixel(25, 5));
    }
}
