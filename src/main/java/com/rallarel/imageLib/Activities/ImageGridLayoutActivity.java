/*
 * Shows a grid of images from ImageGridAdapter, built for the int "code" extra, and returns the
 * tapped cell's zero-based position to the caller as the "id" extra with RESULT_OK. A banner ad is
 * requested only when MainActivity.adFree is false and NetworkChecker.isConnected returns true; it
 * stays hidden until an ad loads and is destroyed in onDestroy.
 */
package com.rallarel.imageLib.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.rallarel.imageLib.adapters.ImageGridAdapter;
import com.rallarel.imageLib.Main.NetworkChecker;
import com.rallarel.imageLib.R;

public class ImageGridLayoutActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // getInt gives 0 when the "code" key is absent, so the adapter then receives 0.
        int code = extras.getInt("code");
        setContentView(R.layout.grid_layout_images);
        GridView gridview = (GridView) findViewById(R.id.grid_view);

        // The && short-circuits, so the network is checked only when ads are not turned off.
        if(!MainActivity.adFree && new NetworkChecker().isConnected(getApplicationContext(),0)) {
            showAd(R.id.adView);
        }

        ImageGridAdapter arrayAdapter = new ImageGridAdapter(this,code);
        gridview.setAdapter(arrayAdapter);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("id", position);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.fadein,R.anim.zoomout_activity);
            }
        });
    }

    /**
     * This screen's ad view, destroyed with the screen.
     */
    private AdView adView;
    /**
     * The view is hidden until onAdLoaded shows it, so a missing ad takes no space; exceptions are
     * swallowed, which can leave adView null.
     */
    protected void showAd(int id) {
        try{
            adView = (AdView) findViewById(id);
            adView.setVisibility(View.GONE);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }
            });

            AdRequest adRequest2 = new AdRequest.Builder().build();
            adView.loadAd(adRequest2);
        }catch (Exception e){}
    }

    @Override
    protected void onDestroy() {
        // adView is null when showAd never ran, as when ads are off or the device is offline.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

}
