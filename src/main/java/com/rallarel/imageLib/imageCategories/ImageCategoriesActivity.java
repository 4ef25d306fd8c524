/*
 * Hosts the tabbed image picker for cards or stamps. onCreate locks the screen orientation from
 * the caller's ORIENTATION extra, may load a banner ad, reads the kind code, and then sets up the
 * toolbar and the pager. setupViewPager reads <folder>/contents.json through loadContents into
 * categories and adds one CategoryImagesFragment per entry to TabPagerAdapter. The TabLayout
 * mirrors the pager's pages as tabs, and back and up navigation both finish with the same fade and
 * zoom-out transition.
 */
package com.rallarel.imageLib.imageCategories;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.rallarel.imageLib.R;
import com.rallarel.imageLib.Activities.MainActivity;
import com.rallarel.imageLib.Main.NetworkChecker;
import com.rallarel.utils.FolderInfoParser;
import com.rallarel.utils.FoldersInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageCategoriesActivity extends AppCompatActivity implements ActionBar.TabListener {

    private int categoryCode = -1;
    private List<FoldersInfo> categories;

    private TabPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Toolbar toolbar;

    private int orientation;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // A missing extra defaults to 1, which is Configuration.ORIENTATION_PORTRAIT; any
            // failure here, such as absent extras, leaves the orientation unlocked.
            orientation = getIntent().getExtras().getInt("ORIENTATION", 1);
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e) {
        }

        setContentView(R.layout.activity_images_stickers_list);


        // Load an ad unless the app is ad-free
        if (!MainActivity.adFree) {
            NetworkChecker networkChecker = new NetworkChecker();
            // Without a connection no ad request is made and adView stays null.
            if (networkChecker.isConnected(getApplicationContext(), 0)) {
                loadAd(R.id.adView);
            }
        }

        // Get our images cateogry code
        categoryCode = getIntent().getExtras().getInt("code");

        // The code must already be read here, because setupToolbar and setupViewPager both branch
        // on it.
        setupToolbar();

        // Set up the view pager
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // tabLayout has to be found before setupViewPager, which sets its tab mode.
        viewPager = (ViewPager) findViewById(R.id.view_pager_container);
        viewPager.setSaveFromParentEnabled(true);
        // Keeps up to four pages on each side of the current one alive, so nearby grids are not
        // rebuilt while swiping.
        viewPager.setOffscreenPageLimit(4);

        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // on tab selected
        // show respected fragment view
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    private void setupViewPager(ViewPager viewPagers) {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        try {
            if (categoryCode == 99) {
                // Codes other than 99 and 98 load nothing, leaving categories null and the pager
                // with no pages.
                loadContents(this, "cards");
            } else if (categoryCode == 98) {
                loadContents(this, "stamps");
            }

            // More than three categories get scrollable tabs; three or fewer share the width in
            // fixed mode.
            if (categories != null && categories.size() > 3) {
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            } else {
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
            }

            if (categories != null && categories.size() > 0)
                for (int i = 0; i < categories.size(); i++) {
                    // Each page gets its folder from the category along with the shared kind code,
                    // and the category title becomes the tab label.
                    pagerAdapter.addFragment(CategoryImagesFragment.newInstance(categories.get(i).getFolder(), categoryCode), categories.get(i).getTitle());
                }

        } catch (Exception e) {
            // A broken contents.json arrives here as the RuntimeException from loadContents and is
            // only printed; the pager still gets the adapter, with no pages if parsing failed.
            e.printStackTrace();
        }
        viewPagers.setAdapter(pagerAdapter);
        viewPagers.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        pagerAdapter.notifyDataSetChanged();
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            if (categoryCode == 99) {
                toolbar.setTitle("Choose Card");
            } else if (categoryCode == 98) {
                toolbar.setTitle("Choose Sticker");
            }
            toolbar.setTitleTextColor(getResources().getColor(R.color.white));
            setSupportActionBar(toolbar);

            try {
                // Enables the up arrow, which onSupportNavigateUp handles by finishing with the
                // custom transition.
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            } catch (Exception e) {
            }
        }

    }

    @Override
    public boolean onSupportNavigateUp() {

        finish();
        overridePendingTransition(R.anim.fadein, R.anim.zoomout_activity);

        return false;
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        overridePendingTransition(R.anim.fadein, R.anim.zoomout_activity);
    }

    /**
     * Parses the asset file at <folder>/contents.json, for example cards/contents.json, into
     * categories; IOException and IllegalStateException are rethrown unchecked with the cause
     * attached.
     */
    private synchronized void loadContents(Context context, String folder) {
        try {
            categories = FolderInfoParser.parseFolders(context.getAssets().open(folder + "/contents.json"));
        } catch (IOException | IllegalStateException e) {
            throw new RuntimeException("contents.json file has some issues: " + e.getMessage(), e);
        }
    }

    protected void loadAd(int idRes) {
        adView = (AdView) findViewById(idRes);

        // Register AdListener
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
        // Create an ad request.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        // Start loading the ad.
        adView.loadAd(adRequestBuilder.build());
    }

    /**
     * Keeps fragments and titles in two parallel lists, so index i of one matches index i of the
     * other; pages are built ahead of time in setupViewPager and returned by index.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            // Adds single fragment
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            // No. of fragments
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns specified tab title
            return titles.get(position);
        }
    }
}
