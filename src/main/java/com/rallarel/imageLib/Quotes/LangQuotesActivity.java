/*
 * Hosts a pager with one quotes tab per language code, titled from a parallel array and linked to
 * a TabLayout.
 */
package com.rallarel.imageLib.Quotes;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.rallarel.imageLib.R;

/**
 * One QuotesFragment tab per language. The fragment itself returns the tapped quote as
 * "greetings_text", so this host must not implement QuotesFragment.QuotesCallbacks.
 */
public class LangQuotesActivity extends AppCompatActivity {

    /**
     * LANGUAGES and TITLES are parallel: index i is both the fragment's language code and its tab
     * title. The page count comes from LANGUAGES, so TITLES must be at least as long.
     */
    private static final String[] LANGUAGES = {"eng", "hnd", "hng"};
    private static final String[] TITLES = {"English", "Hindi", "Hinglish"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lang_quotes);

        ViewPager viewPager = (ViewPager) findViewById(R.id.quotes_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return QuotesFragment.newInstance(LANGUAGES[position]);
            }

            @Override
            public int getCount() {
                return LANGUAGES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        ((TabLayout) findViewById(R.id.quotes_tabs)).setupWithViewPager(viewPager);
    }
}
