/*
 * Checks the more-apps grid: it builds the activity, expects 36 entries and then clicks two of
 * them. Position 0's app has no activity registered with the shadow package manager, so its click
 * must start a view intent for that app's store page. Once a launcher activity is registered for
 * another package, a click on position 1 must start that activity directly.
 */
package com.rallarel.imageLib.Activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.GridView;

import com.rallarel.imageLib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {

    @Test
    public void tapOpensTheAppOrItsStorePage() {
        MoreApps activity = Robolectric.buildActivity(MoreApps.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.moreAppsGrid);
        // The count pins the size of the adapter's list, so adding or removing an app changes this
        // number.
        assertEquals(36, grid.getAdapter().getCount());

        grid.performItemClick(null, 0, 0);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.rallarel.Waterfall_Photo_frames",
                store.getDataString());

        // Registering the activity alone is not enough; it also needs a main/launcher intent
        // filter, so that a launch-intent lookup for its package can find it.
        ComponentName installed = new ComponentName("com.rallarel.pictureinpicture", "com.rallarel.pictureinpicture.Main");
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        packageManager.addActivityIfNotPresent(installed);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(installed, launcher);
        // Position 1 is expected to map to the package registered above, and the started intent is
        // compared by its component only.
        grid.performItemClick(null, 1, 1);
        assertEquals(installed, shadowOf(activity).getNextStartedActivity().getComponent());
    }
}
