/*
 * A RelativeLayout that holds one horizontal list filling it, and switches that list between
 * sticker adapters registered under directory keys. selectAdapter shows the adapter for a key and
 * makes it active, or hides the list and clears the active key when no adapter is registered.
 * Tapping an item reports its path to the listener at once when it is an android.resource URI or
 * an existing file. Otherwise a background task downloads the image, saves it as a PNG, records
 * the new path in the sticker database and on the item, and then reports that path.
 */
package com.rallarel.sticker_text_control.view;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.rallarel.imageLib.R;
import com.rallarel.sticker_text_control.StickerAdapter;
import com.rallarel.sticker_text_control.StickerDatabase;
import com.rallarel.sticker_text_control.StickerDirectory;
import com.rallarel.sticker_text_control.StickerItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

public class ContainerHost extends
        RelativeLayout
{
    private HorizontalListView listView;

    /**
     * An empty string means no adapter is active, so getActiveAdapter returns null unless an
     * adapter was registered under "" itself.
     */
    private String activeKey = "";
    /**
     * Maps a directory key to its adapter. Adding the same key again replaces the earlier adapter,
     * but the list keeps showing the old one until selectAdapter runs again.
     */
    private HashMap<String, StickerAdapter> adapters = new HashMap<String, StickerAdapter>();
    private Context context;
    /**
     * Stays null until setItemClickListener is called; while it is null, item taps do nothing, and
     * no download starts.
     */
    private OnFileSelectedListener itemClickListener = null;

    public interface OnFileSelectedListener
    {
        void onFileSelected(String url);
    }

    public void setItemClickListener(OnFileSelectedListener e)
    {
        itemClickListener = e;
    }

    public ContainerHost(Context context,
                         AttributeSet attrs,
                         int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ContainerHost(Context context,
                         AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    /**
     * Builds the list view sized to match this layout and routes its item clicks to
     * ItemClickListener; both constructors call it.
     */
    public void init(Context context)
    {
        this.context = context;
        listView = new HorizontalListView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        listView.setLayoutParams(layoutParams);

        addView(listView);
        listView.setOnItemClickListener(new ItemClickListener());
    }

    /**
     * For example, selectAdapter("hats") with "hats" registered shows that adapter and makes it
     * active; with an unregistered key the list goes GONE and activeKey becomes "", so
     * getActiveAdapter returns null.
     */
    public void selectAdapter(String directory)
    {
        if (adapters.containsKey(directory))
        {
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(adapters.get(directory));
        }
        else
        {
            listView.setVisibility(View.GONE);
        }

        if (adapters.containsKey(directory))
        {
            activeKey = directory;
        }
        else
        {
            activeKey = "";
        }
    }

    /**
     * Registers the adapter that selectAdapter(directory) shows.
     */
    public void addAdapter(String directory, StickerAdapter adapter)
    {
        adapters.put(directory, adapter);
    }

    public StickerAdapter getActiveAdapter()
    {
        if (adapters.containsKey(activeKey))
        {
            return adapters.get(activeKey);
        }
        else
        {
            return null;
        }
    }

    class ItemClickListener
            implements
            AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(
                AdapterView
                        <?> parent,
                View view,
                int position,
                long lid)
        {
            // Taps only act when a listener is set.
            if (itemClickListener != null)
            {
                // The item's path is parsed as a URI to choose the case: an android.resource URI
                // names a bundled resource and needs no file, and anything else is treated as a
                // local file path.
                Uri temp = Uri.parse(getActiveAdapter().getItem(position).getPath());

                if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(temp.getScheme()))
                {
                    itemClickListener.onFileSelected(getActiveAdapter()
                            .getItem(position).getPath());
                }
                else
                {
                    File file = new File(temp.getPath());

                    if (file.exists())
                    {
                        itemClickListener
                                .onFileSelected(getActiveAdapter().getItem(
                                        position).getPath());
                    }
                    else
                    {
                        // Not available locally yet: download it first
                        new DownloadTask(position, getActiveAdapter().getItem(position))
                                .execute();
                    }
                }
            }
        }
    }

    /**
     * Runs the download on a background thread while a non-cancelable progress dialog covers the
     * screen. The clicked position and item are captured so the result can be written back once
     * the task completes.
     */
    private class DownloadTask
            extends
            AsyncTask<Object, String, Boolean>
    {

        private ProgressDialog progressDialog;
        private int position;
        private StickerItem item;

        public DownloadTask(int position, StickerItem item)
        {
            this.position = position;
            this.item = item;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getResources().getString(R.string.downloading_file));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Object... params)
        {
            return download(params);
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            handleResult(result);
        }

        /**
         * Opens the item's download URL, decodes the stream as a bitmap and stores it in the
         * sticker directory under the item's name. It then updates the sticker's database row with
         * the new path and a true flag, and sets the path on the item. Any exception, including a
         * failed save, yields false.
         */
        protected Boolean download(Object... param)
        {
            try
            {
                InputStream in = new URL(item.getDownloadUrl()).openStream();
                Bitmap b = BitmapFactory.decodeStream(in);
                in.close();

                String path = saveBitmap(b, item.getName());
                if (path == null)
                {
                    // saveBitmap returns null when the write fails, and throwing here sends that
                    // case down the same failure path as a network error.
                    throw new IOException("Could not save " + item.getName());
                }
                StickerDatabase database = StickerDatabase.getInstance(context);
                database.updateSticker(item.getId(), path, true);
                database.close();
                item.setPath(path);
                return true;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();

                try
                {
                    // On failure the thread sleeps five seconds before returning false, so the
                    // dialog stays up that much longer.
                    Thread.sleep(5000);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                return false;
            }
        }

        /**
         * Runs on the main thread from onPostExecute. On success it copies the saved path into the
         * item at the captured position of the currently active adapter and reports that path. On
         * false it only closes the dialog, and the listener hears nothing.
         */
        protected void handleResult(Boolean result)
        {
            super.onPostExecute(result);
            progressDialog.dismiss();

            if (result == true)
            {
                getActiveAdapter().getItem(position).setPath(item.getPath());
                itemClickListener.onFileSelected(item.getPath());
            }
        }

        private String saveBitmap(Bitmap bitmap, String location)
        {
            // Create path to save Image
            File path = StickerDirectory.getDirectory();
            // If dir not exisists then create dir
            path.mkdirs();
            // For example, the name "star" gives star.png inside the sticker directory; an
            // existing file of that name is deleted and written again.
            File imageFile = new File(path, location + ".png");
            if (imageFile.exists())
            {
                // If file is exisists then delete it
                imageFile.delete();
            }
            String filePath = imageFile.getPath();
            try
            {
                FileOutputStream out = new FileOutputStream(imageFile);
                // PNG is lossless, so the quality value 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Null tells the caller that no usable file was written.
                filePath = null;
            }
            return filePath;
        }
    }
}
