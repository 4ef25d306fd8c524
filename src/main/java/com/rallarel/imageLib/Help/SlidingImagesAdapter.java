/*
 * Supplies a ViewPager with one image page per drawable resource ID in the list it is given.
 * instantiateItem inflates slidingimages_layout, sets the image, adds the page to the container
 * and returns the view itself as the page key. isViewFromObject matches pages by that view, and
 * destroyItem removes it. No page state is saved or restored.
 */
package com.rallarel.imageLib.Help;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rallarel.imageLib.R;

import java.util.ArrayList;

public class SlidingImagesAdapter extends PagerAdapter {


	private ArrayList<Integer> imageIds;
	private LayoutInflater inflater;
	private Context context;


	public SlidingImagesAdapter(Context context, ArrayList<Integer> al_images) {
		this.context = context;
		this.imageIds=al_images;
		inflater = LayoutInflater.from(context);
	}


	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}


	@Override
	public int getCount() {
		return imageIds.size();
	}


	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		// Inflated without attaching, then added to the container explicitly at index 0.
		View imageLayout = inflater.inflate(R.layout.slidingimages_layout, view, false);

		assert imageLayout != null;
		ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
		imageView.setImageResource(imageIds.get(position));
		view.addView(imageLayout, 0);

		return imageLayout;
	}


	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key returned by instantiateItem is the page view itself, so equality identifies the
		// page.
		return view.equals(object);
	}


	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}


	@Override
	public Parcelable saveState() {
		return null;
	}

}
