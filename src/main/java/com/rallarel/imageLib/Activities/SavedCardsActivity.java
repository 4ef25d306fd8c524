/*
 * Shows the user's saved cards in a grid and links each one to the editing screen or to deletion.
 * onCreate sets up the views and starts LoadCardsTask. When ads are allowed it also creates and
 * preloads an interstitial. LoadCardsTask fills savedCards off the main thread and then calls
 * setupCardList on the UI thread, which builds the adapter over that list. Opening or editing a
 * card sends its timestamp to MainActivity and closes this screen, deleting goes through a
 * confirmation dialog and DeleteCardTask, and the back key calls manageAds first. The ad switches
 * are static fields of MainActivity that both classes share.
 */
package com.rallarel.imageLib.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.rallarel.imageLib.R;
import com.rallarel.imageLib.adapters.SavedCardAdapter;
import com.rallarel.imageLib.carddb.CardDatabase;
import com.rallarel.imageLib.carddb.DesignItem;
import com.rallarel.imageLib.model.CreationData;
import com.rallarel.utils.FontUtils;
import com.rallarel.utils.ScreenUtils;

import java.util.ArrayList;

public class SavedCardsActivity extends android.support.v7.app.AppCompatActivity implements
		View.OnClickListener {
	// UI variables
	TextView noCardsText;	
	GridView gridView;
	private LinearLayout backLayout;
	private ArrayList<DesignItem> items = new ArrayList<DesignItem>();
	SavedCardAdapter adapter;

	/**
	 * Null until LoadCardsTask's background step assigns it; adapter positions index straight into
	 * this list.
	 */
	private ArrayList<CreationData> savedCards;

	// internal variables
	Activity activity;

	private InterstitialAd adView;
	/**
	 * Set by onAdLoaded and cleared by manageAds just before show(), so true means a loaded ad is
	 * waiting to be displayed.
	 */
	private boolean adLoaded;
	/**
	 * Static, so the count outlives this activity instance and is shared by every
	 * SavedCardsActivity in the process. The count is never reset here.
	 */
	private static int adImpressionCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.saved_cards);

		activity = this;
		initViews();

		new LoadCardsTask().execute(new Void[0]);
		
		// Any value other than "yes" (compared ignoring case) turns off the shared
		// MainActivity.adsEnabled flag, which every screen reading it sees.
		if(getResources().getString(R.string.show_facebook_ad).equalsIgnoreCase("yes")){
			MainActivity.adsEnabled = true;
	    	}else{
	    		MainActivity.adsEnabled = false;
	    	}
	    	
	    	// adView is only created on this path; when ad-free or ads are disabled it stays null.
	    	if (!MainActivity.adFree) {
	    	     if(MainActivity.adsEnabled){
	       		 adView = new InterstitialAd(this, getResources().getString(R.string.facebook_app_unit));
	    	         
	    	         adView.setAdListener(new InterstitialAdListener() {
	    				@Override
	    				public void onError(Ad ad, AdError adError) {
	    					if(MainActivity.debugMode)
	    						Toast.makeText(SavedCardsActivity.this, "Error: " + adError.getErrorMessage(),
	    								Toast.LENGTH_LONG).show();
	    				}

	    				@Override
	    				public void onInterstitialDisplayed(Ad ad) {
	    					adImpressionCount++;
	    					// Because the counter is static, displays from earlier instances of
	    					// this screen count too; the third one switches ads off globally.
	    					if (adImpressionCount >= 3) {
	    						MainActivity.adsEnabled = false;
	    					}					
	    				}

	    				@Override
	    				public void onInterstitialDismissed(Ad ad) {
	    				}

	    				@Override
	    				public void onLoggingImpression(Ad ad) {
	    				}

					@Override
					public void onAdClicked(Ad ad) {
					}
					@Override
					public void onAdLoaded(Ad ad) {

						adLoaded = true;
					}

	    			});
	    	         // Preloading here lets manageAds show the ad at once on the back key if
	    	         // loading has finished by then.
	    	         adView.loadAd();
	    	     }
	    	}

	}

	private void initViews() {
		TextView title = (TextView) findViewById(R.id.tvSavedCardsHeader);
		title.setTypeface(FontUtils.getTypeface(SavedCardsActivity.this));
		backLayout = (LinearLayout) findViewById(R.id.back_from_saved_card);
		gridView = (GridView) findViewById(R.id.gv_saved_cards);
		noCardsText = (TextView) findViewById(R.id.tvNoSavedCard);
		backLayout.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_from_saved_card) {
			finish();
			overridePendingTransition(R.anim.fadein,
					R.anim.zoomout_activity);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// adapter is null until LoadCardsTask completes, so the first onResume after onCreate
		// skips the refresh.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void setupCardList() {
		// The adapter is built over savedCards itself, so the positions its callbacks report are
		// indices into that list.
		adapter = new SavedCardAdapter(activity, "", savedCards);
		adapter.setDeleteListener(new SavedCardAdapter.DeleteListener() {

			@Override
			public void onDelete(int position) {
				showDeleteDialog(position);
			}
		});

		adapter.setEditListener(new SavedCardAdapter.EditListener() {

			@Override
			public void onEdit(int position) {
				Intent intent = new Intent(activity, MainActivity.class);
				// The card's timestamp is the key MainActivity receives under "CARD_NUMBER"; this
				// screen finishes right after starting it.
				intent.putExtra("CARD_NUMBER",
						savedCards.get(position).getTimestamp());
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.fadein,
						R.anim.zoomout_activity);
			}
		});

		gridView.setAdapter(adapter);

		// The empty-state text is only ever made visible, never hidden again.
		if (adapter.getCount() == 0) {

			noCardsText.setVisibility(View.VISIBLE);

		}

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(activity, MainActivity.class);
				intent.putExtra("CARD_NUMBER",
						savedCards.get(position).getTimestamp());
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.fadein,
						R.anim.zoomout_activity);

			}
		});

	}

	/**
	 * Any failure while showing the progress dialog is swallowed, and the dismiss step is wrapped
	 * the same way, so a missing dialog does not stop the list from being set up.
	 */
	private class LoadCardsTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialog = ProgressDialog.show(SavedCardsActivity.this, "",
						getString(R.string.pls_wait));
			}catch (Exception e){}
		}

		/**
		 * The card store query runs on the background thread; getCards(true) fills savedCards
		 * before onPostExecute runs.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			// Load the saved cards
			savedCards = CardDatabase.getInstance(
					SavedCardsActivity.this).getCards(true);
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Must run after doInBackground, because the adapter is built from savedCards, which
			// is null before then.
			setupCardList();
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}catch (Exception e){}

		}

	}

	@Override
	public void onBackPressed() {
		// Runs before super.onBackPressed so a ready interstitial is shown as this screen closes.
		manageAds();
		super.onBackPressed();
		overridePendingTransition(R.anim.fadein, R.anim.zoomout_activity);
	}

	/**
	 * Builds a custom confirmation dialog. OK dismisses it and starts DeleteCardTask for the given
	 * position, and cancel only closes it.
	 */
	void showDeleteDialog(final int position) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_alert);
		TextView txt_title = (TextView) dialog.findViewById(R.id.dialog_alert);
		TextView txt_msg = (TextView) dialog.findViewById(R.id.alert_message);

		final int[] ids = { R.id.dialog_alert, R.id.alert_message };
		Typeface font = FontUtils.getTypeface(activity);
		for (int i : ids) {
			((TextView) dialog.findViewById(i)).setTypeface(font);
		}
		txt_title.setText(activity.getResources().getString(R.string.alert));
		txt_msg.setText(activity.getString(R.string.delete_msg));

		LinearLayout btn_cancel = (LinearLayout) dialog.findViewById(R.id.alert_negative);

		LinearLayout btn_ok = (LinearLayout) dialog.findViewById(R.id.alert_positive);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				v.setAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.anim_zoom));
				dialog.dismiss();
				new DeleteCardTask().execute(position);
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		int screen_width_height[] = new ScreenUtils().getScreenSize(activity);
		// Width is three quarters of the screen width and height one third of the screen height;
		// for example, 1080x1920 gives 810x640.
		lp.width = screen_width_height[0] - screen_width_height[0] / 4;
		lp.height = screen_width_height[1] / 3;

		// The computed size and the semi-transparent background are applied to the window only
		// after show().
		dialog.show();

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white_semi_transparent_color)));
		dialog.getWindow().setAttributes(lp);

	}

	/**
	 * The background step only records the position; all card store work runs in onPostExecute on
	 * the UI thread.
	 */
	private class DeleteCardTask extends AsyncTask<Integer, Void, Void> {

		int position;
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(SavedCardsActivity.this, "",
					getString(R.string.pls_wait));
		}

		@Override
		protected Void doInBackground(Integer... params) {
			position = params[0];
			return null;
		}

		protected void onPostExecute(Void result) {

			super.onPostExecute(result);

			// Reloads the card store and refreshes the grid, then deletes the card by timestamp
			// from saved storage and from the store's cache.
			CardDatabase.getInstance(getApplicationContext())
					.reloadCards();

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			CardDatabase.getInstance(getApplicationContext())
					.deleteSavedCard(
							savedCards.get(position).getTimestamp());
			CardDatabase.getInstance(SavedCardsActivity.this).removeCachedCard(savedCards.get(position).getTimestamp());
			if (adapter.getCount() == 0) {
				noCardsText.setVisibility(View.VISIBLE);
			}

			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

	}
 
	/**
	 * Does nothing when ad-free or once MainActivity.adShowCount reaches 20. adLoaded is cleared
	 * before adView.show(), so show() runs at most once per load callback. Any exception is swallowed.
	 */
	public void manageAds(){
		try{
			if(MainActivity.adFree)
				return;
			if(MainActivity.adShowCount < 20){
				 if(MainActivity.adsEnabled){
					 // When no ad is loaded, this call only starts a load and the show check below
					 // fails, so the ad appears on a later call once onAdLoaded has set adLoaded.
					 if(!adLoaded)
					 adView.loadAd();
				 }
				 if(MainActivity.adsEnabled){
					 if(adLoaded){
						 adLoaded = false;
						 adView.show();
					 }
				 }
			}
		} catch(Exception e){
		}
		 
	}	
}
