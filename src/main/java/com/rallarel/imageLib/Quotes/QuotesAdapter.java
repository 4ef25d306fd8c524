/*
 * Shows quotes read from a JSON array in the first file listed under the "greetingstext" asset
 * folder, one styled, centered TextView per position. The constructor lists the folder, loadQuotes
 * parses that file into the quotes array, and count is fixed from its length. getView builds or
 * reuses a TextView and fills it through getQuoteBody. Every failure is caught and printed only
 * when MainActivity.debugMode is on, so a missing or unparsable file leaves quotes null,
 * quotes.length() throws, and count stays 0.
 */
package com.rallarel.imageLib.Quotes;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.rallarel.imageLib.Activities.MainActivity;
import com.rallarel.imageLib.R;
import com.rallarel.utils.TypefaceLoader;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.json.JSONArray;

public class QuotesAdapter extends BaseAdapter {

    /**
     * Set once by loadQuotes; null when the asset could not be read or parsed.
     */
    private JSONArray quotes;
    private Context context;
    public String assetDir = "";
    /**
     * Only the first entry is used, as the file loadQuotes opens.
     */
    public String[] assetFiles;
    public class ViewHolder {
        public TextView textView;
    }
    /**
     * A single shared field, so after each getView it refers to the holder of the view just
     * returned, not to any one row.
     */
    public ViewHolder holder;
    /**
     * Read by getCount; 0 unless loading succeeded in the constructor.
     */
    public int count;
    public QuotesAdapter(Context c) {
        try {
            context = c;
            assetFiles = context.getAssets().list("greetingstext");
            assetDir = "greetingstext" + File.separator;

            loadQuotes();
            count = quotes.length();

        } catch (Exception e) {
            if (MainActivity.debugMode == true) {
                e.printStackTrace();
            }
        }
    }

    public int getCount() {
        return count;
    }

    /**
     * Items are not exposed as objects; quote text reaches the list only through getView.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        try {
            if (v == null) {
                // Creation path: the style below is applied once per new view and kept when the
                // view is reused.
                holder = null;
                System.gc();
                WeakReference<TextView> weakRefTextView = new WeakReference<TextView>(
                        new TextView(context));
                holder = new ViewHolder();
                holder.textView = null;
                holder.textView = weakRefTextView.get();

                holder.textView.setTextColor(context.getResources().getColor(
                        R.color.greetings_text_color));
                holder.textView.setTextSize(26);
                Typeface tf1 = TypefaceLoader.loadRobotoRegular(context);

                holder.textView.setTypeface(tf1);

                holder.textView.setGravity(Gravity.CENTER);
                // The width fills the parent and the height wraps the text of the quote.
                Gallery.LayoutParams layoutParams = new Gallery.LayoutParams(
                        Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.WRAP_CONTENT);
                holder.textView.setLayoutParams(layoutParams);
                v = holder.textView;
                // Storing the holder on the view lets the reuse branch recover it without
                // restyling.
                v.setTag(holder);

            } else {
                holder = (ViewHolder) v.getTag();
            }
            // On reuse only the text changes; a null body from getQuoteBody shows as empty text.
            holder.textView.setText(getQuoteBody(position));
        } catch (Exception e) {
            if (MainActivity.debugMode == true) {
                e.printStackTrace();
            }
        }
        return v;
    }

    /**
     * Reads the whole asset into a buffer sized by available() and decodes it with the platform
     * default charset. If reading throws, buffer stays null, so parsing fails and quotes keeps its
     * old value.
     */
    private void loadQuotes() {
        InputStream is = null;
        try {
            is = context.getAssets().open(assetDir + assetFiles[0]);
            byte[] buffer = null;
            try {
                int size = is.available();

                buffer = new byte[size];

                is.read(buffer);

            } catch (Exception e) {
                if (MainActivity.debugMode == true) {
                    e.printStackTrace();
                }
            }
            try {
                WeakReference<JSONArray> weakRefQuotes = new WeakReference<JSONArray>(
                        new JSONArray(new String(buffer)));
                quotes = weakRefQuotes.get();
            } catch (Exception e) {
                if (MainActivity.debugMode == true) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            if (MainActivity.debugMode == true) {
                e.printStackTrace();
            }
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                if (MainActivity.debugMode == true) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the "body" string of the object at position, or null when the index is out of range,
     * the element is not an object or the key is missing.
     */
    private String getQuoteBody(int position) {
        String quote = null;
        try {
            quote = quotes.getJSONObject(position).getString("body");
        } catch (Exception e) {
            if (MainActivity.debugMode == true) {
                e.printStackTrace();
            }
        }
        return quote;
    }

}
