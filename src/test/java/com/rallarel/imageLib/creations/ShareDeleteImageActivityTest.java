/*
 * Tests ShareDeleteImageActivity, which shows the path at its "position" extra in the static
 * CreationsFragment.imagePaths list. One test shares a real file and then sets it as wallpaper
 * through the menu and the confirm dialog, with WallpaperManager replaced by a shadow that keeps
 * the bitmap. The other test empties the list and expects a toast rather than an exception when
 * share is pressed.
 */
package com.rallarel.imageLib.creations;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;

import com.rallarel.imageLib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShareDeleteImageActivityTest.Wallpaper.class)
public class ShareDeleteImageActivityTest {

    /** Robolectric's own wallpaper shadow needs a class SDK 35 lacks; this one keeps the bitmap. */
    @Implements(WallpaperManager.class)
    public static class Wallpaper {
        /**
         * Static, so the test can read the bitmap without holding the shadow instance.
         */
        public static Bitmap bitmap;

        @Implementation
        protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
            Wallpaper.bitmap = bitmap;
            return 1;
        }
    }

    @Test
    public void sharesThePictureAndSetsItAsWallpaperAfterConfirm() throws Exception {
        File picture = MyCreationsActivityTest.savePicture("PixelMakerGreeting Cards", "pic_1.png");
        // imagePaths is static and shared with other tests, so it is cleared before this test's
        // single path goes in at index 0.
        CreationsFragment.imagePaths.clear();
        CreationsFragment.imagePaths.add(picture.getPath());
        ShareDeleteImageActivity activity = Robolectric.buildActivity(ShareDeleteImageActivity.class,
                new Intent().putExtra("position", 0)).setup().get();
        // Idles so that the picture's background loading finishes before the buttons are used.
        MyCreationsActivityTest.idle();

        activity.findViewById(R.id.share_button).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.rallarel.imageLib.fileprovider", stream.getAuthority());
        // Opening the uri through the content resolver shows that it resolves back to the file
        // through the provider.
        assertNotNull(activity.getContentResolver().openInputStream(stream));

        // A RoboMenuItem carrying only the set_wallpaper id goes straight to
        // onOptionsItemSelected, without any menu being inflated.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.set_wallpaper));
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        assertNotNull(Wallpaper.bitmap);
    }

    @Test
    public void shareButtonPastTheListSaysSoInsteadOfCrashing() {
        CreationsFragment.imagePaths.clear();
        ShareDeleteImageActivity activity = Robolectric.buildActivity(ShareDeleteImageActivity.class,
                new Intent().putExtra("position", 0)).setup().get();
        activity.findViewById(R.id.share_button).performClick();
        // With the list empty, position 0 is past its end, and a toast is expected instead.
        assertNotNull(ShadowToast.getLatestToast());
    }
}
