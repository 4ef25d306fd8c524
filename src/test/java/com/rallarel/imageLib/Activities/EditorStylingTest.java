/*
 * Exercises the editor's styling controls through touches and clicks on a real MainActivity, then
 * reads each effect back from the views themselves: the DrawingView's path list, the canvas order
 * of layers, the sticker ImageView's transforms, and the text TextView's paint, colours and
 * gravity. Helpers fake finger input with MotionEvents and drive seek bars by progress, while
 * settle lets AsyncTask and Glide work finish. Most steps depend on the one before: a layer has to
 * be added and selected before its styling panel acts on it.
 */
package com.rallarel.imageLib.Activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rallarel.customViews.ColorSeekBar;
import com.rallarel.imageLib.R;
import com.rallarel.imageLib.adapters.FontListAdapter;
import com.rallarel.imageLib.drawing.DrawingView;
import com.rallarel.sticker_text_control.view.ResizableStickerView;
import com.rallarel.textDecorator.PickColorFromImageActivity;
import com.rallarel.textDecorator.textmodule.AutofitTextRel;
import com.woxthebox.draglistview.DragListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The styling jobs of the editor screen: finger paint, layers drawer, sticker and text styling. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorStylingTest {

    private static MainActivity start() {
        // setup() takes the activity to resumed and visible, so the tests can click at once.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Builds a single-pointer event at view-relative coordinates with no meta keys; it is
        // recycled after dispatch because MotionEvent.obtain takes events from a pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger down and up in the middle of the view, the looper running in between. */
    private static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
        // Idling between down and up lets whatever the down posted run before the up arrives.
        ShadowLooper.idleMainLooper();
        touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
        ShadowLooper.idleMainLooper();
    }

    /** Lets background work (AsyncTask, Glide) run until it has posted its result. */
    private static void settle(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Unlike waitFor in EditorSavingTest, this gives up silently after about five seconds (100
        // polls of 50 ms), leaving a timeout to the caller's own assertions.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * setProgress fires the bar's change listener, so the editor reacts as it would to a slide.
     */
    private static void slide(Activity activity, int id, int progress) {
        ((SeekBar) activity.findViewById(id)).setProgress(progress);
    }

    /** Drags a colour bar by finger to the given fraction of its width; returns its colour. */
    private static int drag(Activity activity, int id, float fraction) {
        ShadowLooper.idleMainLooper();
        ColorSeekBar bar = (ColorSeekBar) activity.findViewById(id);
        // Maps the fraction onto the track inside the padding: with a width of 500 and 20 px of
        // padding on each side, 0.5 gives 20 + 0.5 x 460 = 250.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
        // The colour is read after the up, so it is the colour the editor was given on release.
        return bar.getCurrentColor();
    }

    /** The list of a pager page (the adapters give it the id 0, so it is found by its class). */
    private static RecyclerView list(View page) {
        if (page instanceof RecyclerView) {
            return (RecyclerView) page;
        }
        ViewGroup group = (ViewGroup) page;
        // Follows the last child down one level at a time; a page whose last descendant is not a
        // RecyclerView ends in a ClassCastException.
        return list(group.getChildAt(group.getChildCount() - 1));
    }

    private static void tapRow(RecyclerView list, int position) {
        View row = list.getChildAt(position);
        // Touches 5 px inside the row's top-left corner; the row's x and y are relative to the
        // list, so the touch lands in list coordinates.
        touch(list, MotionEvent.ACTION_DOWN, row.getX() + 5, row.getY() + 5);
        touch(list, MotionEvent.ACTION_UP, row.getX() + 5, row.getY() + 5);
    }

    private static ResizableStickerView addStamp(MainActivity activity) {
        // Sticker 0 of the love category is returned as the picker's result, and the new layer is
        // taken to be the canvas's last child.
        activity.findViewById(R.id.buttonObjects).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("id", 0).putExtra("category", "love"));
        ViewGroup canvas = (ViewGroup) activity.findViewById(R.id.main_canvas_rl);
        ShadowLooper.idleMainLooper();
        return (ResizableStickerView) canvas.getChildAt(canvas.getChildCount() - 1);
    }

    private static AutofitTextRel addText(MainActivity activity, String text) {
        activity.findViewById(R.id.buttonText).performClick();
        // The text dialog is found as the latest dialog shown, so no other dialog may open between
        // the click and this line.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.textview_auto_text)).setText(text);
        dialog.findViewById(R.id.ok_but).performClick();
        ViewGroup canvas = (ViewGroup) activity.findViewById(R.id.main_canvas_rl);
        ShadowLooper.idleMainLooper();
        return (AutofitTextRel) canvas.getChildAt(canvas.getChildCount() - 1);
    }

    // finger paint
    @Test
    public void fingerPaintDrawsUndoesRedoesAndTakesThePickedColour() {
        // Finger paint must show the colour button; the looper is idled before drawing so that any
        // posted setup runs first.
        MainActivity activity = start();
        activity.findViewById(R.id.buttonFingerPaint).performClick();
        DrawingView paint = (DrawingView) ((FrameLayout) activity.findViewById(R.id.frameLayoutFingerPaint)).getChildAt(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.colorChangeButton).getVisibility());
        ShadowLooper.idleMainLooper();
        // Down, move and up form one stroke, which must leave exactly one path.
        touch(paint, MotionEvent.ACTION_DOWN, 10, 10);
        touch(paint, MotionEvent.ACTION_MOVE, 60, 80);
        touch(paint, MotionEvent.ACTION_UP, 60, 80);
        assertEquals(1, paint.paths.size());

        // Undo takes the path out and shows the redo button; redo puts the path back.
        activity.findViewById(R.id.undoButton).performClick();
        assertEquals(0, paint.paths.size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.redoButton).getVisibility());
        activity.findViewById(R.id.redoButton).performClick();
        assertEquals(1, paint.paths.size());

        // ColorPickerDialog: a touch two thirds up the hue bar picks blue, OK makes it the paint
        activity.findViewById(R.id.colorChangeButton).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ShadowLooper.idleMainLooper();
        View hue = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewHue);
        // Only a down is sent, so the hue view has to take its value from the down alone, at one
        // third of its measured height.
        touch(hue, MotionEvent.ACTION_DOWN, 1, hue.getMeasuredHeight() / 3f);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The picked colour must land in MainActivity's static redColor, the colour finger paint
        // takes.
        assertEquals(Color.BLUE, MainActivity.redColor);
    }

    // layers drawer
    @Test
    public void layersDrawerListsLayersRestacksThemAndClosesOnATapOutside() {
        MainActivity activity = start();
        ResizableStickerView stamp = addStamp(activity);
        // The text is added after the stamp, so it starts above it in canvas order.
        AutofitTextRel text = addText(activity, "Hello");
        ViewGroup canvas = (ViewGroup) activity.findViewById(R.id.main_canvas_rl);
        assertTrue(canvas.indexOfChild(text) > canvas.indexOfChild(stamp));
        activity.findViewById(R.id.btn_layers_show_hide).performClick();
        View drawer = activity.findViewById(R.id.layers_container);
        assertEquals(View.VISIBLE, drawer.getVisibility());
        ShadowLooper.idleMainLooper();
        DragListView list = (DragListView) drawer.findViewById(R.id.drag_list_view);
        // The drawer must list one row per layer, with the top layer first.
        assertEquals(2, list.getAdapter().getItemCount());

        // drag the top row (the text) below the stamp's row
        View row = list.getRecyclerView().getChildAt(0);
        float x = row.getWidth() / 2f, y = row.getHeight() / 2f;
        // Ten moves of an eighth of a row height each, with 20 ms idles, let the drag list see a
        // moving finger rather than a jump; the up then lands 1.25 rows below the start.
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            touch(list, MotionEvent.ACTION_MOVE, x, y + i * row.getHeight() / 8f);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        touch(list, MotionEvent.ACTION_UP, x, y + row.getHeight() * 1.25f);
        // A full second lets the drop finish before the canvas order is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Moving a row in the drawer must restack the canvas, leaving the text below the stamp.
        assertTrue(canvas.indexOfChild(text) < canvas.indexOfChild(stamp));

        // Clicking the drawer's outer layout, outside any row, must close it; 300 ms covers the
        // hiding.
        drawer.findViewById(R.id.layer_items_list_main_rl).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, drawer.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_layers_show_hide).getVisibility());
    }

    // sticker styling
    @Test
    public void stickerStylingChangesTheSelectedStamp() throws Exception {
        // GPUImage (FilterManager) needs GLES 2.0; its own effects can't render on this host
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // 0x20000 is GLES 2.0 in reqGlEsVersion's encoding, with the major version in the high 16
        // bits; it is set before start so the editor sees it.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles2);
        MainActivity activity = start();
        ResizableStickerView stamp = addStamp(activity);
        // Child 0 of a ResizableStickerView is the ImageView that all these controls change.
        ImageView image = (ImageView) stamp.getChildAt(0);
        activity.findViewById(R.id.sticker_color_opacity).performClick();
        // Alpha progress 40 must give 0.4, and a hue change must leave a colour filter on the
        // image.
        slide(activity, R.id.sticker_alpha_seekbar, 40);
        slide(activity, R.id.sticker_hue_seekbar, 90);
        assertEquals(0.4f, image.getAlpha(), 0.001f);
        assertTrue(image.getColorFilter() != null);
        activity.findViewById(R.id.sticker_rotation_header_rl).performClick();
        // Bar progress is offset or scaled before it reaches the view, so changing a bar's max or
        // midpoint shifts the four expected values below.
        slide(activity, R.id.sticker_rotate_seekbar_vertical, 30);
        slide(activity, R.id.sticker_rotate_seekbar_horizontal, 60);
        slide(activity, R.id.sticker_rotate_seekbar, 100);
        slide(activity, R.id.sticker_compress_seekbar, 15);
        assertEquals(15f, image.getRotationX(), 0f);
        assertEquals(-15f, image.getRotationY(), 0f);
        assertEquals(80f, image.getRotation(), 0f);
        assertEquals(1.5f, image.getScaleX(), 0.001f);

        // Duplicating must move the selection to the copy, which is appended on top and keeps the
        // stamp's alpha.
        activity.findViewById(R.id.duplicate_sticker_ll).performClick();
        ViewGroup canvas = (ViewGroup) activity.findViewById(R.id.main_canvas_rl);
        ResizableStickerView copy = (ResizableStickerView) canvas.getChildAt(canvas.getChildCount() - 1);
        assertNotSame(stamp, copy);
        assertTrue(copy.getBorderVisibility());
        assertFalse(stamp.getBorderVisibility());
        assertEquals(0.4f, copy.getChildAt(0).getAlpha(), 0.001f);

        // crop: the selected copy is shown in the crop area and cropped; the stamp stays whole
        activity.findViewById(R.id.crop_btn_ll).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.crop_layout).getVisibility());
        ShadowLooper.idleMainLooper();
        // OK with the untouched crop window must already give a narrower bitmap, which becomes
        // both the copy's original bitmap and the one it shows.
        activity.findViewById(R.id.crop_ok).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.crop_layout).getVisibility());
        int cropped = copy.getOriginalBitmap().getWidth();
        assertTrue(cropped < stamp.getOriginalBitmap().getWidth());
        assertSame(copy.getOriginalBitmap(), ((BitmapDrawable) ((ImageView) copy.getChildAt(0)).getDrawable()).getBitmap());

        // effects: the tab builds the FilterManager; a Java effect (B & W, id 1) turns the cropped pink copy grey
        activity.findViewById(R.id.sticker_effects_rl).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sticker_effect_layout_hscroll).getVisibility());
        // The task is run directly with effect id 1 rather than through the effect buttons, and it
        // must act on the selected copy.
        activity.new ApplyEffectTask().execute(1);
        ImageView copyImage = (ImageView) copy.getChildAt(0);
        // Waits until the shown bitmap is a new object; the effect must keep the cropped width.
        settle(() -> ((BitmapDrawable) copyImage.getDrawable()).getBitmap() != copy.getOriginalBitmap());
        Bitmap shown = ((BitmapDrawable) copyImage.getDrawable()).getBitmap();
        assertEquals(cropped, shown.getWidth());
        int pixel = shown.getPixel(cropped / 2, shown.getHeight() / 2);
        // Equal channels mean grey: the pink copy must have lost its hue.
        assertEquals(Color.red(pixel), Color.green(pixel));
        assertEquals(Color.green(pixel), Color.blue(pixel));
    }

    // text styling
    @Test
    public void fontListHasOneRowPerBundledFont() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The count of files in assets/fonts is checked against the adapter's rows, so every
        // bundled file needs a row.
        assertEquals(app.getAssets().list("fonts").length, new FontListAdapter(app).getCount());
    }

    @Test
    public void colourBarBandsStartOnTheirPureColourAndTouchesReportTheProgress() {
        // A bare ColorSeekBar outside any activity; its listener records the progress reported at
        // touch start and at touch stop.
        ColorSeekBar bar = new ColorSeekBar(RuntimeEnvironment.getApplication());
        final int[] reported = new int[2];
        bar.setOnSeekBarColorChangedListener(new ColorSeekBar.OnColorChangeListener() {
            public void onColorChanged(SeekBar seekBar, int color, int progress) { }
            public void onColorStart(int color, int progress) { reported[0] = progress; }
            public void onColorStop(int color, int progress) { reported[1] = progress; }
        });
        // Band starts are multiples of 256: progress 256 must be pure blue, 768 pure cyan and 1280
        // pure magenta.
        int[] starts = {256, 3 * 256, 5 * 256};
        int[] colours = {Color.BLUE, Color.CYAN, Color.MAGENTA};
        for (int i = 0; i < starts.length; i++) {
            bar.setProgress(starts[i]);
            // The touch callbacks are called directly, and both must report the progress
            // unchanged.
            bar.onStartTrackingTouch(bar);
            assertEquals(colours[i], bar.getCurrentColor());
            bar.onStopTrackingTouch(bar);
            assertEquals(starts[i], reported[0]);
            assertEquals(starts[i], reported[1]);
        }
    }

    @Test
    public void textStylingChangesTheSelectedText() throws Exception {
        MainActivity activity = start();
        ResizableStickerView stamp = addStamp(activity);
        AutofitTextRel text = addText(activity, "Hello World");
        // Tapping selects the text so the styling panels act on it; child 0 of the text layer is
        // its TextView.
        tap(text);
        TextView letters = (TextView) text.getChildAt(0);

        activity.findViewById(R.id.text_fonts_rl).performClick();
        ShadowLooper.idleMainLooper();
        ViewPager fonts = (ViewPager) activity.findViewById(R.id.text_fonts_tab_viewpager);
        // The first row of the first font page must pick a font whose name carries a Script/
        // folder prefix.
        tapRow(list(fonts.getChildAt(0)), 0);
        assertTrue(text.getFontName().startsWith("Script/"));
        ((TabLayout) activity.findViewById(R.id.text_fonts_tab_tl)).getTabAt(2).select();
        // Selecting a tab scrolls the pager, and 500 ms lets the scroll finish.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(2, fonts.getCurrentItem());

        activity.findViewById(R.id.text_colors_rl).performClick();
        int colour = drag(activity, R.id.textColorSeekbar, 0.5f);
        assertEquals(colour, letters.getCurrentTextColor());
        slide(activity, R.id.text_color_alpha_seekbar, 50);
        // Alpha progress 50 must give 0x7F, half of 255 rounded down, with the colour's RGB kept.
        assertEquals(colour & 0xFFFFFF | 0x7F000000, letters.getCurrentTextColor());

        activity.findViewById(R.id.lay_text_shader).performClick();
        ShadowLooper.idleMainLooper();
        tapRow(list(((ViewPager) activity.findViewById(R.id.text_shader_pager)).getChildAt(0)), 0);
        // Shader textures load in the background, so the test waits for a shader before checking
        // its type.
        settle(() -> letters.getPaint().getShader() != null);
        assertTrue(letters.getPaint().getShader() instanceof BitmapShader);

        activity.findViewById(R.id.lay_multi_color).performClick();
        ShadowLooper.idleMainLooper();
        View gradients = ((ViewPager) activity.findViewById(R.id.text_design_view_pager)).getChildAt(0);
        // Row 1 of the gradient list sets a preset gradient; the random button must then replace
        // it with a new LinearGradient.
        list(gradients).getChildAt(1).performClick();
        Shader preset = letters.getPaint().getShader();
        assertTrue(preset instanceof LinearGradient);
        gradients.findViewById(R.id.random_gradient).performClick();
        assertTrue(letters.getPaint().getShader() instanceof LinearGradient);
        assertNotSame(preset, letters.getPaint().getShader());

        activity.findViewById(R.id.text_shadow_rl).performClick();
        // Intensity 5 must give radius 5, but angle bars at 15 and 5 must give offsets 5 and -6,
        // so those bars are not mapped to pixels one to one.
        slide(activity, R.id.text_intensity_seekbar, 5);
        slide(activity, R.id.x_angle_seekbar_shadow, 15);
        slide(activity, R.id.y_angle_seekbar_shadow, 5);
        int shadow = drag(activity, R.id.shadow_color_seek_bar, 0.2f);
        assertEquals(5f, letters.getShadowRadius(), 0f);
        assertEquals(5f, letters.getShadowDx(), 0f);
        assertEquals(-6f, letters.getShadowDy(), 0f);
        assertEquals(shadow, letters.getShadowColor());

        activity.findViewById(R.id.text_background_color_rl).performClick();
        // Opacity progress 128 must be used as the alpha byte unchanged, 0x80.
        slide(activity, R.id.text_background_color_opacity_seekbar, 128);
        int background = drag(activity, R.id.text_color_bg_seek_bar, 0.3f);
        assertEquals(background & 0xFFFFFF | 0x80000000, ((ColorDrawable) letters.getBackground()).getColor());

        activity.findViewById(R.id.text_alignment_rl).performClick();
        activity.findViewById(R.id.text_left_ll).performClick();
        assertEquals(Gravity.LEFT, letters.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        activity.findViewById(R.id.align_text_right).performClick();
        assertEquals(Gravity.RIGHT, letters.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        // The case buttons rewrite the shown text; the stamp staying on the canvas shows that text
        // styling left other layers alone.
        activity.findViewById(R.id.btn_upper_case).performClick();
        assertEquals("HELLO WORLD", letters.getText().toString());
        activity.findViewById(R.id.text_lower_ll).performClick();
        assertEquals("hello world", letters.getText().toString());
        assertSame(activity.findViewById(R.id.main_canvas_rl), stamp.getParent());

        activity.findViewById(R.id.text_curve_rl).performClick();
        slide(activity, R.id.text_rotate_vertical_seekbar, 30);
        slide(activity, R.id.text_rotate_horizontal_seekbar, 60);
        slide(activity, R.id.text_curve_bend_seekbar, 90);
        // Bend 90 must set the letters' rotation to 90, while the second bend bar at 200 must read
        // back as 50, so the two bars use different scales.
        slide(activity, R.id.text_curve_bend_seekbar1, 200);
        assertEquals(15f, letters.getRotationX(), 0f);
        assertEquals(-15f, letters.getRotationY(), 0f);
        assertEquals(90f, letters.getRotation(), 0f);
        assertEquals(50, text.getCurveRotateProg());

        // text and shadow colour picked from the card in PickColorFromImageActivity
        for (int button : new int[]{R.id.text_pick_color_ib, R.id.text_shadow_pick_color_ib}) {
            // Each pick button starts PickColorFromImageActivity; the result is produced by a real
            // instance of that activity and handed back as the editor's activity result.
            activity.findViewById(button).performClick();
            Intent pick = shadowOf(activity).getNextStartedActivity();
            PickColorFromImageActivity picker = Robolectric.buildActivity(PickColorFromImageActivity.class, pick).setup().get();
            tap(picker.findViewById(R.id.image_holder_iv));
            picker.findViewById(R.id.done_iv).performClick();
            Intent result = shadowOf(picker).getResultIntent();
            int picked = result.getIntExtra(com.rallarel.utils.PrefKeys.keyTextPickedColor, 0);
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, result);
            assertNotEquals(0, picked);
            // The text colour is compared with alpha forced to full, since its alpha was set to
            // 0x7F earlier; the shadow colour is compared as it is.
            assertEquals(picked, button == R.id.text_pick_color_ib ? letters.getCurrentTextColor() | 0xFF000000 : letters.getShadowColor());
        }
    }
}
