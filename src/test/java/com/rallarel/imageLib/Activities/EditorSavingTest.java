/*
 * Drives MainActivity in Robolectric through its saving paths: the storage permission gate,
 * preview and share output, saving a design to the database and reopening it, flattening,
 * blurring, setting the wallpaper, and taking back a picture from the shape editor. Each test
 * builds a fresh activity, presses the real buttons, answers confirmations through confirm and
 * feeds picker results through the shadow's receiveResult. Background work is awaited with
 * waitFor, which pumps the main looper between polls, and the wallpaper shadow named in @Config
 * records the bitmap it was given.
 */
package com.rallarel.imageLib.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallarel.imageLib.R;
import com.rallarel.imageLib.creations.ShareDeleteImageActivityTest;
import com.rallarel.imageLib.carddb.DatabaseHelper;
import com.rallarel.imageLib.carddb.DesignItem;
import com.rallarel.imageLib.creations.MyCreationsActivity;
import com.rallarel.imageLib.share.SaveShareCard;
import com.rallarel.sticker_text_control.view.ResizableStickerView;
import com.rallarel.textDecorator.textmodule.AutofitTextRel;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShareDeleteImageActivityTest.Wallpaper.class)
public class EditorSavingTest {

    private static MainActivity start(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views are
        // attached before a test clicks them.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static MainActivity startWithStorage() {
        // Granting both storage permissions on the application shadow before start lets the save
        // paths run without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return start(null);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 500 times with a 10 ms sleep, about five seconds, idling the main looper
        // each round so that results posted by background threads get delivered. The final
        // assertion fails the test if the condition never held.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    private static void confirm(String message) {
        // The latest dialog's text is checked before its positive button is pressed, so a test
        // fails if a different confirmation appeared.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.positive_button).performClick();
    }

    private static Bitmap shown(ImageView view) {
        // Assumes the view holds a BitmapDrawable; any other drawable throws ClassCastException.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static ResizableStickerView addStamp(MainActivity activity) {
        // The object picker is started as an activity, and its result is faked as sticker 0 of the
        // love category. The new sticker is then read as the canvas's last child, which relies on
        // new layers being appended on top.
        activity.findViewById(R.id.buttonObjects).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("id", 0).putExtra("category", "love"));
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup canvas = activity.findViewById(R.id.main_canvas_rl);
        return (ResizableStickerView) canvas.getChildAt(canvas.getChildCount() - 1);
    }

    private static File picturesFolder(MainActivity activity) {
        // The folder sits under the public DCIM directory, named by a fixed prefix joined to the
        // app label.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "PixelMaker" + activity.getAppLabel());
    }

    // 15. a permission refused runs nothing and says why
    @Test
    public void refusedPermissionRunsNothing() {
        // Only the refusal is delivered and nothing has been granted, so no activity may start and
        // the toast alone explains why.
        MainActivity activity = start(null);
        activity.onRequestPermissionsResult(14, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Share requires Storage Read/Write Permission...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // 14. preview (after the permission), share, saved pictures and saved designs
    @Test
    public void previewShareAndSavedWork() throws Exception {
        // The stamp is added first, so the preview picture contains a selected sticker whose
        // border and handles must be left out.
        MainActivity activity = start(null);
        ResizableStickerView stamp = addStamp(activity);
        View deleteHandle = stamp.getChildAt(2);
        activity.findViewById(R.id.buttonPreview).performClick();
        // Pressing OK in the preview dialog triggers the storage request that is answered below.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Granting on the application shadow keeps the app's permission state in line with the
        // granted result delivered on the next lines.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length]; // all PERMISSION_GRANTED
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(FinalCardActivity.class.getName(), preview.getComponent().getClassName());
        // The picture is passed as a file Uri, so the Uri's path is the file path on disk.
        File picture = new File(((Uri) preview.getParcelableExtra("imagePath")).getPath());
        assertEquals(picturesFolder(activity), picture.getParentFile());
        // the selected stamp's border and handles (the delete one is red) are not in the picture
        assertNotEquals(Color.RED, BitmapFactory.decodeFile(picture.getPath()).getPixel(
                (int) stamp.getX() + deleteHandle.getWidth() / 2, (int) stamp.getY() + 3));
        // Clearing the started-activity queue keeps the preview intent from being taken for the
        // share intent below.
        shadowOf(activity).clearNextStartedActivities();

        activity.findViewById(R.id.buttonShare).performClick();
        final ShadowActivity shadow = shadowOf(activity);
        // The share file is written off the main thread, so the test waits for the started intent;
        // peek leaves it queued for the get that follows.
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent share = shadow.getNextStartedActivity();
        assertEquals(SaveShareCard.class.getName(), share.getComponent().getClassName());
        assertTrue(new File(share.getStringExtra("filename")).exists());
        // Building SaveShareCard from the same intent shows that the filename extra alone is
        // enough for it to display the image.
        SaveShareCard card = Robolectric.buildActivity(SaveShareCard.class, share).setup().get();
        assertNotNull(shown((ImageView) card.findViewById(R.id.share_imageview)));

        activity.findViewById(R.id.buttonSavedPictures).performClick();
        // The saved-pictures button must pass the preview file to the media scanner, whose shadow
        // records the scanned paths.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(picture.getPath()));

        activity.findViewById(R.id.buttonSavedDesigns).performClick();
        Intent designs = shadow.getNextStartedActivity();
        assertEquals(MyCreationsActivity.class.getName(), designs.getComponent().getClassName());
        assertEquals(1, designs.getIntExtra("ORIENTATION", 0));
    }

    // 13. save design, then open it again from My Creations
    @Test
    public void savedDesignOpensAgainWithItsLayers() throws Exception {
        // Storage is granted up front, so Save runs straight after its confirmation; the design
        // gets a landscape frame, a stamp and a greetings text, three layer kinds that must all
        // survive the round trip.
        MainActivity activity = startWithStorage();
        activity.findViewById(R.id.buttonFrames).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("id", 1).putExtra("category", "landscape"));
        addStamp(activity);
        activity.findViewById(R.id.buttonGreetingsText).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("greetings_text", "Hello"));
        activity.findViewById(R.id.buttonSave).performClick();
        confirm("Sure to Save Creation?");
        // Saving is asynchronous, so the test waits for the success dialog, which is recognised by
        // its design_saved_txt view.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.design_saved_txt) != null);
        List<DesignItem> designs = DatabaseHelper.getInstance(activity).getDesigns("USER");
        assertEquals(1, designs.size());
        DesignItem design = designs.get(0);
        assertTrue(new File(design.getImagePath()).exists());
        // Exactly one file in the pictures folder: saving a design writes one picture there and
        // nothing else.
        assertEquals(1, picturesFolder(activity).list().length);
        // the stamp's row keeps the whole design id
        String stampRow = new Gson().toJson(DatabaseHelper.getInstance(activity).getStickerComponents(design.getId(), "").get(0));
        // The trailing comma makes the match exact: for design id 12, the text "designId":1, would
        // not match a row holding "designId":12, so a truncated id fails the check.
        assertTrue(stampRow.contains("\"designId\":" + design.getId() + ","));

        Intent open = new Intent().putExtra("DESIGN_ID_KEY", design.getId()).putExtra("DESIGN_TYPE_KEY", "MY_DESIGN_KEY");
        // The design id and type extras make the editor load the saved user design.
        MainActivity reopened = start(open);
        final ViewGroup canvas = reopened.findViewById(R.id.main_canvas_rl);
        // Layers load in the background and the text layer must come last, on top; once it is
        // present, the stamp is the child just below it.
        waitFor(() -> canvas.getChildAt(canvas.getChildCount() - 1) instanceof AutofitTextRel);
        ResizableStickerView stamp = (ResizableStickerView) canvas.getChildAt(canvas.getChildCount() - 2);
        assertEquals(96, stamp.getOriginalBitmap().getWidth());
        // the landscape card, not the portrait one the editor starts with
        Bitmap card = shown((ImageView) reopened.findViewById(R.id.imageViewFrames));
        assertTrue(card.getWidth() > card.getHeight());

        // with no sticker or thumbnail folder to be had, the text still loads and a save says it failed
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Each DCIM folder the save needs is moved aside and replaced by a plain file, so neither
        // can be used as a directory; the renameTo checks also prove the first save created both.
        for (String folder : new String[]{"Rallarel", "PixelMaker"}) {
            assertTrue(new File(dcim, folder).renameTo(new File(dcim, folder + ".old")));
            assertTrue(new File(dcim, folder).createNewFile());
        }
        // A third activity opened with the same intent must still load the text layer, although
        // the folders are now unusable.
        MainActivity third = start(open);
        final ViewGroup canvas3 = third.findViewById(R.id.main_canvas_rl);
        waitFor(() -> canvas3.getChildAt(canvas3.getChildCount() - 1) instanceof AutofitTextRel);
        third.findViewById(R.id.buttonSave).performClick();
        confirm("Sure to Save Creation?");
        waitFor(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        // The failed save must add no row, so the user design count stays at one.
        assertEquals(1, DatabaseHelper.getInstance(activity).getDesigns("USER").size());
    }

    // 12. apply changes, blur, wallpaper: each after its confirmation
    @Test
    public void applyBlurAndWallpaperAfterConfirm() throws Exception {
        // Apply flattens the layers into the card: the card's bitmap must be replaced and no
        // ResizableStickerView may remain on the canvas.
        MainActivity activity = start(null);
        addStamp(activity);
        final ViewGroup canvas = activity.findViewById(R.id.main_canvas_rl);
        final ImageView card = activity.findViewById(R.id.imageViewFrames);
        Bitmap before = shown(card);
        activity.findViewById(R.id.buttonApply).performClick();
        confirm("Changes will be lost.\nSave Design first!!\nStill want to apply changes?");
        // Object identity is compared, not pixels: the card must show a new Bitmap object.
        assertTrue(shown(card) != before);
        for (int i = 0; i < canvas.getChildCount(); i++) {
            assertFalse(canvas.getChildAt(i) instanceof ResizableStickerView);
        }

        final Bitmap flat = shown(card);
        activity.findViewById(R.id.buttonBlur).performClick();
        confirm("Sure to blur Background?");
        // Blurring runs in the background; the wait needs a drawable again and a bitmap other than
        // the flattened one.
        waitFor(() -> card.getDrawable() != null && shown(card) != flat);

        activity.findViewById(R.id.buttonWallpaper).performClick();
        confirm("Sure to set Current Card as Wallpaper?");
        waitFor(() -> "Wallpaper set.".equals(ShadowToast.getTextOfLatestToast()));
        // The wallpaper shadow keeps the last bitmap in a static field; its width must match the
        // canvas width, so the canvas is what gets rendered into the wallpaper.
        assertEquals(canvas.getWidth(), ShareDeleteImageActivityTest.Wallpaper.bitmap.getWidth());
    }

    // 11. the shape editor's picture comes back as a sticker
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void shapeCropResultIsAddedAsASticker() throws Exception {
        // LEGACY graphics mode is used because the width and height hint below is a feature of the
        // legacy ShadowBitmapFactory.
        MainActivity activity = start(null);
        activity.findViewById(R.id.buttonShapeEditor).performClick();
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        // The shape editor must be started for a result under request code 91, and its result must
        // come back under the same code.
        assertEquals(91, editor.requestCode);
        // the picture ShapeCropActivity saved; Robolectric's MediaStore reads its size from a hint
        Uri shape = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "shape.png"));
        ShadowBitmapFactory.provideWidthAndHeightHints(shape, 50, 40);
        // The result carries only a data Uri, which the editor turns into a new sticker.
        shadowOf(activity).receiveResult(editor.intent, Activity.RESULT_OK, new Intent().setData(shape));
        ViewGroup canvas = activity.findViewById(R.id.main_canvas_rl);
        ResizableStickerView sticker = (ResizableStickerView) canvas.getChildAt(canvas.getChildCount() - 1);
        assertEquals(50, sticker.getOriginalBitmap().getWidth());
        // The new sticker must arrive selected, with its border shown.
        assertTrue(sticker.getBorderVisibility());
    }
}
