/*
 * Loads interstitial ads unless the static MainActivity.adFree flag is set, and only when the
 * network check passes. requestAd builds a fresh ad, request and listener and records whether the
 * ad should be shown as soon as it loads; refreshAd reuses the existing ad and request when there
 * are any. The shared listener drives what happens next: closing an ad that had pendingShow set
 * starts a new request without auto-show through the static MainActivity.effectAdapter, a failed
 * load retries after a delay, and a third click sets adFree, which stops later requests.
 */
package com.rallarel.imageLib.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.rallarel.imageLib.Activities.MainActivity;
import com.rallarel.imageLib.Main.NetworkChecker;
import com.rallarel.imageLib.R;

public class InterstitialAdManager {
    private Activity activity = null;
    public InterstitialAd interstitialAd;
    private boolean pendingShow;
    private AdRequest adRequest;
    /**
     * Static, so clicks add up across every manager instance; onAdClicked compares the total with
     * 3.
     */
    public static int clickCount = 0;
    /**
     * 60000 ms gives one minute between a failed load and the next request.
     */
    private static final long RETRY_DELAY_MS = 60000;


    public InterstitialAdManager(Activity activity) {
        this.activity = activity;

    }

    public void requestAd(boolean showWhenLoaded) {
        try {
            if (!MainActivity.adFree) {
                this.pendingShow = showWhenLoaded;
                interstitialAd = new InterstitialAd(activity);
                interstitialAd.setAdUnitId(activity.getResources().getString(R.string.admob_id));
                adRequest = new AdRequest.Builder().build();
                interstitialAd.setAdListener(adListener);
                NetworkChecker nc = new NetworkChecker();
                if (nc.isConnected(activity, 0))
                    interstitialAd.loadAd(adRequest);
            }
        } catch (Exception e) {

            if (MainActivity.debugMode)
                e.printStackTrace();

        }
    }

    public void refreshAd() {
        try {
            if (!MainActivity.adFree) {
                // With no ad yet this takes the same steps as requestAd but leaves pendingShow
                // unchanged.
                if (interstitialAd == null) {
                    interstitialAd = new InterstitialAd(activity);
                    interstitialAd.setAdUnitId(activity.getResources().getString(R.string.admob_id));
                    adRequest = new AdRequest.Builder().build();
                    interstitialAd.setAdListener(adListener);
                    NetworkChecker nc = new NetworkChecker();
                    if (nc.isConnected(activity, 0))
                        interstitialAd.loadAd(adRequest);
                } else {
                    NetworkChecker nc = new NetworkChecker();
                    // An existing ad is loaded again with the stored request; if that request is
                    // null, nothing is loaded.
                    if (adRequest != null)
                        if (nc.isConnected(activity, 0))
                            interstitialAd.loadAd(adRequest);
                }
            }
        } catch (Exception e) {

            if (MainActivity.debugMode)
                e.printStackTrace();

        }
    }

    private AdListener adListener = new AdListener() {
        @Override
        public void onAdClosed() {

            try {
                if (MainActivity.debugMode)
                    Log.i("Info : ", "AdmobAdInterstitial-> onAdClosed()");

                // pendingShow is cleared first, so the initAds call below passes false: after a
                // shown ad closes, a new ad is loaded, but the new manager's onAdLoaded does not
                // show it.
                if (pendingShow) {
                    pendingShow = false;
                    // effectAdapter is static and shared, so an AdController built here is reused
                    // by later callbacks and by any other code that reads the same field.
                    if (MainActivity.effectAdapter == null) {
                        MainActivity.effectAdapter = new AdController(activity);
                    }

                    MainActivity.effectAdapter.initAds(pendingShow);
                }
            } catch (Exception e) {

                if (MainActivity.debugMode)
                    e.printStackTrace();

            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            try {
                if (MainActivity.debugMode)
                    Log.i("Info : ", "AdmobAdInterstitialr-> onAdFailedToLoad(int errorCode) ,errorCode: " + errorCode);

                // Each failure builds a new manager and request with the same pendingShow.
                // Failures therefore keep re-requesting until a load succeeds, the network check
                // fails or adFree becomes true.
                // The new request waits RETRY_DELAY_MS, so a server with no fill is not asked again at once.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (MainActivity.effectAdapter == null) {
                            MainActivity.effectAdapter = new AdController(activity);
                        }

                        // pendingShow is read when the delayed task runs, not when it was posted.
                        MainActivity.effectAdapter.initAds(pendingShow);
                    }
                }, RETRY_DELAY_MS);
            } catch (Exception e) {

                if (MainActivity.debugMode)
                    e.printStackTrace();

            }
        }

        @Override
        public void onAdLoaded() {
            // An ad requested with showWhenLoaded is shown as soon as it has loaded.
            if (pendingShow)
                interstitialAd.show();
        }

        @Override
        public void onAdLeftApplication() {
            try {
                if (MainActivity.debugMode)
                    Log.i("Info : ", "AdmobAdInterstitial-> onAdLeftApplication()");

            } catch (Exception e) {

                if (MainActivity.debugMode)
                    e.printStackTrace();

            }
        }

        @Override
        public void onAdOpened() {
            try {
                if (MainActivity.debugMode)
                    Log.i("Info : ", "AdmobAdInterstitial-> onAdOpened()");
            } catch (Exception e) {

                if (MainActivity.debugMode)
                    e.printStackTrace();

            }
        }

        @Override
        public void onAdClicked() {
            try {
                if (MainActivity.debugMode)
                    Log.i("Info : ", "AdmobAdBanner-> onAdClicked()");
                clickCount++;
                // Example: the first two clicks leave the count at 1 and then 2; the third makes
                // it 3 and sets adFree, after which requestAd, refreshAd and initAds load nothing.
                if (clickCount >= 3) {
                    MainActivity.adFree = true;

                }
            } catch (Exception e) {

                if (MainActivity.debugMode)
                    e.printStackTrace();

            }
        }
    };


}
