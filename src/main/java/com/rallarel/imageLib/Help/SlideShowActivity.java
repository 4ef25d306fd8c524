/*
 * Shows six fixed help images in a swipeable pager with a dot indicator and advances through them
 * automatically. setupSlider fills the adapter list, then a Timer posts the Update runnable to a
 * main-thread Handler every 6000 ms. That runnable and the page-change listener share the static
 * currentPage, which holds the index of the next page to show. onDestroy cancels the timer.
 */
package com.rallarel.imageLib.Help;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;

import com.rallarel.imageLib.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SlideShowActivity extends android.support.v7.app.AppCompatActivity {

	private static ViewPager pager;
	private static int currentPage = 0;
	private static int pageCount = 0;

	private static final Integer[] slideImages = {
			R.drawable.a1, 
			R.drawable.a2, 
			R.drawable.a3,
			R.drawable.a4, 
			R.drawable.a5, 
			R.drawable.a6
			};
	private  ArrayList<Integer> slideImageIds = new ArrayList<>();
	private Timer swipeTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_slider);
		setupSlider();
	}

	@Override
	protected void onDestroy() {
		// The slide timer ends with this screen.
		swipeTimer.cancel();
		super.onDestroy();
	}

	private void setupSlider() {
		for (int i = 0; i < slideImages.length; i++)
			slideImageIds.add(slideImages[i]);

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new SlidingImagesAdapter(SlideShowActivity.this,
				slideImageIds));

		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);

		indicator.setViewPager(pager);

		// The indicator radius is 5 density-independent pixels converted to pixels; at density 2.0
		// this is 10 px.
		final float density = getResources()
				.getDisplayMetrics().density;

		// Set circle indicator radius
		indicator.setRadius(5 * density);
		

		pageCount = slideImages.length;
		// Page 0 is already on screen, so the first tick, 6000 ms in, moves to index 1.
		currentPage = 1;
		final Handler handler = new Handler();
		final Runnable Update = new Runnable() {
			public void run() {
				// Wraps to the start: with pageCount 6, after index 5 is shown currentPage is 6,
				// so it resets to 0.
				if (currentPage == pageCount) {
					currentPage = 0;
				}
				pager.setCurrentItem(currentPage++, true);
			}
		};

		// PLEASE ADJUST SLIDE CHANGINGTIME HERE
		int SLIDE_CHANGING_TIME = 6000;
		swipeTimer = new Timer();
		// The TimerTask runs on the timer's own thread, so it posts Update to the Handler created
		// in onCreate, and the pager is then changed on the main thread.
		swipeTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.post(Update);
			}
		}, SLIDE_CHANGING_TIME, SLIDE_CHANGING_TIME);

		// Pager listener over indicator
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps currentPage one past the reported position, so the next timer tick moves
				// on from it.
				currentPage = position + 1;

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	

	}
}
