/*
 * Supplies the two creation tabs: position 0 gets a DesignsFragment and position 1 a
 * CreationsFragment. Their titles come from the titles array, whose length also sets the page
 * count.
 */
package com.rallarel.imageLib.creations;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class CreationsPagerAdapter extends FragmentPagerAdapter{
    private String[] titles = {"Designs", "Pictures"};

    /**
     * tabCount is not stored; the page count comes from titles alone.
     */
    public CreationsPagerAdapter(FragmentManager fragmentManager, int tabCount) {
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int pos) {
        switch (pos) {
            case 0:
                return new DesignsFragment();
            case 1:
                return new CreationsFragment();
        }
        // Positions outside 0..1 give null; getCount keeps the pager from asking for them.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

}
