/*
 * Decides from the is_pro string resource whether ads are turned off and, if they are not, starts
 * an interstitial request through a new InterstitialAdManager, passing on whether the ad should
 * appear once it loads.
 */
package com.rallarel.imageLib.ads;

import android.app.Activity;

import com.rallarel.imageLib.Activities.MainActivity;
import com.rallarel.imageLib.R;

public class AdController {
    private Activity activity = null;
    public InterstitialAdManager interstitialManager = null;
    public FallbackAd fallbackAd = null;


    public AdController(Activity activity){
        this.activity = activity;
    }

    @SuppressWarnings("ConstantConditions")
    public void initAds(boolean showOnResultLoad) {
        try {
            String is_pro = activity.getResources().getString(R.string.is_pro);
            // Only these two spellings set the static adFree flag, and this method never sets it
            // back to false.
            if(is_pro.equals("yes") || is_pro.equals("Yes")){
                MainActivity.adFree = true;
            }


            if (!MainActivity.adFree) {
                interstitialManager = new InterstitialAdManager(activity);
                interstitialManager.requestAd(showOnResultLoad);

            }
        }catch (Exception e){
            {
                if (MainActivity.debugMode)
                    e.printStackTrace();
            }
        }
    }


}
