/*
 * One page of the category picker, a grid of images from a single asset folder. newInstance stores
 * the folder and kind code in the arguments bundle, and onCreate reads them back. onCreateView
 * then builds a CategoryImagesAdapter from them inside a GridLayoutManager, using the host
 * activity captured in onAttach.
 */
package com.rallarel.imageLib.imageCategories;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallarel.imageLib.R;

public class CategoryImagesFragment extends Fragment {
    private ImageCategoriesActivity activity;
    /**
     * -1 matches none of the adapter's kind codes, so without arguments the grid stays empty.
     */
    private int code = -1;
    GridLayoutManager layoutManager;
    RecyclerView recyclerView;
    private String folder;
    private CategoryImagesAdapter adapter;

    public static CategoryImagesFragment newInstance(String categoryWithJson, int code) {
        // Instantiate a new fragment

        CategoryImagesFragment fragment = new CategoryImagesFragment();

        // Save the parameters
        Bundle bundle = new Bundle();
        // Held in the arguments rather than only in fields, so the values come back when the
        // system recreates the fragment.
        bundle.putString("folder", categoryWithJson);
        bundle.putInt("code", code);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            folder = getArguments().getString("folder");
            code = getArguments().getInt("code");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_images, container, false);

        // Relies on onAttach having stored the host, so the host must be an
        // ImageCategoriesActivity.
        adapter = new CategoryImagesAdapter(activity, code, folder);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        // Three columns in landscape, two otherwise.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = new GridLayoutManager(activity.getApplicationContext(), 3);
        } else {
            layoutManager = new GridLayoutManager(activity.getApplicationContext(), 2);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onAttach(Context openingActivity) {
        super.onAttach(openingActivity);

        // Keep the opener only if it is ImageCategoriesActivity
        if (openingActivity instanceof ImageCategoriesActivity) {
            this.activity = (ImageCategoriesActivity) openingActivity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the field means the fragment no longer references the activity once detached.
        this.activity = null;
    }

}
