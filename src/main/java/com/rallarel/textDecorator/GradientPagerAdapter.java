/*
 * Pager adapter with a single page, a GradientFragment at position 0. Any other position returns
 * null, and a count of 1 keeps the pager from asking for one.
 */
package com.rallarel.textDecorator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class GradientPagerAdapter extends FragmentPagerAdapter {

    public GradientPagerAdapter(FragmentManager fm, int behavior) {
        super(fm);

    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new GradientFragment();
        }
        return null;

    }

    @Override
    public int getCount() {
        return 1;
    }




}
