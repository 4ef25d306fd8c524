/*
 * Supplies a pager with one TextShaderFragment per shader category. A page index picks a lowercase
 * key from categories, which goes to the fragment in its arguments bundle, and a title from
 * categoryLabels. getCount uses the labels while getItem reads the keys, so both arrays must keep
 * the same length and order.
 */
package com.rallarel.textDecorator;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import com.rallarel.utils.PrefKeys;

public class CategoryPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * These keys are the asset subfolder names under shaders/ that TextShaderFragment lists.
     */
    String[] categories = {"floral", "watercolor", "heart", "popart", "misc"};
    private String[] categoryLabels;
    private Context context;

    public CategoryPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
        categoryLabels = new String[]{"Floral", "Watercolor", "Heart", "PopArt", "Misc"};
    }

    @Override
    public Fragment getItem(int position) {
        String category = categories[position];
        Fragment fragment = new TextShaderFragment();
        Bundle arguments = new Bundle();
        arguments.putString(PrefKeys.keyBundleShaderCatName, category);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categoryLabels[position];
    }

    @Override
    public int getCount() {
        return categoryLabels.length;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as stale on notifyDataSetChanged, so it
        // destroys each fragment and calls getItem again instead of keeping it.
        return PagerAdapter.POSITION_NONE;
    }

}
