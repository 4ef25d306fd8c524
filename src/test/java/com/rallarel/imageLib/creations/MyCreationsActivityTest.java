/*
 * Drives the two pager tabs of MyCreationsActivity: saved designs stored through DatabaseHelper on
 * tab 0, and picture files under DCIM on tab 1. Helpers write a small PNG under DCIM, switch tabs
 * and fetch the shown fragment's RecyclerView, and idle the main looper repeatedly while
 * background loads finish. Another helper confirms a delete through the dialog. The tests check
 * the intents a tap starts and long-press selection followed by share or delete. They also check
 * that a design's thumbnail file is deleted with its row, and that a delete confirmed just before
 * the activity is destroyed still reaches the database.
 */
package com.rallarel.imageLib.creations;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.rallarel.imageLib.R;
import com.rallarel.imageLib.carddb.DatabaseHelper;
import com.rallarel.imageLib.carddb.SavedCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyCreationsActivityTest {

    /**
     * ShareDeleteImageActivityTest also uses this helper; it returns an 8x8 PNG written at
     * DCIM/folder/name and creates the folders on the way.
     */
    public static File savePicture(String folder, String name) throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // on a device DCIM lies in the external storage, which the FileProvider shares; its roots,
        // cached across tests, are read again for this test's folders
        ShadowEnvironment.setExternalStorageDirectory(dcim.getParentFile().toPath());
        // Reflection throws NoSuchFieldException if FileProvider names this private static map
        // differently.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        File dir = new File(dcim, folder);
        // The result of mkdirs is ignored; if the folders cannot be made, opening the stream below
        // throws.
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /**
     * The tab is switched without animation, and the fragment is then taken by the same index,
     * which assumes the fragments list follows tab order.
     */
    private static RecyclerView list(MyCreationsActivity activity, int tab) throws InterruptedException {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(tab, false);
        idle();
        View page = activity.getSupportFragmentManager().getFragments().get(tab).getView();
        return (RecyclerView) page.findViewById(R.id.recyclerView);
    }

    /**
     * Runs 30 rounds of 10 ms each, about 300 ms, and idles after every sleep so that results
     * posted from other threads are delivered.
     */
    static void idle() throws InterruptedException {
        // the designs load in an AsyncTask and Glide decodes on its own threads
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void confirmDelete(MyCreationsActivity activity) throws InterruptedException {
        activity.findViewById(R.id.delete_pic).performClick();
        // The dialog's positive button triggers the deletion, and the idle lets it and the
        // following reload finish.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        idle();
    }

    /**
     * The row id and the design id are both 42, which matches the extra checked when a design
     * opens; the intent passes ORIENTATION as 1.
     */
    private static ActivityController<MyCreationsActivity> openWithADesign(File thumb) {
        SavedCard card = new SavedCard();
        card.setRowId(42);
        card.style.setThumbPath(thumb.getPath());
        card.style.setDesignId(42);
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).insertDesign(card);
        return Robolectric.buildActivity(MyCreationsActivity.class, new Intent().putExtra("ORIENTATION", 1)).setup();
    }

    @Test
    public void designsOpenInTheEditorAndDeleteAfterConfirm() throws Exception {
        File thumb = savePicture("PixelMaker/thumbs", "thumb_42.png");
        MyCreationsActivity activity = openWithADesign(thumb).get();
        RecyclerView designs = list(activity, 0);
        assertEquals(1, designs.getAdapter().getItemCount());

        // A plain tap on a design opens MainActivity with design id 42 and type "MY_DESIGN_KEY".
        designs.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.rallarel.imageLib.Activities.MainActivity", open.getComponent().getClassName());
        assertEquals(42L, open.getLongExtra("DESIGN_ID_KEY", 0));
        assertEquals("MY_DESIGN_KEY", open.getStringExtra("DESIGN_TYPE_KEY"));

        // A long press selects the design so that the delete control acts on it; confirming must
        // remove both the row and the thumbnail file.
        designs.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        confirmDelete(activity);
        assertTrue(DatabaseHelper.getInstance(activity).getDesigns("USER").isEmpty());
        assertFalse(thumb.exists());
    }

    @Test
    public void leavingBeforeTheGridReloadsAfterADelete() throws Exception {
        ActivityController<MyCreationsActivity> controller = openWithADesign(savePicture("PixelMaker/thumbs", "thumb_42.png"));
        list(controller.get(), 0).findViewHolderForAdapterPosition(0).itemView.performLongClick();
        controller.get().findViewById(R.id.delete_pic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        // The activity is torn down before the looper is idled, so the pending deletion work runs
        // after destroy and must still empty the table.
        controller.pause().stop().destroy();
        idle();
        assertTrue(DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getDesigns("USER").isEmpty());
    }

    @Test
    public void picturesOpenTheViewerAndAreSharedOrDeletedTogether() throws Exception {
        // The pictures folder is "PixelMaker" followed by the app's name string.
        String label = RuntimeEnvironment.getApplication().getString(R.string.app_name);
        File first = savePicture("PixelMaker" + label, "pic_1.png");
        File second = savePicture("PixelMaker" + label, "pic_2.png");
        // The first file is newer (2000000 ms against 1000000 ms); the delete below expects it at
        // position 0 and the second at position 1.
        first.setLastModified(2000000);
        second.setLastModified(1000000);
        MyCreationsActivity activity = Robolectric.buildActivity(MyCreationsActivity.class).setup().get();
        RecyclerView pictures = list(activity, 1);
        assertEquals(2, pictures.getAdapter().getItemCount());

        // With nothing selected, a tap opens the viewer at that position.
        pictures.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareDeleteImageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("position", -1));

        // The long press starts selection, and the tap that follows adds the second picture
        // instead of opening the viewer, so the share carries both.
        pictures.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        pictures.findViewHolderForAdapterPosition(1).itemView.performClick();
        activity.findViewById(R.id.share_pic_rl).performClick();
        // Share starts a chooser whose EXTRA_INTENT holds a SEND_MULTIPLE intent, and its uris
        // must use the app's FileProvider authority.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertEquals("com.rallarel.imageLib.fileprovider", uris.get(0).getAuthority());

        // This time only the first picture is selected before the delete is confirmed.
        pictures.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        confirmDelete(activity);
        // Fails if the first picture still exists or the second is gone.
        assertFalse(first.exists() || !second.exists());
        assertTrue(activity.isFinishing());
    }
}
