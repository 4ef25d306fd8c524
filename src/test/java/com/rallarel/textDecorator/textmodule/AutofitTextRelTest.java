/*
 * Renders AutofitTextRel text layers into a real bitmap and checks their font, colour, fitted size
 * and drag handling. Each test calls addText once. addText places a layer with a 400x200 component
 * at (20, 40) on a 600x600 RelativeLayout and passes the parent size. layOut measures and lays out
 * the canvas at exactly 600x600, so sizes are known without waiting for a layout pass; it is
 * called again whenever a component changes. countPixels then draws the whole canvas and counts
 * pixels near a colour.
 */
package com.rallarel.textDecorator.textmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutofitTextRelTest {

    /**
     * JUnit builds a new test instance for every test method, so each test gets its own activity
     * and canvas.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final RelativeLayout canvas = new RelativeLayout(activity);

    /** A 400x200 text at (20, 40) on a laid out 600x600 canvas, as the editor adds one. */
    private AutofitTextRel addText(String text) {
        activity.setContentView(canvas);
        AutofitTextRel textLayer = new AutofitTextRel(activity);
        canvas.addView(textLayer);
        TextComponent component = new TextComponent();
        component.setPosX(20);
        component.setPosY(40);
        component.setWidth(400);
        component.setHeight(200);
        component.setText(text);
        component.setFontName("Script/DejaVuSerif-Italic.ttf");
        component.setTextColor(Color.RED);
        textLayer.setTextComponent(component, false);
        textLayer.setParentSize(600, 600);
        layOut();
        return textLayer;
    }

    private void layOut() {
        canvas.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        canvas.layout(0, 0, 600, 600);
    }

    /** Pixels of the drawn canvas close to the given colour. */
    private int countPixels(int color) {
        Bitmap bitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(bitmap));
        int count = 0;
        for (int x = 0; x < 600; x++) {
            for (int y = 0; y < 600; y++) {
                int p = bitmap.getPixel(x, y);
                // A pixel counts when the sum of its channel differences is under 60 and it is
                // mostly opaque. For example, (230, 20, 10) against pure red gives 25 + 20 + 10 =
                // 55 and is counted, while anti-aliased edges with alpha at 200 or below are not.
                if (Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color))
                        + Math.abs(Color.blue(p) - Color.blue(color)) < 60 && Color.alpha(p) > 200) count++;
            }
        }
        return count;
    }

    @Test
    public void drawsItsTextInItsFont() {
        AutofitTextRel textLayer = addText("Hello");
        TextView textView = (TextView) textLayer.getChildAt(0);
        // A typeface other than the default shows that the font file named in the component was
        // applied to the inner TextView.
        assertNotEquals(Typeface.DEFAULT, textView.getTypeface());
        // More than 100 red pixels means the glyphs were actually drawn and not just laid out.
        assertTrue(countPixels(Color.RED) > 100);
    }

    @Test
    public void aSetTextSizeIsTheFittedSizesUpperBound() {
        AutofitTextRel textLayer = addText("Hello");
        TextComponent component = textLayer.getTextInfo();
        // The test expects 30 to act as a ceiling: the fitted size may shrink to fit the 400x200
        // box but must stay above 20 for a short word.
        component.setTextSize(30);
        textLayer.setTextComponent(component, true);
        // The canvas is measured again so that the size read below reflects the new component.
        layOut();
        float size = ((TextView) textLayer.getChildAt(0)).getTextSize();
        assertTrue(size + " px", size <= 30 && size > 20);
    }

    @Test
    public void dragMovesTheText() {
        AutofitTextRel textLayer = addText("Hello");
        // The drag moves from (100, 100) to (150, 130), a delta of (50, 30); added to the start
        // position (20, 40), it gives the expected (70, 70) within half a pixel.
        textLayer.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_DOWN, 100, 100, 0));
        textLayer.dispatchTouchEvent(MotionEvent.obtain(0, 1050, MotionEvent.ACTION_MOVE, 150, 130, 0));
        textLayer.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, 150, 130, 0));
        assertEquals(70, textLayer.getTextInfo().getXPos(), 0.5);
        assertEquals(70, textLayer.getTextInfo().getYPos(), 0.5);
    }
}
