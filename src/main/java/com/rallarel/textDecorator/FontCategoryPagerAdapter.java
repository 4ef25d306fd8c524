/*
 * Feeds the font category pages to a ViewPager, creating a new FontCategoryFragment for each page
 * with a category title and a second string in its arguments.
 */
package com.rallarel.textDecorator;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import com.rallarel.imageLib.R;
import com.rallarel.utils.PrefKeys;

public class FontCategoryPagerAdapter extends FragmentStatePagerAdapter {

	private Context context;

	private String[] categoryTitles;
	/**
	 * Paired with categoryTitles by index, so both arrays must keep the same length and order:
	 * getItem reads both at one position, while getCount uses only categoryTitles.
	 */
	String[] categoryIds = new String[]{"Script","Calligraphic","Decorative","Vintage","Misc","हिंदी"};
	public FontCategoryPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
		this.context=context;
		categoryTitles=new String[]{context.getResources().getString(R.string.font_category1),
				context.getResources().getString(R.string.font_category2),
				context.getResources().getString(R.string.font_category4),
				context.getResources().getString(R.string.font_category5),
				context.getResources().getString(R.string.font_category6),
				context.getResources().getString(R.string.font_category7)};

	}

	@Override
	public Fragment getItem(final int position) {
		// The localized title goes under the title key, which FontCategoryFragment uses as its
		// asset folder name. The categoryIds entry goes under the other key and becomes that
		// fragment's preview text.
		String titleStr = categoryTitles[position];
		Fragment fragment = new FontCategoryFragment();
		Bundle bundle = new Bundle();
		bundle.putString(PrefKeys.keyBundleFontCatTitleName, titleStr);
		bundle.putString(PrefKeys.keyBundleFontCatName, categoryIds[position]);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return categoryTitles[position];
	}

	@Override
	public int getCount() {
		return categoryTitles.length;
	}

	@Override
    public int getItemPosition(Object object) {
        // refresh all fragments when data set changed
        return PagerAdapter.POSITION_NONE;
    }


}
