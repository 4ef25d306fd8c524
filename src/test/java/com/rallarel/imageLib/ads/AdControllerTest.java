package com.rallarel.imageLib.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.rallarel.imageLib.Activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdControllerTest {

    @Test
    public void notProRequestsInterstitialsUntilTheThirdClick() throws Exception {
        MainActivity.adFree = false;
        InterstitialAdManager.clickCount = 0;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdController controller = new AdController(activity);
        controller.initAds(true);
        assertFalse(MainActivity.adFree);
        assertNotNull(controller.interstitialManager.interstitialAd);

        Field listener = InterstitialAdManager.class.getDeclaredField("adListener");
        listener.setAccessible(true);
        AdListener ads = (AdListener) listener.get(controller.interstitialManager);
        ads.onAdClicked();
        ads.onAdClicked();
        assertFalse(MainActivity.adFree);
        ads.onAdClicked();
        assertTrue(MainActivity.adFree);

        AdController next = new AdController(activity);
        next.initAds(true);
        assertNull(next.interstitialManager);
        MainActivity.adFree = false;
    }
}
