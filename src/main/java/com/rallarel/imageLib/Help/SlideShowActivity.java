package com.rallarel.imageLib.Help;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;

import com.rallarel.imageLib.AppResources;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SlideShowActivity extends android.support.v7.app.b_2 {

	/**
	 * Static state, shared by every instance of this activity.
	 */
	private static ViewPager pager;
	private static int currentPage = 0;
	private static int pageCount = 0;

	private static final Integer[] slideImages = {
			AppResources.drawable.a1, 
			AppResources.drawable.a2, 
			AppResources.drawable.a3,
			AppResources.drawable.a4, 
			AppResources.drawable.a5, 
			AppResources.drawable.a6
			};
	private  ArrayList<Integer> slideImageIds = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutRes.activity_image_slider);
		setupSlider();
	}

	private void setupSlider() {
		for (int i = 0; i < slideImages.length; i++)
			slideImageIds.add(slideImages[i]);

		pager = (ViewPager) findViewById(AppResources.IdRes.pager);
		pager.setAdapter(new SlidingImagesAdapter(SlideShowActivity.this,
				slideImageIds));

		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(AppResources.IdRes.indicator);

		indicator.setViewPager(pager);

		// Converts the 5 dp radius to pixels; a density of 2.0 gives 10 px.
		final float density = getResources()
				.getDisplayMetrics().density;

		// Set circle indicator radius
		indicator.setRadius(5 * density);
		

		pageCount = slideImages.length;
		final Handler handler = new Handler();
		final Runnable Update = new Runnable() {
			public void run() {
				// Wraps after the last slide. With 6 slides, currentPage runs 0 to 5, then back to
				// 0. The post-increment makes the next tick target the following page.
				if (currentPage == pageCount) {
					currentPage = 0;
				}
				pager.setCurrentItem(currentPage++, true);
			}
		};

		// PLEASE ADJUST SLIDE CHANGINGTIME HERE
		int SLIDE_CHANGING_TIME = 6000;
		// Fires first after 6000 ms, then every 6000 ms, on the timer thread. The page change is
		// posted through the handler created in onCreate.
		Timer swipeTimer = new Timer();
		swipeTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.post(Update);
			}
		}, SLIDE_CHANGING_TIME, SLIDE_CHANGING_TIME);

		// Pager listener over indicator
		indicator.setOnPageChangeListener(new ViewPager.e() {

			@Override
			public void b(int position) {
				// Copies the reported position into currentPage, so the next timer tick starts
				// from it.
				currentPage = position;

			}

			@Override
			public void a(int pos, float arg1, int arg2) {

			}

			@Override
			public void a(int pos) {

			}
		});
	

	}
}
