package com.rallarel.imageLib.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import com.rallarel.customViews.ColorSeekBar;
import com.rallarel.imageLib.R;
import com.rallarel.imageLib.ads.AdController;
import com.rallarel.imageLib.imageCategories.ImageCategoriesActivity;
import com.rallarel.sticker_text_control.view.BitmapUtils;
import com.rallarel.sticker_text_control.view.ResizableStickerView;
import com.rallarel.textDecorator.ShaderChangeListener;
import com.rallarel.textDecorator.ShaderSelectListener;
import com.rallarel.textDecorator.textmodule.AutofitTextRel;
import com.rallarel.textDecorator.textmodule.TextComponent;
import com.rallarel.utils.ImageUtils;
import com.rallarel.utils.PrefKeys;
import com.rallarel.velosyscrop.CropActivityBase;

/**
 * Editor screen. It takes results from the gallery, camera, frame, stamp, greeting and text-editor
 * screens by request code and places them on canvasLayout.
 */
public class MainActivity extends CropActivityBase implements
        android.support.v4.app.a_2.a_3, View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        ColorSeekBar.OnColorChangeListener, ResizableStickerView.StickerEventListener, ShaderSelectListener,
        ShaderChangeListener, AutofitTextRel.TouchEventListener {
    /**
     * Reset to -1 after each gallery pick.
     */
    public static int activeLayerIndex = -1;
    SeekBar sharpnessSeekBar, brightnessSeekBar, curveSeekBar, angleSeekBar;
    public static String orientation = "portrait";
    /**
     * Longest side that camera images are subsampled toward.
     */
    public static int canvasSize = 720;
    public boolean canvasReady;
    public static AdController effectAdapter;
    RelativeLayout bottomPanel;
    public ImageView backgroundImageView;
    public RelativeLayout canvasLayout;
    public ImageView imageView;
    public static Activity activeInstance;
    public SurfaceView cameraSurface = null;
    public boolean isBusy = false;
    public static boolean debugMode;
    public static boolean adFree;
    public static int adShowCount;
    public static boolean adsEnabled;
    private boolean hasGalleryImage = false;
    private boolean imageLoaded = false;
    private int screenWidth = 0;
    public int screenHeight = 0;
    private String imagePath2 = "";
    private static String capturedImagePath;
    public Bitmap originalBitmap2;
    public Bitmap editedBitmap;
    public static Bitmap sharedBitmap;

    String fontName;
    private int orientationMode;
    private View selectedView;
    int brightnessValue;
    int alphaValue;
    String bgColorText;
    int bgAlpha;
    float lineSpacing;
    int bgColor;
    private String imagePath;
    private Bitmap originalBitmap, cropBitmap;
    private String currentImagePath;
    public static int colorIndex;
    AutofitTextRel selectedText;
    private boolean hideText;
    private boolean hasPendingTextEdit;
    private String currentFilterTag;
    private int textColor;
    private int shadowColor;
    private SeekBar shadowSeekBar;
    private SeekBar bgAlphaSeekBar;
    private Animation slideInAnimation;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
                Uri uri = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);

                // The path comes from the DATA column of the first row of the query result.
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);

                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                // The previous gallery bitmap is released and dropped before the layer index is
                // reset to -1.
                if (originalBitmap2 != null && !originalBitmap2.isRecycled()) {
                    originalBitmap2.recycle();
                    originalBitmap2 = null;
                }
                if (MainActivity.debugMode)
                    Log.v("", "m_imageViewForeground screen width = " + screenWidth + " height = " + screenHeight);
                activeLayerIndex = -1;

                if (cameraSurface != null) {
                    cameraSurface.setVisibility(View.GONE);
                }
                isBusy = false;
                if (picturePath != null) {
                    hasGalleryImage = true;
                    imagePath2 = picturePath;
                    return;
                }
                // Reached only when the cursor returned a null path; a non-null path returns above
                // with the path stored in imagePath2.
                canvasReady = true;

            } else if (requestCode == 6 && resultCode == RESULT_OK) {
                Bundle b = data.getExtras();
                applyColorToSelected(b.getInt(PrefKeys.keyTextPickedColor),
                        b.getString(PrefKeys.keyTextPickedWay),
                        b.getInt(PrefKeys.keyTextPickedColorVisiblePos));
                // Returns before the permission check. The picked color, the picking way and the
                // visible position go to the selected item.
                return;
            } else if (requestCode == 90 && resultCode == RESULT_OK && data != null) {

                String greetingsText = data.getExtras().getString("greetings_text");
                try {
                    Toast.makeText(getApplicationContext(), "Double click to Edit!!", Toast.LENGTH_SHORT).show();

                    SpannableString ss = new SpannableString(greetingsText);

                    TextComponent textComponent = new TextComponent();
                    // New greeting text starts one third across the screen at the top, 250x100 dp,
                    // pink with a purple shadow.
                    textComponent.setPosX((float) (screenWidth / 3));
                    textComponent.setPosY(0.0F);
                    textComponent.setWidth(BitmapUtils.dpToPx(this, 250));
                    textComponent.setHeight(BitmapUtils.dpToPx(this, 100));
                    textComponent.setText(ss);
                    textComponent.setFontName("default.ttf");
                    textComponent.setTextColor(PrefKeys.pinkColor);
                    textComponent.setTextAlpha(100);
                    textComponent.setShadowColor(PrefKeys.purpleColor);
                    textComponent.setShadowProgress(0);
                    textComponent.setBgColor(0);
                    textComponent.setBgDrawable("0");
                    textComponent.setBgAlpha(255);
                    textComponent.setLineSpacing(0.0F);
                    textComponent.setTextTag("");
                    if (hideText) {
                        hideText = false;
                    }

                    textComponent.setXRotateProg(45);
                    textComponent.setYRotateProg(45);
                    textComponent.setZRotateProg(180);
                    textComponent.setCurveRotateProg(0);
                    sharpnessSeekBar.setProgress(45);
                    angleSeekBar.setProgress(45);
                    brightnessSeekBar.setProgress(180);
                    // 250 on the curve bar corresponds to curve value 0.
                    curveSeekBar.setProgress(250);
                    shadowSeekBar.setProgress(0);
                    bgAlphaSeekBar.setProgress(0);

                    final AutofitTextRel text =
                            new AutofitTextRel(MainActivity.this);
                    canvasLayout.addView(text);
                    text.setTextComponent(textComponent, false);
                    text.setId(View.generateViewId());
                    text.setTouchListener(MainActivity.this);
                    // Hiding the border first guarantees that the check below passes for the view
                    // just added. Because it is now the last child, it becomes selectedText with
                    // its border shown.
                    text.setBorderVisibility(false);
                    // Greeting text gets a parent area 50px larger than the canvas in each
                    // dimension. The editor branch below passes the exact canvas size.
                    text.setParentSize(canvasLayout.getWidth() + 50, canvasLayout.getHeight() + 50);

                    View active = null;
                    // Show the border of the topmost text view and select it
                    if (canvasLayout.getChildCount() != 0) {
                        active = (View) canvasLayout.getChildAt(canvasLayout.getChildCount() - 1);
                        if (active instanceof AutofitTextRel) {
                            boolean borderVisibility = ((AutofitTextRel) active).getBorderVisibility();
                            if (!borderVisibility) {
                                ((AutofitTextRel) active).setBorderVisibility(true);
                                selectedText = (AutofitTextRel) active;
                            }
                        }
                    }
                    // The panel is shown and animated only when it was hidden, so an open panel
                    // does not replay the slide-in.
                    if (bottomPanel.getVisibility() == View.GONE) {
                        bottomPanel.setVisibility(View.VISIBLE);
                        bottomPanel.startAnimation(slideInAnimation);
                        hideTextToolbar();
                    }
                } catch (Exception er) {
                }

            } else if (requestCode == 1 && resultCode == RESULT_OK && data != null) {

                hasGalleryImage = true;
            } else if (requestCode == 99 && resultCode == RESULT_OK && data != null) {

                Bundle extras = data.getExtras();
                int position = extras.getInt("id");
                orientation = extras.getString("category");
                colorIndex = position;
                // The chosen orientation and index are kept in static fields, so
                // loadFrameAndOrient can load the same frame again later.
                cropBitmap = Bitmap.createBitmap(loadCardBitmap(position, orientation).get());

                try {
                    showOrientationDialog("", 0);
                } catch (Exception er) {
                }

            } else if (requestCode == 98 && resultCode == RESULT_OK && data != null) {

                Bundle extras = data.getExtras();
                int position = extras.getInt("id");
                String categName = extras.getString("category");

                // A negative id adds no stamp.
                if (position >= 0) {
                    try {
                        addTextSticker("0", "", loadStampBitmap(position, categName).get(), true);
                    } catch (Exception er) {
                    }
                }

            } else if (requestCode == 2 && resultCode == RESULT_OK) {
                try {
                    // Being static, the capture path outlives this activity instance. Without it
                    // the user sees a retry toast and nothing is added.
                    if (capturedImagePath != null) {
                        imagePath = capturedImagePath;
                        currentImagePath = capturedImagePath;

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = false;
                        originalBitmap = BitmapFactory.decodeFile(currentImagePath, options);

                        options.inJustDecodeBounds = true;
                        // The bounds read by calculateInSampleSize come from the full decode at
                        // 244, which fills outWidth and outHeight; that first bitmap is replaced
                        // by the decode at 250.
                        options.inSampleSize = calculateInSampleSize(options, canvasSize);
                        options.inJustDecodeBounds = false;

                        originalBitmap = BitmapFactory.decodeFile(imagePath, options);
                        // Reads EXIF from imagePath, so imagePath must be assigned before this
                        // call. It works on the already subsampled bitmap.
                        applyExifRotation();

                        try {
                            addSticker(originalBitmap, false, false);
                        } catch (Exception er) {
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Please try again!!", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception _err) {
                }

            } else if (requestCode == 91 && resultCode == RESULT_OK && data != null) {

                Uri selectedImage = data.getData();

                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                int maxImageDimension = 720;
                try {
                    // Scaling happens when either side exceeds 720, for example 800x600. Images
                    // within 720x720 are added as they are.
                    if (bitmap.getWidth() > maxImageDimension || bitmap.getHeight() > maxImageDimension) {
                        bitmap = ImageUtils.scaleKeepAspect(bitmap, maxImageDimension, maxImageDimension).get();
                    }
                    addTextSticker("0", "", bitmap, true);
                } catch (Exception er) {
                }

            } else if ((requestCode == 500 || requestCode == 100) && resultCode == RESULT_OK && data != null) {
                // Result of the text editor: update the selected text or add a new one
                try {
                    Bundle extras = data.getExtras();
                    TextComponent textComponent = new TextComponent();
                    textComponent.setPosX(extras.getFloat(PrefKeys.keyTextPosX, 0.0F));
                    textComponent.setPosY(extras.getFloat(PrefKeys.keyTextPosY, 0.0F));
                    textComponent.setWidth(extras.getInt(PrefKeys.keyTextWidth, BitmapUtils.dpToPx(this, 250)));
                    textComponent.setHeight(extras.getInt(PrefKeys.keyTextHeight, BitmapUtils.dpToPx(this, 100)));
                    textComponent.setText(new SpannableString(extras.getString(PrefKeys.keyText, "")));
                    textComponent.setFontName(extras.getString(PrefKeys.keyFontName, ""));
                    textComponent.setTextColor(extras.getInt(PrefKeys.keyTextColor, PrefKeys.pinkColor));
                    textComponent.setTextAlpha(extras.getInt(PrefKeys.keyTextAlpha, 100));
                    textComponent.setShadowColor(extras.getInt(PrefKeys.keyShadowColor, PrefKeys.purpleColor));
                    textComponent.setShadowProgress(extras.getInt(PrefKeys.keyShadowProgress, 0));
                    textComponent.setBgColor(extras.getInt(PrefKeys.keyBgColor, 0));
                    textComponent.setBgDrawable(extras.getString(PrefKeys.keyBgDrawable, "0"));
                    textComponent.setBgAlpha(extras.getInt(PrefKeys.keyBgAlpha, 255));
                    textComponent.setLineSpacing(extras.getFloat(PrefKeys.keyLineSpacing, 0.0F));
                    textComponent.setTextTag(extras.getString(PrefKeys.keyTextTag, ""));
                    fontName = extras.getString(PrefKeys.keyFontName, "");
                    textColor = extras.getInt(PrefKeys.keyTextColor, PrefKeys.pinkColor);
                    shadowColor = extras.getInt(PrefKeys.keyShadowColor, PrefKeys.purpleColor);
                    brightnessValue = extras.getInt(PrefKeys.keyShadowProgress, 0);
                    alphaValue = extras.getInt(PrefKeys.keyTextAlpha, 100);
                    bgColorText = extras.getString(PrefKeys.keyBgDrawable, "0");
                    bgAlpha = extras.getInt(PrefKeys.keyBgAlpha, 255);
                    lineSpacing = extras.getFloat(PrefKeys.keyLineSpacing, 0.0F);
                    bgColor = extras.getInt(PrefKeys.keyBgColor, 0);
                    // The gravity extra defaults to "C" when absent. The other defaults match
                    // those used for greeting text.
                    currentFilterTag = extras.getString(PrefKeys.keyTextGravity, "C");
                    if (hideText) {
                        hideText = false;
                    }
                    // Editing an existing text keeps its X, Y, Z and curve rotation and moves the
                    // seek bars to match. Otherwise a new view is added with the default rotations
                    // 45, 45, 180 and 0.
                    if (hasPendingTextEdit && selectedText != null) {
                        textComponent.setXRotateProg(selectedText.getXRotateProg());
                        textComponent.setYRotateProg(selectedText.getYRotateProg());
                        textComponent.setZRotateProg(selectedText.getZRotateProg());
                        textComponent.setCurveRotateProg(selectedText.getCurveRotateProg());
                        sharpnessSeekBar.setProgress(selectedText.getXRotateProg());
                        angleSeekBar.setProgress(selectedText.getYRotateProg());
                        brightnessSeekBar.setProgress(selectedText.getZRotateProg());
                        try {
                            // The curve bar runs opposite to the curve value: bar = 250 - value,
                            // so value 0 gives bar 250 and value 100 gives 150. Value 250 is the
                            // exception and also maps to 250. A selectedView that is not an
                            // AutofitTextRel throws here; the exception is printed and the bar
                            // stays as it was.
                            if (((AutofitTextRel) selectedView).getCurveRotateProg() == 250) {
                                curveSeekBar.setProgress(250);
                            } else {
                                curveSeekBar.setProgress(250 - ((AutofitTextRel) selectedView).getCurveRotateProg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The border is hidden and then shown again, so the edited text always
                        // ends up with its border visible.
                        selectedText.setTextComponent(textComponent, false);
                        selectedText.setBorderVisibility(false);
                        if (!selectedText.getBorderVisibility()) {
                            selectedText.setBorderVisibility(true);
                        }
                        // Cleared so that the next editor result adds a new text unless an edit is
                        // requested again.
                        hasPendingTextEdit = false;
                    } else {
                        textComponent.setXRotateProg(45);
                        textComponent.setYRotateProg(45);
                        textComponent.setZRotateProg(180);
                        textComponent.setCurveRotateProg(0);
                        sharpnessSeekBar.setProgress(45);
                        angleSeekBar.setProgress(45);
                        brightnessSeekBar.setProgress(180);
                        curveSeekBar.setProgress(250);
                        shadowSeekBar.setProgress(0);
                        bgAlphaSeekBar.setProgress(0);

                        final AutofitTextRel text = new AutofitTextRel(MainActivity.this);
                        canvasLayout.addView(text);
                        text.setTextComponent(textComponent, false);
                        text.setId(View.generateViewId());
                        text.setTouchListener(MainActivity.this);
                        text.setBorderVisibility(false);
                        text.setParentSize(canvasLayout.getWidth(), canvasLayout.getHeight());

                        // Show the border of the topmost text view and select it
                        if (canvasLayout.getChildCount() != 0) {
                            View active = canvasLayout.getChildAt(canvasLayout.getChildCount() - 1);
                            if (active instanceof AutofitTextRel && !((AutofitTextRel) active).getBorderVisibility()) {
                                ((AutofitTextRel) active).setBorderVisibility(true);
                                selectedText = (AutofitTextRel) active;
                            }
                        }
                    }
                    if (bottomPanel.getVisibility() == View.GONE) {
                        bottomPanel.setVisibility(View.VISIBLE);
                        bottomPanel.startAnimation(slideInAnimation);
                        hideTextToolbar();
                    }
                } catch (Exception er) {
                }
                // Every text-editor result returns here, so the permission check below runs only
                // for results that fall through, such as request code 80.
                return;
            }

            // checkSelfPermission exists only from API 23. The dialog shows when any one of
            // camera, read or write storage is missing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (requestCode == 80) {
                    if (checkSelfPermission(Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED ||
                            checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) !=
                                    PackageManager.PERMISSION_GRANTED ||
                            checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED) {
                        showPermissionDialog(10);
                    }
                }
            }
        } catch (Exception _err) {
            // Outside debug mode, failures in result handling are ignored silently.
            if (MainActivity.debugMode)
                _err.printStackTrace();
        }

    }



    private void applyExifRotation() {
        try {


            ExifInterface exif = new ExifInterface(imagePath);

            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {

                case ExifInterface.ORIENTATION_ROTATE_90:
                // TRANSPOSE is handled as a plain 90-degree rotation and TRANSVERSE as 270, with
                // no mirroring. NORMAL and undefined values leave the bitmap as decoded.
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    originalBitmap = rotateBitmap(originalBitmap, 90);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    originalBitmap = rotateBitmap(originalBitmap, 180);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    originalBitmap = rotateBitmap(originalBitmap, 270);
                    break;

                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    originalBitmap = flipBitmap(originalBitmap, true, false);
                    break;

                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    originalBitmap = flipBitmap(originalBitmap, false, true);
                    break;

            }
        } catch (final Throwable tr) {
        }
    }

    private static Bitmap rotateBitmap(Bitmap b, int degrees) {
        Matrix mat = new Matrix();
        mat.postRotate(degrees);
        // With filter true the rotated pixels are interpolated. For 90 and 270 degrees the result
        // has width and height swapped.
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), mat, true);
    }

    public static Bitmap flipBitmap(Bitmap b, boolean flipHorizontall, boolean flipVerticall) {
        Matrix mat = new Matrix();
        final float horizontal = flipHorizontall ? -1 : 1;
        final float vertical = flipVerticall ? -1 : 1;
        // A scale of -1 mirrors about the origin. createBitmap shifts the mirrored bounds back, so
        // the output has the same size as the input.
        mat.preScale(horizontal, vertical);
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), mat, true);
    }



    private void loadFrameAndOrient() {
        // Both image views are cleared before the frame is decoded, so if decoding fails they stay
        // empty.
        imageView.setImageBitmap(null);
        backgroundImageView.setImageBitmap(null);

        try {
            cropBitmap = Bitmap.createBitmap(loadCardBitmap(colorIndex, orientation).get());
            int bWidth = cropBitmap.getWidth();
            int bHeight = cropBitmap.getHeight();

            int phoneOrientation;
            phoneOrientation = getResources().getConfiguration().orientation;

            // Square frames count as portrait. For example, 720x1280 and 720x720 both request
            // portrait, while 1280x720 requests landscape.
            if (bHeight > bWidth || bHeight == bWidth) {

                if (phoneOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    // setContentView inflates a new view tree, so initViews2 must run right after
                    // it to rebind the view fields. orientationMode becomes 1 for portrait and 2
                    // for landscape and is left unchanged when the phone already matches.
                    setContentView(R.layout.main);
                    initViews2();
                    orientationMode = 1;
                }

            } else {
                if (phoneOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    setContentView(R.layout.main);
                    initViews2();
                    orientationMode = 2;

                }

            }

            displayBitmap(cropBitmap);
            imageView.setImageBitmap(cropBitmap);
            imageLoaded = true;


        } catch (Exception er) {
        }
    }



    private int calculateInSampleSize(BitmapFactory.Options options, int reqSize) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize = 1;

        float maxDimension = Math.max(width, height);

        // The sample size is the longer side divided by reqSize, rounded. For a 3000x2000 photo
        // and 720 it is round(4.17) = 4, giving 750x500. Images under 360px round to 0, which
        // BitmapFactory treats as 1.
        inSampleSize = Math.round(maxDimension / reqSize);

        return inSampleSize;
    }

    public void framesButtonClickListener(View view) {
        try {
            // The orientation is updated before orientationMode is written into the intent.
            updateOrientation();
            Intent intent = new Intent(getApplicationContext(), ImageCategoriesActivity.class);
            intent.putExtra("code", 99);
            intent.putExtra("category", 0);
            intent.putExtra("ORIENTATION", orientationMode);
            // The interstitial is shown only when ads are not disabled and fewer than 20 have been
            // shown. The picker is started either way.
            if (!adFree && adShowCount < 20) {
                showInterstitialAd();
            }

            // Request code 99 is handled by the frame branch in onActivityResult.
            startActivityForResult(intent, 99);
        } catch (Exception _err) {
            if (MainActivity.debugMode)
                _err.printStackTrace();
        }
    }

    private void showLayersFragment(Fragment fragment) {
        try {
            e().a().b(R.id.layers_container, fragment, "elements_layer").d();
        } catch (Exception er) {

        }

    }
}
