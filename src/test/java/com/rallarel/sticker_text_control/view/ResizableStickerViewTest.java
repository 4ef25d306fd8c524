package com.rallarel.sticker_text_control.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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
    public void showsItsBitmapTakesAlphaAndRotationAndKeepsThemInACopy() {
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
        ImageView image = (ImageView) sticker.getChildAt(0);
        assertSame(bitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());

        sticker.setAlphaProg(40);
        sticker.a(10, 20, 30, 35, 25, 150);
        assertEquals(0.4f, image.getAlpha(), 0.01f);
        assertEquals(10f, image.getRotationX(), 0f);
        assertEquals(20f, image.getRotationY(), 0f);
        assertEquals(30f, image.getRotation(), 0f);

        // the duplicate of MainActivity's "duplicate sticker" button
        ResizableStickerView copy = new ResizableStickerView(activity);
        canvas.addView(copy);
        copy.setComponentInfo(sticker.getComponentInfo());
        ImageView copyImage = (ImageView) copy.getChildAt(0);
        assertSame(bitmap, ((BitmapDrawable) copyImage.getDrawable()).getBitmap());
        assertEquals(0.4f, copyImage.getAlpha(), 0.01f);
        assertEquals(10f, copyImage.getRotationX(), 0f);
        assertEquals(30f, copyImage.getRotation(), 0f);
        assertEquals(30f, copy.getX(), 0f);
        assertEquals(200, copy.getLayoutParams().width);
    }
}
