package com.rallarel.imageLib.Activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.c_2;
import com.rallarel.customViews.ColorSeekBar;
import com.rallarel.imageLib.AppResources;
import com.rallarel.imageLib.Main.CameraPreview;
import com.rallarel.imageLib.Main.SlideAnimator;
import com.rallarel.imageLib.Main.LayerListFragment;
import com.rallarel.imageLib.model.CreationData;
import com.rallarel.imageLib.carddb.DatabaseHelper;
import com.rallarel.imageLib.carddb.DesignItem;
import com.rallarel.imageLib.carddb.SavedCard;
import com.rallarel.sticker_text_control.StickerComponent;
import com.rallarel.sticker_text_control.view.ResizableStickerView;
import com.rallarel.textDecorator.ShaderChangeListener;
import com.rallarel.textDecorator.ShaderSelectListener;
import com.rallarel.textDecorator.TextBackgroundAdapter;
import com.rallarel.textDecorator.textmodule.AutofitTextRel;
import com.rallarel.textDecorator.textmodule.TextComponent;
import com.rallarel.textDecorator.textmodule.TextDecoratorActivity;
import com.rallarel.utils.BitmapUtils;
import com.rallarel.utils.PrefKeys;
import com.rallarel.utils.ScreenUtils;
import com.rallarel.utils.TypefaceLoader;
import com.rallarel.velosyscrop.cropActivityBase;
import java.io.IOException;
import java.util.Calendar;

/**
 * Canvas children are text views (AutofitTextRel) and sticker views (ResizableStickerView).
 * Throughout this class a child counts as selected while its border is visible, and every edit
 * below applies to each bordered text rather than to just one.
 */
public class MainActivity extends cropActivityBase implements android.support.v4.app.a_2.a_3,
    View.OnClickListener, SeekBar.OnSeekBarChangeListener,
    ColorSeekBar.OnColorChangeListener, ResizableStickerView.StickerListener, ShaderSelectListener,
        ShaderChangeListener, AutofitTextRel.OnTextChangeListener {

    AutofitTextRel selectedText;
    public CameraPreview toolbarController;
    private Button cancelButton;
    SeekBar brightnessSeekBar;
    SeekBar sharpnessSeekBar;
    private LinearLayout seekBarContainer;
    SeekBar curveSeekBar;
    SeekBar letterSpacingSeekBar;
    SeekBar alphaSeekBar;
    SeekBar angleSeekBar;
    private SeekBar hueSeekBar;
    SeekBar alphaSeekBar2;
    SeekBar blurSeekBar;
    private RelativeLayout hueLayout;
    private SeekBar opacitySeekBar;
    private RelativeLayout stickerPanel;
    private Animation slideInAnimation;
    private Animation hideAnimation;
    private Typeface currentTypeface;
    private View selectedView;
    private View activeView;
    private SeekBar shadowSeekBar;
    RelativeLayout overlayRelative;
    public boolean cropInProgress;
    public dmax.dialog.e progressDialog;
    public ScrollView bottomScroll;

    private RelativeLayout colorTabIndicator;
    private String colorHex;
    String fontName;
    public Button toggleButton;

    String bgColorText;

    String[] effectNames;
    int bgColor;

    String designName;
    String categoryName;
    String designSource;
    String designImageData;
    private String designTitle;
    String designAuthor;


    public static boolean adsEnabled;
    public static int defaultProgress = 60;
    public static int defaultMode = 1;
    private SlideAnimator buttonHelper;

    LinearLayout panelLayout1, shadowPanel, alignPanel, fontSizePanel, effectPanel, fontPanel;
    private LinearLayout colorPanel2;
    private View rotationPanel;
    LinearLayout colorPanel;

    RelativeLayout bottomPanel;

    private View bottomDivider;
    private LinearLayout colorLayout;
    LinearLayout panelLayout3;
    private SeekBar bgAlphaSeekBar;

    public int screenHeight = 0;

    public ImageView imageView, backgroundImageView;
    CreationData creationData = null;

    private int screenWidth = 0;
    public RelativeLayout canvas;
    private FrameLayout frameContainer;
    private SeekBar rotationSeekBar;


    private LayerListFragment cropHelper;

    private TextBackgroundAdapter backgroundSelector;

    private Bitmap cropBitmap;
    private boolean hideText;
    private boolean hasPendingTextEdit;
    private String[] assetFontNames;
    private int stickerIndex;
    private String designOwner;
    Handler handler;
    float scrollViewY;
    /**
     * Static, so the crop mode is shared by every instance of this activity.
     */
    public static boolean cropFlag;
    private SavedCard designDocument;
    private ScrollView scrollView;



    /**
     * bgColor and bgColorText change only when a bordered text exists. The background alpha is
     * taken from the bar at the moment the colour is applied.
     */
    private void applyBgColor(int _bgColor) {
        int total = canvas.getChildCount();
        for (int i = 0; i < total; i++) {
            if ((canvas.getChildAt(i) instanceof AutofitTextRel)) {

                AutofitTextRel currText = (AutofitTextRel) canvas.getChildAt(i);
                if (currText.getBorderVisibility()) {
                    currText.setBgAlpha(bgAlphaSeekBar.getProgress());
                    currText.setBgColor(_bgColor);
                    bgColor=_bgColor;
                    bgColorText="0";
                }
            }
        }
    }

    /**
     * The font name is remembered even when no text is bordered, unlike the background colour
     * above.
     */
    private void applyFont(String fName) {
        fontName = fName;
        int total = canvas.getChildCount();
        for (int i = 0; i < total; i++) {
            if ((canvas.getChildAt(i) instanceof AutofitTextRel)) {

                AutofitTextRel currText = (AutofitTextRel) canvas.getChildAt(i);
                if (currText.getBorderVisibility()) {
                    currText.setTextFont(fName);
                }
            }
        }
    }





    public void applyTextShader(Shader shader) {
        int total = canvas.getChildCount();
        for (int i = 0; i < total; i++) {
            if ((canvas.getChildAt(i) instanceof AutofitTextRel)) {

                AutofitTextRel currText = (AutofitTextRel) canvas.getChildAt(i);
                if (currText.getBorderVisibility()) {
                   currText.setTextShader(shader);
                }
            }
        }

    }

    public void applyTextShadow(float radius,float dx,float dy,int color) {
        int total = canvas.getChildCount();
        for (int i = 0; i < total; i++) {
            if ((canvas.getChildAt(i) instanceof AutofitTextRel)) {

                AutofitTextRel currText = (AutofitTextRel) canvas.getChildAt(i);
                if (currText.getBorderVisibility()) {
                    currText.setTextShadow(radius,dx,dy,color);
                }
            }
        }

    }



    /**
     * The flag is set even when no text is bordered and no editor opens. When several texts are
     * bordered, the last one in child order is edited.
     */
    private void openTextEditor() {
        hasPendingTextEdit = true;
        AutofitTextRel currText = null;
        TextComponent textComponent = null;
        int totalItem = canvas.getChildCount();
        for (int i = 0; i < totalItem; i++) {
            if ((canvas.getChildAt(i) instanceof AutofitTextRel)) {
                currText = (AutofitTextRel) canvas.getChildAt(i);
                if (currText.getBorderVisibility()) {
                    textComponent = currText.getTextInfo();
                    selectedText= currText;
                }
            }
        }
        if (textComponent != null) {
            Intent intent = new Intent(this, TextDecoratorActivity.class);
            Bundle bundle = new Bundle();
            bundle.putFloat(PrefKeys.keyTextPositionX, textComponent.getXPos());
            bundle.putFloat(PrefKeys.keyTextPositionY, textComponent.getYPos());
            bundle.putInt(PrefKeys.keyTextWidth, textComponent.getWidth());
            bundle.putInt(PrefKeys.keyTextHeight, textComponent.getHeight());
            // With hideText set, the editor starts with empty text, but position, style and
            // background are still passed.
            if (hideText) {
                bundle.putString(PrefKeys.keyText, "");
            } else {
                bundle.putString(PrefKeys.keyText, textComponent.getText().toString());
            }
            bundle.putString(PrefKeys.keyFontName,textComponent.getFontName());
            bundle.putInt(PrefKeys.keyTextColor,textComponent.getTextColor());
            bundle.putInt(PrefKeys.keyTextAlpha,textComponent.getTextAlpha());
            bundle.putInt(PrefKeys.keyTextShadowColor,textComponent.getShadowColor());
            bundle.putInt(PrefKeys.keyTextShadowIntensity,
                textComponent.getShadowIntensity());
            bundle.putString(PrefKeys.keyTextBackgroundDrawable, textComponent.getBgDrawable());
            bundle.putInt(PrefKeys.keyTextBackgroundColor, textComponent.getBgColor());
            bundle.putInt(PrefKeys.keyTextBackgroundAlpha, textComponent.getBgAlpha());
            bundle.putFloat(PrefKeys.keyTextRotation, textComponent.getRotation());
            intent.putExtras(bundle);
            // Request code 500 identifies this editor's result.
            startActivityForResult(intent, 500);
        }
    }



    /**
     * Matching ignores case, but the asset folder is always opened with the fixed spelling shown.
     * An unknown category leaves effectNames unchanged.
     */
    private void loadFontCategory(String cat) {
        if (cat.equalsIgnoreCase("Script"))
            effectNames = listAssetFonts("Script");
        else if (cat.equalsIgnoreCase("Calligraphic"))
            effectNames = listAssetFonts("Calligraphic");
        else if (cat.equalsIgnoreCase("Misc"))
            effectNames = listAssetFonts("Misc");
        else if (cat.equalsIgnoreCase("Decorative"))
            effectNames = listAssetFonts("Decorative");
        else if (cat.equalsIgnoreCase("Modern"))
            effectNames = listAssetFonts("Modern");
        else if (cat.equalsIgnoreCase("Vintage"))
            effectNames = listAssetFonts("Vintage");
        else if (cat.equalsIgnoreCase("Hindi"))
            effectNames = listAssetFonts("Hindi");
    }


    /**
     * On an IOException the caller gets an empty array, not null.
     */
    private String[] listAssetFonts(String folder) {

        String[] filesList = new String[0];

        try {
            filesList = getAssets().list(folder);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return filesList;
    }

    /**
     * Order matters: the scroll view is realigned and the panels hidden before borders are
     * cleared, and the text toolbar is always shown again, even when no panel was open.
     */
    private void hidePanels() {
        alignScrollView();

        if (bottomPanel.getVisibility() == View.VISIBLE) {
            bottomPanel.startAnimation(hideAnimation);
            bottomPanel.setVisibility(View.GONE);
        }

        showTextToolbar();
        if (stickerPanel.getVisibility() == View.VISIBLE) {
            stickerPanel.startAnimation(hideAnimation);
            stickerPanel.setVisibility(View.GONE);
        }
        hideAllBorders();

    }

    /**
     * The position is set again in a post() because replacing the layout params triggers a new
     * layout pass. The posted call runs after it, using the screenY and targetY captured here. Any
     * exception is swallowed, so a failed alignment leaves the scroll view where it was.
     */
    private void alignScrollView() {
        try {
            int[] location = new int[2];
            scrollView.getLocationOnScreen(location);
            final float screenY = location[1];
            final float targetY = com.rallarel.sticker_text_control.view.BitmapUtils.dpToPx(this, 0);
            if (screenY != targetY)
                scrollView.setY((scrollViewY - com.rallarel.sticker_text_control.view.BitmapUtils.dpToPx(this, 0)));

            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
            scrollView.setLayoutParams(rlp);

            scrollView.postInvalidate();
            scrollView.requestLayout();

            scrollView.post(new Runnable() {
                public void run() {
                    if (screenY != targetY)
                        scrollView.setY((scrollViewY
                                - com.rallarel.sticker_text_control.view.BitmapUtils.dpToPx(MainActivity.this, 0)));
                }
            });
        }catch (Exception e){}
    }

    /**
     * Returns the index of the last bordered text. It returns 0 when no text is bordered, the same
     * as when child 0 is the selected one.
     */
    public int findSelectedTextIndex() {
        int index = 0;
        int totalItems = canvas.getChildCount();
        for (int i = 0; i < totalItems; i++) {
            if ((canvas.getChildAt(i) instanceof AutofitTextRel)) {
                AutofitTextRel tmp = (AutofitTextRel) canvas.getChildAt(i);
                if (tmp.getBorderVisibility())
                    index = i;
            }
        }
        return index;
    }


    private void showTextToolbar() {
        toggleButton.setVisibility(View.VISIBLE);
        // hideTextToolbar only slides the bar out when this tag reads "show".
        toggleButton.setTag("show");
        buttonHelper.slideIn(toggleButton);
        buttonHelper.slideIn(bottomScroll);
        toggleButton.setTag("show");
        buttonHelper.slideIn(toggleButton);
        buttonHelper.slideIn(bottomScroll);

    }

    private void hideTextToolbar() {
        // The toggle button must already carry a tag, or getTag() yields null here. It is always
        // made GONE, even when no slide-out runs.
        if (toggleButton.getTag().equals("show")) {
            toggleButton.setTag("hide");
            buttonHelper.slideOut(bottomScroll);
            buttonHelper.slideOut(toggleButton);
        }
        toggleButton.setVisibility(View.GONE);
    }


    /**
     * Every view field is dropped. After this, any method that reaches canvas, the panels or the
     * seek bars throws a NullPointerException, so call it only when the screen is finished.
     * OutOfMemoryError is caught as well.
     */
    public void releaseResources() {
        try {
            c_2.a((Context) this).f();
            if (canvas!= null) {
                canvas= null;
            }
            if(overlayRelative!= null) {
                overlayRelative = null;
            }

            if (hueLayout!= null) {
                hueLayout= null;
            }
            if (bottomPanel!= null) {
                bottomPanel= null;
            }

            if (stickerPanel!= null) {
                stickerPanel= null;
            }

            if (slideInAnimation!= null) {
               slideInAnimation= null;
            }

            if (hideAnimation!= null) {
                hideAnimation= null;
            }

            if (alphaSeekBar2!= null) {
                alphaSeekBar2= null;
            }

            if (blurSeekBar!= null) {
                blurSeekBar= null;
            }
            if (alphaSeekBar!= null) {
                alphaSeekBar= null;
            }

            if (letterSpacingSeekBar!= null) {
                letterSpacingSeekBar= null;
            }
            if (sharpnessSeekBar!= null) {
                sharpnessSeekBar= null;
            }
            if (angleSeekBar!= null) {
                angleSeekBar= null;
            }
            if (brightnessSeekBar!= null) {
                brightnessSeekBar= null;
            }
            if (curveSeekBar!= null) {
                curveSeekBar= null;
            }
            hueSeekBar = null;
            if (opacitySeekBar!= null) {
                opacitySeekBar= null;
            }
            if (shadowSeekBar!= null) {
                shadowSeekBar= null;
            }


            if (seekBarContainer!= null) {
                seekBarContainer= null;
            }
            if (currentTypeface!= null) {
                currentTypeface= null;
            }
            if (selectedView!= null) {
                selectedView= null;
            }
            if (activeView!= null) {
                activeView= null;
            }
            if (assetFontNames!= null) {
                assetFontNames= null;
            }
            panelLayout1= null;
            shadowPanel= null;
            alignPanel= null;
            fontSizePanel= null;
            effectPanel= null;
            fontPanel= null;
            colorPanel2= null;
            rotationPanel= null;
            colorPanel= null;
            bottomDivider= null;
            colorTabIndicator= null;
            panelLayout3= null;
            colorLayout= null;
            backgroundSelector= null;
            frameContainer= null;
            cancelButton= null;

            if (cropHelper!= null) {
                cropHelper= null;
            }

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        catch (Exception e) {


            e.printStackTrace();

        }

        // Both calls only request a collection; the runtime may ignore them.
        System.gc();
        Runtime.getRuntime().gc();



    }

    public void addStickerImage(String uid,String fname, Bitmap im) {
        if (stickerPanel.getVisibility() == View.GONE) {
            stickerPanel.setVisibility(View.VISIBLE);
            stickerPanel.startAnimation(slideInAnimation);
        }
        // The new sticker's opacity is read back from this bar below, so every new sticker starts
        // at this value.
        opacitySeekBar.setProgress(2);
        // All borders are cleared first, so the sticker added below is the only selected item.
        hideAllBorders();
        StickerComponent stickerComponent = new StickerComponent();
        // Places a 200 dp box at the canvas centre. For example, at density 3 on a 1080 px wide
        // canvas: 540 - 300 = 240 px. When a side is under 200 dp, that axis is pinned to 0. When
        // both sides are under 200 dp, or one equals 200 dp while the other is smaller, no branch
        // runs and the position stays at the component's default.
        if (canvas.getWidth() >= com.rallarel.sticker_text_control.view.BitmapUtils.dpToPx(this, 200)
                && canvas.getHeight() >= com.rallarel.sticker_text_control.view.BitmapUtils.dpToPx(this, 200)) {
            stickerComponent.setPosX((float) (canvas.getWidth() / 2
                    - com.rallarel.sticker_text_control.view.BitmapUtils.dpToPx(this, 100)));
            stickerComponent.setPosY((float) (canvas.getHeight() / 2
                    - com.rallarel.sticker_text_control.view.BitmapUtils.dpToPx(this, 100)));
        } else if (canvas.getWidth() < com.rallarel.sticker_text_control.view.BitmapUtils.dpToPx(this, 200)
                && canvas.getHeight() > com.rallarel.sticker_text_control.view.BitmapUtils.dpToPx(this, 200)) {
            stickerComponent.setPosX(0.0F);
            stickerComponent.setPosY((float) (canvas.getHeight() / 2
                    - com.rallarel.sticker_text_control.view.BitmapUtils.dpToPx(this, 100)));
        } else if (canvas.getWidth() > com.rallarel.sticker_text_control.view.BitmapUtils.dpToPx(this, 200)
                && canvas.getHeight() < com.rallarel.sticker_text_control.view.BitmapUtils.dpToPx(this, 200)) {
            stickerComponent.setPosX((float) (canvas.getWidth() / 2
                    - com.rallarel.sticker_text_control.view.BitmapUtils.dpToPx(this, 100)));
            stickerComponent.setPosY(0.0F);
        }
        // The size is 300 x 200 dp whatever the canvas size, while the position above assumes a
        // 200 dp box.
        stickerComponent.setWidth(com.rallarel.sticker_text_control.view.BitmapUtils.dpToPx(this, 300));
        stickerComponent.setHeight(com.rallarel.sticker_text_control.view.BitmapUtils.dpToPx(this, 200));
        stickerComponent.setRotation(0.0F);
        stickerComponent.setStickerId(uid);
        stickerComponent.setBitmap(im);
        stickerComponent.setStickerName(fname);
        stickerComponent.setOwner(designOwner);
        stickerComponent.setType("IMAGE");
        stickerComponent.setHue(100);
        stickerComponent.setOpacity(opacitySeekBar.getProgress());
        stickerComponent.setXRotation(45);
        stickerComponent.setYRotation(45);
        stickerComponent.setZRotation(180);
        stickerComponent.setScale(10);

        ResizableStickerView containerView = new ResizableStickerView(this);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        containerView.setScreenSize(metrics.widthPixels, metrics.heightPixels);

        containerView.setParentSize(canvas.getWidth(), canvas.getHeight());
        containerView.setComponentInfo(stickerComponent);
        containerView.setId(View.generateViewId());
        containerView.setStickerListener(this);
        containerView.setBorderVisibility(true);
        canvas.addView(containerView);

        // In crop mode the photo is drawn semi-transparent above the canvas children, and stickers
        // and texts are then raised over it again.
        if(cropFlag) {
            imageView.setImageAlpha(150);
            imageView.bringToFront();
            bringStickersToFront();
            bringStickersToFront();
            bringTextToFront();
        }
        hideTextToolbar();
    }


    public void saveStickerState(long docId, int i, int j, DatabaseHelper db) {
        ResizableStickerView stickerView = (ResizableStickerView) canvas.getChildAt(i);
        StickerComponent stickerComponent = stickerView.getComponentInfo();
        stickerComponent.setDesignId((int) docId);
        // i must be the canvas index of a ResizableStickerView, or the cast above throws.
        stickerComponent.setOrder(i);
        // The bitmap is cleared before storing; the sticker is saved by its id and name, not its
        // pixels.
        stickerComponent.setBitmap((Bitmap) null);
        designDocument.stickers.add(stickerComponent);
    }


    private void saveTextState(long designId, DatabaseHelper db) {
        int totalItem=canvas.getChildCount();
        // Both lists are cleared first so that saving the same design again does not append
        // duplicate rows.
        designDocument.textItems.clear();
        designDocument.stickers.clear();
        for(int i=0;i<totalItem;i++){
            View v =canvas.getChildAt(i);
            if (v instanceof AutofitTextRel){
                TextComponent tci= ((AutofitTextRel) v).getTextInfo();
                tci.setDesignId(designId);
                // Order is the raw child index, shared by texts and stickers, so it restores the
                // stacking across both kinds. Indexes of other children leave gaps.
                tci.setOrder(i);
                tci.setType("TEXT");
                designDocument.textItems.add(tci);
            } else if ((v instanceof ResizableStickerView)) {
                saveStickerState(designId, i, 5002, db);
            }
        }
        int totalItemA = canvas.getChildCount();
        for (int i = 0; i < totalItemA; i++) {
            View vA = canvas.getChildAt(i);
            if (vA != null) {
                boolean isImageView = vA instanceof AppCompatImageView;
            }
        }
        db.insertDesign(designDocument);
    }
    private void saveDesign() {
        if (designDocument == null) designDocument =new SavedCard();
        // The canvas is rendered here, on the UI thread, before the worker starts. The worker then
        // only handles a finished bitmap and never touches the views while drawing.
        final  Bitmap bmp=BitmapUtils.drawViewToBitmap(canvas);

        final ProgressDialog progressDialog = ProgressDialog.show(this, "",
            ScreenUtils.styledText(this, TypefaceLoader.loadRobotoBold
                (this), AppResources.StringRes.please_wait), true);
        progressDialog.setCancelable(false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                DatabaseHelper db = null;
                try {
                    // The cropped background is only written as a file for designs with no
                    // category; other designs keep whatever designImageData already holds.
                    if(categoryName.equals(""))
                        designImageData = BitmapUtils.saveCardBackground(cropBitmap);
                    saveBitmap(bmp, true);
                    // Thumbnails fit within a third of the screen; a 1080x1920 screen gives a
                    // 360x640 bound.
                    Bitmap thumb=  com.rallarel.sticker_text_control.view.BitmapUtils.scaleBitmapToFit(bmp, screenWidth / 3, screenHeight / 3);
                    String imagePath = BitmapUtils.saveThumbnail(MainActivity.this, thumb);
                    // Nothing is written to the database unless the thumbnail was stored. Without
                    // a thumbnail path, the background and full bitmap files are still saved, but
                    // no design row points at them.
                    if (imagePath != null) {
                        DesignItem description = new DesignItem();
                        description.setThumbPath(imagePath);
                        description.setDesignName(designName);
                        description.setCategory(categoryName);
                        description.setSource(designSource);
                        description.setType("USER");
                        description.setImageData(designImageData);
                        description.setTitle(designTitle);
                        description.setColorHex(colorHex);
                        description.setAuthor(designAuthor);
                        db = DatabaseHelper.getInstance(getApplicationContext());
                        designDocument.style = description;
                        // The row id is the current time in milliseconds. The same value becomes
                        // the design id of the style and of every text and sticker row saved
                        // below.
                        designDocument.setRowId(Calendar.getInstance().getTimeInMillis());
                        designDocument.style.setDesignId(designDocument.getRowId());
                        saveTextState(designDocument.getRowId(), db);
                    }
                    if (db != null) {
                        db.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (db != null) {
                        db.close();
                    }
                } catch (Throwable t) {
                    if (db != null) {
                        db.close();
                    }
                }
                try {
                    // Called from the worker thread; any exception from the dismissal is ignored.
                    progressDialog.dismiss();
                } catch (Exception e) {}
            }
        }).start();

        // The success dialog is shown on any dismissal of the progress dialog. The worker
        // dismisses it on every path, including after an exception.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                final Dialog dialog1 = new Dialog(MainActivity.this);
                // Feature 1 is Window.FEATURE_NO_TITLE, and ColorDrawable(0) is fully transparent,
                // so only the layout's own background shows.
                dialog1.requestWindowFeature(1);
                dialog1.setCancelable(true);
                dialog1.setContentView(AppResources.LayoutRes.design_saved_success_dialog);
                dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                ((TextView) dialog1.findViewById(AppResources.IdRes.header_txt)).setTypeface(TypefaceLoader.loadRobotoBold(MainActivity.this));
                ((TextView) dialog1.findViewById(AppResources.IdRes.design_saved_txt)).setTypeface(currentTypeface);
                Button button = (Button) dialog1.findViewById(AppResources.IdRes.ok_btn);
                // Style 1 is Typeface.BOLD.
                button.setTypeface(currentTypeface, 1);
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog1.dismiss();

                    }
                });
               dialog1.show();
            }
        });
    }
    private void setImageWithRatio(String ratio, String currentTag, Bitmap bitmap, String tag) {
        Bitmap newImage=null;
        if (!ratio.equals("")) {
            // An unlisted ratio leaves newImage null and passes null on; an empty ratio keeps the
            // bitmap uncropped.
            if (ratio.equals("1:1")) newImage = BitmapUtils.cropCenter(bitmap, 1, 1);
            else if (ratio.equals("16:9")) newImage = BitmapUtils.cropCenter(bitmap, 16, 9);
            else if (ratio.equals("9:16")) newImage = BitmapUtils.cropCenter(bitmap, 9, 16);
            else if (ratio.equals("4:3")) newImage = BitmapUtils.cropCenter(bitmap, 4, 3);
            else if (ratio.equals("3:4")) newImage = BitmapUtils.cropCenter(bitmap, 3, 4);
            else newImage = null;
        } else newImage = bitmap;

        if (currentTag.equals("Texture")) {
            // The texture path does not update cropBitmap, so a later save of an uncategorised
            // design writes the last non-texture image.
            imageView.setImageBitmap(BitmapUtils.patternFill(this, stickerIndex, newImage, rotationSeekBar));
            displayBitmap(BitmapUtils.patternFill(this, stickerIndex, newImage, rotationSeekBar));
        } else {
            cropBitmap=null;
            cropBitmap = newImage;
            imageView.setImageBitmap(newImage);
            displayBitmap(newImage);
        }

    }

    private void showRetrieveErrorDialog() {
        Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(1);
        dialog.setCancelable(true);
        dialog.setContentView(AppResources.LayoutRes.dialog_design_retrieve_error);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        ((TextView) dialog.findViewById(AppResources.IdRes.header_textview)).setTypeface(TypefaceLoader.loadRobotoBold(this));
        ((TextView) dialog.findViewById(AppResources.IdRes.txt)).setTypeface(currentTypeface);
        ((Button) dialog.findViewById(AppResources.IdRes.ok_btn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {


            }
        });
        Button continueButton = (Button) dialog.findViewById(AppResources.IdRes.continue_btn);
        continueButton.setTypeface(this.currentTypeface);
        continueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        window.getAttributes().windowAnimations = AppResources.StyleRes.DialogAnimation_;
        dialog.show();
    }
}
