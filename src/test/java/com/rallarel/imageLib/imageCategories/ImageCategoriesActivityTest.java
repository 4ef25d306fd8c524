/*
 * Opens ImageCategoriesActivity with different code extras and checks the tabs it builds and the
 * number of images in each tab's grid. It also checks the result a tapped cell returns and that a
 * sticker cell loads its picture. open passes the code and an ORIENTATION extra, then drains the
 * main looper so the pager's pages exist. grid selects a page, drains again and takes that
 * fragment's root view as the RecyclerView.
 */
package com.rallarel.imageLib.imageCategories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.rallarel.imageLib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageCategoriesActivityTest {

    private ImageCategoriesActivity open(int code) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageCategoriesActivity.class)
                .putExtra("code", code).putExtra("ORIENTATION", 1);
        ImageCategoriesActivity activity = Robolectric.buildActivity(ImageCategoriesActivity.class, intent).setup().get();
        // Idling runs posted work, so the tabs and pages are in place before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private RecyclerView grid(ImageCategoriesActivity activity, int page) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager_container);
        pager.setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idle();
        // the fragment's view is its grid
        return (RecyclerView) ((ImageCategoriesActivity.TabPagerAdapter) pager.getAdapter()).getItem(page).getView();
    }

    @Test
    public void cardTabsListFoldersAndATapReturnsIdAndCategory() {
        // With code 99 the test expects two tabs, the second labelled Landscape.
        ImageCategoriesActivity activity = open(99);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Landscape", tabs.getTabAt(1).getText());

        RecyclerView grid = grid(activity, 1);
        assertEquals(2, grid.getAdapter().getItemCount());
        // making its cells leaves the grid's own id as it is
        assertEquals(R.id.recyclerview, grid.getId());
        // Tapping the picture in the cell at position 1 should finish the activity with id 1 and
        // the lowercase category name.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.picture).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("id", -1));
        assertEquals("landscape", shadowOf(activity).getResultIntent().getStringExtra("category"));
    }

    @Test
    public void stampCodeListsTheStampFolders() {
        // With code 98 the first tab is Love, and its grid holds two images.
        ImageCategoriesActivity activity = open(98);
        assertEquals("Love", ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(0).getText());
        assertEquals(2, grid(activity, 0).getAdapter().getItemCount());
    }

    @Test
    public void stickerCellsLoadTheStickerImage() throws Exception {
        // The adapter is built with code 97 and a null third argument, then driven directly,
        // outside any RecyclerView; it lists three stickers.
        CategoryImagesAdapter stickers = new CategoryImagesAdapter(open(98), 97, null);
        assertEquals(3, stickers.getItemCount());
        CategoryImagesAdapter.ImageViewHolder cell = stickers.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        // bindViewHolder fills the cell the same way a RecyclerView would, starting the image
        // load.
        stickers.bindViewHolder(cell, 0);
        // Glide decodes on its own threads; the placeholder and error image are the 96 px app icon
        for (int i = 0; i < 100 && ((BitmapDrawable) cell.picture.getDrawable()).getBitmap().getWidth() != 200; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(200, ((BitmapDrawable) cell.picture.getDrawable()).getBitmap().getWidth());
    }
}
