package com.rallarel.imageLib.Activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import com.rallarel.customViews.ColorSeekBar;
import com.rallarel.imageLib.carddb.DatabaseHelper;
import com.rallarel.imageLib.carddb.DesignItem;
import com.rallarel.imageLib.share.SaveShareCard;
import com.rallarel.sticker_text_control.StickerComponent;
import com.rallarel.sticker_text_control.view.ResizableStickerView;
import com.rallarel.textDecorator.ShaderChangeListener;
import com.rallarel.textDecorator.ShaderSelectListener;
import com.rallarel.textDecorator.textmodule.AutofitTextRel;
import com.rallarel.textDecorator.textmodule.TextComponent;
import com.rallarel.utils.BitmapUtils;
import com.rallarel.velosyscrop.cropActivityBase;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends cropActivityBase implements android.support.v4.app.a_2.a_3,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener, ColorSeekBar.OnColorChangeListener,
        ResizableStickerView.TouchEventListener, ShaderSelectListener, ShaderChangeListener,
        AutofitTextRel.TouchEventListener {

    public static boolean debugMode;
    /**
     * The front camera is used until something assigns this field.
     */
    public static int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    public static int adShowCount;
    public static boolean cropFlag;
    public static boolean adsEnabled;
    public static Bitmap sharedBitmap;
    public Bitmap previewBitmap;
    public RelativeLayout canvasLayout;
    public dmax.dialog.SpotsDialog progressDialog;
    public Bitmap originalBitmap2;
    public ImageView imageView;
    public boolean canvasReady;
    public int screenHeight = 0;
    HashMap<Integer, Object> componentMap;
    String currentName;
    AutofitTextRel selectedText;
    final int initialOrientation;
    String fontName;
    int brightnessValue;
    int alphaValue;
    String bgColorText;
    int bgAlpha;
    float lineSpacing;
    int bgColor;
    String categoryName;
    String designSource;
    String designImageData;
    String designName;
    int layerIndex;
    boolean allLoaded;
    boolean isEnabled;
    private int screenWidth = 0;
    private SharedPreferences.Editor prefsEditor;
    private String currentTag;
    private long designId;
    private int textColor;
    private int textShadowColor;
    private String currentFilterTag;
    private ProgressBar loadingBar;
    private int orientationMode;
    private String designTitle;
    private int frameType;
    private String colorHex;

    /**
     * Reads one design record off the main thread, then clears the canvas and applies its
     * background. After that it starts loading the design's layers.
     */
    private class LoadDesignTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(String... params) {
            return loadDesign(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onDesignLoaded(result);
        }

        protected Boolean loadDesign(String... params) {
            try {
                // A non-numeric id throws inside parseLong. The catch still returns true, so
                // onDesignLoaded runs with whatever design fields were set before.
                DesignItem item = DatabaseHelper.getInstance(MainActivity.this).getDesign(Long.parseLong(params[0]), 1);
                if (item != null) {
                    designId = item.getDesignId();
                    designName = item.getDesignName();
                    designImageData = item.getImageData();
                    categoryName = item.getCategoryName();
                    designSource = item.getSource();
                    designTitle = item.getTitle();
                    // applyBackgroundOption never receives a null source. A missing source becomes
                    // this fixed marker.
                    if (designSource == null) {
                        designSource = "Temp_Path";
                    }
                    item.getShareStatus();
                    colorHex = item.getColorHex();
                }
                return true;
            } catch (Exception throwable) {
                return true;
            }
        }

        protected void onDesignLoaded(Boolean result) {
            super.onPostExecute(result);
            // Old layers are removed before the new design is applied. Otherwise the loaded layers
            // would stack on top of the previous design's views.
            removeStickerViews();
            removeTextViews();
            currentName = designName;
            applyBackgroundOption(categoryName, designName, designSource, "created");
            try {
                // This task starts only after the design fields are set. loadComponents reads the
                // designId field, not the string passed here.
                new LoadComponentsTask().execute(designId + "");
            } catch (Exception throwable) {
            }
        }
    }


    /**
     * Restores one sticker file from a bundled drawable when the path stored for it is missing. It
     * then adds the sticker view on the main thread.
     */
    private class StickerLoadTask2 extends AsyncTask<String, Void, Boolean> {

        Object componentObj;
        String componentText;

        public StickerLoadTask2(Object component) {
            this.componentObj = component;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(String... params) {
            return decodeSticker(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onStickerDecoded(result);
        }

        protected Boolean decodeSticker(String... params) {
            String drawableName = params[0];
            componentText = ((StickerComponent) componentObj).getStickerPath();
            try {
                // If no drawable has this name, the decode either gives no bitmap or throws. Both
                // paths return false, so no view is added, but the layer is still counted.
                Bitmap original = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(drawableName, "drawable", getPackageName()));
                if (original != null) {
                    // The restored bitmap is written to the sticker's own path, so the component
                    // info set below points at a file that now exists.
                    return BitmapUtils.saveStickerBitmap(MainActivity.this, original, componentText);
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        protected void onStickerDecoded(Boolean result) {
            super.onPostExecute(result);
            // layerIndex counts every component handled, whether shown, skipped or restored.
            // allLoaded turns true once the count equals the map size.
            layerIndex++;
            if (componentMap.size() == layerIndex) {
                allLoaded = true;
            }
            if (result) {
                ResizableStickerView sticker = new ResizableStickerView(MainActivity.this);
                // This view is added when the decode finishes, so it stacks above the views
                // already added, not at its sorted position.
                canvasLayout.addView(sticker);
                sticker.setScreenSize(screenWidth, screenHeight);
                sticker.setParentSize(canvasLayout.getWidth(), canvasLayout.getHeight());
                sticker.setComponentInfo((StickerComponent) componentObj);
                sticker.setId(View.generateViewId());
                sticker.setTouchEventListener(MainActivity.this);
                sticker.setBorderVisibility(false);
            }
            if (allLoaded) {
            }
        }
    }

    /**
     * Reads the text and sticker layers of designId and rebuilds them as views on the canvas, in
     * layer order.
     */
    private class LoadComponentsTask extends AsyncTask<String, Void, Boolean> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(String... params) {
            return loadComponents(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onComponentsLoaded(result);
        }

        protected Boolean loadComponents(String... params) {
            DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
            ArrayList<TextComponent> textList = db.getTextComponents(designId);
            ArrayList<StickerComponent> stickerList = db.getStickerComponents(designId, "STICKER");
            db.close();
            // The map is keyed only by order. Stickers are put after texts, so if a text and a
            // sticker share an order, only the sticker is kept and the text is never shown.
            componentMap = new HashMap<>();
            for (TextComponent item : textList) {
                componentMap.put(item.getOrder(), item);
            }
            for (StickerComponent item : stickerList) {
                componentMap.put(item.getOrder(), item);
            }
            return true;
        }

        protected void onComponentsLoaded(Boolean result) {
            super.onPostExecute(result);
            // Layers are added in ascending order key, so a later addView lands on top. For
            // example, keys 3, 0, 7 are added as 0, 3, 7, with 7 drawn topmost.
            List<Integer> layerOrder = new ArrayList<>(componentMap.keySet());
            Collections.sort(layerOrder);
            for (int i = 0, totalItems = layerOrder.size(); i < totalItems; i++) {
                Object component = componentMap.get(layerOrder.get(i));
                if (component instanceof StickerComponent) {
                    StickerComponent stickerComponent = (StickerComponent) component;
                    String currentPath = stickerComponent.getStickerPath();
                    String component_type = stickerComponent.getComponentType();
                    // An empty path means the sticker is built from its component info alone, with
                    // no file on disk.
                    if (currentPath.equals("")) {
                        ResizableStickerView sticker = new ResizableStickerView(MainActivity.this);
                        if (component_type.equalsIgnoreCase("STICKER")) {
                            canvasLayout.addView(sticker);
                        } else {
                            canvasLayout.addView(sticker);
                        }
                        sticker.setScreenSize(screenWidth, screenHeight);
                        sticker.setParentSize(canvasLayout.getWidth(), canvasLayout.getHeight());
                        sticker.setComponentInfo(stickerComponent);
                        sticker.setId(View.generateViewId());
                        sticker.setTouchEventListener(MainActivity.this);
                        sticker.setBorderVisibility(false);
                        layerIndex++;
                    } else {
                        File extStore = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Rallarel/stickers");
                        if (!extStore.exists() && !extStore.mkdirs()) {
                            Toast.makeText(MainActivity.this, getResources().getString(com.rallarel.imageLib.R.string.err_create_dir), Toast.LENGTH_LONG).show();
                            // This return leaves the whole pass. Later layers are skipped, and so
                            // are the toolbar and loading-bar hiding at the end.
                            return;
                        }
                        File myDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Rallarel/stickers");
                        if (myDir.exists()) {
                            try {
                                File imgFile = new File(currentPath);
                                if (imgFile.exists()) {
                                    ResizableStickerView sticker = new ResizableStickerView(MainActivity.this);
                                    if (component_type.equalsIgnoreCase("STICKER")) {
                                        canvasLayout.addView(sticker);
                                    } else {
                                        canvasLayout.addView(sticker);
                                    }
                                    sticker.setScreenSize(screenWidth, screenHeight);
                                    sticker.setParentSize(canvasLayout.getWidth(), canvasLayout.getHeight());
                                    sticker.setComponentInfo((StickerComponent) component);
                                    sticker.setId(View.generateViewId());
                                    sticker.setTouchEventListener(MainActivity.this);
                                    sticker.setBorderVisibility(false);
                                    layerIndex++;
                                } else {
                                    String name = imgFile.getName();
                                    // replace strips every ".png" in the name, not only the
                                    // suffix. For example, "s12.png" becomes "s12" (length 3) and
                                    // is restored from the drawable named s12.
                                    name = name.replace(".png", "");
                                    // Short names are bundled drawables: restore the sticker file from resources
                                    if (name.length() < 7) {
                                        allLoaded = false;
                                        new StickerLoadTask2(component).execute(name);
                                    } else {
                                        // isEnabled lets the error dialog show at most once until
                                        // something sets it true again. The missing layer is still
                                        // counted.
                                        if (isEnabled == true) {
                                            allLoaded = true;
                                            showRetrieveErrorDialog();
                                            isEnabled = false;
                                        }
                                        layerIndex++;
                                    }
                                }
                            } catch (Exception e) {
                            }
                        } else {
                            try {
                                File imgFile = new File(currentPath);
                                if (imgFile.exists()) {
                                    ResizableStickerView sticker = new ResizableStickerView(MainActivity.this);
                                    if (component_type.equalsIgnoreCase("STICKER")) {
                                        canvasLayout.addView(sticker);
                                    } else {
                                        canvasLayout.addView(sticker);
                                    }
                                    sticker.setScreenSize(screenWidth, screenHeight);
                                    sticker.setParentSize(canvasLayout.getWidth(), canvasLayout.getHeight());
                                    sticker.setComponentInfo((StickerComponent) component);
                                    sticker.setId(View.generateViewId());
                                    sticker.setTouchEventListener(MainActivity.this);
                                    sticker.setBorderVisibility(false);
                                    layerIndex++;
                                } else {
                                    String name = imgFile.getName();
                                    name = name.replace(".png", "");
                                    if (name.length() < 7) {
                                        allLoaded = false;
                                        new StickerLoadTask2(component).execute(name);
                                    } else {
                                        if (isEnabled == true) {
                                            allLoaded = true;
                                            showRetrieveErrorDialog();
                                            isEnabled = false;
                                        }
                                        layerIndex++;
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                } else {
                    try {
                        final AutofitTextRel textLayout = new AutofitTextRel(MainActivity.this);
                        canvasLayout.addView(textLayout);
                        textLayout.setTextInfo((TextComponent) component, false);
                        textLayout.setId(View.generateViewId());
                        textLayout.setTouchEventListener(MainActivity.this);
                        // The parent size comes from the canvas's current width and height. These
                        // are 0 if the canvas has not been laid out yet.
                        textLayout.setParentSize(canvasLayout.getWidth(), canvasLayout.getHeight());
                        textLayout.updateLayout();
                        // This runs after the current layout pass, and the border ends hidden.
                        textLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                textLayout.setBorderVisibility(true);
                                textLayout.setBorderVisibility(false);
                            }
                        });
                        // These fields are overwritten for every text layer. After the loop they
                        // hold the values of the text with the highest order.
                        fontName = ((TextComponent) component).getFontName();
                        textColor = ((TextComponent) component).getTextColor();
                        textShadowColor = ((TextComponent) component).getShadowColor();
                        brightnessValue = ((TextComponent) component).getBrightness();
                        alphaValue = ((TextComponent) component).getAlpha();
                        bgColorText = ((TextComponent) component).getBgColorText();
                        bgAlpha = ((TextComponent) component).getBgAlpha();
                        lineSpacing = ((TextComponent) component).getLineSpacing();
                        bgColor = ((TextComponent) component).getBgColor();
                        currentFilterTag = ((TextComponent) component).getFilterTag();
                        layerIndex++;
                    } catch (Exception e) {
                    }
                }
            }
            if (componentMap.size() == layerIndex) {
                if (allLoaded) {
                }
            }
            // Stacking order here is the image, then the stickers, then the text. Text ends up
            // topmost, with the image behind both.
            if (cropFlag == true) {
                imageView.bringToFront();
                bringStickersToFront();
                bringStickersToFront();
                bringTextToFront();
                bringTextToFront();
                canvasLayout.invalidate();
            }
            // This runs on every completed pass, including when the map is empty.
            hideTextToolbar();
            if (loadingBar != null) {
                loadingBar.setVisibility(View.GONE);
            }

        }
    }


    /**
     * Renders the canvas to a bitmap, saves it, and then opens SaveShareCard with the orientation,
     * frame type and file name.
     */
    public class ShareCardTask extends AsyncTask<Void, Void, Void> {
        MainActivity activity;

        public ShareCardTask(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown with any exception ignored, so a failed show never stops the
            // task.
            try {
                activity.progressDialog.show();
            } catch (Exception e) {
            }
        }


        @Override
        protected Void doInBackground(Void... params) {
            return buildAndSave(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onShareDone(result);
        }

        protected void onShareDone(Void result) {
            try {
                activity.progressDialog.dismiss();
            } catch (Exception e) {
            }
            try {
                // updateOrientation runs before orientationMode is read, so the extra carries the
                // refreshed value.
                updateOrientation();
                Intent in1 = new Intent(activity, SaveShareCard.class);
                in1.putExtra("ORIENTATION", orientationMode);
                in1.putExtra("frametype", activity.frameType);
                in1.putExtra("filename", currentTag);
                activity.startActivity(in1);
            } catch (Exception e) {

            }
        }

        protected Void buildAndSave(Void... params) {
            try {
                // If drawing the view gives no bitmap, getLayoutBitmap is tried. If both give
                // none, nothing is saved and the share screen still opens.
                Bitmap loadedBitmap = BitmapUtils.drawViewToBitmap(canvasLayout);
                if (loadedBitmap == null) {
                    loadedBitmap = activity.getLayoutBitmap(canvasLayout);
                }
                if (loadedBitmap != null) {
                    // The value stored under "ORIENTATION" is designTitle, not orientationMode.
                    activity.prefsEditor.putString("ORIENTATION", activity.designTitle).apply();
                    activity.prefsEditor.putInt("frametype", activity.frameType).apply();
                    // The bitmap is handed over through a static field rather than through the
                    // intent.
                    SaveShareCard.shareBitmap = loadedBitmap;
                    saveBitmap(SaveShareCard.shareBitmap, true);
                }
            } catch (Exception e) {
            }
            return null;
        }
    }


    @SuppressLint("NewApi")
    private class BlurTask extends AsyncTask<Bitmap, Void, Bitmap> {
        private Bitmap sourceBitmap;
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            try {
                progressDialog = new ProgressDialog(MainActivity.this);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMessage("Applying Blur... Please Wait");
                progressDialog.show();
            } catch (Exception e) {
                if (MainActivity.debugMode) {
                    e.printStackTrace();
                }
            }
        }


        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            return blurBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            onBlurDone(result);
        }

        protected void onBlurDone(Bitmap result) {
            try {
                // The old bitmap is detached first. If the blur failed, result is null and the
                // image view is left empty.
                imageView.setImageBitmap(null);
                imageView.setImageBitmap(result);
                if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                    sourceBitmap.recycle();
                    sourceBitmap = null;
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (Exception e) {
                if (MainActivity.debugMode) {
                    e.printStackTrace();
                }
            }
        }

        protected Bitmap blurBitmap(Bitmap... params) {
            try {
                // Any exception here returns null, and onBlurDone then shows that null result.
                return BitmapUtils.fastBlur(params[0], 1f, 10);
            } catch (Exception e) {
                if (MainActivity.debugMode) {
                    e.printStackTrace();
                }
                return null;
            }
        }
    }



}
