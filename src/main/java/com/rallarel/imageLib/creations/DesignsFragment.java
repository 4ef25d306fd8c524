/*
 * Lists the designs saved in DatabaseHelper under "USER" as a grid, loads them on a background
 * AsyncTask and opens one in MainActivity when tapped. A long press starts a selection action
 * mode, and its delete action removes each selected design's database record and image file before
 * running the load task again. categoryKey comes from the "CATEGORY_NAME_KEY" argument or defaults
 * to "MY_DESIGN_KEY"; it is passed to the adapter and the editor, and only that default key shows
 * the empty-state message. onAttach stores the activity and onDetach clears it, while onDestroy
 * cancels a running load and drops the views.
 */
package com.rallarel.imageLib.creations;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.rallarel.imageLib.R;
import com.rallarel.imageLib.Activities.MainActivity;
import com.rallarel.imageLib.carddb.DatabaseHelper;
import com.rallarel.imageLib.carddb.DesignItem;
import com.rallarel.sticker_text_control.view.BitmapUtils;
import com.rallarel.utils.FadeAnimations;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DesignsFragment extends Fragment implements DesignsAdapter.ViewHolder.ItemListener
{
    private Activity activity;
    /**
     * Default key that is used when the fragment has no arguments; updateViews compares against it
     * to decide whether to show the empty-state message.
     */
    String categoryKey= "MY_DESIGN_KEY";
    int thumbnailSize=50;
    GridLayoutManager layoutManager;
    /**
     * The task that loads or reloads the grid; the back key and onDestroy cancel the task stored
     * here.
     */
    LoadDesignsTask loadTask = null;
    /**
     * Replaced on the background thread by loadDesigns and read on the UI thread by updateViews,
     * deleteDesign and the click handlers.
     */
    private ArrayList<DesignItem> designs = new ArrayList<DesignItem>();
    private DesignsAdapter adapter;
    private RecyclerView recyclerView;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;

    RelativeLayout messageLayout;
    ProgressBar progressBar;
    TextView messageText;
    Typeface typeface;
    private ActionModeCallback callback = null;
    private ActionMode actionMode;
    private int selectedCount;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        callback = new ActionModeCallback(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        final View view=inflater.inflate(R.layout.fragment_my_designs, container, false);
        // A CATEGORY_NAME_KEY argument overrides the default key whenever arguments are present.
        if (getArguments() != null)
        {
            categoryKey = getArguments().getString("CATEGORY_NAME_KEY");
        }

        DisplayMetrics outMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // Same sizing as the creations grid: half the screen width after a 10dp margin is taken
        // off.
        thumbnailSize = (int) (outMetrics.widthPixels - BitmapUtils.dpToPx(activity, 10)) / 2;

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // Hidden here; onPreExecute shows it while the designs load.
        progressBar.setVisibility(View.GONE);
        messageLayout = (RelativeLayout) view.findViewById(R.id.message_rl);
        messageText = (TextView) view.findViewById(R.id.message_txt);
        fadeInAnimation = FadeAnimations.fadeIn(activity);
        fadeOutAnimation = FadeAnimations.fadeOut(activity);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        // The span count is fixed when the view is created: three in landscape, two otherwise.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            layoutManager = new GridLayoutManager(activity.getApplicationContext(), 3);
        } else
        {
            layoutManager = new GridLayoutManager(activity.getApplicationContext(), 2);
        }

        // Every view creation starts a new load.
        loadTask = new LoadDesignsTask();
        loadTask.execute("");

        // The root view must be focusable and focused for its key listener to receive the back
        // key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Back cancels any load still in progress; returning false leaves the key
                // unhandled so normal back navigation still happens.
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if (DesignsFragment.this.loadTask != null)
                        DesignsFragment.this.loadTask.cancel(true);
                    return false;
                }

                return false;
            }
        });

        return view;
    }

    public class LoadDesignsTask extends AsyncTask<String, Void, String>
    {

        @Override
        protected void onPreExecute()
        {
            // onDestroy nulls progressBar, so a task that outlives the view skips it.
            if(progressBar!=null)
            {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(String... params)
        {
            // Runs on a worker thread; the string parameters are never read.
            return loadDesigns(params);
        }

        @Override
        protected void onPostExecute(String temp)
        {
            // Runs on the UI thread, and AsyncTask skips it when the task was cancelled.
            updateViews(temp);
        }


        protected String loadDesigns(String... params)
        {
            try
            {
                // The field is cleared and then reassigned with the database result; a
                // NullPointerException during the lookup is swallowed, which leaves whatever list
                // the field held at that moment.
                DesignsFragment.this.designs.clear();
                DatabaseHelper catDb = DatabaseHelper.getInstance(DesignsFragment.this.activity);
                DesignsFragment.this.designs = catDb.getDesigns("USER");
                catDb.close();

            }
            catch (NullPointerException ex)
            {
                //no need to handle exception
            }

            // Always "yes"; updateViews does not read the result.
            return "yes";
        }

        protected void updateViews(String result)
        {
            if(progressBar!=null)
            {
                progressBar.setVisibility(View.GONE);
            }
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            try
            {
                // The adapter is rebuilt only when designs exist, and any exception while binding
                // it is swallowed.
                if (DesignsFragment.this.designs.size() != 0)
                {
                    DesignsFragment.this.adapter = new DesignsAdapter(DesignsFragment.this.activity, DesignsFragment.this,
                            DesignsFragment.this, DesignsFragment.this.designs, DesignsFragment.this.categoryKey, DesignsFragment.this.thumbnailSize, screenWidth);
                    DesignsFragment.this.recyclerView.setLayoutManager(DesignsFragment.this.layoutManager);
                    DesignsFragment.this.recyclerView.setAdapter(DesignsFragment.this.adapter);
                    DesignsFragment.this.recyclerView.setVisibility(View.VISIBLE);

                    DesignsFragment.this.adapter.notifyDataSetChanged();
                }
            } catch (Exception ex)
            {
                //nothing to handle
            }

            // Only the default "MY_DESIGN_KEY" category manages the message banner.
            if (!DesignsFragment.this.categoryKey.equals("MY_DESIGN_KEY"))
                return;

            // With 0 designs the banner fades in; with more than 4 it fades out if showing; with 1
            // to 4 it keeps its current state.
            if (DesignsFragment.this.designs.size() == 0)
            {
                DesignsFragment.this.messageText.setText(activity.getResources().getString(R.string.no_designs_saved));
                DesignsFragment.this.messageLayout.setVisibility(View.VISIBLE);
                DesignsFragment.this.messageLayout.startAnimation(fadeInAnimation);
            } else if (DesignsFragment.this.designs.size() > 4)
            {
                if (DesignsFragment.this.messageLayout.getVisibility() == View.VISIBLE)
                {
                    DesignsFragment.this.messageLayout.startAnimation(fadeOutAnimation);
                    DesignsFragment.this.messageLayout.setVisibility(View.GONE);
                }
            }

        }

    }

    @Override
    public void setMenuVisibility(boolean menuVisible)
    {
        super.setMenuVisibility(menuVisible);

    }
    /**
     * Tries three deletions in turn: the file at the URI's path, then its canonical path, then a
     * file of the same name in the app's private files directory through Context.deleteFile. The
     * result of the last attempt is returned, the media scanner is asked to rescan the path, and
     * any exception shows an error toast and returns false.
     */
    private boolean deleteFile2(Uri uri)
    {
        boolean deleted=false;
        try
        {
            File fdelete = new File(uri.getPath());
            deleted = fdelete.delete();
            if (fdelete.exists())
            {
                try
                {
                    deleted = fdelete.getCanonicalFile().delete();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
                if (fdelete.exists())
                {
                    deleted = activity.getApplicationContext().deleteFile(fdelete.getName());
                }
            }
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fdelete)));
        }
        catch (Exception ex)
        {
            Toast.makeText(activity,activity.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
        }

        return deleted;
    }
    /**
     * position indexes designs directly. The database row is removed first, and the image file is
     * deleted only when that succeeds. designs is not changed here, so later positions in the same
     * batch still point at the same items. Any exception, such as an out-of-range index, is
     * swallowed.
     */
    public void deleteDesign(int position)
    {
        try
        {
            if (designs.size() >= position)
            {
                DesignItem designItem = designs.get(position);
                if (designItem!=null)
                {
                    DatabaseHelper catDb = DatabaseHelper.getInstance(activity);
                    boolean deleted = catDb.deleteDesign(designItem.getId());
                    catDb.close();
                    if (deleted)
                    {
                        Toast.makeText(activity,activity.getResources().getString(R.string.deleted),Toast.LENGTH_SHORT).show();
                        deleteFile2(Uri.parse(designItem.getImagePath()));
                        // Only redraws; the deleted item stays in designs until the reload task
                        // replaces the list.
                        adapter.notifyDataSetChanged();
                    }
                    else
                    {
                        Toast.makeText(activity,activity.getResources().getString(R.string.del_error_message),Toast.LENGTH_SHORT).show();
                    }
                }

            }
        }
        catch (Exception ex)
        {
            //ignore, nothing to handle
        }


    }

    @Override
    public void onItemClick(int p)
    {
        if (actionMode == null)
        {
            // The editor receives the design's id, its orientation and the category, and
            // LOAD_USER_DESIGN_KEY tells it to open a saved user design.
            long designId = designs.get(p).getId();
            String orientaion = designs.get(p).getOrientation();

            Intent i = new Intent(activity, MainActivity.class);
            i.putExtra("DESIGN_ID_KEY", designId);
            i.putExtra("LOAD_USER_DESIGN_KEY", true);
            i.putExtra("ORIENTATION", orientaion);
            i.putExtra("DESIGN_TYPE_KEY", categoryKey);
            activity.startActivity(i);
        } else
        {
            // In selection mode only view type 0 items can be toggled.
            if (adapter.getItemViewType(p) == 0)
            {
                toggleSelection(p);
            }

        }
    }

    @Override
    public boolean onItemLongClick(int p)
    {
        // Only view type 0 items start or join a selection; the long press is consumed for every
        // item.
        if (adapter.getItemViewType(p) == 0)
        {
            if (actionMode == null)
            {
                actionMode = ((MyCreationsActivity) activity).startSupportActionMode(callback);
            }
            toggleSelection(p);
        }
        return true;
    }

    /**
     * Same selection logic as in the creations list: a count of 0 finishes the mode, otherwise the
     * title shows the count.
     */
    private void toggleSelection(int position)
    {
        adapter.toggleSelection(position);
        int count = adapter.getSelectedCount();

        if (count == 0)
        {
            actionMode.finish();
            return;
        } else if (count == 1)
        {
            actionMode.setTitle(String.valueOf(count) + " item selected");
        } else
        {
            actionMode.setTitle(String.valueOf(count) + " items selected");
        }

        actionMode.invalidate();
    }

    public DesignsFragment()
    {

    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Drops the adapter along with the view; a reload creates a new one.
        adapter = null;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        try
        {
            // Clears Glide's in-memory image cache when the fragment is destroyed.
            Glide.get(activity).clearMemory();
            if(loadTask!=null)
            {
                // Only a task in the RUNNING state is cancelled; a pending or finished task is
                // left as it is.
                if(loadTask.getStatus()== AsyncTask.Status.RUNNING)
                {
                    loadTask.cancel(true);
                }
            }
            // Nulling these lets updateViews skip the progress bar once the fragment is gone.
            adapter = null;
            designs.clear();
            progressBar = null;
            messageText = null;
            typeface = null;
            fadeInAnimation = null;
            fadeOutAnimation = null;
            messageLayout = null;
        } catch (OutOfMemoryError ex)
        {
            ex.printStackTrace();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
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

    private class ActionModeCallback implements ActionMode.Callback
    {
        DesignsFragment designsFragment;

        private ActionModeCallback(DesignsFragment designsFragment)
        {
            this.designsFragment = designsFragment;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item)
        {
            int id = item.getItemId();
            final ArrayList<Integer> selectedIds = new ArrayList<Integer>();

            for (int i = 0; i < designsFragment.adapter.getSelectedPositions().size(); i++)
            {
                // Collects adapter positions, not database ids; deleteDesign resolves each one
                // through designs.
                int designId = designsFragment.adapter.getSelectedPositions().get(i);
                selectedIds.add(designId);
            }
            // Drives the singular or plural wording of the delete prompt.
            designsFragment.selectedCount = selectedIds.size();
            if (id == R.id.delete_pic)
            {

                final Dialog dialog = new Dialog(activity);
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.alert_dialog_delete);

                dialog.setCancelable(false);
                TextView messageText = (TextView) dialog.findViewById(R.id.message);
                if (designsFragment.selectedCount != 1)
                {
                    // For 2 selected items the prompt reads "Sure you want to delete 2 designs?".
                    String messages = "<font color='#000000'>Sure you want to delete </font>"
                            + "</font><font color='#000000'>" + String.valueOf(designsFragment.selectedCount)
                            + "<font color='#000000'> designs? </font>";

                    messageText.setText(Html.fromHtml(messages));
                } else
                {
                    String messages = "<font color='#000000'>Sure you want to delete this design?</font>";
                    messageText.setText(Html.fromHtml(messages));
                }
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                final View yesButton = dialog.findViewById(R.id.positive_button);
                yesButton.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        dialog.cancel();

                        for (int i = 0; i < selectedIds.size(); i++)
                        {
                            // DesignsFragment.this is the same instance as designsFragment,
                            // because the callback is created in onCreate with this.
                            DesignsFragment.this.deleteDesign(selectedIds.get(i));
                        }
                        // A new task reloads the grid after deleting; it is stored in loadTask,
                        // so onDestroy and the back key cancel it like the first load.
                        loadTask = new LoadDesignsTask();
                        loadTask.execute("");
                        // Ending the mode clears the adapter selection and shows the action bar
                        // again.
                        mode.finish();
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
            }

            return true;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu)
        {
            mode.setSubtitle("Select design");
            // The title assumes one selected item; toggleSelection sets the real count right after
            // the mode starts.
            mode.setTitle("1 design selected");
            // Hiding the action bar needs MyCreationsActivity; with any other host the exception
            // is only printed and the mode still opens.
            try
            {
                ((MyCreationsActivity) designsFragment.activity).setActionBarVisible(false);
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.my_designs_toolbar_options, menu);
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
            // Clears the selection, restores the action bar and nulls actionMode, so the next tap
            // opens a design in the editor again.
            designsFragment.adapter.clearSelections();
            (  (MyCreationsActivity) designsFragment.activity).setActionBarVisible(true);
            designsFragment.actionMode = null;
        }
    }

}
