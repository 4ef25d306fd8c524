// Stand-in for Google Mobile Ads, which no registry serves. An ad service is not rebuilt: this
// banner is an empty view that loads no ad, so its listener is never called.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Google Mobile Ads fetches a banner here; this body does nothing.
     */
    public void loadAd(AdRequest adRequest) {
    }

    public void destroy() {
    }
}
