/*
 * Builds one page of the shader picker. It reads its category from the arguments bundle, lists
 * that category's asset files under shaders/, and shows them in a horizontal list through a
 * ShaderGridAdapter. A RecyclerTapListener catches taps and passes the category and file name to
 * the host activity, which must implement ShaderSelectListener. When the page becomes visible, the
 * stored choice in shared preferences is highlighted again.
 */
package com.rallarel.textDecorator;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallarel.imageLib.R;
import com.rallarel.utils.PrefKeys;

import java.io.IOException;

/**
 * Displays the shaders of one category in a horizontal list
 */

public class TextShaderFragment extends Fragment {

    ShaderGridAdapter adapter;
    String[] shaderNames;
    ShaderSelectListener listener;


    SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    RecyclerView recyclerView;

    String category;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text_shader, container, false);

        prefs = getActivity().getSharedPreferences("RALLAREL_PREFERENCES", Context.MODE_PRIVATE);
        editor = getActivity().getSharedPreferences("RALLAREL_PREFERENCES", Context.MODE_PRIVATE).edit();

        if (getArguments() != null) {
            category = getArguments().getString(PrefKeys.keyBundleShaderCatName);
        }


        // Throws ClassCastException here if the host activity does not implement
        // ShaderSelectListener.
        listener = (ShaderSelectListener) getActivity();
        // With no arguments category stays null, and the asset folder listed becomes shaders/null.
        shaderNames = loadShaderNames(category);
        adapter = new ShaderGridAdapter(getActivity(), category,
                shaderNames);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);

        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerTapListener(getActivity(), new ShaderClickListener()));
        return view;
    }

    class ShaderClickListener implements RecyclerTapListener.ItemClickCallback {

        @Override
        public void onItemClick(View view, int position) {
            // position comes from RecyclerTapListener and indexes the same shaderNames array that
            // the adapter displays.
            listener.onShaderSelected(category, shaderNames[position]);
        }
    }

    /**
     * Method to get shader names from assets
     *
     * @param folder Name of the shader category
     * @return Array of file names
     */
    private String[] loadShaderNames(String folder) {
        // Starts as an empty array, so a failed listing gives an empty list instead of null.
        String[] names = new String[0];
        try {
            names = getActivity().getAssets().list("shaders/" + folder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return names;
    }

    /**
     * Highlights the previously selected shader when the page becomes visible
     */
    @Override
    public void setMenuVisibility(boolean visible) {
        if (visible) {
            // setMenuVisibility can run before onCreateView has set prefs, adapter and
            // shaderNames. The NullPointerException that follows is caught below, and the
            // highlight is skipped.
            try {
                // The stored value is compared with category/name, such as floral/a.png, so it
                // must be saved in that form under the key RALLAREL_PREFERENCES.
                String old = prefs.getString("RALLAREL_PREFERENCES", null);
                if (old != null) {
                    // The highlight is cleared first so that, if the stored shader belongs to
                    // another category, no row here stays highlighted.
                    adapter.setSelectedIndex(-1);
                    for (int i = 0; i < shaderNames.length; i++) {
                        String assetPath = category + "/" + shaderNames[i]; //NON-NLS
                        if (assetPath.equals(old)) {
                            adapter.setSelectedIndex(i);
                        }
                    }
                }

            } catch (NullPointerException e) {

            }
        }
        super.setMenuVisibility(visible);
    }
}
