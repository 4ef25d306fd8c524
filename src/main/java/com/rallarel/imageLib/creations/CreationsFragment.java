/*
 * Shows the pictures saved in a DCIM folder as a grid and lets the user open, share or delete
 * them. onCreate scans the folder into the static imagePaths list and copies it into paths and
 * positions. onCreateView hands those lists to CreationsAdapter with a thumbnail size and whether
 * a network is connected. A tap opens ShareDeleteImageActivity unless a selection action mode is
 * active. A long press starts that mode, and ActionModeCallback either shares the selected files
 * through a FileProvider chooser or deletes them after confirmation and restarts
 * MyCreationsActivity.
 */
package com.rallarel.imageLib.creations;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.rallarel.imageLib.R;
import com.rallarel.imageLib.Activities.MainActivity;
import com.rallarel.sticker_text_control.view.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class CreationsFragment extends Fragment implements CreationsAdapter.ViewHolder.ItemListener
{
    /**
     * Static, so it is shared by every instance of the fragment; loadImages empties it and refills
     * it from disk on each call.
     */
    static ArrayList<String> imagePaths = new ArrayList<String>();
    /**
     * Holds the most recent folder listing, sorted newest first; it stays null until a listing
     * succeeds.
     */
    static File[] imageFiles;
    /**
     * Reused for every share; the share action empties it before adding the URIs of the current
     * selection.
     */
    ArrayList<Uri> shareUris;
    CreationsAdapter adapter;
    /**
     * Parallel to positions: after populateLists, paths.get(i) is imagePaths.get(i) and
     * positions.get(i) is i.
     */
    private List<String> paths = new ArrayList<>();
    private List<Integer> positions = new ArrayList<>();
    GridLayoutManager layoutManager;
    private Activity activity;
    private ActionMode actionMode;

    private RecyclerView recyclerView;
    /**
     * Placeholder only; onCreateView replaces it with half the screen width after a 10dp margin is
     * taken off.
     */
    int thumbnailSize = 50;
    private int selectedCount;
    TextView helpMessage;
    /**
     * Created once in onCreate and passed to every action mode that a long press starts.
     */
    private ActionModeCallback callback = null;
    SharedPreferences preferences;

    public CreationsFragment()
    {
        shareUris = new ArrayList<Uri>();
    }

    private void populateLists()
    {
        // Appends to both lists without clearing them first, so the result mirrors imagePaths only
        // when the lists start empty, as they do on the one call from onCreate.
        for (int i = 0; i < imagePaths.size(); i++)
        {
            // Inserting i at index i into a list that already holds i entries is an append, so
            // positions becomes 0, 1, 2, … for three images.
            positions.add(i, i);
            paths.add(imagePaths.get(i));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        callback = new ActionModeCallback(this);
        // The scan has to run before populateLists, which copies whatever imagePaths holds at that
        // moment.
        loadImages();
        populateLists();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_creations, container, false);
        DisplayMetrics outMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // For a 1080px-wide screen, if dpToPx gives 30, this is (1080 - 30) / 2 = 525px per
        // thumbnail.
        thumbnailSize = (int) (outMetrics.widthPixels - BitmapUtils.dpToPx(activity, 10)) / 2;
        helpMessage = (TextView) v.findViewById(R.id.help_message);
        preferences = activity.getSharedPreferences("RALLAREL_PREFERENCES", 0);
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        // An empty scan skips building the grid entirely and only shows the help text under the
        // "My Creations" title.
        if (imagePaths.size() != 0)
        {
            setHelpVisibility(View.INVISIBLE);
            // Connectivity is checked once here, and the adapter receives only the result as a
            // boolean.
            ConnectivityManager connec = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connec.getActiveNetworkInfo();
            recyclerView.setHasFixedSize(true);
            recyclerView.setVisibility(View.VISIBLE);

            // Three columns in landscape and two otherwise; the span count is fixed when the view
            // is created.
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                layoutManager = new GridLayoutManager(activity.getApplicationContext(), 3);
            } else
            {
                layoutManager = new GridLayoutManager(activity.getApplicationContext(), 2);
            }

            boolean isNetworkAvailable = false;
            // A network that is still connecting also counts as available.
            if (activeNetwork != null && activeNetwork.isConnectedOrConnecting())
            {
                isNetworkAvailable = true;
            }
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            adapter = new CreationsAdapter(activity, this, this, positions, paths, thumbnailSize, screenWidth, isNetworkAvailable);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else
        {
            ((MyCreationsActivity) activity).setToolbarTitle("My Creations");
            setHelpVisibility(View.VISIBLE);

        }
        // The text is chosen from paths, not imagePaths; when images exist it is set even though
        // the message was made invisible above.
        if (paths.size() <= 0)
        {
            helpMessage.setText(activity.getResources().getString(R.string.no_creations));
        } else
        {
            helpMessage.setText(activity.getResources().getString(R.string.design_options_instruction));
        }

        return v;
    }


    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        if (context instanceof Activity)
            activity = (Activity) context;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        activity = null;
    }

    public void loadImages()
    {
        // Removing the list's own elements from itself empties it, so earlier scans leave nothing
        // behind.
        imagePaths.removeAll(imagePaths);
        // The folder name is "PixelMaker" followed by the app label, where the editor saves its
        // pictures; a null label is appended as the text "null".
        File appDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "PixelMaker" + getAppLabel());
        // A missing folder, or a path that is a plain file, leaves imagePaths empty.
        if (appDir.isDirectory())
        {
            // listFiles returns null when the directory cannot be read, which the next check
            // handles.
            imageFiles = appDir.listFiles();
            if (imageFiles != null)
            {
                // Newest files first
                Arrays.sort(imageFiles, new Comparator()
                {
                    public int compare(final Object o1, final Object o2)
                    {
                        // Returns -1 when o1 is newer, so newer files sort first; for times 200
                        // and 100 the 200 file comes first, and equal times give 0.
                        return ((File) o1).lastModified() > ((File) o2).lastModified() ? -1 : ((File) o1).lastModified() < ((File) o2).lastModified() ? 1 : 0;
                    }
                });
                for (File inFile : imageFiles)
                {
                    // The match is on the whole absolute path, so "pic_" in a folder name would
                    // also let a file through.
                    if (inFile.getAbsolutePath().contains("pic_"))
                    {
                        imagePaths.add(inFile.getAbsolutePath());
                    }
                }
            }
        }
    }

    public void setHelpVisibility(int visibility)
    {
        // helpMessage is only set in onCreateView, so calls made before the view exists are
        // ignored.
        if (helpMessage != null)
            helpMessage.setVisibility(visibility);
    }

    @Override
    public void onItemClick(int p)
    {
        // Outside selection mode a tap opens the image; inside it, a tap only toggles the item.
        if (actionMode == null)
        {
            // Only items whose view type is ATTRIBUTE and also not 1 open the viewer.
            if (adapter.getItemViewType(p) != 1 && adapter.getItemViewType(p) == CreationsAdapter.ATTRIBUTE)
            {
                Intent z = new Intent(activity.getApplicationContext(), ShareDeleteImageActivity.class);
                // Sends the index stored in positions for this adapter position, which is p itself
                // after populateLists.
                z.putExtra("position", positions.get(p).intValue());
                startActivity(z);
            }

        } else
        {
            if (adapter.getItemViewType(p) == CreationsAdapter.ATTRIBUTE)
            {
                toggleSelection(p);
            }
        }
    }

    @Override
    public boolean onItemLongClick(int p)
    {
        // Only ATTRIBUTE items can be selected; returning true consumes the long press for every
        // item.
        if (adapter.getItemViewType(p) == CreationsAdapter.ATTRIBUTE)
        {
            if (actionMode == null)
            {
                // The first long press starts the mode, which calls onCreateActionMode; later long
                // presses only add or remove items.
                actionMode = ((MyCreationsActivity) activity).startSupportActionMode(callback);
            }
            toggleSelection(p);
        }
        return true;
    }

    /**
     * Toggles one adapter position and updates the action mode to match; a count of 0 ends the
     * mode.
     */
    private void toggleSelection(int position)
    {
        adapter.toggleSelection(position);
        int count = adapter.getSelectedCount();

        if (count == 0)
        {
            // finish triggers onDestroyActionMode, which clears the selection and nulls
            // actionMode, so the method returns without touching the ended mode.
            actionMode.finish();
            return;
        } else if (count == 1)
        {
            // For example, selecting a second item changes the title from "1 item selected" to "2
            // items selected".
            actionMode.setTitle(String.valueOf(count) + " item selected");
        } else
        {
            actionMode.setTitle(String.valueOf(count) + " items selected");
        }

        // invalidate calls onPrepareActionMode, which returns false, so the menu itself is left
        // unchanged.
        actionMode.invalidate();
    }

    @SuppressLint("NewApi")
    private String getAppLabel()
    {
        try
        {
            // labelRes is the string resource of the application label; any failure, such as a
            // detached activity or a label given as plain text with a resource id of 0, is caught
            // and the method returns null.
            int label = activity.getApplicationInfo().labelRes;
            return activity.getString(label);
        } catch (Exception e)
        {
            if (MainActivity.debugMode)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Holds an explicit reference to the fragment; it reads the fragment's adapter and
     * selectedCount and clears actionMode when the mode ends.
     */
    private class ActionModeCallback implements ActionMode.Callback
    {
        CreationsFragment creationsFragment;

        private ActionModeCallback(CreationsFragment creationsFragment)
        {
            this.creationsFragment = creationsFragment;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item)
        {
            Uri u = null;
            int id = item.getItemId();
            final ArrayList<String> selectedPaths = new ArrayList<String>();

            // Paths are copied out of the adapter before acting, because the selection is cleared
            // once the mode finishes.
            for (int i = 0; i < creationsFragment.adapter.getSelectedPositions().size(); i++)
            {
                String path = (String) creationsFragment.adapter.getItem(creationsFragment.adapter.getSelectedPositions().get(i).intValue());
                selectedPaths.add(path);
            }

            // Drives the singular or plural wording of the delete prompt.
            creationsFragment.selectedCount = selectedPaths.size();
            if (id == R.id.delete_pic)
            {
                final Dialog dialog = new Dialog(activity);
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.alert_dialog_delete);

                // Not cancelable, so only the two buttons can close the prompt.
                dialog.setCancelable(false);
                TextView messageText = (TextView) dialog.findViewById(R.id.message);
                // For 3 selected items the prompt reads "Sure you want to delete 3 creations?".
                if (creationsFragment.selectedCount != 1)
                {
                    String messages = "<font color='#000000'>Sure you want to delete </font>"
                            + "</font><font color='#000000'>" + String.valueOf(creationsFragment.selectedCount)
                            + "<font color='#000000'> creations? </font>";

                    messageText.setText(Html.fromHtml(messages));
                } else
                {
                    String messages = "<font color='#000000'>Sure you want to delete this creation?</font>";
                    messageText.setText(Html.fromHtml(messages));
                }
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                final View yesButton = dialog.findViewById(R.id.positive_button);
                yesButton.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        dialog.cancel();
                        for (int i = 0; i < selectedPaths.size(); i++)
                        {
                            String filePath = selectedPaths.get(i);

                            // The return value of delete is not checked, and the media scanner is
                            // told to rescan the path in either case, so gallery apps can drop the
                            // removed file.
                            new File(filePath).delete();
                            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File((String) creationsFragment.adapter.getItem(creationsFragment.adapter.getSelectedPositions().get(i).intValue())))));

                        }
                        // The list is rebuilt by starting a fresh MyCreationsActivity and
                        // finishing the current one, which makes loadImages scan the folder again.
                        startActivity(new Intent(activity.getApplicationContext(), MyCreationsActivity.class));
                        mode.finish();
                        creationsFragment.activity.finish();
                    }
                });

                final View noButton = dialog.findViewById(R.id.negative_button);
                noButton.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        dialog.dismiss();

                    }
                });
                dialog.show();
            } else if (id == R.id.share_pic_rl)
            {
                // Drops the URIs of any earlier share before collecting the current selection.
                creationsFragment.shareUris.removeAll(creationsFragment.shareUris);
                for (int i = 0; i < selectedPaths.size(); i++)
                {
                    String path2 = selectedPaths.get(i);
                    // The authority is the package name plus ".fileprovider"; getUriForFile throws
                    // IllegalArgumentException when no provider with that authority covers the
                    // file.
                    u = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path2));
                    creationsFragment.shareUris.add(u);
                }

                Intent shareIntent = new Intent();
                // ACTION_SEND_MULTIPLE is used even when only one picture is selected.
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, creationsFragment.shareUris);
                String subject = "Share images to...";
                shareIntent.setType("image/*");
                startActivity(Intent.createChooser(shareIntent, subject));
                // Ending the mode clears the selection once the chooser has been launched.
                mode.finish();
            }
            return true;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu)
        {
            // The title assumes one selected item; toggleSelection sets the real count right after
            // the mode starts.
            mode.setSubtitle("Select Pics");
            mode.setTitle("1 Pic selected");
            // Hiding the action bar needs MyCreationsActivity; with any other host the exception
            // is only printed and the mode still opens.
            try
            {
                ((MyCreationsActivity) creationsFragment.activity).setActionBarVisible(false);
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.my_creations_toolbar_options, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu)
        {
            // Returning false tells the framework the menu needs no update.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode)
        {
            // Clears the selection, shows the action bar again and nulls actionMode, so the next
            // tap opens an image again.
            creationsFragment.adapter.clearSelections();
            ((MyCreationsActivity) creationsFragment.activity).setActionBarVisible(true);
            creationsFragment.actionMode = null;
        }
    }
}
