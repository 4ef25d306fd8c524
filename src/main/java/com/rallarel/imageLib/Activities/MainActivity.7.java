package com.rallarel.imageLib.Activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Toast;
import com.rallarel.customViews.ColorSeekBar;
import com.rallarel.imageLib.Main.ActivityHolder;
import com.rallarel.imageLib.Main.CameraPreview;
import com.rallarel.imageLib.Main.ErrorDialog;
import com.rallarel.imageLib.Main.SlideAnimator;
import com.rallarel.imageLib.R;
import com.rallarel.imageLib.customTextView.CustomTextView;
import com.rallarel.imageLib.imageCategories.ImageCategoriesActivity;
import com.rallarel.imageLib.popup.CameraPopupHelper;
import com.rallarel.singletouch.view.StickerView;
import com.rallarel.sticker_text_control.StickerComponent;
import com.rallarel.sticker_text_control.view.ResizableStickerView;
import com.rallarel.sticker_text_control.view.ViewUtils;
import com.rallarel.textDecorator.ShaderChangeListener;
import com.rallarel.textDecorator.ShaderSelectListener;
import com.rallarel.textDecorator.textmodule.AutofitTextRel;
import com.rallarel.utils.BitmapUtils;
import com.rallarel.velosyscrop.CropActivityBase;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MainActivity extends CropActivityBase implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener, SeekBar.OnSeekBarChangeListener, ColorSeekBar.OnColorChangeListener, ResizableStickerView.StickerEventListener, ShaderSelectListener, ShaderChangeListener, AutofitTextRel.TextEventListener {

    private static final int STICKER_CATEGORY = 98;
    // Permission request codes
    private static final int CAMERA_PERMS = 10;
    private static final int SAVE_PERMS = 13;
    private static final int SHARE_PERMS = 14;
    private static final int OPEN_PERMS = 15;
    public static int adShowCount = 0;
    public static boolean adFree;
    public static int jpegQuality = 60;
    /**
     * Static, so the active sticker is shared by every instance of this activity and outlives any
     * one of them.
     */
    public static StickerView stickerView;
    public static boolean cropFlag = false;
    public static Bitmap sharedBitmap = null;
    public static boolean adsEnabled = false;
    // used for printing logs
    public static boolean debugMode = false;
    public static int colorIndex = 0;
    public static String orientation = "portrait";
    public static int defaultImageSize = 720;
    final int initialOrientation;
    public ImageView imageView;
    public boolean canvasReady;
    public RelativeLayout canvasLayout;
    public ScrollView bottomScroll;
    public Button toggleButton;
    public ImageView backgroundImageView;
    private String currentTag;
    public Button closeButton;
    public Button applyButton2;
    public Button cancelButton2;
    public Bitmap previewBitmap;
    private ArrayList<View> stickerViews;
    private RelativeLayout stickerPanel;
    private int textShadowColor;
    private boolean isRotated = false;
    private boolean canOpenSettings;
    public CameraPreview toolbarController;
    private SlideAnimator buttonHelper;
    public SurfaceView cameraSurface = null;
    private CameraPopupHelper cameraHandler;
    private FrameLayout fingerPaintContainer;
    int brightnessValue;
    private Animation slideInAnimation;
    private SeekBar opacitySeekBar;
    private int colorMode1;
    private int colorMode2;
    private int orientationMode;
    private View pendingView;
    private String designOwner;
    /**
     * This callback is for the shutter event
     */
    Camera.ShutterCallback shutterCallback;
    /**
     * True only while a capture is owed because the camera was missing when the surface was
     * tapped; takePendingPicture, shareCard and saveAndOpenCard take that picture once the camera
     * exists and clear the flag.
     */
    public boolean isBusy = false;
    /**
     * This callback is for handling RAW image data
     */
    Camera.PictureCallback pictureCallback;
    /**
     * This callback is for handling compressed image
     */
    Camera.PictureCallback jpegPictureCallback;

    @Override
    public void onColorChanged(SeekBar seekBar, int color, int position) {

        if (seekBar.getId() == R.id.shadow_color_seek_bar) {

            // The first shadow-color change after start, or any change while one of these fields
            // is still zero, only seeds defaults (black shadow, modes 2) and returns without
            // touching any text view. A stored color of 0 (fully transparent) sends the next
            // change back through this branch.
            if (brightnessValue == 0 || colorMode1 == 0 || colorMode2 == 0 || textShadowColor == 0) {
                brightnessValue = 1;
                textShadowColor = Color.BLACK;
                colorMode1 = 2;
                colorMode2 = 2;
                return;
            }

            textShadowColor = color;
            int count = canvasLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = canvasLayout.getChildAt(i);
                if (view instanceof AutofitTextRel) {
                    AutofitTextRel editText = (AutofitTextRel) view;
                    if (editText.getBorderVisibility()) {
                        editText.setTextShadowColor(textShadowColor);
                        // brightnessValue keeps the last applied shadow color, which is nonzero
                        // for any opaque color, so later calls skip the seeding branch above.
                        brightnessValue = textShadowColor;
                    }
                }
            }
        } else if (seekBar.getId() == R.id.textColorSeekbar) {

            applyTextColor(color);
        } else if (seekBar.getId() == R.id.text_color_bg_seek_bar) {
            applyBgColor(color);
        }
    }

    /**
     * Blur the Frames OR Background According to Crop Flag
     */
    public void blurFramesButtonClickListener(View v) {
        try {
            showAlertDialog(cropFlag ? "Sure to blur Frame?" : "Sure to blur Background?", 4);
        } catch (Exception e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }
    }

    /**
     * show and hide the button bottom scroll view button panels
     */
    public void hideAndShowScrollViewButtonsAnimationButtonClickListener(View v) {
        try {
            // The tag holds the panel state; a button without a tag throws here and the exception
            // is swallowed, leaving the panels unchanged.
            if (toggleButton.getTag().equals("show")) {
                toggleButton.setTag("hide");
                buttonHelper.slideOut(bottomScroll);
                buttonHelper.slideOut(toggleButton);
            } else {
                toggleButton.setTag("show");
                buttonHelper.slideIn(toggleButton);
                buttonHelper.slideIn(bottomScroll);
            }
        } catch (Exception e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }
    }

    /**
     * fire the intent so that can open stickers category screen(activity)
     */
    public void stickersButtonClickListener(View v) {
        try {
            updateOrientation();
            Intent i = new Intent(getApplicationContext(), ImageCategoriesActivity.class);
            // STICKER_CATEGORY is both the "code" extra and the request code, so the result
            // arrives under the same value.
            i.putExtra("code", STICKER_CATEGORY);
            i.putExtra("category", 0);
            i.putExtra("ORIENTATION", orientationMode);
            try {
                // The interstitial is tried only when not ad-free and fewer than 20 have been
                // counted; any ad error is swallowed so the category screen still opens.
                if (!adFree && adShowCount < 20) {
                    showInterstitialAd();
                }
            } catch (Exception e) {
            }
            startActivityForResult(i, STICKER_CATEGORY);
        } catch (Exception e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Initialize and show the camera view
     */
    private void setupCamera() {
        try {
            // get access to the camera surface view
            cameraSurface = (SurfaceView) findViewById(R.id.surfaceView);
            cameraSurface.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Cleared before the capture so a later save or share does not take a
                        // second picture.
                        isBusy = false;
                        if (toolbarController != null && toolbarController.camera != null) {
                            toolbarController.camera.takePicture(shutterCallback, pictureCallback, jpegPictureCallback);
                        } else {
                            isBusy = true;
                            new ErrorDialog().showError(MainActivity.this, "Camera is not available. Please restart.");
                        }
                        backgroundImageView.setVisibility(View.VISIBLE);
                        closeButton.setEnabled(true);
                        applyButton2.setEnabled(true);
                        cancelButton2.setEnabled(true);

                    } catch (Exception e) {
                        if (debugMode) {
                            e.printStackTrace();
                        }
                    }

                }
            });
            // this is the control of camera that will take care of all the camera operations
            toolbarController = new CameraPreview(this, cameraSurface);
            toolbarController.getTypeOfCamerasAvailable();
        } catch (Exception e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }
    }

    /**
     * click listener for the camera button
     */
    public void cameraButtonClickListener(View v) {
        try {
            pendingView = v;
            //  Open Camera Permission Dialog
            canOpenSettings = true;
            // Below Android 6.0 permissions are granted at install, so the popup opens directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The first test needs all three permissions denied and the second needs only
                // camera denied, so the popup opens whenever camera is granted, even if storage is
                // not.
                if ((MainActivity.this.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) && (MainActivity.this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) && (MainActivity.this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                    showPermissionDialog(CAMERA_PERMS);
                } else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (MainActivity.this.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
                    showPermissionDialog(CAMERA_PERMS);
                } else {
                    // Display the Popup
                    cameraHandler.showCameraPopup();
                    // Display Popup Menu
                    cameraHandler.popupMenu.showAt(v);
                }
            } else {
                // Display the Popup
                cameraHandler.showCameraPopup();
                // Display Popup Menu
                cameraHandler.popupMenu.showAt(v);
            }
        } catch (Exception e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }
    }

    /**
     * disable the hardware rendering(acceleration) for the given view
     */
    public static void disableHardwareRendering(View view) {
        // Applied to each sticker before it is added, so stickers draw on the software path.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }


    /**
     * Adds a bitmap sticker filling the canvas, tracks it in stickerViews and makes it the one in
     * edit mode. lockSticker keeps it raised above the base image when selected.
     */
    public void addSticker(Bitmap bitmap, boolean shouldDarken, boolean lockSticker) {
        try {
            if (stickerViews == null) {
                stickerViews = new ArrayList<>();
            }
            StickerView sticker = new StickerView(this);
            disableHardwareRendering(sticker);
            sticker.setBitmap(bitmap);
            sticker.inFront = lockSticker;

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            canvasLayout.addView(sticker, params);
            stickerViews.add(sticker);
            setActiveSticker(sticker);
            sticker.setOperationListener(new StickerView.OperationListener() {
                @Override
                public void onDelete() {
                    try {
                        // The delete handler drops the sticker from both the list and the layout,
                        // keeping the two in step.
                        stickerViews.remove(sticker);
                        canvasLayout.removeView(sticker);
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onSelect(StickerView sticker) {
                    try {
                        if (stickerView != null) {
                            stickerView.setInEdit(false);
                            imageView.setImageAlpha(255);
                            imageView.invalidate();
                        }
                        stickerView = sticker;
                        stickerView.setInEdit(true);
                        // A sticker locked in front, or any sticker when not cropping, is raised
                        // above the other children; otherwise the base image is dimmed to 150 of
                        // 255 so the sticker beneath it shows through.
                        if (stickerView.inFront || !cropFlag) {
                            stickerView.bringToFront();
                        } else {
                            imageView.setImageAlpha(150);
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onToggle(StickerView sticker) {
                    try {
                        stickerView = sticker;
                        stickerView.setInEdit(true);
                        if (stickerView.isFlipped()) {
                            stickerView.setFlipped(false);
                        } else {
                            stickerView.setFlipped(true);
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onRelease(StickerView sticker) {
                    // Alpha is restored only when the released sticker is still the active one.
                    if (stickerView == sticker) {
                        imageView.setImageAlpha(255);
                    }
                }
            });

            // Darkening dims the base image and raises it above the other children, then raises
            // the stickers above it, so only stickers sit over the dimmed image.
            if (shouldDarken) {
                imageView.setImageAlpha(150);
                imageView.bringToFront();
                bringStickersToFront();
            } else {
                canvasLayout.addView(sticker, params);
                if (lockSticker) {
                    sticker.inFront = true;
                } else {
                    sticker.inFront = false;
                }
                bringStickersToFront();
            }
            if (fingerPaintContainer != null) {
                fingerPaintContainer.bringToFront();
            }
            bringStickersToFront();
            canvasLayout.invalidate();
            canvasLayout.requestLayout();
        } catch (Exception e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Helper method to set the active sticker
     */
    private void setActiveSticker(StickerView sticker) {
        // Keeps a single sticker in edit mode: the previous one leaves edit mode and the base
        // image returns to full opacity before the new one is marked.
        if (stickerView != null) {
            stickerView.setInEdit(false);
            imageView.setImageAlpha(255);
            imageView.invalidate();
        }
        stickerView = sticker;
        sticker.setInEdit(true);
    }

    public void addTextSticker(String textToAdd, String fontPath, Bitmap bitmap, boolean shouldDarken) {
        // The panel slides in only when it was GONE; a visible or INVISIBLE panel is left as is.
        if (stickerPanel.getVisibility() == View.GONE) {
            stickerPanel.setVisibility(View.VISIBLE);
            stickerPanel.startAnimation(slideInAnimation); // Start the slide-in animation
        }

        // The opacity bar is reset to 2 for each new text sticker, and that value is stored as the
        // sticker's seek progress below.
        opacitySeekBar.setProgress(2);
        // if there're any pre-existing text-views, disable their border
        hideAllBorders();
        StickerComponent myInfo = new StickerComponent();

        // The 100 dp offset centers a 200 dp square on the canvas: with a canvas 1080 px wide and
        // 100 dp = 300 px, posX = 540 - 300 = 240. If both sides are under 200 dp, or one side is
        // exactly 200 dp while the other is smaller, no branch matches and the position stays at
        // the StickerComponent defaults.
        if (canvasLayout.getWidth() >= ViewUtils.dpToPx(this, 200) && canvasLayout.getHeight() >= ViewUtils.dpToPx(this, 200)) {
            // if layout dimensions are either bigger than 200x200 then position in the middle of the layout
            myInfo.setPosX((canvasLayout.getWidth() / 2) - ViewUtils.dpToPx(this, 100));
            myInfo.setPosY((canvasLayout.getHeight() / 2) - ViewUtils.dpToPx(this, 100));
        } else if (canvasLayout.getWidth() < ViewUtils.dpToPx(this, 200) && canvasLayout.getHeight() > ViewUtils.dpToPx(this, 200)) {
            // if layout width is smaller than a default size, set the width to start
            myInfo.setPosX(0f);
            myInfo.setPosY((canvasLayout.getHeight() / 2) - ViewUtils.dpToPx(this, 100));
        } else if (canvasLayout.getWidth() > ViewUtils.dpToPx(this, 200) && canvasLayout.getHeight() < ViewUtils.dpToPx(this, 200)) {
            // if layout height is smaller than a default size, set the height to start
            myInfo.setPosX((canvasLayout.getWidth() / 2) - ViewUtils.dpToPx(this, 100));
            myInfo.setPosY(0f);
        }

        myInfo.setWidth(ViewUtils.dpToPx(this, 300));
        myInfo.setHeight(ViewUtils.dpToPx(this, 200));
        myInfo.setRotation(0.0f);
        myInfo.setText(textToAdd);
        myInfo.setBitmap(bitmap);
        myInfo.setFontPath(fontPath);
        myInfo.setOwner(designOwner);
        if (shouldDarken) {
            myInfo.setType("STICKER");
        } else {
            myInfo.setType("IMAGE");
        }
        myInfo.setOpacity(100);
        myInfo.setSeekProgress(opacitySeekBar.getProgress());
        myInfo.setXRotation(45);
        myInfo.setYRotation(45);
        myInfo.setZRotation(180);
        myInfo.setScale(10);
        ResizableStickerView frameLayout = new ResizableStickerView(this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        frameLayout.setScreenSize(dm.widthPixels, dm.heightPixels);
        frameLayout.setParentSize(canvasLayout.getWidth(), canvasLayout.getHeight());
        frameLayout.setComponentInfo(myInfo);
        // generateViewId never returns an id already handed out by it and does not clash with
        // resource-built ids.
        int id = View.generateViewId();
        frameLayout.setId(id);
        frameLayout.setStickerEventListener(this);
        frameLayout.setBorderVisibility(true);
        canvasLayout.addView(frameLayout);
        hideTextToolbar();
    }

    /**
     * Remove only the text views from the main layout
     */
    private void removeTextViews() {
        try {
            int childCount = canvasLayout.getChildCount();
            // This reverse pass never reaches index 0; the forward pass after it, with the count
            // re-read, covers that child. Once children are removed, getChildAt returns null past
            // the end, hence the null checks.
            for (int i = childCount - 1; i > 0; i--) {
                View view = canvasLayout.getChildAt(i);
                if (view != null) {
                    if (view instanceof AutofitTextRel) {
                        canvasLayout.removeView(view);
                    }
                }
            }
            childCount = canvasLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = canvasLayout.getChildAt(i);
                if (view != null) {
                    if (view instanceof AutofitTextRel) {
                        canvasLayout.removeView(view);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Remove only the resizable sticker views from the main layout and recycle the active sticker's bitmap
     */
    private void removeStickerViews() {
        try {
            int childCount = canvasLayout.getChildCount();
            // As in removeTextViews, the reverse pass stops before index 0 and the forward pass
            // catches it; this forward pass re-reads the child count on every step.
            for (int i = childCount - 1; i > 0; i--) {
                View view = canvasLayout.getChildAt(i);
                if (view != null) {
                    if (view instanceof ResizableStickerView) {
                        canvasLayout.removeView(view);
                    }
                }
            }
            for (int i = 0; i < canvasLayout.getChildCount(); i++) {
                View view = canvasLayout.getChildAt(i);
                if (view != null) {
                    if (view instanceof ResizableStickerView) {
                        canvasLayout.removeView(view);
                    }
                }
            }
            if (stickerView != null) {
                // Only the active sticker's bitmap is recycled, and the field is nulled so later
                // null checks see it gone rather than reaching a recycled bitmap.
                if (stickerView.bitmap != null && !stickerView.bitmap.isRecycled()) {
                    stickerView.bitmap.recycle();
                    stickerView.bitmap = null;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * click listener for the apply changes button. Asks for confirmation before applying the changes done on the card elements
     */
    public void applyChangesButtonClickListener(View v) {
        // The number picks the confirmation; this file uses 0 apply, 1 wallpaper, 3 save and 4
        // blur.
        showAlertDialog("Changes will be lost.\nSave Design first!!\nStill want to apply changes?", 0);
    }


    public void applyChanges() {
        backgroundImageView.setVisibility(View.VISIBLE);
        // Selections are cleared before the drawing cache is read so edit borders and handles are
        // not captured in the flattened image.
        deselectTextViews();
        deselectStickers();
        if (stickerView != null) {
            stickerView.setInEdit(false);
            imageView.setImageAlpha(255);
            imageView.invalidate();
        }
        backgroundImageView.refreshDrawableState();
        ActivityHolder ah = new ActivityHolder(this);
        ah.clearActivityRef();
        canvasLayout.setDrawingCacheEnabled(true);
        Bitmap bitmap = canvasLayout.getDrawingCache();
        if (bitmap != null) {
            // The cache bitmap belongs to the view, so it is copied before the cache is disabled
            // below.
            WeakReference<Bitmap> screenshot = new WeakReference<>(bitmap.copy(Bitmap.Config.ARGB_8888, false));
            previewBitmap = screenshot.get();
        } else {
            // Fallback when the drawing cache could not be built, for example for a view too large
            // for the cache.
            previewBitmap = BitmapUtils.captureViewScaled(canvasLayout);
        }
        canvasLayout.invalidate();
        canvasLayout.setDrawingCacheEnabled(false);
        if (stickerViews != null) {
            for (int i = 0; i < stickerViews.size(); i++) {
                canvasLayout.removeView(stickerViews.get(i));
            }
        }
        try {
            if (imageView != null) {
                // The base image is replaced by the flattened capture, so stickers and text
                // removed below become part of the picture and can no longer be edited separately;
                // the confirmation dialog warns of this.
                imageView.setImageBitmap(null);
            }


        } catch (Exception e) {
        }
        try {
            // Removing while indexing forward shifts later children down by one, so each pass
            // skips the child right after a removed one; that is why the scan runs twice.
            for (int i = 0; i < canvasLayout.getChildCount(); i++) {
                View view = canvasLayout.getChildAt(i);
                if (view != null) {
                    if (view instanceof CustomTextView) {
                        canvasLayout.removeView(view);
                    }
                }
            }
            for (int i = 0; i < canvasLayout.getChildCount(); i++) {
                View view = canvasLayout.getChildAt(i);
                if (view != null) {
                    if (view instanceof CustomTextView) {
                        canvasLayout.removeView(view);
                    }
                }
            }
        } catch (Exception e2) {
        }

        System.gc();
        Toast.makeText(getApplicationContext(), "Current changes applied.", Toast.LENGTH_SHORT).show();
        ah.reset();

        try {
            if (imageView != null) {
                imageView.setImageBitmap(new WeakReference<>(previewBitmap).get());
            }
        } catch (Exception e) {
        }
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

    }

    /**
     * click listener for the save button. Asks for the storage permission first if needed
     */
    public void savePicturebuttonClickListener(View v) {
        int currentApiVersion = Build.VERSION.SDK_INT;
        // Runtime permission is needed only from Android 6.0; below that, or once granted, the
        // save confirmation shows directly.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) && (currentApiVersion >= Build.VERSION_CODES.M)) {
            //Write/Open Storage Permission
            canOpenSettings = true;
            showPermissionDialog(SAVE_PERMS);
        } else {
            showAlertDialog("Sure to Save Creation?", 3);
        }
    }


    public void takePendingPicture() {
        // take the current photo using the front/rear facing camera
        try {
            if (isBusy && toolbarController != null && toolbarController.camera != null) {
                isBusy = false;
                toolbarController.camera.takePicture(shutterCallback, pictureCallback, jpegPictureCallback);
            } else {
                if (debugMode) {
                    Log.i("", "camera preview not running in savePicturebuttonClickListener()");
                }
            }
            // saveDesign runs whether or not a capture was taken.
            saveDesign();
        } catch (Exception e2) {
            if (debugMode) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * click listener for the set wallpaper button
     */
    public void setWallpaperButtonClickListener(View v) {
        try {
            showAlertDialog("Sure to set Current Card as Wallpaper?", 1);
        } catch (Exception e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Captures the given layout's drawing cache and scales it to fit within 1280x1280
     *
     * @return bitmap of the layout, or null if it could not be captured
     */
    public Bitmap getLayoutBitmap(RelativeLayout layout) {
        // Turning the cache off and on again discards any stale cache so the capture reflects the
        // current layout.
        layout.setDrawingCacheEnabled(false);
        layout.setDrawingCacheEnabled(true);
        Bitmap canvasBitmap = null;
        try {
            // A null cache makes createBitmap throw; that is caught and null is returned.
            canvasBitmap = Bitmap.createBitmap(layout.getDrawingCache(true));
        } catch (Exception e) {
        }

        // disable the canvasLayout cache
        layout.setDrawingCacheEnabled(false);
        if (canvasBitmap != null) {
            // Both orientations scale into the same 1280 x 1280 bound; for example a 1440 x 2560
            // capture becomes 720 x 1280.
            if (orientationMode == 1) {
                canvasBitmap = BitmapUtils.scaleKeepAspect(canvasBitmap, 1280, 1280).get();
            } else {
                canvasBitmap = BitmapUtils.scaleKeepAspect(canvasBitmap, 1280, 1280).get();
            }
        }

        return canvasBitmap;
    }

    /**
     * click listener for the share button. Asks for the storage permission first if needed
     */
    public void sharePicturebuttonClickListener(View v) {
        try {
            int currentApiVersion = Build.VERSION.SDK_INT;
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) && (currentApiVersion >= Build.VERSION_CODES.M)) {
                //Write/Open Storage Permission
                canOpenSettings = true;
                showPermissionDialog(SHARE_PERMS);
            } else {
                shareCard();
            }
        } catch (Exception e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }
    }

    /**
     * share the picture on other social medias if possible
     */
    public void shareCard() {
        try {

            deselectTextViews();
            deselectStickers();
            if (stickerView != null) {
                stickerView.setInEdit(false);
                imageView.setImageAlpha(255);
                imageView.invalidate();
            }
            try {
                if (isBusy && toolbarController != null && toolbarController.camera != null) {
                    isBusy = false;
                    toolbarController.camera.takePicture(shutterCallback, pictureCallback, jpegPictureCallback);
                } else {
                    if (debugMode) {
                        Log.i("", "camera preview not running in sharePicturebuttonClickListener()");
                    }
                }
                // Set only if the capture step above did not throw; ShareCardTask runs either way.
                isRotated = true;
            } catch (Exception e2) {
            }
            new ShareCardTask(this).execute();
        } catch (Exception e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only StickerView children leave edit mode here; ResizableStickerView and AutofitTextRel
     * children keep their state.
     */
    public void deselectStickers() {
        try {
            int childCount = canvasLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = canvasLayout.getChildAt(i);
                if (view != null) {
                    if (view instanceof StickerView) {
                        ((StickerView) view).setInEdit(false);
                    }
                }
            }
            canvasLayout.invalidate();
        } catch (Exception e) {
        }

    }

    /**
     * Only CustomTextView borders are hidden; AutofitTextRel borders are left as they are.
     */
    void deselectTextViews() {
        try {
            int childCount = canvasLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = canvasLayout.getChildAt(i);
                if (view != null) {
                    if (view instanceof CustomTextView) {
                        ((CustomTextView) view).setBorderHidden(true);
                    }
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * save and open final screen for the current design/creation in the canvasLayout
     */
    private void saveAndOpenCard() {
        try {
            int currentApiVersion = Build.VERSION.SDK_INT;
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) && (currentApiVersion >= Build.VERSION_CODES.M)) {
                //Write/Open Storage Permission
                canOpenSettings = true;
                showPermissionDialog(OPEN_PERMS);
            } else {
                if (isBusy && toolbarController != null && toolbarController.camera != null) {
                    isBusy = false;
                    toolbarController.camera.takePicture(shutterCallback, pictureCallback, jpegPictureCallback);
                } else {
                    if (debugMode) {
                        Log.i("", "camera preview not running in sharePicturebuttonClickListener()");
                    }
                }
                isRotated = true;


                deselectTextViews();
                deselectStickers();
                if (stickerView != null) {
                    stickerView.setInEdit(false);
                    imageView.setImageAlpha(255);
                    imageView.invalidate();
                }
                Intent intent;
                // drawViewToBitmap is tried first; the cache-based capture is the fallback when it
                // yields null.
                Bitmap bitmap = BitmapUtils.drawViewToBitmap(canvasLayout);
                if (bitmap == null) {
                    bitmap = getLayoutBitmap(canvasLayout);
                }
                Uri uri = null;
                try {
                    saveBitmap(bitmap, true);
                    // If saveBitmap throws, uri stays null and the final screen is not opened.
                    uri = Uri.parse(currentTag);
                } catch (Exception e) {
                    if (debugMode) {
                        e.printStackTrace();
                    }
                }
                try {
                    // Only the URI is handed to the next screen, so the bitmap can be recycled
                    // before it starts.
                    if (bitmap != null) {
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                    if (uri != null) {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.putExtra("imagePath", uri);
                        intent.setClass(getApplicationContext(), FinalCardActivity.class);
                        startActivity(intent);
                    }

                } catch (Exception e2) {
                    if (debugMode) {
                        e2.printStackTrace();
                    }
                }
            }
        } catch (Exception e22) {
            if (debugMode) {
                e22.printStackTrace();
            }
        }
    }

}
