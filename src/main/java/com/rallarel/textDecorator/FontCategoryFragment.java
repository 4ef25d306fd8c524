/*
 * Shows one category of fonts as a horizontal list and records the one the user taps. Font files
 * come from the asset folder named by the category. The saved choice is kept in default shared
 * preferences as category plus "/" plus file name, which is also its asset path. When the fragment
 * is created or its page becomes visible, the saved value is matched back to a row for
 * highlighting; a tap stores the new value and forwards it to the host activity.
 */
package com.rallarel.textDecorator;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallarel.imageLib.R;
import com.rallarel.utils.PrefKeys;

import java.io.IOException;

public class FontCategoryFragment extends Fragment {
    String[] fonts;
    FontGridAdapter fontAdapter;
    ShaderChangeListener callback;
    SharedPreferences preferences;
    private SharedPreferences.Editor prefsEditor;
    RecyclerView recyclerView;
    String category;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_fonttext, container, false);

        // MainActivity keeps the selected text's font in the default preferences.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefsEditor = preferences.edit();

        String previewText = "";
        if (getArguments() != null) {
            // category comes from the title key and selects the asset folder, while previewText,
            // the text shown in each row, comes from the other key.
            category = getArguments().getString(PrefKeys.keyBundleFontCatTitleName);
            previewText = getArguments().getString(PrefKeys.keyBundleFontCatName);
        }
        // The host activity must implement ShaderChangeListener, or this cast throws
        // ClassCastException.
        callback = ((ShaderChangeListener) getActivity());
        // Only these folder names load fonts; any other category leaves fonts null.
        if (category.equalsIgnoreCase("Script")) {
            fonts = listFontFiles("Script");
        } else if (category.equalsIgnoreCase("Calligraphic")) {
            fonts = listFontFiles("Calligraphic");
        } else if (category.equalsIgnoreCase("Misc")) {
            fonts = listFontFiles("Misc");
        } else if (category.equalsIgnoreCase("Decorative")) {
            fonts = listFontFiles("Decorative");
        } else if (category.equalsIgnoreCase("Modern")) {
            fonts = listFontFiles("Modern");
        } else if (category.equalsIgnoreCase("Vintage")) {
            fonts = listFontFiles("Vintage");
        } else if (category.equalsIgnoreCase("Hindi")) {
            fonts = listFontFiles("Hindi");
        }
        fontAdapter = new FontGridAdapter(getActivity(), category, previewText, fonts);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(fontAdapter);
        String selectedFont = preferences.getString(PrefKeys.keyFontName, null);
        if (selectedFont != null) {
            // Clearing to -1 first leaves no row highlighted when the saved font belongs to
            // another category.
            fontAdapter.setSelectedPosition(-1);
            for (int index = 0; index < fonts.length; index++) {
                if ((category + "/" + fonts[index]).equals(selectedFont)) {
                    fontAdapter.setSelectedPosition(index);
                }
            }
        }
        recyclerView.addOnItemTouchListener(new RecyclerTapListener(getActivity(), new FontItemClickListener()));
        return rootView;
    }

    private String[] listFontFiles(String catName) {
        String[] fontFiles = new String[0];
        try {
            fontFiles = getActivity().getAssets().list(catName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fontFiles;
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        // The pager calls this when the page becomes visible, so the highlight follows a choice
        // made on another page. The catch covers calls that arrive before onCreateView has set
        // preferences and fontAdapter.
        if (visible) {
            try {
                String selectedFont = preferences.getString(PrefKeys.keyFontName, null);
                if (selectedFont != null) {
                    fontAdapter.setSelectedPosition(-1);
                    for (int index = 0; index < fonts.length; index++) {
                        if ((category + "/" + fonts[index]).equals(selectedFont)) {
                            fontAdapter.setSelectedPosition(index);
                        }
                    }
                }
            } catch (NullPointerException npe) {
            }
        }

        super.setMenuVisibility(visible);
    }

    class FontItemClickListener implements RecyclerTapListener.ItemClickCallback {
        @Override
        public void onItemClick(View view, int position) {
            prefsEditor.putString(PrefKeys.keyFontName, category + "/" + fonts[position]);
            // commit writes synchronously, so the preference already holds the new font when
            // onShaderChanged runs.
            prefsEditor.commit();
            callback.onShaderChanged(category, category + "/" + fonts[position]);
        }
    }
}
