/*
 * Exercises AdController and its InterstitialAdManager by firing callbacks on the manager's
 * private ad listener, which is read by reflection. MainActivity.adFree,
 * InterstitialAdManager.clickCount and MainActivity.effectAdapter are static and shared between
 * tests, so each test sets them first and restores what it changed. The first test counts clicks
 * until the third turns ads off, after which a new controller builds no manager. The second test
 * checks that a load shows the ad and that a failed load replaces the manager only after a minute
 * of looper time.
 */
package com.rallarel.imageLib.ads;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.rallarel.imageLib.Activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdControllerTest {

    @Test
    public void notProRequestsInterstitialsUntilTheThirdClick() throws Exception {
        MainActivity.adFree = false;
        // The click count is static and survives between tests; starting from 0 makes the third
        // click below the one that turns ads off.
        InterstitialAdManager.clickCount = 0;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdController controller = new AdController(activity);
        controller.initAds(true);
        assertFalse(MainActivity.adFree);
        assertNotNull(controller.interstitialManager.interstitialAd);

        AdListener ads = listener(controller.interstitialManager);
        ads.onAdClicked();
        ads.onAdClicked();
        assertFalse(MainActivity.adFree);
        ads.onAdClicked();
        // After three clicks adFree is set, and with that flag set a new controller's initAds
        // leaves interstitialManager null.
        assertTrue(MainActivity.adFree);

        AdController next = new AdController(activity);
        next.initAds(true);
        assertNull(next.interstitialManager);
        // Reset so that later tests start with ads on.
        MainActivity.adFree = false;
    }

    @Test
    public void anAdAskedToShowIsShownOnLoadAndAFailureAsksAgainAMinuteLater() throws Exception {
        MainActivity.adFree = false;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdController controller = new AdController(activity);
        controller.initAds(true);
        InterstitialAdManager manager = controller.interstitialManager;
        final boolean[] shown = {false};
        // This anonymous subclass records show() instead of displaying anything, so the call made
        // on load can be observed.
        manager.interstitialAd = new InterstitialAd(activity) {
            @Override
            public void show() {
                shown[0] = true;
            }
        };
        AdListener ads = listener(manager);
        ads.onAdLoaded();
        assertTrue(shown[0]);

        AdController before = MainActivity.effectAdapter;
        // The retry runs through the static effectAdapter, so it is pointed at this controller
        // here and restored at the end.
        MainActivity.effectAdapter = controller;
        // Idling without moving the clock shows that a failed load does not replace the manager at
        // once.
        ads.onAdFailedToLoad(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(manager, controller.interstitialManager);
        // Advancing the looper clock by one minute runs the delayed retry, which builds a new
        // manager.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertNotSame(manager, controller.interstitialManager);
        MainActivity.effectAdapter = before;
    }

    /**
     * Reads the private adListener field so its callbacks can be fired directly; getDeclaredField
     * throws if the field is renamed.
     */
    private static AdListener listener(InterstitialAdManager manager) throws Exception {
        Field listener = InterstitialAdManager.class.getDeclaredField("adListener");
        listener.setAccessible(true);
        return (AdListener) listener.get(manager);
    }
}
