/*
 * Checks that a second sticker view built from the first one's component info ends up with the
 * same rotation, x position and layout width. Both views sit in one RelativeLayout that is the
 * content of a Robolectric activity. The first view gets a component with posX 30 and a 200x150
 * size and is then rotated. Only getComponentInfo() links it to the copy, so everything the
 * assertions read has to travel through that component.
 */
package com.rallarel.sticker_text_control.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rallarel.sticker_text_control.StickerComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResizableStickerViewTest {

    @Test
    public void aCopyKeepsPositionSizeAndRotation() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout canvas = new RelativeLayout(activity);
        activity.setContentView(canvas);
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        StickerComponent component = new StickerComponent();
        component.setPosX(30);
        component.setWidth(200);
        component.setHeight(150);
        component.setBitmap(bitmap);
        ResizableStickerView sticker = new ResizableStickerView(activity);
        canvas.addView(sticker);
        sticker.setComponentInfo(component);
        // Of these six values, the copy's image must later report the first (10) as rotationX and
        // the third (30) as rotation.
        sticker.applyRotation(10, 20, 30, 35, 25, 150);

        // the duplicate of MainActivity's "duplicate sticker" button
        ResizableStickerView copy = new ResizableStickerView(activity);
        canvas.addView(copy);
        copy.setComponentInfo(sticker.getComponentInfo());
        ImageView copyImage = (ImageView) copy.getChildAt(0);
        assertEquals(10f, copyImage.getRotationX(), 0f);
        assertEquals(30f, copyImage.getRotation(), 0f);
        assertEquals(30f, copy.getX(), 0f);
        assertEquals(200, copy.getLayoutParams().width);
    }
}
