// Stand-in for the Facebook Audience Network SDK, which no registry serves. An ad service is not
// rebuilt: this interstitial loads no ad and shows none, so it never calls its listener and the
// app's own checks decide what happens.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * The Audience Network SDK fetches an ad here and reports onAdLoaded or onError.
     */
    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }

    public void destroy() {
        listener = null;
    }
}
