package com.rallarel.imageLib.Help;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.o;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rallarel.imageLib.AppResources;

import java.util.ArrayList;

/**
 * Builds one page per drawable id in imageIds.
 */
public class SlidingImagesAdapter extends o {


	private ArrayList<Integer> imageIds;
	private LayoutInflater inflater;
	private Context context;


	public SlidingImagesAdapter(Context context, ArrayList<Integer> al_images) {
		this.context = context;
		this.imageIds=al_images;
		inflater = LayoutInflater.from(context);
	}


	@Override
	public void a(ViewGroup container, int position, Object object) {
		// object is the layout view added by the method below, so it can be removed directly.
		container.removeView((View) object);
	}


	@Override
	public int b() {
		return imageIds.size();
	}


	@Override
	public Object a(ViewGroup view, int position) {
		// Not attached during inflation, because it is added to the container explicitly below.
		View imageLayout = inflater.inflate(AppResources.LayoutRes.slidingimages_layout, view, false);

		assert imageLayout != null;
		ImageView imageView = (ImageView) imageLayout.findViewById(AppResources.IdRes.image);
		imageView.setImageResource(imageIds.get(position));
		view.addView(imageLayout, 0);

		return imageLayout;
	}


	@Override
	public boolean a(View view, Object object) {
		// The page's key object is its view, so a view matches only its own key.
		return view.equals(object);
	}


	@Override
	public void a(Parcelable state, ClassLoader loader) {
	}


	@Override
	public Parcelable a() {
		// No state is saved, and the restore method does nothing.
		return null;
	}

}
