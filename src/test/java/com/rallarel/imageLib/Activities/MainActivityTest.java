package com.rallarel.imageLib.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallarel.imageLib.R;
import com.rallarel.imageLib.imageCategories.ImageCategoriesActivity;
import com.rallarel.sticker_text_control.view.ResizableStickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Bitmap card(MainActivity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageViewFrames)).getDrawable()).getBitmap();
    }

    private static <T extends View> List<T> layers(MainActivity activity, Class<T> type) {
        ViewGroup canvas = (ViewGroup) activity.findViewById(R.id.main_canvas_rl);
        List<T> found = new ArrayList<>();
        for (int i = 0; i < canvas.getChildCount(); i++) {
            if (type.isInstance(canvas.getChildAt(i))) {
                found.add(type.cast(canvas.getChildAt(i)));
            }
        }
        return found;
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void startShowsTheDefaultCardOnTheCanvas() {
        MainActivity activity = start();
        // the first card of assets/cards/portrait is 240 x 320
        assertEquals(240, card(activity).getWidth());
        assertEquals(320, card(activity).getHeight());
    }

    @Test
    public void framesButtonPicksACardThatFillsTheCanvas() {
        MainActivity activity = start();
        activity.findViewById(R.id.buttonFrames).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageCategoriesActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(99, picker.getIntExtra("code", 0));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("id", 1).putExtra("category", "landscape"));
        assertEquals(320, card(activity).getWidth());
        assertEquals(240, card(activity).getHeight());
        ViewGroup.LayoutParams canvas = activity.findViewById(R.id.main_canvas_rl).getLayoutParams();
        assertEquals(canvas.width * 240, canvas.height * 320);
    }

    @Test
    public void stickersButtonAddsThePickedStampAsASelectedLayer() {
        MainActivity activity = start();
        activity.findViewById(R.id.buttonObjects).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(98, picker.getIntExtra("code", 0));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("id", 0).putExtra("category", "love"));
        List<ResizableStickerView> stamps = layers(activity, ResizableStickerView.class);
        assertEquals(1, stamps.size());
        assertTrue(stamps.get(0).getBorderVisibility());
        assertEquals(96, stamps.get(0).getOriginalBitmap().getWidth());
    }

    @Test
    public void backAsksBeforeLeavingAndGrantedPermissionsRunTheirAction() {
        MainActivity activity = start();
        activity.onBackPressed();
        assertEquals("Sure to Exit from Canvas?", dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        assertTrue(activity.isFinishing());

        activity = start();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(13, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED});
        assertEquals("Sure to save Creation?", dialogMessage());
    }
}
