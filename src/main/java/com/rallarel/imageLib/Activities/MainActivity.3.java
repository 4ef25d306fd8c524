package com.rallarel.imageLib.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Toast;
import com.rallarel.customViews.ColorSeekBar;
import com.rallarel.imageLib.AppResources;
import com.rallarel.imageLib.Main.BitmapSampler;
import com.rallarel.imageLib.Main.CameraPreview;
import com.rallarel.imageLib.Main.MarketDialog;
import com.rallarel.imageLib.Main.SlideAnimator;
import com.rallarel.imageLib.Main.UndoRedoController;
import com.rallarel.imageLib.ads.AdController;
import com.rallarel.imageLib.popup.CameraPopupHelper;
import com.rallarel.sticker_text_control.view.ResizableStickerView;
import com.rallarel.textDecorator.ShaderChangeListener;
import com.rallarel.textDecorator.ShaderSelectListener;
import com.rallarel.textDecorator.textmodule.AutofitTextRel;
import com.rallarel.utils.BitmapUtils;
import com.rallarel.velosyscrop.cropActivityBase;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class MainActivity extends cropActivityBase implements ActivityCompat.OnRequestPermissionsResultCallback,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener, ColorSeekBar.OnColorChangeListener,
        ResizableStickerView.StickerEventListener, ShaderSelectListener, ShaderChangeListener,
        AutofitTextRel.TextEventListener {

    /**
     * This is static, so the value outlives the activity and is shared by every instance.
     */
    public static int activeLayerIndex = -1;

    public static Bitmap sharedBitmap;

    public ImageView imageView, backgroundImageView;
    public Button applyButton2, cancelButton2, closeButton;
    public Button applyButton, toggleButton;
    public RelativeLayout topLayout;
    public ListView filterListView;
    public dmax.dialog.SpotsDialog progressDialog;

    private RelativeLayout bottomPanel2, canvasLayout;
    private SlideAnimator buttonHelper;
    private UndoRedoController filterHelper;
    private FrameLayout cropContainer;
    public Bitmap previewBitmap;
    public SurfaceView cameraSurface = null;
    public CameraPreview toolbarController;
    public boolean isBusy = false;
    DisplayMetrics displayMetrics;
    private ScrollView scrollView;
    private ProgressBar loadingBar;

    public ScrollView bottomScroll;

    private Gallery shareGallery;

    public static Activity activeInstance;

    private boolean hasGalleryImage = false;
    private int screenWidth = 0;
    public int screenHeight = 0;
    private String imagePath2 = "";

    public static boolean debugMode;

    private CameraPopupHelper cameraHandler;
    private View pendingView;

    private int orientationMode;

    private boolean canOpenSettings;
    private FrameLayout fingerPaintContainer;
    public static boolean cropFlag;

    public static boolean adFree;
    private SharedPreferences preferences;
    private SharedPreferences.Editor prefsEditor;

    // Ad variables
    public static AdController effectAdapter;
    public static boolean adsEnabled;
    private static boolean adPending;
    /**
     * This is static, so it is never reset when the activity is recreated.
     */
    private static int facebookAdImpressions;

    private Context activityContext;
    private com.facebook.ads.h adView;

    private long designId;

    private Bitmap originalBitmap;

    public boolean canvasReady;
    private AlertDialog alertDialog;
    String designType;

    /**
     * This defaults to portrait until changed elsewhere.
     */
    public static String orientation = "portrait";


    private void initViews2() {
        scrollView = (ScrollView) findViewById(AppResources.IdRes.main_scrollview);
        loadingBar = (ProgressBar) findViewById(AppResources.IdRes.progressbar);
        cropContainer = (FrameLayout) findViewById(AppResources.IdRes.frameLayoutForeground);
        imageView = (ImageView) findViewById(AppResources.IdRes.imageViewFrames);

        applyButton2 = (Button) findViewById(AppResources.IdRes.buttonFrames);
        cancelButton2 = (Button) findViewById(AppResources.IdRes.buttonObjects);
        closeButton = (Button) findViewById(AppResources.IdRes.buttonSetBackground);
        applyButton = (Button) findViewById(AppResources.IdRes.buttonGreetingsText);
        bottomScroll = (ScrollView) findViewById(AppResources.IdRes.scrollViewButtons);
        toggleButton = (Button) findViewById(AppResources.IdRes.buttonHideAndShowScrollViewButtonsAnimation);
        topLayout = (RelativeLayout) findViewById(AppResources.IdRes.relativeLayoutTop);
        shareGallery = (Gallery) findViewById(AppResources.IdRes.galleryShare);
        cameraSurface = (SurfaceView) findViewById(AppResources.IdRes.surfaceView);
        // The background view is looked up only once. An existing reference is kept.
        if (backgroundImageView == null) {
            backgroundImageView = (ImageView) findViewById(AppResources.IdRes.imageViewBackground);
            backgroundImageView.setVisibility(View.VISIBLE);
        }

        // In frame mode, a missing panel view is swallowed here. In the other branch, the same
        // lookups throw out to the catch in onCreate, which skips the rest of that try block.
        if (getResources().getString(AppResources.StringRes.is_frame).equalsIgnoreCase("yes")) {
            cropFlag = true;
            /** Touch actions on All used layouts done here **/
            try {
                bottomPanel2 = (RelativeLayout) findViewById(AppResources.IdRes.relativeLayoutTransparent);
                bottomPanel2.setOnClickListener(this);
                canvasLayout = (RelativeLayout) findViewById(AppResources.IdRes.main_canvas_rl);
                canvasLayout.setOnClickListener(this);
            } catch (Exception e) {
            }
        } else {
            cropFlag = false;
            imageView.setOnClickListener(this);
            bottomPanel2 = (RelativeLayout) findViewById(AppResources.IdRes.relativeLayoutTransparent);
            bottomPanel2.setOnClickListener(this);
            canvasLayout = (RelativeLayout) findViewById(AppResources.IdRes.main_canvas_rl);
            canvasLayout.setOnClickListener(this);
        }

        filterHelper = new UndoRedoController(this);
        closeButton.setEnabled(true);

        buttonHelper = new SlideAnimator(getApplicationContext());

        cameraHandler = new CameraPopupHelper(this);
        // Initialize Progress Dialog
        progressDialog = new dmax.dialog.SpotsDialog(this, AppResources.NeumorphicCustomDialogTheme.DialogCustom);

        setupCamera();

        initViews();
        initTabs();

    }

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            setContentView(AppResources.LayoutRes.main);
            initViews2();

            displayMetrics = getResources().getDisplayMetrics();
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
            activeInstance = MainActivity.this;
            // adsEnabled is recomputed from the resource on every creation, overriding any value
            // the ad callback set earlier.
            if (getResources().getString(AppResources.StringRes.show_facebook_ad).equalsIgnoreCase("yes")) {
                adsEnabled = true;
            } else {
                adsEnabled = false;
            }

            // adFree is static and never set in this class. It starts false, so ads load unless
            // set elsewhere.
            if (!adFree) {

                // effectAdapter is static and created only once per process. Every later onCreate
                // shows an interstitial instead of initialising again.
                if (effectAdapter == null) {
                    effectAdapter = new AdController(this);
                    effectAdapter.initAds(true);
                } else {
                    showInterstitialAd();
                }
                if (adsEnabled) {
                    String placementId = getResources().getString(AppResources.StringRes.facebook_app_unit);
                    adView = new com.facebook.ads.h(this, placementId);
                    adView.a(new com.facebook.ads.j() {
                        @Override
                        public void a(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                            // Ad error callback
                            if (debugMode) {
                                Toast.makeText(MainActivity.this, "Error: " + adError.b(), Toast.LENGTH_LONG)
                                        .show();
                            }
                        }

                        @Override
                        public void a(com.facebook.ads.Ad ad) {
                            adPending = true;
                        }

                        @Override
                        public void b(com.facebook.ads.Ad ad) {
                            // The counter is static, so it keeps counting across every instance in
                            // the process. From the third call on, adsEnabled is false until the
                            // next onCreate reads the resource flag again.
                            facebookAdImpressions++;
                            if (facebookAdImpressions >= 3) {
                                adsEnabled = false;
                            }
                        }

                        @Override
                        public void c(com.facebook.ads.Ad ad) {
                        }

                        @Override
                        public void d(com.facebook.ads.Ad ad) {
                        }

                        @Override
                        public void e(com.facebook.ads.Ad ad) {

                        }
                    });
                    adView.a();

                }
            }
            if (isUpdateAvailable()) {
                if (debugMode) {
                    Log.e("", "APPLICATION UPDATE IS AVAILABLE.");
                }
                // The update flag is cleared before the dialog is built, so the prompt appears
                // once per flag, even if showing it fails.
                clearUpdateFlag();
                String installerPackageName = null;
                try {
                    // If the installer lookup throws, installerPackageName stays null and the
                    // uninstall-first message is used.
                    installerPackageName = getPackageManager().getInstallerPackageName(getPackageName());
                } catch (Exception e) {
                    if (debugMode) {
                        e.printStackTrace();
                    }
                }
                String message = null;
                // Only installs from these two installer packages get the plain update message.
                if ("com.android.vending".equals(installerPackageName)
                        || "com.google.android.feedback".equals(installerPackageName)) {
                    message = "New version is available in Google Play Store, please update.";
                } else {
                    message = "New version of App is available in Google Play Store, please update. To update it, please uninstall first and download from Google play store.";
                }
                MarketDialog marketDialog = new MarketDialog();
                marketDialog.showUpdateDialog(this, message);
            } else {
                if (debugMode) {
                    Log.i("", "This is the latest version of the application.");
                }
            }
            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            prefsEditor = preferences.edit();

            b.a.a.a_2 builder = new b.a.a.a_2(this);
            builder.a(1);
            builder.b(5);
            alertDialog = builder.a();

        } catch (Exception ex) {
            if (debugMode) {
                ex.printStackTrace();
            }
        }
        // cropFlag is set again outside the try, so it holds the right value even when something
        // inside onCreate threw before initViews2 reached its own check.
        if (getResources().getString(AppResources.StringRes.is_frame).equalsIgnoreCase("yes")) {
            cropFlag = true;
        } else {
            cropFlag = false;
        }


        // This runs after the layout and cropFlag are in place, and before the intent, so a design
        // loads onto a prepared canvas.
        loadFrameAndOrient();
        // Check for incoming design intent
        handleIntent(getIntent());
        activityContext = this;

    }

    @Override
    protected void onDestroy() {
        // If any step throws, the later steps are skipped and the exception is swallowed, so
        // super.onDestroy still runs.
        try {
            if (adView != null) {
                adView.b();
            }
            toolbarController.releaseCamera();
            releaseResources();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    private void handleIntent(Intent intent) {
        try {
            // designType is null when the key is absent. A missing or non-positive DESIGN_ID_KEY
            // (default 0) loads nothing.
            if (intent != null && intent.getExtras() != null) {
                designType = intent.getExtras().getString("DESIGN_TYPE_KEY");
                final long id = intent.getLongExtra("DESIGN_ID_KEY", 0);
                if (id > 0) {
                    designId = id;
                    if (topLayout != null) {
                        // Posting to topLayout delays the load until the view is attached and the
                        // layout exists. The id travels as a decimal string, e.g. 42 becomes "42".
                        topLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                new LoadDesignTask().execute(id + "");
                            }
                        });
                    } else {
                        new LoadDesignTask().execute(id + "");
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent() is not replaced here, so the new intent is handed over directly.
        handleIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly. It always goes through the exit confirmation dialog.
        showExitDialog();
    }

    public void showExitDialog() {
        try {
            showAlertDialog("Sure to Exit from Canvas?", 2);
        } catch (Exception e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        try {

            // The picked image is decoded here rather than in the result callback. The flag is
            // cleared first so each pick is loaded exactly once, even though focus changes repeat.
            if (hasGalleryImage) {
                // load image here only
                hasGalleryImage = false;

                if (cropFlag) {
                    // The image is decoded sampled against the screen size, then bounded by 1280
                    // on each side before it becomes a sticker layer.
                    originalBitmap = BitmapSampler.decodeSampledBitmap(imagePath2, screenWidth, screenHeight);
                    if (orientationMode == 1) {
                        originalBitmap = BitmapUtils.scaleKeepAspect(originalBitmap, 1280, 1280).get();
                    } else {
                        originalBitmap = BitmapUtils.scaleKeepAspect(originalBitmap, 1280, 1280).get();
                    }

                    addStickerImage("0", "", originalBitmap);
                } else {
                    originalBitmap = BitmapSampler.decodeSampledBitmap(imagePath2, screenWidth, screenHeight);
                    if (orientationMode == 1) {
                        originalBitmap = BitmapUtils.scaleKeepAspect(originalBitmap, 1280, 1280).get();
                    } else {
                        originalBitmap = BitmapUtils.scaleKeepAspect(originalBitmap, 1280, 1280).get();
                    }

                    addStickerImage("0", "", originalBitmap);
                }

                if (fingerPaintContainer != null) {
                    fingerPaintContainer.bringToFront();
                }
                // After a load, selection resets to -1, the camera surface is hidden and the busy
                // state is cleared so the canvas takes input again.
                canvasReady = true;
                activeLayerIndex = -1;
                if (cameraSurface != null) {
                    cameraSurface.setVisibility(View.GONE);
                }
                isBusy = false;
                closeButton.setEnabled(true);
            }
            // This part runs on every focus change, not only after a gallery load, so text layers
            // stay above the other layers.
            bottomScroll.setVisibility(View.VISIBLE);
            bringTextToFront();
            bringTextToFront();
            topLayout.invalidate();
        } catch (Exception e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Only stickers marked keep-on-top are raised. Other stickers keep their order.
     */
    public void bringStickersToFront() {
        try {
            for (int i = 0; i < topLayout.getChildCount(); i++) {
                View iv = topLayout.getChildAt(i);
                if (iv != null && iv instanceof ResizableStickerView && ((ResizableStickerView) iv).isKeptOnTop()) {
                    iv.bringToFront();
                }
            }
            topLayout.invalidate();
        } catch (Exception e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }
    }

    public void bringTextToFront() {
        try {
            for (int i = 0; i < topLayout.getChildCount(); i++) {
                View iv = topLayout.getChildAt(i);
                // Every AutofitTextRel child is raised and redrawn, whatever its flag.
                if (iv != null && iv instanceof AutofitTextRel) {
                    iv.bringToFront();
                    iv.invalidate();
                }
            }

            topLayout.invalidate();
        } catch (Exception e) {
        }
    }

    /**
     * The position indexes the entries that getAssets().list returns for cards/<path>. An empty
     * path leaves catList null, and the resulting exception is caught, so null is returned.
     */
    private WeakReference<Bitmap> loadCardBitmap(int position, String path) throws IOException {
        InputStream inputStream = null;
        try {
            String[] catList = null;
            try {
                if (path != null && path.equalsIgnoreCase("")) {
                } else {
                    catList = getAssets().list("cards" + File.separator + path);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            inputStream = getAssets().open("cards" + File.separator + path + File.separator + catList[position]);
            // Only a WeakReference is returned, so the caller must take a strong reference at once
            // or the bitmap may already be collected.
            WeakReference<Bitmap> objectLoadedBitmap = new WeakReference<Bitmap>(BitmapFactory.decodeStream(inputStream));
            return objectLoadedBitmap;
        } catch (Exception e) {
            if (debugMode) {
                e.printStackTrace();
            }
        } finally {
            // The stream is closed on every path. An IOException from close propagates, because
            // the method declares it.
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return null;
    }

    /**
     * Same lookup under stamps/<path>, but only IOException is caught here, so any other failure
     * reaches the caller.
     */
    private WeakReference<Bitmap> loadStampBitmap(int position, String path) {
        try {
            String[] catList = null;
            if (path != null && path.equalsIgnoreCase("")) {
            }else {
                catList = getAssets().list("stamps" + File.separator + path);
            }
            InputStream inputStream = getAssets().open("stamps" + File.separator + path + File.separator + catList[position]);
            WeakReference<Bitmap> objectLoadedBitmap = new WeakReference<Bitmap>(BitmapFactory.decodeStream(inputStream));
            return objectLoadedBitmap;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }




    /**
     * From API 23 onward, a missing storage permission leads to the dialog with code 11, which
     * onRequestPermissionsResult handles as case 11. Below 23, the picker opens directly.
     */
    public void galleryImageLoaderButtonClickListener(View view) {
        try {
            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (Build.VERSION.SDK_INT >= 23) {
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    canOpenSettings = true;
                    showPermissionDialog(11);
                } else {
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Request code 0 identifies the gallery pick when the result comes back.
                    startActivityForResult(photoPickerIntent, 0);
                }
            } else {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(photoPickerIntent, 0);
            }
        } catch (Exception e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // Nothing more to do when the request was granted and camera and storage are all allowed
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT < 23) {
                    return;
                }
                if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
        } catch (Exception e) {
            // Ignore permission check errors
        }

        // Request codes: 10 camera and storage, 11 gallery, 12 camera, 13 save, 14 share, 15
        // preview.
        switch (requestCode) {
            case 10: // Combined Camera & Storage Request
                try {
                    if (Build.VERSION.SDK_INT >= 23) {
                        // Both camera and write access must be held, not only the first result. A
                        // null pendingView shows no popup.
                        if (grantResults.length > 0 &&
                                checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            if (pendingView != null) {
                                cameraHandler.showCameraPopup();
                                cameraHandler.popupMenu.show(pendingView);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    "App requires Camera and Storage Permission for Taking Photo with Camera...",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                }
                return;
            // Case 11 -> Storage -> Gallery
            case 11:
                try {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(photoPickerIntent, 0);
                    } else {
                        Toast.makeText(getApplicationContext(), "Gallery requires Read Permission...", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                }
                return;

            case 12: // Camera only
                try {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (pendingView != null) {
                            cameraHandler.showCameraPopup();
                            cameraHandler.popupMenu.show(pendingView);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "App requires Camera Permission for Taking Photo with Camera...", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                }
                return;

            case 13:
                try {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Code 3 is the save confirmation, while 2 is the exit confirmation.
                        showAlertDialog("Sure to save Creation?", 3);
                    } else {
                        Toast.makeText(getApplicationContext(), "Save requires Storage Read/Write Permission...", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                }
                break;

            case 14: // Share
                try {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        shareCard();
                    } else {
                        Toast.makeText(getApplicationContext(), "Share requires Storage Read/Write Permission...", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                }
                break;

            case 15: // Preview
                try {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        saveAndOpenCard();
                    } else {
                        Toast.makeText(getApplicationContext(), "Preview requires Storage Read/Write Permission...", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                }
                break;
        }
    }

}
