package com.rallarel.imageLib.Activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.text.Html;
import android.text.SpannableString;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.rallarel.ColorPickerDialog;
import com.rallarel.customViews.ColorSeekBar;
import com.rallarel.imageLib.Main.CameraPreview;
import com.rallarel.imageLib.Main.ErrorDialog;
import com.rallarel.imageLib.Main.MediaScanHelper;
import com.rallarel.imageLib.Main.WallpaperTask;
import com.rallarel.imageLib.Quotes.LangQuotesActivity;
import com.rallarel.imageLib.R;
import com.rallarel.imageLib.creations.MyCreationsActivity;
import com.rallarel.imageLib.editor.ShapeCropActivity;
import com.rallarel.sticker_text_control.view.BitmapUtils;
import com.rallarel.sticker_text_control.view.ResizableStickerView;
import com.rallarel.textDecorator.ShaderChangeListener;
import com.rallarel.textDecorator.ShaderSelectListener;
import com.rallarel.textDecorator.textmodule.AutofitTextRel;
import com.rallarel.textDecorator.textmodule.TextComponent;
import com.rallarel.utils.PrefKeys;
import com.rallarel.utils.ScreenUtils;
import com.rallarel.utils.TypefaceLoader;

import java.io.File;

/**
 * <li> Image editor main activity class </li>
 */


public class MainActivity extends com.rallarel.velosyscrop.cropActivityBase implements android.support.v4.app.a_2.a_3, View.OnClickListener, SeekBar.OnSeekBarChangeListener
        , ColorSeekBar.OnColorChangeListener, ResizableStickerView.StickerListener, ShaderSelectListener, ShaderChangeListener, AutofitTextRel.TextListener {
    public static int redColor = Color.RED;
    public static com.rallarel.imageLib.ads.AdController effectAdapter;
    public static boolean debugMode;
    public static boolean adFree;
    /**
     * This is static, so the count spans all instances of the activity for the life of the
     * process.
     */
    public static int adShowCount = 0;
    public static boolean cropFlag = false;
    public static boolean adsEnabled;
    public static ResizableStickerView resizableStickerView;
    private static boolean adPending = false;
    public static Bitmap sharedBitmap;
    public static int sharedIndex;
    public CameraPreview cameraPreview;
    public ScrollView bottomScroll;
    public Button toggleButton;
    public ListView filterListView;
    public boolean canvasReady = false;
    public Button applyButton;
    public RelativeLayout canvasLayout;
    public boolean cropInProgress = false;
    SeekBar brightnessSeekBar;
    RelativeLayout bottomPanel;
    SeekBar curveSeekBar;
    SeekBar sharpnessSeekBar;
    SeekBar angleSeekBar;
    private com.rallarel.imageLib.drawing.DrawingView fingerPaintView;
    private FrameLayout fingerPaintContainer;
    private com.rallarel.imageLib.Main.UndoRedoController filterHelper;
    private com.facebook.ads.h adView;
    private Bitmap originalBitmap;
    private Bitmap cropBitmap;
    private Dialog loadingDialog;
    private SeekBar shadowSeekBar;
    private Animation slideInAnimation;
    private SeekBar bgAlphaSeekBar;
    private boolean hideText = false;
    AutofitTextRel selectedText;
    public ImageView imageView;
    public Bitmap originalBitmap2, previewBitmap;
    public Button fingerPaintButton, textLayoutButton;
    public ImageView backgroundImageView;
    com.rallarel.imageLib.model.CreationData cameraHelper = null;
    private boolean isRotated = false;
    private boolean fingerPaintActive = false;
    private int screenWidth = 0;
    private int orientationMode;
    private String designTitle;

    public void finalPicturebuttonClickListener(View button) {
        saveAndOpenCard();
    }

    /**
     * Only one crop may run at a time. While cropInProgress is true, another call shows a toast
     * instead. The crop task gets a mutable copy, so it never edits the caller's bitmap.
     */
    public void startCrop(Bitmap bWithBorder) {
        try {
            if (!cropInProgress) {
                cropInProgress = true;
                ViewGroup viewGroup = (ViewGroup) findViewById(R.id.crop_layout);
                viewGroup.setVisibility(View.VISIBLE);
                new com.rallarel.velosyscrop.CropTask(MainActivity.this, MainActivity.this,
                        bWithBorder.copy(bWithBorder.getConfig(), true), cropFlag);
            } else {
                Toast.makeText(getApplicationContext(), "Work in progress", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }
    }

    // **************************************************
    // Button Click Listener
    // **************************************************
    public void textButtonClickListener(View button) {
        try {
            loadingDialog = new Dialog(this);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.enter_text_dialog);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            final AutoCompleteTextView input = ((AutoCompleteTextView) loadingDialog.findViewById(R.id.textview_auto_text));

            String[] items = getResources().getStringArray(R.array.auto_text_suggestions);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(),
                    R.layout.single_textview, items);
            input.setAdapter(adapter);
            // The suggestion list opens on any touch. Returning false lets the field still handle
            // the touch for focus and the cursor.
            input.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        input.showDropDown();
                    } catch (Exception e) {
                        if (debugMode)
                            e.printStackTrace();
                    }
                    return false;
                }
            });
            input.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        input.dismissDropDown();
                    } catch (Exception e) {
                        if (debugMode)
                            e.printStackTrace();
                    }
                }
            });
            Button okBut = (Button) loadingDialog.findViewById(R.id.ok_but);
            okBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Empty input adds nothing, but the dialog is still dismissed below.
                        if (input.getText().length() != 0) {
                            Toast.makeText(getApplicationContext(), "Double click to Edit!!", Toast.LENGTH_SHORT).show();

                            String textVal = input.getText().toString();
                            try {
                                SpannableString sp = new SpannableString(textVal);

                                TextComponent textComponent = new TextComponent();
                                // Text size is a third of the screen width
                                textComponent.setTextSize((float) (screenWidth / 3));
                                textComponent.setRotation(0.0F); // Set rotation text view
                                textComponent.setWidth(BitmapUtils.dpToPx(MainActivity.this, 250)); // Convert Dip to Pixel
                                textComponent.setHeight(BitmapUtils.dpToPx(MainActivity.this, 100));
                                textComponent.setText(sp); // Set Text
                                textComponent.setFontName("default.ttf"); // Set font name
                                textComponent.setTextColor(PrefKeys.pinkColor);
                                textComponent.setTextAlpha(100);
                                textComponent.setShadowColor(PrefKeys.purpleColor);
                                textComponent.setShadowIntensity(0);
                                textComponent.setTextPositionX(0);
                                textComponent.setGravity("0");
                                textComponent.setBackgroundAlpha(255);
                                textComponent.setShadowRadius(0.0F);
                                textComponent.setTextFieldTwo("");

                                if (hideText) {
                                    hideText = false;
                                }

                                textComponent.setSharpness(45); // Clear Sharpness Value
                                textComponent.setAngle(45); // Clear Angle Value
                                textComponent.setBrightness(180); // Clear BrightNess Value
                                textComponent.setCurve(0); // Clear Curve Value

                                // The panel controls are reset so they start from fixed values for
                                // the new text.
                                sharpnessSeekBar.setProgress(45);
                                angleSeekBar.setProgress(45);
                                brightnessSeekBar.setProgress(180);
                                curveSeekBar.setProgress(250);

                                shadowSeekBar.setProgress(0);
                                bgAlphaSeekBar.setProgress(0);

                                final AutofitTextRel textView = new AutofitTextRel(MainActivity.this);
                                canvasLayout.addView(textView);

                                textView.setTextComponent(textComponent, false); // Set Text Component to Text Layout
                                textView.setId(View.generateViewId());
                                textView.setTextListener(MainActivity.this);
                                textView.setBorderVisibility(false); // Set border visibility false


                                // The frame is 50 px larger than the canvas on each axis, e.g. a
                                // 1080x1350 canvas gives 1130x1400.
                                textView.setFrameSize(canvasLayout.getWidth() + 50,
                                        canvasLayout.getHeight() + 50);

                                // The new text view was just added as the last child with its
                                // border hidden. This turns its border on and makes it the
                                // selected text.
                                int childCount1 = canvasLayout.getChildCount();
                                if (childCount1 != 0) {
                                    View childAt = canvasLayout.getChildAt(childCount1 - 1);
                                    if (childAt instanceof AutofitTextRel && !((AutofitTextRel) childAt).getBorderVisibility()) {
                                        ((AutofitTextRel) childAt).setBorderVisibility(true);
                                        selectedText = (AutofitTextRel) childAt;
                                    }
                                }
                                if (bottomPanel.getVisibility() == View.GONE) { // Check bottom panel is visible or not
                                    bottomPanel.setVisibility(View.VISIBLE);
                                    bottomPanel.startAnimation(slideInAnimation);
                                    hideTextToolbar();
                                }
                            } catch (Exception e) {
                            }
                        }
                        // Dismissing also clears the field, so a later tap builds a new dialog.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                    } catch (Exception e) {
                        if (debugMode)
                            e.printStackTrace();
                    }
                }
            });

            Button cancelBut = (Button) loadingDialog.findViewById(R.id.cancel_but);
            cancelBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }

                    } catch (Exception e) {
                        if (debugMode) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            loadingDialog.show();
        } catch (Exception e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }
    }

    public void cropCurrentImage() {
        try {
            // The source is read from the static sticker view. If it is null or recycled, the
            // method returns without cropping or telling the user.
            originalBitmap = resizableStickerView.getOriginalBitmap();
            if (originalBitmap == null || originalBitmap.isRecycled())
                return;
            else
                startCrop(originalBitmap.copy(Bitmap.Config.ARGB_8888, false));
        } catch (Exception e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }

    }

    public void cropButtonClickListener(View button) {
        cropCurrentImage();
    }

    public void greetingsTextButtonClickListener(View button) {
        try {
            // Starts the LangQuotesActivity
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClass(getApplicationContext(), LangQuotesActivity.class);
            // Request codes 90 (quotes) and 91 (shape crop) tell the two results apart.
            startActivityForResult(intent, 90);
        } catch (Exception e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }
    }

    public void editorButtonClickListener(View button) {
        Intent intent = new Intent(MainActivity.this, ShapeCropActivity.class);
        startActivityForResult(intent, 91);
    }

    // This function is used to create canvas that enables pencil and eraser
    // effect
    public void fingerPaintButtonClickListener(View button) {
        try {

            // This toggles paint mode. The drawing view is created only the first time the
            // container is empty, so paths and the undo history carry over between toggles.
            if (!fingerPaintActive) {
                fingerPaintActive = true;
                fingerPaintContainer = (FrameLayout) findViewById(R.id.frameLayoutFingerPaint);
                if (fingerPaintContainer.getChildCount() == 0) {
                    fingerPaintView = new com.rallarel.imageLib.drawing.DrawingView(this.getApplicationContext(), filterHelper);
                    fingerPaintContainer.addView(fingerPaintView);
                }
                fingerPaintView.drawingEnabled = true;
                filterHelper.showPaintToolbar();

                // Undo and redo are enabled only when there is history to act on.
                if (fingerPaintView.paths.size() != 0)
                    filterHelper.enableUndo();

                if (fingerPaintView.undonePaths.size() != 0)
                    filterHelper.enableRedo();
            } else {
                fingerPaintActive = false;
                fingerPaintView.drawingEnabled = false;
                filterHelper.hidePaintToolbar();
                // Leaving paint mode turns off undo and redo so their buttons do not act on a
                // hidden canvas.
                if (filterHelper.undoEnabled)
                    filterHelper.disableUndo();
                if (filterHelper.redoEnabled)
                    filterHelper.disableRedo();
            }
            // Bringing the layer to the front keeps strokes above the canvas views.
            if (fingerPaintContainer != null)
                fingerPaintContainer.bringToFront();
        } catch (Exception e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }
    }

    public void undoCanvasButtonClickHandler(View button) {
        try {
            // The drawing view exists only after the first paint toggle.
            fingerPaintView.undo();
        } catch (Exception e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }
    }

    public void redoCanvasButtonClickHandler(View button) {
        try {
            fingerPaintView.redo();
        } catch (Exception e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }
    }

    public void colorChangeButtonClickHandler(View button) {
        try {
            new Object() {
            };

            ColorPickerDialog colorPickerDialog = new ColorPickerDialog(
                    this, redColor, new ColorPickerDialog.Listener() {

                @Override
                public void onColorPicked(ColorPickerDialog dialog, int color) {
                    // redColor is static, so the picked color becomes the starting color for later
                    // pickers and activity instances.
                    redColor = color;
                }

                @Override
                public void onCancel(ColorPickerDialog dialog) {

                }
            });
            colorPickerDialog.show();
        } catch (Exception e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }

    }


    /**
     * This reads the same file and key that clearUpdateFlag resets. It is false when absent or
     * when reading throws.
     */
    private boolean isUpdateAvailable() {
        try {
            SharedPreferences prefs = getApplicationContext()
                    .getSharedPreferences("WISH_GREETING_CARD_PREF", 0);
            return prefs.getBoolean("IS_APPLICATION_UPDATE_AVAILABLE", false);
        } catch (final Exception exception) {
            if (MainActivity.debugMode) {
                exception.printStackTrace();
            }
            return false;
        }
    }

    private void clearUpdateFlag() {
        try {
            SharedPreferences settings = getSharedPreferences("WISH_GREETING_CARD_PREF", 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("IS_APPLICATION_UPDATE_AVAILABLE", false);
            editor.apply();
        } catch (final Exception exception) {
            if (MainActivity.debugMode) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (isRotated) {
                // The flag is cleared before the delete, so temp.jpg is removed at most once per
                // flag set.
                isRotated = false;
                File currentTempFile = this.getFileStreamPath("temp.jpg");
                if (currentTempFile != null && currentTempFile.exists()) {
                    currentTempFile.delete();
                }
            }
        } catch (final Exception exception) {
            if (MainActivity.debugMode) {
                exception.printStackTrace();
            }
        }
    }

    public void showInterstitialAd() {
        try {
            if (adFree) {
                return;
            }
            // After an ad is shown, the next one is requested right away and the show is counted.
            if (effectAdapter != null && effectAdapter.interstitialManager != null
                    && effectAdapter.interstitialManager.interstitialAd.isLoaded()) {
                effectAdapter.interstitialManager.interstitialAd.show();
                effectAdapter.interstitialManager.loadAd();
                adShowCount++;
            } else if (effectAdapter.interstitialManager.interstitialAd.isLoaded()) {
                    return;
            } else {
                // When no ad is loaded, a load is requested instead of showing one.
                effectAdapter.interstitialManager.loadAd();
            }
        } catch (final Exception exception) {
            if (MainActivity.debugMode) {
                exception.printStackTrace();
            }
        }

    }

    public void updateAdState() {
        try {
            try {
                if (MainActivity.adFree) {
                    return;
                }
                // Nothing happens once 20 ads have been counted in adShowCount.
                if (MainActivity.adShowCount >= 20) {
                    return;
                }
                // The two branches exclude each other. a() runs when nothing is pending. When
                // something is pending, the flag is cleared and c() runs instead.
                if (MainActivity.adsEnabled && ! MainActivity.adPending) {
                    adView.a();
                }
                if (MainActivity.adsEnabled && MainActivity.adPending) {
                    MainActivity.adPending = false;
                    adView.c();
                }
            } catch (Exception e) {
                //
            }
        } catch (final Exception exception) {
            if (MainActivity.debugMode) {
                exception.printStackTrace();
            }
        }
    }

    public void viewSavedPicturesButtonClickHandler(View button) {
        try {
            // Saved pictures are looked up in a folder named after the app label at the external
            // storage root.
            String photoPath = Environment.getExternalStorageDirectory().toString() + File.separator;
            File photoFile = new File(photoPath + getAppLabel());
            MediaScanHelper mediaScan = new MediaScanHelper();
            if (photoFile.exists()) {
                String[] urls = photoFile.list();
                // Only a non-empty folder is scanned; an empty folder and a missing folder show
                // different messages.
                if (urls.length != 0)
                    mediaScan.startScan(MainActivity.this, urls);
                else {
                    ErrorDialog errorMenu = new ErrorDialog();
                    errorMenu.showError(MainActivity.this, "No Photo Saved Yet.");
                }
            } else {
                ErrorDialog errorMenu = new ErrorDialog();
                errorMenu.showError(MainActivity.this, "No Photo Saved Yet and/or check the SdCard.");
            }
        } catch (Exception e) {
            if (debugMode)
                e.printStackTrace();
        }
    }


    public void viewSavedTemplateButtonClickHandler(View button) {
        try {
            // Updates the orientation mode
            updateOrientation();
            Intent myCreationsActivity = new Intent(getApplicationContext(), MyCreationsActivity.class);
            // MyCreationsActivity reads the orientation code (1 or 2) from the "ORIENTATION"
            // extra.
            myCreationsActivity.putExtra("ORIENTATION", orientationMode);
            startActivity(myCreationsActivity);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                if (MainActivity.debugMode) {
                    e1.printStackTrace();
                }
            }
        }
    }

    // Getting application name
    @SuppressLint("NewApi")
    public String getAppLabel() {
        int labelRes;
        try {
            labelRes = getApplicationInfo().labelRes;
            return getString(labelRes);
        } catch (Exception e) {
            if (debugMode)
                e.printStackTrace();
            return null;
        }
    }

    // Confirmation dialog that runs the given action when confirmed
    void showAlertDialog(String message, final int action) {
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog_header_icon);
        dialog.setCancelable(false);
        TextView titleText = (TextView) dialog.findViewById(R.id.title);
        TextView messageText = (TextView) dialog.findViewById(R.id.message);
        Typeface font = TypefaceLoader.loadRobotoMedium((Context) MainActivity.this);

        titleText.setTextSize(20);
        titleText.setTypeface(font, Typeface.BOLD);
        titleText.setText(getResources().getString(R.string.alert));

        messageText.setTypeface(font);
        messageText.setText(message);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_zoom));
                dialog.dismiss();
                if (action == 0) {
                    applyChanges();
                } else if (action == 1) {
                    WallpaperTask task = new WallpaperTask(MainActivity.this);
                    task.execute(new String[0]);
                } else if (action == 2) {
                    updateAdState();
                    // The transition has to be set right after finish() to replace the default
                    // exit animation.
                    finish();
                    overridePendingTransition(R.anim.fadein, R.anim.zoomout_activity);
                } else if (action == 3) {
                    takePendingPicture();
                } else if (action == 4) {
                    // Action 4 needs imageView to hold a BitmapDrawable; any other drawable fails
                    // this cast.
                    Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                    BlurTask task = new BlurTask();
                    task.execute(new Bitmap[]{bitmap});
                }
            }
        });
        dialog.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        ScreenUtils sUtils = new ScreenUtils();
        int[] dimension = sUtils.getScreenSize(this);
        // The width is four fifths of the screen width, e.g. 1080 - 216 = 864. Actions 1–4 use
        // screen height / 2.5 (1920 gives 768). Action 0 uses width - width/6 (1080 gives 900).
        lp.width = dimension[0] - dimension[0] / 5;
        if (action == 1 || action == 2 || action == 3 || action == 4)
            lp.height = (int) (dimension[1] / 2.5);
        else
            lp.height = dimension[0] - dimension[0] / 6;

        dialog.show();
        // The size is set after show() so the window that is displayed takes these dimensions.
        dialog.getWindow().setAttributes(lp);
    }

    // Asks before switching the screen orientation to match the cropped image
    void showOrientationDialog(String message, final int action) {
        int cropHeight = (cropBitmap.getHeight());
        int cropWidth = (cropBitmap.getWidth());
        int currentOrientation = getResources().getConfiguration().orientation;

        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog_header_icon);
        int i = 0;
        dialog.setCancelable(false);
        TextView messageText = (TextView) dialog.findViewById(R.id.message);
        String temp = "Current changes will be lost due to orientation change, Sure to select new card?";
        messageText.setText(Html.fromHtml("<font color='#000000'>" + temp + "</font>"));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                imageView.setImageBitmap(null);
                backgroundImageView.setImageBitmap(null);
                // Here a plain comparison is used, not the 100 px margin, so a square image counts
                // as portrait. The layout is reloaded and views rebuilt only when the orientation
                // actually changes. orientationMode uses 1 for portrait and 2 for landscape.
                if (cropHeight < cropWidth) {
                    if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        setContentView(R.layout.main);
                        initViews2();
                        orientationMode = 2;
                    }
                } else {
                    if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        setContentView(R.layout.main);
                        initViews2();
                        orientationMode = 1;
                    }
                }
                // Calls the displayBitmap() to display
                displayBitmap(cropBitmap);
                imageView.setImageBitmap(cropBitmap);
                updateStickerAlpha();

            }
        });
        dialog.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // On cancel, cropBitmap goes back to the image already shown, so later size checks
                // follow what is on screen. The drawable must be a BitmapDrawable.
                cropBitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            }
        });
        // This if condition is used to check the width and height of the image.
        if ((cropHeight - cropWidth) > 100) {
            designTitle = "Portrait";
            if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE)
                i = 1;
            else
                i = 0;
        } else if (Math.abs(cropHeight - cropWidth) < 100 || cropHeight == cropWidth) {
            designTitle = "Square";
            if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE)
                i = 1;
            else
                i = 0;
        } else {
            designTitle = "Landscape";
            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT)
                i = 1;
            else
                i = 0;
        }
        if (i == 1)
            dialog.show();
        else {
            this.imageView.setImageBitmap(null);
            backgroundImageView.setImageBitmap(null);
            displayBitmap(cropBitmap);
            imageView.setImageBitmap(cropBitmap);
            updateStickerAlpha();

        }
    }

    // Update Orientation
    private void updateOrientation() {

        int height = (cropBitmap.getHeight());
        int width = (cropBitmap.getWidth());
        if ((width - height) > 100) {
            orientationMode = 2;
        } else {
            orientationMode = 1;
        }
    }
}
