/*
 * Drives SaveShareCard with a saved picture and a preset bitmap. The preview shows that bitmap,
 * the share buttons send the file through a FileProvider URI, and the full-image dialog opens and
 * closes. The home item returns to the main activity and finishes. The bitmap reaches the activity
 * through the static sharedBitmap field, so it is set before the activity is built.
 */
package com.rallarel.imageLib.share;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.rallarel.imageLib.R;
import com.rallarel.imageLib.creations.MyCreationsActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SaveShareCardTest {

    private static Intent send(SaveShareCard activity, int button) {
        // The share buttons react to a raw ACTION_UP touch, so one is dispatched instead of a
        // click.
        activity.findViewById(button).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Intent started = shadowOf(activity).getNextStartedActivity();
        // A chooser wraps the real send intent in EXTRA_INTENT. Unwrapping it lets targeted and
        // chooser shares be compared the same way.
        return Intent.ACTION_CHOOSER.equals(started.getAction()) ? (Intent) started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
    }

    @Test
    public void previewsTheCardSharesItAndLeaves() throws Exception {
        // The package is registered with the package manager, so the targeted share has an
        // installed app to address.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        // The picture written here is what gets shared; its path goes in as the filename extra.
        File saved = MyCreationsActivityTest.savePicture("PixelMakerGreeting Cards", "pic_1.png");
        SaveShareCard.sharedBitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        Intent start = new Intent().putExtra("ORIENTATION", 1).putExtra("filename", saved.getPath());
        SaveShareCard activity = Robolectric.buildActivity(SaveShareCard.class, start).setup().get();
        ImageView preview = activity.findViewById(R.id.share_imageview);
        assertSame(SaveShareCard.sharedBitmap, ((BitmapDrawable) preview.getDrawable()).getBitmap());
        // The image layout's height is set to the screen width, so a square card fills the
        // screen's width.
        assertEquals(activity.screenWidth, activity.imageLayout.getLayoutParams().height);

        Intent toWhatsapp = send(activity, R.id.whatsapp);
        assertEquals("com.whatsapp", toWhatsapp.getPackage());
        Uri stream = toWhatsapp.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.rallarel.imageLib.fileprovider", stream.getAuthority());
        // The more button shares the very same content URI as the targeted button.
        assertEquals(stream, send(activity, R.id.more).getParcelableExtra(Intent.EXTRA_STREAM));

        activity.findViewById(R.id.full_image).performClick();
        Dialog full = ShadowDialog.getLatestDialog();
        ImageView big = full.findViewById(R.id.image_dialog);
        assertSame(SaveShareCard.sharedBitmap, ((BitmapDrawable) big.getDrawable()).getBitmap());
        full.findViewById(R.id.cancel).performClick();
        assertFalse(full.isShowing());

        // The item is passed straight to onOptionsItemSelected, so no real menu is needed.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_home));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.rallarel.imageLib.Activities.MainActivity", home.getComponent().getClassName());
        // CLEAR_TOP means returning home drops the activities above the main one.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backGoesThroughTheInterstitialAndCloses() {
        // Built without extras, the activity still finishes on a single back press.
        SaveShareCard activity = Robolectric.buildActivity(SaveShareCard.class).setup().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
