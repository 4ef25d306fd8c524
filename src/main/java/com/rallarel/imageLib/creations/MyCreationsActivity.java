/*
 * Hosts the two-tab creations screen: a ViewPager filled by CreationsPagerAdapter with flip page
 * transitions, and a TabLayout that takes its tabs and titles from that pager. onCreate first
 * applies the orientation extra, then inflates the layout, installs the toolbar as the support
 * action bar, and wires the tabs before setting the adapter. Back, up navigation and the home menu
 * item all end in onBackPressed, which runs the prepareExit hook first.
 */
package com.rallarel.imageLib.creations;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.rallarel.imageLib.R;
import com.rallarel.transformers.FlipPageTransformer;

@SuppressWarnings("ALL")
public class MyCreationsActivity extends AppCompatActivity {
    private SharedPreferences preferences;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private final String tag = MyCreationsActivity.class.getSimpleName();
    private CardView tabCard;

    /**
     * Set from the "ORIENTATION" extra: 2 requests landscape, any other value portrait.
     */
    private int orientation;
    public Toolbar toolbar;


    /**
     * Installs the layout's toolbar with a white title and an up arrow; failures while enabling
     * the arrow are ignored, and nothing is done if the layout has no toolbar.
     */
    private void setupToolbar(){
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("My Creations");
            toolbar.setTitleTextColor(getResources().getColor(R.color.white));
            setSupportActionBar(toolbar);
            try {
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Has no effect before setupToolbar runs or when the layout has no toolbar.
     */
    public void setToolbarTitle(String title){
        if(toolbar != null)
            toolbar.setTitle(title);
    }

    /**
     * Call only after setupToolbar has installed a toolbar, since the action bar is used without a
     * null check.
     */
    public void setActionBarVisible(boolean bool){
        if(bool)
            getSupportActionBar().show();
        else
            getSupportActionBar().hide();
    }

    @Override
    public ActionBar getSupportActionBar() {
        return  getDelegate().getSupportActionBar();
    }

    /**
     * Preparation for exit
     */
    public void prepareExit(){
    }
    @Override
    public void onBackPressed() {
        // The hook runs before the superclass finishes the activity.
        prepareExit();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        try {
            // With extras present but no key, the default 1 gives portrait; with no extras at all,
            // getExtras() is null, the exception is swallowed, orientation stays 0 and no
            // orientation is requested.
            orientation = getIntent().getExtras().getInt("ORIENTATION", 1);
            if (orientation == 2)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
        }

        setContentView(R.layout.activity_my_creation);
        setupToolbar();
        viewPager = findViewById(R.id.viewpager);

        viewPager.setPageTransformer(true, new FlipPageTransformer());
        tabLayout = findViewById(R.id.tabs);
        tabCard = findViewById(R.id.tab_card);
        tabCard.setVisibility(View.VISIBLE);
        // The TabLayout follows the pager's adapter, so the tabs and their titles appear once the
        // adapter is set below.
        tabLayout.setupWithViewPager(viewPager);
        // The indicator height is given in pixels.
        tabLayout.setSelectedTabIndicatorHeight(8);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorPrimaryDark));
        // The tab count is read before any adapter exists, and the adapter does not use it.
        viewPager.setAdapter(new CreationsPagerAdapter( getSupportFragmentManager(), tabLayout.getTabCount()));

    }
    @Override
    public void setSupportActionBar(Toolbar toolbar){
        getDelegate().setSupportActionBar(toolbar);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // Back handling has already run, so false is returned.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
