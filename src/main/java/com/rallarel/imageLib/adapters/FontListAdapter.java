/*
 * Lists the font files in the "fonts" asset folder once, when the adapter is built, and shows one
 * row per file with its text drawn in that font. The constructor stores the context before
 * loadFontNames reads the assets through it, and getView builds each Typeface from the same folder
 * and the name at that position. A new row gets a ViewHolder stored as its tag, and a recycled row
 * has its holder read back from that tag. getFontNames returns the same array, so a caller can map
 * a clicked position to its font file.
 */
package com.rallarel.imageLib.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rallarel.imageLib.R;
import com.rallarel.imageLib.Activities.MainActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class FontListAdapter extends BaseAdapter {

    public class ViewHolder {
        public AppCompatCheckedTextView textView;
    }

    public Context context;
    String[] fontNames = null;
    public ViewHolder holder;

    /**
     * Stores the context and loads the font names from the assets.
     */
    public FontListAdapter(Context context) {
        try {
            // The field is still null while the constructor runs, so the given context is always
            // stored here, before loadFontNames needs it.
            if (this.context == null) {
                this.context = context;
            }

            loadFontNames("fonts");

        } catch (Exception e) {
            if (MainActivity.debugMode) e.printStackTrace();
        }
    }

    @SuppressWarnings("ConstantConditions")
    @SuppressLint("ViewTag")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        try {
            if (convertView != null) {
                holder = null;
                holder = (ViewHolder) convertView.getTag();
                rowView = convertView;

            } else {
                LayoutInflater inflater = (LayoutInflater) (context).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.single_checked_textview, null);

                holder = null;
                holder = new ViewHolder();
                holder.textView = null;

                holder.textView = (AppCompatCheckedTextView) rowView
                        .findViewById(R.id.checkedItemText);

                // Every row gets this same text and only the typeface changes with the position,
                // so the list previews each font on one label.
                holder.textView.setText("Font Styles");

                holder.textView.setGravity(Gravity.CENTER_HORIZONTAL
                        | Gravity.CENTER_VERTICAL);

                rowView.setTag(holder);
            }


            // Any failure here, such as an asset that is not a readable font or a position beyond
            // the array, is caught below, and the row keeps whatever typeface it already had.
            Typeface font = Typeface.createFromAsset(context.getAssets(),
                    "fonts/" + fontNames[position]);
            WeakReference<Typeface> wrfont = new WeakReference<Typeface>(font);
            holder.textView.setTypeface(wrfont.get());

        } catch (Exception e) {

            if (MainActivity.debugMode)
                e.printStackTrace();
        }
        return rowView;
    }

    @Override
    public int getCount() {
        try {
            // When fontNames is null this access throws, the exception is caught, and 60 is
            // returned instead of a count.
            return fontNames.length;
        } catch (Exception e) {
            if (MainActivity.debugMode)
                e.printStackTrace();
        }
        return 60;
    }

    @Override
    public Object getItem(int mapIndex) {
        return null;
    }

    @Override
    public long getItemId(int mapIndex) {
        return 0;
    }

    /**
     * This function is used to load the font file names from a folder in the assets
     *
     * @param dir-->Name of the assets folder which contains the fonts
     */
    private String[] loadFontNames(String dir) {
        if (fontNames != null) {
            fontNames = new String[0];
        }
        try {
            // On IOException the array keeps its previous value and the error is printed.
            fontNames = context.getAssets().list(dir);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return fontNames;
    }

    /**
     * This function is used to get the array of all the font file names inside the fonts folder
     *
     * @return String[] of font file names
     */
    public String[] getFontNames() {
        return fontNames;
    }
}
