package com.rallarel.imageLib.Activities;
import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.rallarel.customViews.ColorSeekBar;
import com.rallarel.imageLib.R;
import com.rallarel.imageLib.ads.AdController;
import com.rallarel.imageLib.share.SaveShareCard;
import com.rallarel.sticker_text_control.view.BitmapUtils;
import com.rallarel.sticker_text_control.view.ResizableStickerView;
import com.rallarel.textDecorator.ShaderChangeListener;
import com.rallarel.textDecorator.ShaderSelectListener;
import com.rallarel.textDecorator.TextBackgroundAdapter;
import com.rallarel.textDecorator.textmodule.AutofitTextRel;
import com.rallarel.utils.PrefKeys;
import com.rallarel.velosyscrop.CropActivityBase;

/**
 * Editing screen that lays stickers and text over an image in mainLayout. For every bulk edit
 * below, the view whose border is visible counts as selected. The static fields outlive any one
 * instance of the activity.
 */
public class MainActivity extends CropActivityBase implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener, SeekBar.OnSeekBarChangeListener, ColorSeekBar.OnColorChangeListener, ResizableStickerView.TouchEventListener, ShaderSelectListener, ShaderChangeListener, AutofitTextRel.TouchEventListener {

    public static AdController adController;
    public static boolean cropFlag;
    public static boolean adsEnabled;
    public static ResizableStickerView resizableStickerView;
    /**
     * Static, so it is also written into the saved state: static fields do not survive when the
     * process is recreated.
     */
    private static String capturedImagePath;
    public Button closeButton;
    public RelativeLayout mainLayout;
    public TextView textPopup;
    SeekBar textZRotateSeekBar;
    RelativeLayout bottomPanel;
    SeekBar curveSeekBar;
    SeekBar stickerScaleSeekBar;
    SeekBar stickerXRotateSeekBar;
    SeekBar textXRotateSeekBar;
    SeekBar stickerYRotateSeekBar;
    SeekBar textYRotateSeekBar;
    SeekBar stickerZRotateSeekBar;
    private SharedPreferences.Editor prefsEditor;
    private int imageWidth, imageHeight;
    float scaleFactor;
    int scrollTarget;
    int lastScrollTarget;
    DisplayMetrics displayMetrics;
    private RelativeLayout stickerPanel;
    private SeekBar stickerHueSeekBar, stickerAlphaSeekBar;
    private LinearLayout seekBarContainer;
    private SeekBar shadowSeekBar;
    private LinearLayout fontPanelContent;
    private Animation slideInAnimation;
    private RelativeLayout hueLayout;
    private TextBackgroundAdapter backgroundSelector;
    private int textColor, textShadowColor;
    private ViewPager filterPager;
    private String currentFilterTag;
    private ScrollView scrollView;
    private SeekBar bgAlphaSeekBar;
    private float screenTop;
    private SeekBar spacingSeekBar;
    private int savedSpacing;
    private View selectedView;
    AutofitTextRel autofitTextRel;
    public ImageView backgroundImageView;
    public Button applyButton;
    public ImageView imageView;
    private int screenWidth = 0;
    public int screenHeight = 0;
    private boolean canOpenSettings;
    String    fontName;
    int       brightnessValue,alphaValue;
    String bgColorText;
    int bgAlpha;
    float textRotation;
    int bgColor,borderColor;
    float lineSpaceValue;
    int stickerColor;
    private TextView[] tabLabels;
    RelativeLayout[] tabContainers;
    private View activeView;

    /**
     * While the crop flag is set, dims the background image as soon as an unlocked sticker is present.
     */
    private void dimImageIfStickerAdded() {
        // Only the first unlocked sticker matters. Alpha 150 of 255 leaves the image partly
        // visible, and nothing here sets it back.
        if (cropFlag) {
            for (int i = 0; i < mainLayout.getChildCount(); i++) {
                View child = mainLayout.getChildAt(i);
                if (child != null && child instanceof ResizableStickerView && !((ResizableStickerView) child).isLocked()) {
                    backgroundImageView.setImageAlpha(150);
                    return;
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            outState.putString("IMAGE_PATH", capturedImagePath);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            try {
                capturedImagePath = savedInstanceState.getString("IMAGE_PATH");
            } catch (Exception e) {
            }
        }
    }

    public void showPermissionDialog(final int requestCode) {

        // The dialog cannot be cancelled, so only the OK button or the settings button closes it.
        final Dialog dialog = new Dialog(MainActivity.this, R.style.dialog_theme_no_actionbar);
        dialog.setContentView(R.layout.permissions_dialog);
        Resources res = getResources();
        String amMessage = String.format(res.getString(R.string.permission_sys),
                res.getString(R.string.app_name));
        dialog.setTitle(getResources().getString(R.string.permission).toString());
        dialog.setCancelable(false);
        TextView mAppNameTextView = (TextView) dialog.findViewById(R.id.permission_des1);
        mAppNameTextView.setText(amMessage);
        Button dialogButton = (Button) dialog.findViewById(R.id.ok);
        // if button is clicked, request the permissions and close the custom dialog
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        // Codes 10, 11 and 13 to 15 each map to a fixed permission set. Any other
                        // code dismisses the dialog without requesting anything. Below API 23 the
                        // click only dismisses.
                        if (requestCode == 10) {
                            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
                        } else if (requestCode == 11) {
                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 11);
                        } else if (requestCode == 13) {
                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 13);
                        }else if (requestCode == 14) {
                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 14);
                        }else if (requestCode == 15) {
                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 15);
                        }

                    } catch (Exception e) {
                    }
                }
                dialog.dismiss();
            }
        });
        // The settings shortcut appears only when canOpenSettings is set. It opens this app's
        // details page with request code 80.
        if (canOpenSettings) {
            Button optionConfigurersBtn = (Button) dialog.findViewById(R.id.settings);
            optionConfigurersBtn.setVisibility(View.VISIBLE);
            optionConfigurersBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", getPackageName(), null));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivityForResult(intent, 80);
                    dialog.dismiss();
                }
            });
        }
        dialog.show();


    }

    /**
     * Works out the size of the image area for the given screen width and height.
     */
    private int[] getImageSizeFilterCrop(int lSWidth, int lSHeight) {
        int[] sizes = new int[2];
        sizes[0] = lSWidth;
        sizes[1] = lSHeight;

        // The landscape branch applies only when the width exceeds the height by at least 100 px.
        // Nearly square images use the portrait branch. Example on a 1080x1920 screen with a
        // 2000x1000 image: fitting the height gives a width of 3840, which is too wide, so the
        // width is fitted instead, and 1080/2000 = 0.54 gives 1080x540.
        if (imageHeight <= imageWidth && (imageWidth - imageHeight >= 100) && imageHeight != imageWidth) {
            if (imageHeight < lSHeight) {
                float porp = (float) lSHeight / (float) imageHeight;
                float newWidth = imageWidth * porp;
                if (newWidth < lSWidth) {
                    sizes[0] = (int) newWidth;
                } else {
                    porp = (float) lSWidth / (float) imageWidth;
                    int newHeigt = (int) (imageHeight * porp);
                    sizes[1] = newHeigt;
                }
            } else {
                float porp = (float) lSWidth / (float) imageWidth;
                int newHeigt = (int) (imageHeight * porp);
                sizes[1] = newHeigt;
            }
        } else {
            // Portrait example: a 1000x1500 image on 1080x1920 gives a ratio of 1.08 and a result
            // of 1080x1620.
            if (imageHeight <= lSHeight) {
                float porp = (float) lSWidth / (float) imageWidth;
                int newHeigt = (int) (imageHeight * porp);
                sizes[1] = newHeigt;
            } else {
                // The ratio here is always 1, so an image taller than the screen keeps its own
                // width and height.
                sizes[1] = imageHeight;
                float porp = (float) sizes[1] / (float) imageHeight;
                int newWidth = (int) (imageWidth * porp);
                sizes[0] = newWidth;
            }
        }
        return sizes;
    }

    public void displayBitmap(Bitmap bitmap) {
        try {
            if (bitmap != null) {
                // The shared bitmap is replaced only when a bitmap is given.
                SaveShareCard.shareBitmap = bitmap;}


            imageHeight = bitmap.getHeight();
            imageWidth = bitmap.getWidth();

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            this.displayMetrics = displayMetrics;
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;

            // The image area is centred in its parent at the size from getImageSizeFilterCrop.
            int[] lS = getImageSizeFilterCrop(displayMetrics.widthPixels, displayMetrics.heightPixels);
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(lS[0], lS[1]);
            params1.addRule(RelativeLayout.CENTER_IN_PARENT);

            mainLayout.setLayoutParams(params1);
            mainLayout.postInvalidate();
            mainLayout.requestLayout();

            // The two posts defer reading the scroll view's screen position until after the new
            // layout params have been applied, so screenTop reflects the resized layout.
            mainLayout.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (scrollView != null) {
                                    int[] location = new int[2];
                                    scrollView.getLocationOnScreen(location);
                                    screenTop = location[1];
                                    lineSpaceValue = screenTop;
                                } else {
                                    initViews2();
                                    int[] location = new int[2];
                                    scrollView.getLocationOnScreen(location);
                                    screenTop = location[1];
                                    lineSpaceValue = screenTop;
                                }
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Refreshes every text whose border is visible
     */
    public void refreshTextEffects() {

        int childCount = mainLayout.getChildCount();
        for (int s = 0; s < childCount; s++) {
            View child = mainLayout.getChildAt(s);
            if (child instanceof AutofitTextRel) {
                AutofitTextRel current = (AutofitTextRel) child;
                if (current.getBorderVisibility()) {
                    current.refresh();
                }
            }
        }
    }

    public void selectTab(int id) {
        // tabLabels and tabContainers are parallel arrays of the same length. The matching tab
        // gets accent text on a transparent background, and every other tab gets the inverse.
        for (int c = 0; c < tabLabels.length; c++) {
            if (tabLabels[c].getId() == id) {
                tabLabels[c].setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                tabContainers[c].setBackgroundColor(Color.TRANSPARENT);
            } else {
                tabLabels[c].setTextColor(Color.WHITE);
                tabContainers[c].setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
            }
        }
    }

    /**
     * Selects a sticker or text view and loads its values into the controls
     *
     * @param view clicked view
     * @param id   action, "hide_border" hides all borders first
     */
    private void applySelection(View view, String id) {
        selectedView = view;
        // id must not be null, because equalsIgnoreCase is called on it.
        if (id.equalsIgnoreCase("hide_border")) {
            hideAllBorders();
        }

        if (view instanceof ResizableStickerView) {
            ResizableStickerView stick = (ResizableStickerView) view;
            resizableStickerView = stick;
            // Each sticker or text is given the current layout size before its values are read.
            stick.setParentSize(mainLayout.getWidth(), mainLayout.getHeight());
            stickerPanel.setVisibility(View.GONE);
            stickerColor = stick.getColor();
            stickerAlphaSeekBar.setProgress(stick.getAlphaProg());
            stickerHueSeekBar.setProgress(stick.getHueProg());

            stickerXRotateSeekBar.setProgress(stick.getXRotateProg());
            stickerYRotateSeekBar.setProgress(stick.getYRotateProg());

            stickerZRotateSeekBar.setProgress(stick.getZRotateProg());

            stickerScaleSeekBar.setProgress(stick.getScaleProg());
            hideTextToolbar();

        }

        if (view instanceof AutofitTextRel) {
            AutofitTextRel text = (AutofitTextRel) view;
            text.setParentSize(mainLayout.getWidth(), mainLayout.getHeight());
            stickerPanel.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.GONE);
            borderColor = text.getTextColor();
            fontName = text.getFontName();
            textColor = text.getTextColor();
            textShadowColor = text.getTextShadowColor();
            brightnessValue = text.getTextShadowProg();
            alphaValue = text.getTextAlpha();
            bgColorText = text.getBgDrawable();
            bgAlpha = text.getBgAlpha();
            textRotation = view.getRotation();
            bgColor = text.getBgColor();
            currentFilterTag = text.getTextGravity();
            // commit() writes synchronously, so the font name is stored before the pager is
            // refreshed.
            prefsEditor.putString(PrefKeys.keyFontName,fontName);
            prefsEditor.commit();

            // Runs after the font and gravity fields above are set.
            filterPager.getAdapter().notifyDataSetChanged();


            // bgColorText must not be null. When it is not "0", it must be "btxt" followed by an
            // integer, otherwise parseInt throws. For example, "btxt7" selects index 7.
            if (!bgColorText.equals("0") && bgAlpha != 0) {

                backgroundSelector.setSelectedIndex(Integer.parseInt(bgColorText.replace("btxt", "")));


            } else {
                backgroundSelector.setSelectedIndex(500);
            }

            shadowSeekBar.setProgress(brightnessValue);
            bgAlphaSeekBar.setProgress(bgAlpha);

            textXRotateSeekBar.setProgress(text.getXRotateProg());
            textYRotateSeekBar.setProgress(text.getYRotateProg());


            textZRotateSeekBar.setProgress(text.getZRotateProg());

            if (text.getCurveRotateProg() >= 0) {
                // Progress is 250 minus the curve value: curve 0 gives 250, 50 gives 200, and -50
                // gives 300.
                curveSeekBar.setProgress(250 - text.getCurveRotateProg());
            } else {
                curveSeekBar.setProgress(250 - text.getCurveRotateProg());
            }

        }

    }

    /**
     * Whichever branch runs, both option panels end up hidden for sticker and text views.
     */
    private void updateOptionsVisibility(View view) {

        if (view instanceof ResizableStickerView) {
            stickerAlphaSeekBar.setProgress(((ResizableStickerView) view).getAlphaProg());
            stickerHueSeekBar.setProgress(((ResizableStickerView) view).getHueProg());
        } else {
            stickerPanel.setVisibility(View.GONE);
        }
        if (view instanceof ResizableStickerView) {
            bottomPanel.setVisibility(View.GONE);
            stickerPanel.setVisibility(View.GONE);
        }
        if (view instanceof AutofitTextRel) {
            bottomPanel.setVisibility(View.GONE);
            stickerPanel.setVisibility(View.GONE);
        }
    }

    private void showOptionsFor(final View view) {
        // The seek bar and font containers are shown again whenever the active view differs from
        // the selected one.
        if (activeView != selectedView) {
            seekBarContainer.setVisibility(View.VISIBLE);
            fontPanelContent.setVisibility(View.VISIBLE);
        }

        if (view instanceof AutofitTextRel) {

            // The slide-in plays only when the panel was hidden, so repeated taps on a view do not
            // replay it.
            if (bottomPanel.getVisibility() == View.GONE) {
                bottomPanel.setVisibility(View.VISIBLE);
                bottomPanel.startAnimation(slideInAnimation);

                hideTextToolbar();
                // Posted so the scroll math reads the panel's screen position after it has been
                // laid out.
                bottomPanel.post(new Runnable() {
                    @Override
                    public void run() {
                        stickerScrollView(view);
                    }
                });
            }
            // A spacing of 0 is treated as "nothing saved", and the seek bar is left as is.
            if (savedSpacing != 0) {
                spacingSeekBar.setProgress(savedSpacing);
            }

        }

        if (view instanceof ResizableStickerView) {
            // Stickers of colour type "non_hue" (case ignored) get no hue controls.
            if (((ResizableStickerView) view).getColorType().equalsIgnoreCase("non_hue")) {
                hueLayout.setVisibility(View.GONE);
            } else {
                hueLayout.setVisibility(View.VISIBLE);
            }

            if (stickerPanel.getVisibility() == View.GONE) {
                stickerPanel.setVisibility(View.VISIBLE);
                stickerPanel.startAnimation(slideInAnimation);
                stickerPanel.post(new Runnable() {
                    @Override
                    public void run() {
                        stickerScrollView(view);
                    }
                });
            }
        }

    }

    public void hideAllBorders() {
        int childCount = mainLayout.getChildCount();
        for (int k = 0; k < childCount; k++) {
            View child = mainLayout.getChildAt(k);
            if (child instanceof AutofitTextRel) {
                ((AutofitTextRel) child).setBorderVisibility(false);
            }
            if (child instanceof ResizableStickerView) {
                ((ResizableStickerView) child).setBorderVisibility(false);
            }
        }

        int childCount1 = mainLayout.getChildCount();
        for (int i = 0; i < childCount1; i++) {
            View view = mainLayout.getChildAt(i);
            if (view instanceof ResizableStickerView) {
                ((ResizableStickerView) view).setBorderVisibility(false);
            }
        }
    }

    /**
     * Scrolls or shrinks the scroll view so the selected view stays above the option panel.
     */
    public void stickerScrollView(View view) {

        if (view != null) {
            try {

                int[] location = new int[2];
                view.getLocationOnScreen(location);
                float childY = view.getHeight();
                float childX = view.getWidth();


                float viewRotation = 0;
                if (view instanceof ResizableStickerView) {
                    viewRotation = ((ResizableStickerView) view).getRotation();
                } else {
                    viewRotation = ((AutofitTextRel) view).getRotation();
                }

                if (scrollView != null) {
                    int[] location1 = new int[2];
                    scrollView.getLocationOnScreen(location1);
                    screenTop = location1[1];
                    float x2 = view.getX();
                    float y2 = view.getY() + screenTop;

                    // Adding 0 dp leaves this equal to screenTop, which is the room above the
                    // scroll view that it can be moved up into.
                    scaleFactor =  screenTop - BitmapUtils.dpToPx(this, 0);

                    Matrix matrix = new Matrix();
                    RectF bounds = new RectF(x2, y2, x2 + childX, y2 + childY);

                    // The matrix rotates about the view's centre, and mapRect gives the
                    // axis-aligned box around the rotated view. For example, a 100x50 view at 90°
                    // becomes a 50x100 box with the same centre.
                    matrix.postRotate(viewRotation, x2 + (childX / 2), y2 + (childY / 2));
                    matrix.mapRect(bounds);
                    int viewY = location[1];

                    // Takes the lowest edge of that box, moved up by the current scroll so it is
                    // in screen terms.
                    float po = Math.max(bounds.top, bounds.bottom);
                    float poDec = scrollView.getScrollY();
                    if (poDec > 0) {
                        po = po - poDec;
                    }
                    int[] fontLoc = new int[2];
                    // A sticker must clear the seek bar container, and a text must clear the font
                    // panel.
                    if (view instanceof ResizableStickerView) {
                        seekBarContainer.getLocationOnScreen(fontLoc);
                    } else {
                        fontPanelContent.getLocationOnScreen(fontLoc);
                    }

                    float fontTop = fontLoc[1];


                    // The edge is clamped to the bottom of the scroll view.
                    if (screenTop + scrollView.getHeight() < po) {
                        po = screenTop + scrollView.getHeight();
                    }

                    if (po > fontTop) {

                        float m3 = po - fontTop;
                        scrollTarget = (int) m3;
                        lastScrollTarget = scrollTarget;

                        // If the overlap fits in the room above, the whole scroll view is shifted
                        // up. Example with screenTop 200 and panel top 1300: an edge at 1400
                        // overlaps by 100, so Y becomes 100. An edge at 1600 overlaps by 300,
                        // which does not fit, so the view is shrunk by 300 - 200 = 100 and
                        // scrolled 100 further.
                        if (scrollTarget <scaleFactor) {
                            scrollView.setY(screenTop - BitmapUtils.dpToPx(this, 0) - scrollTarget);
                        } else {
                            int currentScrollY = scrollView.getScrollY();
                            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT
                            );
                            scrollView.setLayoutParams(params1);
                            scrollView.postInvalidate();
                            scrollView.requestLayout();
                            m3 = po - scaleFactor - fontTop;

                            int overlap = (int) m3;
                            int newHeight = scrollView.getHeight() - overlap;
                            scrollTarget = currentScrollY + overlap;
                            scrollView.getLayoutParams().height = newHeight;
                            scrollView.postInvalidate();
                            scrollView.requestLayout();
                        }
                        // The scroll runs after the layout change has been applied.
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.smoothScrollTo(0, scrollTarget);
                            }
                        });
                    }


                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * The counterpart to stickerScrollView: it undoes a quarter of the shift when the view's top
     * edge, after rotation, is above the scroll view's top.
     */
    public void stickerRemoveScrollViewPosition(final View view) {
        try {

            int[] location = new int[2];
            scrollView.getLocationOnScreen(location);
            float childY = view.getHeight();
            float childX = view.getWidth();


            int mScroll = location[1];

            float x2 = view.getX();
            // Subtracts the last scroll applied so y2 is in the same screen terms as mScroll.
            float y2 = view.getY() + mScroll - scrollTarget;


            float viewRotation = 0;
            if (view instanceof ResizableStickerView) {
                viewRotation = ((ResizableStickerView) view).getRotation();
            } else {
                viewRotation = ((AutofitTextRel) view).getRotation();
            }
            Matrix matrix = new Matrix();
            RectF bounds = new RectF(x2, y2, x2 + childX, y2 + childY);

            matrix.postRotate(viewRotation, x2 + (childX / 2), y2 + (childY / 2));
            matrix.mapRect(bounds);


            float po = Math.min(bounds.top, bounds.bottom);
            if (mScroll > po) {
                po = mScroll - po;
                po = (int) po;
                try {
                    float poDec = scrollView.getScrollY();
                    if (poDec > 0) {
                        // The integer division drops the fraction. Example: top 200, edge 117,
                        // distance 83 → scroll back 20. With scrollY 50, the new scroll is 30 and
                        // the height grows by 83/4 = 20.75, truncated with the height.
                        poDec = poDec - (int) po / 4;
                        if (poDec >= 0) {
                            scrollView.smoothScrollTo(0, (int) poDec);
                            scrollView.getLayoutParams().height = (int) (scrollView.getHeight() + (po / 4));
                            scrollView.postInvalidate();
                            scrollView.requestLayout();
                        } else {
                            // When scrolling back would go below 0, the shift is reset instead:
                            // scrollTarget is cleared and the scroll view is re-centred at
                            // wrap-content height.
                            scrollTarget = 0;
                            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT
                            );
                            params1.addRule(RelativeLayout.CENTER_IN_PARENT);
                            scrollView.setLayoutParams(params1);
                            scrollView.postInvalidate();
                            scrollView.requestLayout();
                        }
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Applies the colour to every bordered text and sticker. If several are selected, the fields
     * keep the colour of the last one.
     */
    private void applyTextColor(final int color) {

        int childCount = mainLayout.getChildCount();
        for (int k = 0; k < childCount; k++) {
            View child = mainLayout.getChildAt(k);
            if (child instanceof AutofitTextRel) {
                AutofitTextRel text = (AutofitTextRel) child;
                if (text.getBorderVisibility()) {
                    // The shader is cleared first, since a flat colour would not show while a
                    // shader is set.
                    text.setTextShader(null);
                    text.setTextColor(color);
                    textColor = color;

                    borderColor = color;
                }
            }
            if (child instanceof ResizableStickerView) {
                ResizableStickerView sticker = (ResizableStickerView) child;
                if (sticker.getBorderVisibility()) {
                    sticker.setColor(color);
                    stickerColor = color;
                }
            }
        }
    }

    private void applyTextGravity(String gravity) {

        for (int k = 0; k < mainLayout.getChildCount(); k++) {
            View child = mainLayout.getChildAt(k);
            if (child instanceof AutofitTextRel) {
                AutofitTextRel text = (AutofitTextRel) child;
                if (text.getBorderVisibility()) {
                    text.setTextGravity(gravity);
                    currentFilterTag = gravity;
                }
            }
        }
    }

    private void lowercaseSelectedText() {
        for (int k = 0; k < mainLayout.getChildCount(); k++) {
            View child = mainLayout.getChildAt(k);
            if (child instanceof AutofitTextRel) {
                AutofitTextRel text = (AutofitTextRel) child;
                if (text.getBorderVisibility()) {
                    // toLowerCase() and toUpperCase() without a locale use the device's default
                    // locale.
                    text.setText(text.getText().toLowerCase());
                }
            }
        }
    }

    private void uppercaseSelectedText() {
        for (int k = 0; k < mainLayout.getChildCount(); k++) {
            View child = mainLayout.getChildAt(k);
            if (child instanceof AutofitTextRel) {
                AutofitTextRel text = (AutofitTextRel) child;
                if (text.getBorderVisibility()) {
                    text.setText(text.getText().toUpperCase());
                }
            }
        }
    }

    private void applyTextShadowColor(final int color) {

        for (int k = 0; k < mainLayout.getChildCount(); k++) {
            View child = mainLayout.getChildAt(k);
            if (child instanceof AutofitTextRel) {
                AutofitTextRel text = (AutofitTextRel) child;
                if (text.getBorderVisibility()) {
                    text.setTextShadowColor(color);
                    textShadowColor = color;
                }
            }
        }
    }



}
