/*
 * Shows a list of quotes in a language chosen when the fragment is created; tapping a quote hands
 * it back to the host activity as its result, and the buttons on each row copy or share it.
 * newInstance stores the language code in the arguments, onCreate reads it back and onAttach keeps
 * the host. onCreateView then builds QuotesListAdapter, which parses the language's JSON asset in
 * an AsyncTask and refreshes the list once parsing is done. Each row's text and buttons send their
 * clicks to the fragment's onClick, which finds the quote through a position tag.
 */
package com.rallarel.imageLib.Quotes;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallarel.imageLib.Activities.MainActivity;
import com.rallarel.imageLib.R;
import com.rallarel.utils.TypefaceLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;

public class QuotesFragment extends Fragment implements View.OnClickListener{

    /**
     * Key under which the language code travels in the fragment arguments.
     */
    private static final String ARG_PARAM1 = "param1";
	private LinearLayout quotesLayout;
	private QuotesCallbacks listener;
	private String language;
	private LangQuotesActivity activity;

	private QuotesAdapter quotesAdapter;
	private ListView listView;
	private QuotesListAdapter listAdapter;

	/**
	 * param1 is a language code; loadQuotes recognises "eng", "hnd" and "hng" and falls back to
	 * the English file for anything else.
	 */
	public static QuotesFragment newInstance(String param1) {
		QuotesFragment fragment = new QuotesFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		fragment.setArguments(args);
		return fragment;
	}

	public QuotesFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments language stays null, and QuotesListAdapter calls equalsIgnoreCase on
		// it, so the fragment is expected to be created through newInstance.
		if (getArguments() != null) {
			language = getArguments().getString(ARG_PARAM1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_quotes, container,
				false);

		quotesLayout = (LinearLayout) view.findViewById(R.id.linearLayoutQuotes);
		listView = (ListView) view.findViewById(R.id.listQuotes);
		quotesAdapter = new QuotesAdapter(activity.getApplicationContext());

		// Passing the fragment as the click listener routes every row click to onClick.
		listAdapter = new QuotesListAdapter(activity, this);
		listView.setAdapter(listAdapter);
		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Because of the else-if, a host that implements QuotesCallbacks is stored only as
		// listener and activity stays null; onCreateView and onClick both use activity.
		if(context instanceof QuotesCallbacks){
			listener = (QuotesCallbacks) context;
		} else if (context instanceof LangQuotesActivity){
			activity = (LangQuotesActivity)context;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropping both references means the fragment keeps no hold on a host it has left.
		listener = null;
		activity = null;
	}

	/*****************************************************************************************************************
	 * 													Listener interface
	 *******************************************************************************************************************/

	public interface QuotesCallbacks {

	}

	@Override
	public void onClick(View view) {

		try{

			// The position was stored by setTagPosition under key_position and is unboxed from an
			// Integer here.
			int currentPos = (int) view.getTag(R.id.key_position);
			String text = listAdapter.getQuoteBody(currentPos);
			// Tapping the quote text returns it under "greetings_text" with RESULT_OK and closes
			// the host; the transition override after finish sets the closing animation.
			if(view.getId() == R.id.quoteName){

				Bundle data = new Bundle();
				data.putString("greetings_text", text);
				Intent result = new Intent();
				result.putExtras(data);
				activity.setResult(Activity.RESULT_OK, result);
				activity.finish();
				activity.overridePendingTransition(R.anim.fadein, R.anim.zoomout_activity);
			} else if(view.getId() == R.id.copy_text_btn){

				ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("label", text);
				cm.setPrimaryClip(clip);
				Toast.makeText(activity.getApplicationContext(), "Text Copied to Clipboard", Toast.LENGTH_LONG).show();
			} else if(view.getId() == R.id.share_text_btn){
				// The subject carries a store link built from the package name, the body carries
				// the quote, and a chooser lets the user pick the app.
				String shareBody = "From: http://market.android.com/details?id="+activity.getPackageName();
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareBody);
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
				startActivity(Intent.createChooser(sharingIntent, "Share Via"));
			}
		} catch (Exception e){
			if(MainActivity.debugMode == true){
				e.printStackTrace();
			}
		}
	}


	/**
	 * Inner class, so it can read the fragment's language and use its getLayoutInflater and
	 * getResources.
	 */
	class QuotesListAdapter extends BaseAdapter{


		private JSONArray quotes;
		private Context context;
		public String assetDir = "";
		public String[] assetFiles;


		/**
		 * Stays 0 until LoadQuotesTask finishes, so the list shows no rows while the file is being
		 * parsed.
		 */
		public int count;
		private View.OnClickListener clickListener;
		public QuotesListAdapter(Context c, View.OnClickListener clickListener){
			try{
				context = c;
				this.clickListener = clickListener;
				assetFiles = context.getAssets().list("greetingstext");
			} catch (IOException e) {
				e.printStackTrace();
			}
			assetDir = "greetingstext" + File.separator;


			// Loading starts as soon as the adapter exists; count and the list refresh happen
			// later, in onPostExecute.
			new LoadQuotesTask().execute();

		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Overwritten on each getView, so these fields hold only the views of the row built last.
		 */
		private TextView quoteTextView;
		private ImageView copyButton;
		private ImageView shareButton;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;
			
			try{
				String quoteBody = getQuoteBody(position);
				
					// A new row is inflated on every call and convertView is not reused; if an
					// exception is thrown before the row is assigned, convertView is returned
					// unchanged.
					View row = getLayoutInflater().inflate(R.layout.quotes_list, null);
					copyButton = (ImageView) row.findViewById(R.id.copy_text_btn);
					shareButton = (ImageView) row.findViewById(R.id.share_text_btn);
					quoteTextView = (TextView) row.findViewById(R.id.quoteName);

					quoteTextView.setText(quoteBody);

					copyButton.setOnClickListener(clickListener);
					shareButton.setOnClickListener(clickListener);
					quoteTextView.setOnClickListener(clickListener);

					setTagPosition(copyButton, position);
					setTagPosition(shareButton, position);
					setTagPosition(quoteTextView, position);

					if(position%2!=0)
					{
						quoteTextView.setTextColor(getResources().getColor(R.color.white));
					}
					else
					{
						quoteTextView.setTextColor(getResources().getColor(R.color.white));
					}
					// Hindi text uses size 16; every other language uses 26.
					if(language.equalsIgnoreCase("hnd")){
						quoteTextView.setTextSize(16);
					} else {

						quoteTextView.setTextSize(26);
					}
					// The cast holds because the adapter receives the LangQuotesActivity as its
					// context.
					Typeface tf1 = TypefaceLoader.loadDefaultFont(((Activity)context));
					quoteTextView.setTypeface(tf1);
					// the row is returned only once it is fully set up
					v = row;

			} catch (Exception e) {
				if(MainActivity.debugMode == true){
					e.printStackTrace();
				}
			}
			return v;
		}

		/**
		 * The same position goes on all three row views so that onClick can map any of them back
		 * to one quote.
		 */
		private void setTagPosition(View view, int position) {
			view.setTag(R.id.key_position, position);
		}

		private class LoadQuotesTask extends AsyncTask<Void, Void, Void>{

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

			}

			@Override
			protected Void doInBackground(Void... voids) {
				// Runs off the main thread and fills the quotes field that onPostExecute reads.
				loadQuotes();
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				// Runs on the main thread, where count is set and notifyDataSetChanged makes the
				// ListView build its rows.
				count = quotes.length();
				notifyDataSetChanged();
			}
		}

		private void loadQuotes() {
			InputStream is = null;
			try {
				// Example: "HND" matches "hnd" regardless of case and opens quotes_hindi.json,
				// while "fr" falls through to quotes.json.
				if(language.equalsIgnoreCase("eng")){
					is = context.getAssets().open(assetDir + "quotes.json");
				} else if(language.equalsIgnoreCase("hnd")){
					is = context.getAssets().open(assetDir + "quotes_hindi.json");
				} else if(language.equalsIgnoreCase("hng")){
					is = context.getAssets().open(assetDir + "quotes_hinglish.json");
				} else {
					is = context.getAssets().open(assetDir + "quotes.json");
				}
				// The buffer is sized by available() and decoded with the platform default
				// charset; if reading throws, buffer stays null and the parse step fails.
				byte[] buffer = null;
				try{
					int size = is.available();
					buffer = new byte[size];
					is.read(buffer);
				}catch (Exception e) {
					if(MainActivity.debugMode == true){
						e.printStackTrace();
					}
				}
				try{
					quotes = new JSONArray(new String(buffer));

				}catch (Exception e) {
					if(MainActivity.debugMode == true){
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				if(MainActivity.debugMode == true){
					e.printStackTrace();
				}
			} finally{
				try{
					if(is!=null){
						is.close();
					}
				} catch (Exception e) {
					if(MainActivity.debugMode == true){
						e.printStackTrace();
					}
				}
			}

		}

		/**
		 * Returns null when the index is out of range, the element is not an object or "body" is
		 * missing, so the row shows empty text.
		 */
		private String getQuoteBody(int position){
			String quote = null;
			try{
				quote = quotes.getJSONObject(position).getString("body");
			} catch (Exception e) {
				if(MainActivity.debugMode == true){
					e.printStackTrace();
				}
			}
			return quote;
		}
	}

}
