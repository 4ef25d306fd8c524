package com.rallarel.imageLib.Activities;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.rallarel.customViews.ColorSeekBar;
import com.rallarel.filters.FilterManager;
import com.rallarel.imageLib.Main.CameraPreview;
import com.rallarel.imageLib.Main.FrameHelper;
import com.rallarel.imageLib.Main.ImageCache;
import com.rallarel.imageLib.Main.LayerListFragment;
import com.rallarel.imageLib.Main.SlideAnimator;
import com.rallarel.imageLib.BroadCastReceiver.InternetConnectivityReceiver;
import com.rallarel.imageLib.ads.AdController;
import com.rallarel.imageLib.model.CreationData;
import com.rallarel.imageLib.data.DataManager;
import com.rallarel.imageLib.editor.EditorState;
import com.rallarel.imageLib.Main.UndoRedoController;
import com.rallarel.singletouch.view.StickerView;
import com.rallarel.sticker_text_control.view.ResizableStickerView;
import com.rallarel.textDecorator.CategoryPagerAdapter;
import com.rallarel.textDecorator.FontCategoryPagerAdapter;
import com.rallarel.textDecorator.ShaderChangeListener;
import com.rallarel.textDecorator.ShaderSelectListener;
import com.rallarel.textDecorator.TextBackgroundAdapter;
import com.rallarel.textDecorator.textmodule.AutofitTextRel;
import com.rallarel.utils.BitmapUtils;
import com.rallarel.velosyscrop.CropActivityBase;
import java.io.File;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import com.rallarel.textDecorator.GradientPagerAdapter;
import com.rallarel.utils.FadeAnimations;
import com.rallarel.utils.TypefaceLoader;
import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;
import com.rallarel.imageLib.Main.BitmapSampler;
import com.rallarel.imageLib.Main.MarketDialog;
import com.rallarel.imageLib.popup.CameraPopupHelper;
import java.lang.ref.WeakReference;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Matrix;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import com.rallarel.imageLib.R;
import com.rallarel.imageLib.imageCategories.ImageCategoriesActivity;
import com.rallarel.textDecorator.textmodule.TextComponent;
import com.rallarel.utils.ImageUtils;
import com.rallarel.utils.PrefKeys;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import com.rallarel.textDecorator.PickColorFromImageActivity;
import yuku.ambilwarna.AmbilWarnaDialog;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.rallarel.imageLib.Main.ActivityHolder;
import com.rallarel.imageLib.Main.ErrorDialog;
import com.rallarel.imageLib.customTextView.CustomTextView;
import com.rallarel.sticker_text_control.StickerComponent;
import com.rallarel.sticker_text_control.view.ViewUtils;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import com.rallarel.ColorPickerDialog;
import com.rallarel.imageLib.Main.MediaScanHelper;
import com.rallarel.imageLib.Main.WallpaperTask;
import com.rallarel.imageLib.Quotes.LangQuotesActivity;
import com.rallarel.imageLib.creations.MyCreationsActivity;
import com.rallarel.imageLib.editor.ShapeCropActivity;
import com.rallarel.utils.ScreenUtils;
import android.content.res.Resources;
import android.graphics.RectF;
import android.provider.Settings;
import com.rallarel.imageLib.share.SaveShareCard;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.widget.AppCompatImageView;
import com.rallarel.imageLib.carddb.CardDatabase;
import com.rallarel.imageLib.carddb.DatabaseHelper;
import com.rallarel.imageLib.carddb.DesignItem;
import com.rallarel.imageLib.carddb.SavedCard;
import com.rallarel.textDecorator.textmodule.TextDecoratorActivity;
import java.util.Calendar;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import java.util.Iterator;
import java.util.Collections;
import java.util.List;

/**
 * Editor screen built on CropActivityBase. It receives its own clicks, seek bar changes, color
 * picks, sticker events, shader choices and text touches through the interfaces below. Its many
 * static fields are shared by every instance of the activity.
 * <p>
 * <li> Image editor main activity class </li>
 * <p>
 * The activity is the single listener for clicks, seek bars, color bars, sticker changes, shader
 * events and autofit text. Every control registered with "this" reports to the same callbacks, so
 * those callbacks have to tell the controls apart by the view passed in.
 * <p>
 * Editor screen. It takes results from the gallery, camera, frame, stamp, greeting and text-editor
 * screens by request code and places them on canvasLayout.
 * <p>
 * Editing screen that lays stickers and text over an image in canvasLayout. For every bulk edit
 * below, the view whose border is visible counts as selected. The static fields outlive any one
 * instance of the activity.
 * <p>
 * Canvas children are text views (AutofitTextRel) and sticker views (ResizableStickerView).
 * Throughout this class a child counts as selected while its border is visible, and every edit
 * below applies to each bordered text rather than to just one.
 * <p>
 * Editor screen whose listeners act on the children of canvasLayout. Every seek-bar change reaches
 * only the stickers or text views whose border is showing, so several selected items change
 * together and none changes when nothing is selected.
 */
public class MainActivity extends CropActivityBase implements
		ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, ColorSeekBar.OnColorChangeListener, ResizableStickerView.TouchEventListener,
		ShaderSelectListener, ShaderChangeListener, AutofitTextRel.TouchEventListener {

	/**
	 * Colour first shown in the finger-paint colour picker opened by
	 * colorChangeButtonClickHandler, and replaced by every pick made there; being static, the last
	 * pick carries over to later instances of the activity.
	 */
	public static int redColor = Color.RED;
	/**
	 * Starts at -1, which is outside any array index. Being static, it is shared by all instances
	 * and survives the activity being recreated.
	 * This is static, so the value outlives the activity and is shared by every instance.
	 * Reset to -1 after each gallery pick.
	 */
	public static int activeLayerIndex = -1;
	// Ad variables
	public static AdController effectAdapter;
	/**
	 * Set in onCreate to the instance being created. Nothing in this class clears it, so it keeps
	 * referring to the newest instance that has run onCreate.
	 */
	public static Activity activeInstance;
	// used for printing logs
	public static boolean debugMode;
	/**
	 * When true, onCreate creates neither the AdController nor the interstitial,
	 * showInterstitialAd and updateAdState return at once, and the frame and sticker pickers open
	 * without an ad.
	 */
	public static boolean adFree;
	/**
	 * Counts interstitials shown through showInterstitialAd. The frame and sticker pickers only
	 * try to show an ad while it is below 20, and updateAdState returns early once it reaches 20.
	 */
	public static int adShowCount;
	/**
	 * True when the is_frame string resource reads yes, set in initViews2 and again in onCreate.
	 * With it set, new stickers are placed behind imageView, which is dimmed to alpha 150 and
	 * brought forward, so only stickers kept on top appear above the card.
	 */
	public static boolean cropFlag;
	/**
	 * Starts from the show_facebook_ad string resource in onCreate; it is switched off for the
	 * rest of the process once the interstitial has been displayed three times.
	 */
	public static boolean adsEnabled;
	public static int jpegQuality = 60;
	/**
	 * Read by jpegPictureCallback: the value 1 selects the rotations used for EXIF orientation 6
	 * and for a missing tag, and any other value selects the alternatives, including a mirror flip
	 * for the missing tag.
	 */
	public static int cameraFacing = 1;
	/**
	 * Static, so the active sticker is shared by every instance of this activity and outlives any
	 * one of them but the activity that made it, whose onDestroy clears it.
	 */
	public static StickerView stickerView;
	/**
	 * The ResizableStickerView most recently touched through applySelection or created by the
	 * duplicate button. Crop, effect thumbnails and effect application read its original bitmap,
	 * and onCropFinished writes the cropped bitmap back into it.
	 */
	public static ResizableStickerView resizableStickerView;
	/**
	 * Set by the interstitial's onAdLoaded callback; updateAdState clears it when it shows the
	 * loaded ad, and requests a new load while it is false.
	 */
	private static boolean adPending;
	/**
	 * Registered in onCreate and unregistered in onDestroy; each activity instance owns its own
	 * receiver because the field is not static.
	 */
	private final InternetConnectivityReceiver connectivityReceiver = new InternetConnectivityReceiver();
	/**
	 * Full path of the JPEG last written by jpegPictureCallback. It is static and is also saved
	 * under IMAGE_PATH in onSaveInstanceState, so the request-code 2 result can still read it
	 * after the activity is recreated.
	 */
	private static String capturedImagePath;
	/**
	 * Counts displays of the Facebook interstitial in this process; at the third display
	 * adsEnabled is switched off.
	 */
	private static int facebookAdImpressions;
	public static Bitmap sharedBitmap;
	/**
	 * Position of the chosen card among the files listed in the cards asset folder; set from the
	 * card picker result and read by loadFrameAndOrient.
	 */
	public static int colorIndex;
	/**
	 * Name of the subfolder of the cards assets that loadCardBitmap lists; the card picker's
	 * category extra replaces it, and it is sent to PickColorFromImageActivity as the card folder.
	 */
	public static String orientation = "portrait";
	/**
	 * Longest side, in pixels, that calculateInSampleSize aims at when the camera result (request
	 * code 2) is decoded.
	 */
	public static int canvasSize = 720;

	/**
	 * Owns the camera preview on cameraSurface; its camera field is what takePicture is called on,
	 * and onDestroy releases the camera through it.
	 */
	public CameraPreview toolbarController;
	public ScrollView bottomScroll;
	public Button cancelButton;
	public ListView filterListView;
	/**
	 * Set to true once a gallery picture has been placed on the canvas, or when a gallery result
	 * came back without a file path.
	 */
	public boolean canvasReady;
	public Button toggleButton;
	public TextView headerText;
	/**
	 * Spinner dialog that ShareCardTask shows before saving and dismisses afterwards.
	 */
	public dmax.dialog.SpotsDialog progressDialog;
	/**
	 * Guards startCrop so only one crop runs at a time; onCropFinished clears it whatever the
	 * result.
	 */
	public boolean cropInProgress;
	SeekBar brightnessSeekBar;
	GradientDrawable.Orientation gradientOrientation;
	String designType;
	/**
	 * Layer order to TextComponent or StickerComponent, filled by LoadComponentsTask. Texts are
	 * put first and stickers second, so a sticker with the same order number replaces a text in
	 * the map.
	 */
	HashMap<Integer, Object> componentMap;
	RelativeLayout bottomPanel;
	String fontName;
	/**
	 * True from the moment onTouchDown posts pendingTask until onTouchUp removes it, so a second
	 * touch-down does not post the runnable twice.
	 */
	boolean isAnimating;
	LinearLayout panelLayout1;
	LinearLayout panelLayout2;
	LinearLayout panelLayout3;
	/**
	 * File names of the fonts in the asset folder last chosen through loadFontCategory.
	 */
	String[] effectNames;
	LinearLayout fontPanelContent;
	LinearLayout effectPanel;
	LinearLayout colorPanel;
	LinearLayout fontPanel;
	LinearLayout fontSizePanel;
	RelativeLayout hueLayout;
	/**
	 * Built in initViews; while a layer is held it reruns every fontSizeValue milliseconds to pull
	 * the scroll view back if the layer moves above its top.
	 */
	Runnable pendingTask;
	SeekBar opacitySeekBar;
	SeekBar alphaSeekBar;
	SeekBar spacingSeekBar;
	SeekBar shadowSeekBar;
	SeekBar shadowSeekBar2;
	SeekBar bgAlphaSeekBar;
	SeekBar hueSeekBar;
	private UndoRedoController filterHelper;
	private FrameLayout fingerPaintContainer;
	private LayerListFragment cropHelper;
	private SlideAnimator buttonHelper;
	private DataManager dataManager;
	private Gallery shareGallery;
	/**
	 * StickerView instances created by addSticker, in creation order. A sticker's onDelete removes
	 * it from this list, and applyChanges removes each listed view from canvasLayout.
	 */
	private ArrayList<View> stickerViews;
	private AlertDialog alertDialog;
	private Context activityContext;
	/**
	 * Facebook interstitial created in onCreate when ads are on; updateAdState loads or shows it,
	 * and onDestroy destroys it.
	 */
	private com.facebook.ads.InterstitialAd adView;
	private SharedPreferences.Editor prefsEditor;
	private SharedPreferences preferences;
	/**
	 * Width and height of the bitmap last passed to displayBitmap; getImageSizeFilterCrop sizes
	 * canvasLayout from them.
	 */
	private int imageWidth;
	private int imageHeight;
	private RelativeLayout stickerPanel;
	private String imagePath;
	int alphaValue;
	int textColor;
	int textShadowColor;
	DisplayMetrics displayMetrics;
	LinearLayout adjustLayout1;
	public ArrayList effectThumbnails;
	ImageButton rotateButton;
	ImageButton flipButton;
	private String currentImagePath;
	public Bitmap originalBitmap2;
	private String lastFilterTag;
	private FrameLayout cropContainer;
	private Bitmap previewBitmap;
	private Dialog loadingDialog;
	private SeekBar rotationSeekBar;
	private ColorSeekBar colorPicker1;
	private ColorSeekBar colorPicker2;
	private ImageButton alignLeftButton;
	private ImageButton alignCenterButton;
	private ImageButton alignRightButton;
	private Button applyButton;
	private FrameHelper frameHelper;
	private FrameLayout frameContainer;
	private RelativeLayout colorTabIndicator;
	private SeekBar blurSeekBar;
	private SeekBar letterSpacingSeekBar;
	private LinearLayout colorLayout;
	private RelativeLayout adjustRelative;
	private LinearLayout seekBarContainer;
	/**
	 * The layer last passed to applySelection. pendingTask and the panel show and hide methods
	 * scroll it into view.
	 */
	private View selectedView;
	private View highlightView;
	private LinearLayout colorPanel2;
	private SeekBar shadowYAngleSeekBar;
	private long lastClickTime;
	private int selectedFontIndex;
	private Typeface currentTypeface;
	private SeekBar angleSeekBar;
	private LinearLayout shadowPanel;
	private Animation slideInAnimation;
	private Animation hideAnimation;
	private RelativeLayout overlayRelative;
	private String[] assetFontNames;
	private CategoryPagerAdapter shadersPagerAdapter;
	/**
	 * Runs pendingTask on the main thread; onTouchDown posts it and onTouchUp removes it.
	 */
	private Handler handler2;
	private int categoryIndex;
	private int selectedRatioIndex;
	private ViewPager filterPager;
	/**
	 * Full path of the file last written by saveBitmap; saveAndOpenCard and ShareCardTask pass it
	 * on to the next screen.
	 */
	private String currentTag;
	private TabLayout filterTabs;
	private TextBackgroundAdapter backgroundSelector;
	private FontCategoryPagerAdapter fontsPagerAdapter;
	private ScrollView scrollView;
	private SeekBar curveSeekBar;
	/**
	 * Set in stickerScrollView to the scroll view's top on screen; overlaps smaller than this are
	 * handled by lifting the scroll view, larger ones by shrinking it.
	 */
	private float scaleFactor;
	private ViewPager fontPager;
	private SeekBar sharpnessSeekBar;
	private int borderSize;
	private SeekBar alphaSeekBar2;
	private View previousView;
	private boolean gradientBorder;
	private boolean compressed;
	private RelativeLayout bottomPanel2;
	private ProgressBar loadingBar;
	private HorizontalScrollView effectsScrollView;
	/**
	 * Created on the first visit to the sticker effects tab and reused afterwards; its effectIds
	 * map gives the effect names and indexes.
	 */
	private FilterManager effectsFilterManager;
	private boolean selectedFontColor;
	private RelativeLayout overlayPanel;
	private LinearLayout bottomLayout;
	private LinearLayout alignPanel;
	private ColorSeekBar hueColorPicker;
	private ViewPager adjustPager;
	private TabLayout adjustTabs;
	/**
	 * The text view that the next text-editor result updates when hasPendingTextEdit is set; new
	 * texts and openTextEditor also store the selected text here.
	 */
	AutofitTextRel selectedText;
	public ImageView backgroundImageView;
	public Bitmap originalBitmap;
	public Bitmap editedBitmap;
	public Button closeButton;
	public Button captureButton;
	public Button applyButton2;
	public ImageView previewImageView;
	CreationData cameraHelper = null;
	/**
	 * Camera preview surface; tapping it takes a picture, and jpegPictureCallback hides it again
	 * when the capture is done.
	 */
	public SurfaceView cameraSurface = null;
	/**
	 * When true, save, share and preview first take a picture from the camera. A tap on the
	 * preview clears it, and sets it again only when no camera is available.
	 */
	public boolean isBusy = false;
	private boolean isTextEditing = false;
	private boolean isStickerEditing = false;
	private boolean isFilterApplied = false;
	private boolean isFrameApplied = false;
	private boolean isCropApplied = false;
	/**
	 * 1 for a portrait card and 2 for a landscape one, set when the screen orientation is switched
	 * and by updateOrientation; it stays 0 until one of those runs and is sent to other screens as
	 * the ORIENTATION extra.
	 */
	private int orientationMode = 0;
	public int screenHeight = 0;
	private String selectedFilterName = "";
	final int initialOrientation = 1;
	private ImageCache imageCache = new ImageCache();
	Handler handler = new Handler();
	/**
	 * The button that opened the camera request; after permission is granted the camera popup menu
	 * is anchored to it.
	 */
	private View pendingView = null;
	String[] permissions = new String[] { "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA" };
	private boolean isPermissionGranted = false;
	/**
	 * Sent to SaveShareCard and stored in preferences as frametype when a card is shared.
	 */
	private int frameType = 1;
	/**
	 * Portrait, Square or Landscape, set by showOrientationDialog from the card's shape; saved
	 * with the design and stored under ORIENTATION in preferences when sharing.
	 */
	private String designTitle = "Portrait";
	/**
	 * When true, showPermissionDialog also shows a button to the app's settings screen. Each
	 * permission prompt in this class sets it first, and nothing here clears it.
	 */
	private boolean canOpenSettings = false;
	private int launchCount = 0;
	String fontFamily = "";
	boolean isTextSelected = false;
	/**
	 * Current text-shadow X and Y offsets, mapped from the shadow angle bars in onProgressChanged;
	 * onColorChanged resets both to 2 when either is 0.
	 */
	private int colorMode1 = 2;
	private int colorMode2 = 2;
	/**
	 * Shadow intensity of the selected text, loaded in applySelection and updated by the intensity
	 * bar; onColorChanged treats 0 as no shadow yet.
	 */
	int brightnessValue = 0;
	int textAlphaValue = 100;
	String gradientType = "0";
	int shadowBlurSize = 0;
	float blurRadius = 0.0F;
	int shadowColor = -16777216;
	int textBgColor = Color.parseColor("#ffffff");
	float textAlpha = -1.0F;
	private int letterSpacing = 50;
	int textStrokeColor = Color.parseColor("#ffffff");
	/**
	 * Gravity code of the selected text, one of L, C or R from the alignment buttons, or the value
	 * restored from a saved text.
	 */
	private String currentFilterTag = "";
	String fontPath = "";
	String tempPathKey = "Temp_Path";
	String frameName = "";
	String stickerName = "";
	String effectName = "";
	int effectIndex = 0;
	boolean firstLoad = true;
	private int selectedDensityIndex = 0;
	boolean showTutorial = true;
	boolean isSaved = false;
	String startFrom = "";
	boolean isEdited = false;
	RelativeLayout colorRelative = null;
	/**
	 * Eight text-panel tabs. tabLabels and tabContainers are filled in the same order in
	 * initViews, so index c names the same tab in both arrays, which selectTab relies on.
	 */
	private TextView[] tabLabels = new TextView[8];
	RelativeLayout[] tabContainers = new RelativeLayout[8];
	private View activeTabView = null;
	private String huePrefKey = "hue_color";
	int[] colorArray = null;
	private EditorState editorState = null;
	Integer selectedId = -1;
    public ImageView imageView;
    public Button cancelButton2;
    public RelativeLayout topLayout;
    public RelativeLayout canvasLayout;
    /**
     * Set when a gallery or request-code 1 result arrives; onWindowFocusChanged decodes imagePath2
     * and clears it, so the picture is loaded once when the window gets focus back.
     */
    private boolean hasGalleryImage = false;
    private int screenWidth = 0;
    private String imagePath2 = "";
    private CameraPopupHelper cameraHandler;
    private long designId;
    private boolean imageLoaded = false;
    String bgColorText;
    int bgAlpha;
    float lineSpacing;
    int bgColor;
    int borderColor;
    int stickerColor;
    /**
     * The current card or background bitmap. updateOrientation and showOrientationDialog read its
     * width and height, and saveDesign stores it as the background when no category is set.
     */
    private Bitmap cropBitmap;
    /**
     * When set, openTextEditor sends an empty text; the text results and the text dialog clear it.
     */
    private boolean hideText;
    /**
     * Set by openTextEditor; while set, a text-editor result updates selectedText instead of
     * adding a new text, and the flag is cleared afterwards or by onPendingTextCleared.
     */
    private boolean hasPendingTextEdit;
    private View bottomDivider;
    private View rotationPanel;
    private View activeView;
    private TextView label1, effectsTabLabel, colorTabLabel;
    private LinearLayout adjustLayout2;
    private int fontSizeValue;
    private ViewPager designViewPager;
    private int savedSpacing;
    private static final int STICKER_CATEGORY = 98;
    // Permission request codes
    private static final int CAMERA_PERMS = 10;
    /**
     * Each code selects both the permissions asked for in showPermissionDialog and the branch
     * taken in onRequestPermissionsResult; codes 11 and 12 are written there as plain numbers.
     */
    private static final int SAVE_PERMS = 13;
    private static final int SHARE_PERMS = 14;
    private static final int OPEN_PERMS = 15;
    /**
     * Set when a share or preview starts; the next onResume clears it and deletes temp.jpg from
     * the app's private files.
     */
    private boolean isRotated = false;
    /**
     * Copied into each new StickerComponent as its owner.
     */
    private String designOwner;
    public static int sharedIndex;
    private com.rallarel.imageLib.drawing.DrawingView fingerPaintView;
    public Button fingerPaintButton, textLayoutButton;
    private boolean fingerPaintActive = false;
    public TextView textPopup;
    /**
     * Distance, in pixels, that stickerScrollView last scrolled or lifted the scroll view by;
     * stickerRemoveScrollViewPosition subtracts it when locating the held layer.
     */
    int scrollTarget;
    int lastScrollTarget;
    /**
     * Top of scrollView on screen, measured after each layout in displayBitmap and again in
     * stickerScrollView.
     */
    private float screenTop;
    AutofitTextRel autofitTextRel;
    float textRotation;
    float lineSpaceValue;
    private String colorHex;
    String designName = "";
    String categoryName = "";
    String designSource;
    String designImageData;
    String designAuthor;
    public static int defaultProgress = 60;
    public static int defaultMode = 1;
    /**
     * Resource id of the texture drawable; setImageWithRatio fills the background with it when the
     * source type is Texture.
     */
    private int stickerIndex;
    /**
     * Y position that alignScrollView moves the scroll view back to.
     */
    float scrollViewY;
    /**
     * Design being saved; saveDesign creates it on first use and saveTextState refills its text
     * and sticker lists on each save.
     */
    private SavedCard designDocument;
    String[] fontFamilies;
    /**
     * Radius of a radial gradient background as a percentage of the picture's shorter side.
     */
    private int gradientRadiusPercent;
    RelativeLayout editLayout;
    /**
     * When set, the retrieve error dialog may be shown; showing it clears the flag, so later
     * missing files in the same load show nothing.
     */
    boolean isEnabled;
    boolean isLocked;
    private boolean effectApplied;
    Integer selectedColorIndex;
    String currentName;
    /**
     * Number of components placed so far during a design load; LoadComponentsTask and
     * StickerLoadTask2 compare it with componentMap's size.
     */
    int layerIndex;
    boolean allLoaded;

	/**
	 * This callback is for the shutter event
	 * Does nothing. Only jpegPictureCallback does any work with a capture.
	 */
	Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {
		}
	};

	/**
	 * This callback is for handling RAW image data
	 * The raw data is ignored; the picture is taken from the JPEG callback only.
	 */
	Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
		}
	};

	/**
	 * This callback is for handling compressed image
	 * Receives the JPEG bytes from the camera and saves them under the public DCIM directory. This
	 * needs the WRITE_EXTERNAL_STORAGE permission listed in permissions.
	 */
	Camera.PictureCallback jpegPictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// The outer try catches what the inner file handlers let through and reports it with a
			// toast; the finally block below runs in every case.
			try {
				// The file is named after the current date and time, so two captures in the same
				// second share one name and the older file is deleted first.
				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
				MainActivity.capturedImagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
						+ File.separator + timeStamp + ".jpeg";
				File file = new File(MainActivity.capturedImagePath);
				if (file.exists()) {
					file.delete();
				}
				try {
					FileOutputStream outputStream = new FileOutputStream(file);
					// The whole JPEG is decoded at full size; the EXIF data read below decides how
					// it is turned.
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					InputStream exifStream = null;
					ExifInterface exif = null;
					try {
						// ExifInterface can only read from an InputStream from API 24 on, so older
						// versions write the bytes to the file first and read the tags from its
						// path.
						if (Build.VERSION.SDK_INT < 24) {
							// The path is the file just opened for writing, so the captured bytes are written
							// there first and cleared again before the turned picture is written.
							outputStream.write(data);
							exif = new ExifInterface(file.toString());
							outputStream.getChannel().truncate(0);
						} else {
							// From API 24 the tags are read straight from the bytes in memory, so
							// nothing is written before the turned picture.
							exifStream = new ByteArrayInputStream(data);
							try {
								exif = new ExifInterface(exifStream);
								Log.d("exif", "sdk 24");
							} catch (Exception e) {
							}
						}
					} catch (Exception e) {
					}
					// Below API 24 a picture without the tag gives null; it is read as 0, as it is from 24 on.
					if (exif.getAttribute("Orientation") == null) exif.setAttribute("Orientation", "0");
					Log.d("EXIF value", exif.getAttribute("Orientation"));
					// rotate (and for the other camera mirror) the picture according to the EXIF orientation
					if (exif.getAttribute("Orientation").equalsIgnoreCase("6")) {
						if (MainActivity.cameraFacing == 1) {
							bitmap = BitmapUtils.rotate(bitmap, 270);
						} else {
							bitmap = BitmapUtils.rotate(bitmap, 90);
						}
					} else if (exif.getAttribute("Orientation").equalsIgnoreCase("8")) {
						bitmap = BitmapUtils.rotate(bitmap, 270);
					} else if (exif.getAttribute("Orientation").equalsIgnoreCase("3")) {
						bitmap = BitmapUtils.rotate(bitmap, 180);
					} else if (exif.getAttribute("Orientation").equalsIgnoreCase("0")) {
						// For a picture without the tag, cameraFacing 1 turns it by 90 only when
						// the screen is in portrait, and any other facing turns it by 270 and
						// passes it to BitmapUtils.flip with 2.
						if (MainActivity.cameraFacing == 1) {
							if (MainActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
								bitmap = BitmapUtils.rotate(bitmap, 90);
							}
						} else {
							bitmap = BitmapUtils.flip(BitmapUtils.rotate(bitmap, 270), 2);
						}
					}
					// The turned picture is written at JPEG quality 100 into the emptied file,
					// replacing the raw bytes written earlier below API 24.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
					// Only this resized copy reaches addSticker. The saved file is not
					// affected by the 1280 by 1280 arguments.
					Bitmap scaledBitmap = (Bitmap) BitmapUtils.resize(bitmap, 1280, 1280).get();
					if (outputStream != null) {
						outputStream.close();
					}
					if (exifStream != null) {
						exifStream.close();
					}
					// cropFlag only changes the second argument passed to addSticker.
					if (MainActivity.cropFlag) {
						MainActivity.this.addSticker(scaledBitmap, true, false);
					} else {
						MainActivity.this.addSticker(scaledBitmap, false, false);
					}
				} catch (FileNotFoundException e) {
					Log.d("Info", "File not found: " + e.getMessage());
				} catch (IOException e) {
					Log.d("TAG", "Error accessing file: " + e.getMessage());
				}
			} catch (Exception e) {
				if (MainActivity.debugMode) {
					e.printStackTrace();
				}
				Toast.makeText(MainActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
			} finally {
				// Runs after a successful save and also after a file error has been logged. Any
				// other exception is reported above first, so the preview never stays open.
				MainActivity.this.cameraSurface.setVisibility(View.GONE);
				// No layout has a capture button, so the field may be unset.
				if (MainActivity.this.captureButton != null)
					MainActivity.this.captureButton.setEnabled(true);
			}
		}
	};

    /**
     * Looks up the text and sticker panels, registers this activity as listener for their buttons
     * and bars, sets the bars' starting positions and builds pendingTask. It hands canvasLayout to
     * the layers fragment, so it runs from initViews2 after canvasLayout has been found.
     */
    private void initViews() {
        overlayRelative = (RelativeLayout) findViewById(R.id.text_designer_controls_container);
        // Fallback typeface, used later for the save success and retrieve error dialogs.
        currentTypeface = TypefaceLoader.loadFallbackFont(this);
        rotateButton = (ImageButton) findViewById(R.id.sticker_layout_controller_up_down_btn);
        flipButton = (ImageButton) findViewById(R.id.text_layout_controller_up_down_btn);
        frameContainer = (FrameLayout) findViewById(R.id.layers_container);
        bottomPanel = (RelativeLayout) findViewById(R.id.text_controls_container_rl);
        stickerPanel = (RelativeLayout) findViewById(R.id.sticker_control_container);
        alignLeftButton = (ImageButton) findViewById(R.id.align_text_left);
        // The three align buttons and the three align rows all end in onClick, which maps them to
        // the gravity codes L, C and R.
        alignLeftButton.setOnClickListener(this);
        alignRightButton = (ImageButton) findViewById(R.id.align_text_right);
        alignRightButton.setOnClickListener(this);
        alignCenterButton = (ImageButton) findViewById(R.id.align_text_center);
        alignCenterButton.setOnClickListener(this);
        seekBarContainer = (LinearLayout) findViewById(R.id.seekbar_container);
        alphaSeekBar2 = (SeekBar) findViewById(R.id.sticker_alpha_seekbar);
        bgAlphaSeekBar = (SeekBar) findViewById(R.id.text_background_color_opacity_seekbar);
        shadowSeekBar = (SeekBar) findViewById(R.id.text_intensity_seekbar);
        shadowSeekBar2 = (SeekBar) findViewById(R.id.x_angle_seekbar_shadow);
        shadowYAngleSeekBar = (SeekBar) findViewById(R.id.y_angle_seekbar_shadow);
        colorPicker1 = (ColorSeekBar) findViewById(R.id.shadow_color_seek_bar);
        // All three colour bars report to onColorChanged, which tells them apart by view id:
        // shadow colour, text colour and text background colour.
        colorPicker1.setOnSeekBarColorChangedListener(this);
        colorPicker2 = (ColorSeekBar) findViewById(R.id.textColorSeekbar);
        colorPicker2.setOnSeekBarColorChangedListener(this);
        hueColorPicker = (ColorSeekBar) findViewById(R.id.text_color_bg_seek_bar);
        hueColorPicker.setOnSeekBarColorChangedListener(this);
        opacitySeekBar = (SeekBar) findViewById(R.id.sticker_hue_seekbar);
        // These bars report to onProgressChanged, which also branches on the view id.
        alphaSeekBar2.setOnSeekBarChangeListener(this);
        bgAlphaSeekBar.setOnSeekBarChangeListener(this);
        shadowSeekBar.setOnSeekBarChangeListener(this);
        shadowSeekBar2.setOnSeekBarChangeListener(this);
        shadowYAngleSeekBar.setOnSeekBarChangeListener(this);
        opacitySeekBar.setOnSeekBarChangeListener(this);
        colorLayout = (LinearLayout) findViewById(R.id.duplicate_sticker_ll);
        colorLayout.setOnClickListener(this);
        // Starting the intensity and background alpha bars at 0 means a new selection starts with
        // no shadow and no background until the user moves them.
        shadowSeekBar.setProgress(0);
        bgAlphaSeekBar.setProgress(0);
        fontPanelContent = (LinearLayout) findViewById(R.id.text_editor_container_ll);
        // slideInAnimation is played when a panel is shown and hideAnimation when it is hidden.
        slideInAnimation = FadeAnimations.slideIn(this);
        hideAnimation = FadeAnimations.hide(this);
        spacingSeekBar = (SeekBar) findViewById(R.id.text_color_alpha_seekbar);
        spacingSeekBar.setOnSeekBarChangeListener(this);
        hueLayout = (RelativeLayout) findViewById(R.id.sticker_hue_rl);
        // Swallow clicks on the editor container.
        fontPanelContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        cancelButton = (Button) findViewById(R.id.btn_layers_show_hide);
        cancelButton.setOnClickListener(this);
        panelLayout1 = (LinearLayout) findViewById(R.id.text_fonts_tab_ll);
        shadowPanel = (LinearLayout) findViewById(R.id.text_pick_color_ll);
        alignPanel = (LinearLayout) findViewById(R.id.text_shadow_ll);
        fontSizePanel = (LinearLayout) findViewById(R.id.multicolor_ll);
        fontPanel = (LinearLayout) findViewById(R.id.text_alignement_controls_ll);
        panelLayout3 = (LinearLayout) findViewById(R.id.text_curve_show_ll);
        adjustLayout2 = (LinearLayout) findViewById(R.id.text_background_color_controls_ll);
        effectPanel = (LinearLayout) findViewById(R.id.text_shader_tab_ll);
        adjustPager = (ViewPager) findViewById(R.id.text_shader_pager);
        // The labels and containers below are stored at matching indexes, so tab c's label and its
        // container change colour together in selectTab.
        tabLabels[0] = (TextView) findViewById(R.id.text_fonts_tv);
        tabLabels[1] = (TextView) findViewById(R.id.txt_colors_tv);
        tabLabels[2] = (TextView) findViewById(R.id.txt_multi_color);
        tabLabels[3] = (TextView) findViewById(R.id.txt_text_shader);
        tabLabels[4] = (TextView) findViewById(R.id.text_curve_tv);
        tabLabels[5] = (TextView) findViewById(R.id.text_shadow_tv);
        tabLabels[6] = (TextView) findViewById(R.id.text_alignment_tv);
        tabLabels[7] = (TextView) findViewById(R.id.text_background_color_tab_name);
        tabContainers[0] = (RelativeLayout) findViewById(R.id.text_fonts_rl);
        tabContainers[1] = (RelativeLayout) findViewById(R.id.text_colors_rl);
        tabContainers[2] = (RelativeLayout) findViewById(R.id.lay_multi_color);
        tabContainers[3] = (RelativeLayout) findViewById(R.id.lay_text_shader);
        tabContainers[4] = (RelativeLayout) findViewById(R.id.text_curve_rl);
        tabContainers[5] = (RelativeLayout) findViewById(R.id.text_shadow_rl);
        tabContainers[6] = (RelativeLayout) findViewById(R.id.text_alignment_rl);
        tabContainers[7] = (RelativeLayout) findViewById(R.id.text_background_color_rl);
        // The text panel opens on the fonts tab.
        selectTab(R.id.text_fonts_tv);
        LinearLayout textRightLayout = (LinearLayout) findViewById(R.id.text_right_ll);
        LinearLayout textCenterLayout = (LinearLayout) findViewById(R.id.text_center_ll);

        LinearLayout textShaderLayout = (LinearLayout) findViewById(R.id.text_left_ll);
        textShaderLayout.setOnClickListener(this);
        textRightLayout.setOnClickListener(this);
        textCenterLayout.setOnClickListener(this);

        LinearLayout textLowerLayout = (LinearLayout) findViewById(R.id.text_lower_ll);
        LinearLayout textCapitalLayout = (LinearLayout) findViewById(R.id.text_capital_ll);
        textLowerLayout.setOnClickListener(this);
        textCapitalLayout.setOnClickListener(this);

        Button lowerCaseButton = (Button) findViewById(R.id.btn_lower_case);
        Button upperCaseButton = (Button) findViewById(R.id.btn_upper_case);
        lowerCaseButton.setOnClickListener(this);
        upperCaseButton.setOnClickListener(this);
        backgroundSelector = new TextBackgroundAdapter(this, assetFontNames);

        bottomDivider = (RelativeLayout) findViewById(R.id.sticker_color_opacity);
        colorTabIndicator = (RelativeLayout) findViewById(R.id.sticker_rotation_header_rl);
        colorPanel2 = (LinearLayout) findViewById(R.id.sticker_color_opacity_ll);
        adjustLayout1 = (LinearLayout) findViewById(R.id.crop_btn_ll);
        rotationPanel = (LinearLayout) findViewById(R.id.sticker_rotation_ll);
        adjustRelative = (RelativeLayout) findViewById(R.id.sticker_effects_rl);
        effectsScrollView = (HorizontalScrollView) findViewById(R.id.sticker_effect_layout_hscroll);
        bottomLayout = (LinearLayout) findViewById(R.id.effects_images_container_ll);
        colorPanel = (LinearLayout) findViewById(R.id.show_align_control_sticker);
        // Clicks on the sticker panel tabs and on the crop row are handled in onClick by view id.
        bottomDivider.setOnClickListener(this);
        adjustLayout1.setOnClickListener(this);

        adjustRelative.setOnClickListener(this);
        colorTabIndicator.setOnClickListener(this);
        label1 = (TextView) findViewById(R.id.sticker_color_opacity_tv);
        effectsTabLabel = (TextView) findViewById(R.id.sticker_rotation_header_tv);
        colorTabLabel = (TextView) findViewById(R.id.sticker_effects_tv);
        // The fragment gets its containers before it is shown. canvasLayout is passed as its current
        // reference, so assigning the field later does not reach the fragment.
        cropHelper = new com.rallarel.imageLib.Main.LayerListFragment();
        cropHelper.setContainers(canvasLayout, frameContainer, cancelButton);
        // The layers fragment is put into layers_container under the tag elements_layer, replacing
        // any fragment already there.
        showLayersFragment(cropHelper);
        hueSeekBar = (SeekBar) findViewById(R.id.sticker_rotate_seekbar_vertical);
        blurSeekBar = (SeekBar) findViewById(R.id.sticker_rotate_seekbar_horizontal);
        alphaSeekBar = (SeekBar) findViewById(R.id.sticker_rotate_seekbar);
        letterSpacingSeekBar = (SeekBar) findViewById(R.id.sticker_compress_seekbar);
        sharpnessSeekBar = (SeekBar) findViewById(R.id.text_rotate_vertical_seekbar);
        angleSeekBar = (SeekBar) findViewById(R.id.text_rotate_horizontal_seekbar);
        brightnessSeekBar = (SeekBar) findViewById(R.id.text_curve_bend_seekbar);
        curveSeekBar = (SeekBar) findViewById(R.id.text_curve_bend_seekbar1);
        hueSeekBar.setOnSeekBarChangeListener(this);
        blurSeekBar.setOnSeekBarChangeListener(this);
        alphaSeekBar.setOnSeekBarChangeListener(this);
        letterSpacingSeekBar.setOnSeekBarChangeListener(this);
        // Positions 45, 45 and 180 are the centres of the sticker X, Y and Z rotation bars, where
        // onProgressChanged sends an angle of 0; for example X at 30 sends 45 - 30 = 15.
        hueSeekBar.setProgress(45);
        blurSeekBar.setProgress(45);
        alphaSeekBar.setProgress(180);
        // Scale bar position 10 matches the scale of 10 given to every new sticker component.
        letterSpacingSeekBar.setProgress(10);
        sharpnessSeekBar.setOnSeekBarChangeListener(this);
        angleSeekBar.setOnSeekBarChangeListener(this);
        brightnessSeekBar.setOnSeekBarChangeListener(this);
        curveSeekBar.setOnSeekBarChangeListener(this);
        // The text rotation bars use the same centres, and curve position 250 means no bend, since
        // the bend sent is 250 minus the position.
        sharpnessSeekBar.setProgress(45);
        angleSeekBar.setProgress(45);
        brightnessSeekBar.setProgress(180);
        curveSeekBar.setProgress(250);
        handler2 = new Handler();
        // pendingTask repeats every 100 ms while a layer is held.
        fontSizeValue = 100;
        // Repeatedly keeps the selected view's scroll position in sync while reposting itself.
        pendingTask = new Runnable() {
            @Override
            public void run() {
                if (scrollView != null && selectedView != null) {
                    stickerRemoveScrollViewPosition(selectedView);
                }
                // The runnable reposts itself every 100 ms; only onTouchUp stops it by removing
                // the callbacks.
                handler2.postDelayed(this, fontSizeValue);
            }
        };
    }

    /**
     * Attaches the font and shader pagers to their tab rows so that each pager and its tabs follow
     * each other, then centres scrollView and attaches the design pager. It reads scrollView, so
     * it must run after initViews2 has looked that view up.
     */
    private void initTabs() {
        filterTabs = (TabLayout) findViewById(R.id.text_fonts_tab_tl);
        filterPager = (ViewPager) findViewById(R.id.text_fonts_tab_viewpager);
        fontsPagerAdapter = new FontCategoryPagerAdapter(this, getSupportFragmentManager());
        // The adapter builds its categories when constructed, before it is attached and before
        // getCount drives the tab loop, so pages and tabs are built from the same list.
        filterPager.setAdapter(fontsPagerAdapter);
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Moving the pager moves the tab indicator; the tab listener below moves the
                // pager, so either control drives the other.
                filterTabs.setScrollPosition(position, 0f, true);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        filterPager.addOnPageChangeListener(pageChangeListener);
        // Tab titles come from the adapter's page titles, in page order.
        for (int page = 0; page < fontsPagerAdapter.getCount(); page++) {
            filterTabs.addTab(filterTabs.newTab().setText(fontsPagerAdapter.getPageTitle(page)));
        }
        TabLayout.OnTabSelectedListener tabChangeListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (filterPager != null) {
                    filterPager.setCurrentItem(tab.getPosition(), true);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        filterTabs.addOnTabSelectedListener(tabChangeListener);
        adjustTabs = (TabLayout) findViewById(R.id.text_shaders_tab_tl);
        adjustPager = (ViewPager) findViewById(R.id.text_shader_pager);
        shadersPagerAdapter = new CategoryPagerAdapter(this, getSupportFragmentManager());
        // Same pager and tab pairing as for fonts, here for the shader categories.
        adjustPager.setAdapter(shadersPagerAdapter);
        ViewPager.OnPageChangeListener shaderPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                adjustTabs.setScrollPosition(position, 0f, true);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        adjustPager.addOnPageChangeListener(shaderPageChangeListener);
        for (int page = 0; page < shadersPagerAdapter.getCount(); page++) {
            adjustTabs.addTab(adjustTabs.newTab().setText(shadersPagerAdapter.getPageTitle(page)));
        }
        TabLayout.OnTabSelectedListener shaderTabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (adjustPager != null) {
                    adjustPager.setCurrentItem(tab.getPosition(), true);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        adjustTabs.addOnTabSelectedListener(shaderTabListener);
        // scrollView is centred in its parent with wrap-content height and fills the viewport, the
        // same layout alignScrollView restores later.
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        scrollView.setLayoutParams(textParams);
        scrollView.setFillViewport(true);
        scrollView.postInvalidate();
        scrollView.requestLayout();
        designViewPager = (ViewPager) findViewById(R.id.text_design_view_pager);
        GradientPagerAdapter pagerAdapter = new GradientPagerAdapter(getSupportFragmentManager(), 1);
        designViewPager.setAdapter(pagerAdapter);
    }



    /**
     * Binds the main layout's views, chooses cropFlag from the is_frame resource, creates the
     * helpers and the camera, and then calls initViews and initTabs. It runs again after every
     * setContentView done by an orientation switch, so the view fields point at the newly inflated
     * layout.
     */
    private void initViews2() {
        scrollView = (ScrollView) findViewById(R.id.main_scrollview);
        loadingBar = (ProgressBar) findViewById(R.id.progressbar);
        cropContainer = (FrameLayout) findViewById(R.id.frameLayoutForeground);
        imageView = (ImageView) findViewById(R.id.imageViewFrames);

        applyButton2 = (Button) findViewById(R.id.buttonFrames);
        cancelButton2 = (Button) findViewById(R.id.buttonObjects);
        closeButton = (Button) findViewById(R.id.buttonSetBackground);
        applyButton = (Button) findViewById(R.id.buttonGreetingsText);
        bottomScroll = (ScrollView) findViewById(R.id.scrollViewButtons);
        toggleButton = (Button) findViewById(R.id.buttonHideAndShowScrollViewButtonsAnimation);
        topLayout = (RelativeLayout) findViewById(R.id.relativeLayoutTop);
        shareGallery = (Gallery) findViewById(R.id.galleryShare);
        cameraSurface = (SurfaceView) findViewById(R.id.surfaceView);
        // Bound only while the field is still null, so later runs keep the view found the first
        // time.
        if (backgroundImageView == null) {
            backgroundImageView = (ImageView) findViewById(R.id.imageViewBackground);
            backgroundImageView.setVisibility(View.VISIBLE);
        }

        // In frame mode imageView gets no click listener, so only the transparent overlay and the
        // canvas react to taps.
        if (getResources().getString(R.string.is_frame).equalsIgnoreCase("yes")) {
            cropFlag = true;
            /** Touch actions on All used layouts done here **/
            try {
                bottomPanel2 = (RelativeLayout) findViewById(R.id.relativeLayoutTransparent);
                bottomPanel2.setOnClickListener(this);
                canvasLayout = (RelativeLayout) findViewById(R.id.main_canvas_rl);
                canvasLayout.setOnClickListener(this);
            } catch (Exception e) {
            }
        } else {
            cropFlag = false;
            // Without frame mode a tap on imageView ends sticker editing and hides the panels in
            // onClick.
            imageView.setOnClickListener(this);
            bottomPanel2 = (RelativeLayout) findViewById(R.id.relativeLayoutTransparent);
            bottomPanel2.setOnClickListener(this);
            canvasLayout = (RelativeLayout) findViewById(R.id.main_canvas_rl);
            canvasLayout.setOnClickListener(this);
        }

        // The same controller is handed to the finger-paint view, which uses it for its undo, redo
        // and colour buttons.
        filterHelper = new UndoRedoController(this);
        closeButton.setEnabled(true);

        buttonHelper = new SlideAnimator(getApplicationContext());

        cameraHandler = new CameraPopupHelper(this);
        // Initialize Progress Dialog
        progressDialog = new dmax.dialog.SpotsDialog(this, R.style.DialogCustom);

        // The camera surface and its controller are set up before initViews, which does not touch
        // the camera.
        setupCamera();

        initViews();
        initTabs();

    }

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Apps that target Android 7+ get connectivity changes only through a registered receiver.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        try {

            setContentView(R.layout.main);
            initViews2();

            displayMetrics = getResources().getDisplayMetrics();
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
            // The static reference is updated even when the setup below fails.
            activeInstance = MainActivity.this;
            if (getResources().getString(R.string.show_facebook_ad).equalsIgnoreCase("yes")) {
                adsEnabled = true;
            } else {
                adsEnabled = false;
            }

            // The first instance in a process creates the AdController and starts loading; later
            // instances try to show the interstitial it has loaded.
            if (!adFree) {

                if (effectAdapter == null) {
                    effectAdapter = new AdController(this);
                    effectAdapter.initAds(true);
                } else {
                    showInterstitialAd();
                }
                if (adsEnabled) {
                    // The interstitial's placement id comes from the facebook_app_unit string
                    // resource.
                    adView = new com.facebook.ads.InterstitialAd(this, getResources().getString(R.string.facebook_app_unit));
                    adView.setAdListener(new com.facebook.ads.InterstitialAdListener() {
                        @Override
                        public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                            // Ad error callback
                            if (debugMode) {
                                Toast.makeText(MainActivity.this, "Error: " + adError.getErrorMessage(), Toast.LENGTH_LONG)
                                        .show();
                            }
                        }

                        @Override
                        public void onAdLoaded(com.facebook.ads.Ad ad) {
                            // updateAdState shows the ad only after this flag has been set.
                            adPending = true;
                        }

                        @Override
                        public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
                            // The count is static, so the limit of three covers every instance in
                            // the process.
                            facebookAdImpressions++;
                            if (facebookAdImpressions >= 3) {
                                adsEnabled = false;
                            }
                        }

                        @Override
                        public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                        }

                        @Override
                        public void onAdClicked(com.facebook.ads.Ad ad) {
                        }

                        @Override
                        public void onLoggingImpression(com.facebook.ads.Ad ad) {

                        }
                    });
                    adView.loadAd();

                }
            }
            // The update flag lives in the WISH_GREETING_CARD_PREF preferences; it is cleared
            // before the dialog, so each stored flag produces one notice.
            if (isUpdateAvailable()) {
                if (debugMode) {
                    Log.e("", "APPLICATION UPDATE IS AVAILABLE.");
                }
                clearUpdateFlag();
                String installerPackageName = null;
                try {
                    installerPackageName = getPackageManager().getInstallerPackageName(getPackageName());
                } catch (Exception e) {
                    if (debugMode) {
                        e.printStackTrace();
                    }
                }
                String message = null;
                // The two package names identify installs that came through the store, and those
                // get the shorter message.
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
            // The editor is kept for applySelection and ShareCardTask, which write the font name
            // and share settings through it.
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
        // cropFlag is computed again after the try block, so a failure inside initViews2 still
        // leaves it matching the resource.
        if (getResources().getString(R.string.is_frame).equalsIgnoreCase("yes")) {
            cropFlag = true;
        } else {
            cropFlag = false;
        }


        // loadFrameAndOrient may request another orientation and inflate the layout again; the
        // intent is handled afterwards so loaded layers land in the final layout.
        loadFrameAndOrient();
        // Check for incoming design intent
        handleIntent(getIntent());
        activityContext = this;

    }

    @Override
    protected void onDestroy() {
        try {
            if (adView != null) {
                adView.destroy();
            }
            toolbarController.releaseCamera();
            releaseResources();
        } catch (Exception e) {
        }
        unregisterReceiver(connectivityReceiver);
        // The static sticker is cleared only when it was created by this instance, so a sticker
        // from a newer instance is kept.
        if (stickerView != null && stickerView.getContext() == this) {
            stickerView = null;
        }
        super.onDestroy();
    }

    /**
     * Reads DESIGN_ID_KEY and CARD_NUMBER from the intent. A positive design id starts
     * LoadDesignTask, and a positive card number shows the stored card with that timestamp. Any
     * failure is swallowed.
     */
    private void handleIntent(Intent intent) {
        try {
            if (intent != null && intent.getExtras() != null) {
                designType = intent.getExtras().getString("DESIGN_TYPE_KEY");
                final long id = intent.getLongExtra("DESIGN_ID_KEY", 0);
                if (id > 0) {
                    designId = id;
                    if (topLayout != null) {
                        // Posting to topLayout lets the task start after the work already queued
                        // on the main thread, such as the first layout pass.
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
                // A card from SavedCardsActivity comes as its timestamp and shows as the card.
                long cardNumber = intent.getLongExtra("CARD_NUMBER", 0);
                if (cardNumber > 0) {
                    // Every stored card with the matching timestamp and image bytes is decoded and
                    // shown, so the last match is what stays on screen.
                    for (CreationData card : CardDatabase.getInstance(getApplicationContext()).getCards(false)) {
                        if (card.getTimestamp() == cardNumber && card.image != null) {
                            cropBitmap = BitmapFactory.decodeByteArray(card.image, 0, card.image.length);
                            displayBitmap(cropBitmap);
                            imageView.setImageBitmap(cropBitmap);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onBackPressed() {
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

            if (hasGalleryImage) {
                // load image here only
                hasGalleryImage = false;

                if (cropFlag) {
                    // Both orientation branches bound the picture by 1280 by 1280 after decoding
                    // it sampled to the screen size.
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

                // The finger-paint layer is raised again so drawing stays above the new picture.
                if (fingerPaintContainer != null) {
                    fingerPaintContainer.bringToFront();
                }
                canvasReady = true;
                activeLayerIndex = -1;
                if (cameraSurface != null) {
                    cameraSurface.setVisibility(View.GONE);
                }
                isBusy = false;
                closeButton.setEnabled(true);
            }
            bottomScroll.setVisibility(View.VISIBLE);
            // Texts are raised over stickers at every focus change, so a sticker added meanwhile
            // does not cover them.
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
     * Raises the ResizableStickerView children marked as kept on top; other children keep their
     * place.
     */
    public void bringStickersToFront() {
        try {
            for (int i = 0; i < canvasLayout.getChildCount(); i++) {
                View iv = canvasLayout.getChildAt(i);
                if (iv != null && iv instanceof ResizableStickerView && ((ResizableStickerView) iv).isKeptOnTop()) {
                    iv.bringToFront();
                }
            }
            canvasLayout.invalidate();
        } catch (Exception e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Raises every AutofitTextRel child and redraws it, so text is drawn over stickers and images.
     */
    public void bringTextToFront() {
        try {
            for (int i = 0; i < canvasLayout.getChildCount(); i++) {
                View iv = canvasLayout.getChildAt(i);
                if (iv != null && iv instanceof AutofitTextRel) {
                    iv.bringToFront();
                    iv.invalidate();
                }
            }

            canvasLayout.invalidate();
        } catch (Exception e) {
        }
    }

    /**
     * Opens the file at index position among the names listed in assets/cards/<path> and decodes
     * it. For example position 2 and path portrait give the third name listed under
     * cards/portrait. Any failure returns null, after the stream is closed.
     */
    private WeakReference<Bitmap> loadCardBitmap(int position, String path) throws IOException {
        InputStream inputStream = null;
        try {
            String[] catList = null;
            try {
                // With an empty path the listing is skipped, catList stays null, and the open
                // below throws into the catch, so the method returns null.
                if (path != null && path.equalsIgnoreCase("")) {
                } else {
                    catList = getAssets().list("cards" + File.separator + path);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            inputStream = getAssets().open("cards" + File.separator + path + File.separator + catList[position]);
            WeakReference<Bitmap> objectLoadedBitmap = new WeakReference<Bitmap>(BitmapFactory.decodeStream(inputStream));
            return objectLoadedBitmap;
        } catch (Exception e) {
            if (debugMode) {
                e.printStackTrace();
            }
        } finally {
            // The stream is closed in finally, after a successful decode as well as after a
            // failure; a failing close is passed to the caller as IOException.
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return null;
    }

    /**
     * Same lookup as loadCardBitmap under assets/stamps. Only IOException is caught here, so other
     * failures reach the caller.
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
     * Starts the system picker with request code 0. From API 23 the read permission is checked
     * first, and when it is missing the permission dialog with code 11 is shown instead.
     */
    public void galleryImageLoaderButtonClickListener(View view) {
        try {
            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (Build.VERSION.SDK_INT >= 23) {
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    canOpenSettings = true;
                    showPermissionDialog(11);
                } else {
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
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
        switch (requestCode) {
            case 10: // Combined Camera & Storage Request
                try {
                    if (Build.VERSION.SDK_INT >= 23) {
                        // Code 10 asks for three permissions, so camera and write access are
                        // checked again directly instead of trusting only the first grant result.
                        if (grantResults.length > 0 &&
                                checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            // The camera popup needs the button that started the request as
                            // anchor; without it nothing opens.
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
                        // A granted save shows the same confirmation as a direct save, action 3.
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



    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
                Uri uri = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                // The DATA column of the media store gives the picked picture's file path.
                Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);

                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);

                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                // The previous second original is recycled before a new picture is loaded.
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
                // A found path defers decoding to onWindowFocusChanged and returns; canvasReady is
                // set here only when no path came back.
                if (picturePath != null) {
                    hasGalleryImage = true;
                    imagePath2 = picturePath;
                    return;
                }
                canvasReady = true;

            } else if (requestCode == 6 && resultCode == RESULT_OK) {
                Bundle b = data.getExtras();
                // The picked colour is applied with the way and view index the colour picker was
                // started with.
                applyColorToSelected(b.getInt(PrefKeys.keyTextPickedColor),
                        b.getString(PrefKeys.keyTextPickedWay),
                        b.getInt(PrefKeys.keyTextPickedColorVisiblePos));
                return;
            } else if (requestCode == 90 && resultCode == RESULT_OK && data != null) {

                String greetingsText = data.getExtras().getString("greetings_text");
                try {
                    Toast.makeText(getApplicationContext(), "Double click to Edit!!", Toast.LENGTH_SHORT).show();

                    SpannableString ss = new SpannableString(greetingsText);

                    TextComponent textComponent = new TextComponent();
                    // The greeting starts a third of the screen width from the left, at the top,
                    // sized 250 by 100 dp.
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

                    // New texts start with the rotation bars at their centres and no curve, and
                    // the bars are reset to match.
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

                    final AutofitTextRel text =
                            new AutofitTextRel(MainActivity.this);
                    canvasLayout.addView(text);
                    text.setTextComponent(textComponent, false);
                    text.setId(View.generateViewId());
                    text.setTouchEventListener(MainActivity.this);
                    text.setBorderVisibility(false);
                    // The parent size given is 50 pixels larger than canvasLayout in each
                    // direction.
                    text.setParentSize(canvasLayout.getWidth() + 50, canvasLayout.getHeight() + 50);

                    View active = null;
                    // Show the border of the topmost text view and select it
                    if (canvasLayout.getChildCount() != 0) {
                        // The new text was added last, so the last child is the new text; it gets
                        // the border and becomes selectedText.
                        active = (View) canvasLayout.getChildAt(canvasLayout.getChildCount() - 1);
                        if (active instanceof AutofitTextRel) {
                            boolean borderVisibility = ((AutofitTextRel) active).getBorderVisibility();
                            if (!borderVisibility) {
                                ((AutofitTextRel) active).setBorderVisibility(true);
                                selectedText = (AutofitTextRel) active;
                            }
                        }
                    }
                    // The text panel slides in only when it was hidden, and the bottom toolbar is
                    // then hidden.
                    if (bottomPanel.getVisibility() == View.GONE) {
                        bottomPanel.setVisibility(View.VISIBLE);
                        bottomPanel.startAnimation(slideInAnimation);
                        hideTextToolbar();
                    }
                } catch (Exception er) {
                }

            } else if (requestCode == 1 && resultCode == RESULT_OK && data != null) {

                // Only marks a picture as waiting; onWindowFocusChanged then loads imagePath2.
                hasGalleryImage = true;
            } else if (requestCode == 99 && resultCode == RESULT_OK && data != null) {

                Bundle extras = data.getExtras();
                int position = extras.getInt("id");
                orientation = extras.getString("category");
                colorIndex = position;
                // A copy of the card picture is kept in cropBitmap, and showOrientationDialog
                // decides whether the screen orientation must change before it is shown.
                cropBitmap = Bitmap.createBitmap(loadCardBitmap(position, orientation).get());

                try {
                    showOrientationDialog("", 0);
                } catch (Exception er) {
                }

            } else if (requestCode == STICKER_CATEGORY && resultCode == RESULT_OK && data != null) {

                Bundle extras = data.getExtras();
                int position = extras.getInt("id");
                String categName = extras.getString("category");

                // A negative position from the picker adds nothing.
                if (position >= 0) {
                    try {
                        // The stamp is placed as a STICKER-type component with no text and no
                        // font.
                        addTextSticker("0", "", loadStampBitmap(position, categName).get(), true);
                    } catch (Exception er) {
                    }
                }

            } else if (requestCode == 2 && resultCode == RESULT_OK) {
                try {
                    if (capturedImagePath != null) {
                        imagePath = capturedImagePath;
                        currentImagePath = capturedImagePath;

                        // The first decode reads the full picture and also fills outWidth and
                        // outHeight; the sample size is then worked out from them. A 4000 by 3000
                        // picture with canvasSize 720 gives round(4000 / 720) = 6, which the
                        // decoder may round down to a power of two.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = false;
                        originalBitmap = BitmapFactory.decodeFile(currentImagePath, options);

                        options.inJustDecodeBounds = true;
                        options.inSampleSize = calculateInSampleSize(options, canvasSize);
                        options.inJustDecodeBounds = false;

                        originalBitmap = BitmapFactory.decodeFile(imagePath, options);
                        // The EXIF orientation is read from the captured file and applied to
                        // originalBitmap before it is placed.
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
                // Pictures larger than 720 on either side are scaled down keeping their shape
                // before being placed as a sticker.
                int maxImageDimension = 720;
                try {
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
                    // A result without a gravity falls back to C.
                    currentFilterTag = extras.getString(PrefKeys.keyTextGravity, "C");
                    if (hideText) {
                        hideText = false;
                    }
                    // Editing an existing text keeps its rotation and curve, and the bars are set
                    // to its values.
                    if (hasPendingTextEdit && selectedText != null) {
                        textComponent.setXRotateProg(selectedText.getXRotateProg());
                        textComponent.setYRotateProg(selectedText.getYRotateProg());
                        textComponent.setZRotateProg(selectedText.getZRotateProg());
                        textComponent.setCurveRotateProg(selectedText.getCurveRotateProg());
                        sharpnessSeekBar.setProgress(selectedText.getXRotateProg());
                        angleSeekBar.setProgress(selectedText.getYRotateProg());
                        brightnessSeekBar.setProgress(selectedText.getZRotateProg());
                        try {
                            // A curve of 250 keeps the bar at 250; any other curve c sets the bar
                            // to 250 - c, so a curve of 50 puts the bar at 200.
                            if (((AutofitTextRel) selectedView).getCurveRotateProg() == 250) {
                                curveSeekBar.setProgress(250);
                            } else {
                                curveSeekBar.setProgress(250 - ((AutofitTextRel) selectedView).getCurveRotateProg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        selectedText.setTextComponent(textComponent, false);
                        // The border is hidden and then shown again, so the edited text ends up
                        // selected.
                        selectedText.setBorderVisibility(false);
                        if (!selectedText.getBorderVisibility()) {
                            selectedText.setBorderVisibility(true);
                        }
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
                        text.setTouchEventListener(MainActivity.this);
                        text.setBorderVisibility(false);
                        // Unlike the greeting text, texts from the editor get the exact canvas
                        // size as their parent size.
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
                return;
            }

            // Returning from the settings screen (code 80) asks again when any of camera, read or
            // write access is still missing.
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
            if (MainActivity.debugMode)
                _err.printStackTrace();
        }

    }



    /**
     * Reads the EXIF orientation of imagePath and turns or mirrors originalBitmap to match.
     * Transpose is handled as a 90 degree turn and transverse as a 270 degree turn, without
     * mirroring. Any failure, including an unreadable file, leaves the bitmap as it was.
     */
    private void applyExifRotation() {
        try {


            ExifInterface exif = new ExifInterface(imagePath);

            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {

                case ExifInterface.ORIENTATION_ROTATE_90:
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

    /**
     * Builds a new bitmap turned by degrees with filtering. createBitmap shifts the result so it
     * starts at the origin, so a 90 degree turn of a 400 by 300 bitmap gives 300 by 400.
     */
    public static Bitmap rotateBitmap(Bitmap b, int degrees) {
        Matrix mat = new Matrix();
        mat.postRotate(degrees);
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), mat, true);
    }

    /**
     * A scale of -1 on an axis mirrors along it; createBitmap moves the mirrored result back into
     * place, so the size stays the same.
     */
    public static Bitmap flipBitmap(Bitmap b, boolean flipHorizontall, boolean flipVerticall) {
        Matrix mat = new Matrix();
        final float horizontal = flipHorizontall ? -1 : 1;
        final float vertical = flipVerticall ? -1 : 1;
        mat.preScale(horizontal, vertical);
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), mat, true);
    }



    /**
     * Loads card colorIndex from cards/<orientation> and compares its shape with the screen: a
     * tall or square card on a landscape screen switches to portrait, and a wide card on a
     * portrait screen switches to landscape, inflating the layout again before the card is shown.
     * For example a 600 by 800 card on a landscape screen sets orientationMode to 1.
     */
    private void loadFrameAndOrient() {
        imageView.setImageBitmap(null);
        backgroundImageView.setImageBitmap(null);

        try {
            cropBitmap = Bitmap.createBitmap(loadCardBitmap(colorIndex, orientation).get());
            int bWidth = cropBitmap.getWidth();
            int bHeight = cropBitmap.getHeight();

            int phoneOrientation;
            phoneOrientation = getResources().getConfiguration().orientation;

            if (bHeight > bWidth || bHeight == bWidth) {

                if (phoneOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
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



    /**
     * Returns the longest side divided by reqSize, rounded. A 300 pixel picture with reqSize 720
     * gives 0; BitmapFactory treats any value of 1 or less as 1, so such a picture is decoded at
     * full size.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqSize) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize = 1;

        float maxDimension = Math.max(width, height);

        inSampleSize = Math.round(maxDimension / reqSize);

        return inSampleSize;
    }

    /**
     * Opens the card picker with request code 99 and the current orientation mode, showing an
     * interstitial first while fewer than 20 have been shown.
     */
    public void framesButtonClickListener(View view) {
        try {
            // updateOrientation reads cropBitmap, so a card must already be loaded; otherwise the
            // exception is caught and the picker does not open.
            updateOrientation();
            Intent intent = new Intent(getApplicationContext(), ImageCategoriesActivity.class);
            intent.putExtra("code", 99);
            intent.putExtra("category", 0);
            intent.putExtra("ORIENTATION", orientationMode);
            if (!adFree && adShowCount < 20) {
                showInterstitialAd();
            }

            startActivityForResult(intent, 99);
        } catch (Exception _err) {
            if (MainActivity.debugMode)
                _err.printStackTrace();
        }
    }

    /**
     * Puts the fragment into layers_container under the tag elements_layer; a failed commit is
     * ignored.
     */
    private void showLayersFragment(Fragment fragment) {
        try {
            getSupportFragmentManager().beginTransaction().replace(R.id.layers_container, fragment, "elements_layer").commit();
        } catch (Exception er) {

        }

    }


	@Override
	public void onClick(View displayView) {
		if (displayView.getId() != R.id.relativeLayoutTransparent && displayView.getId() != R.id.main_canvas_rl) {
			if (displayView.getId() == R.id.imageViewFrames) {
				if (!cropFlag) {
					if (MainActivity.stickerView != null)
						MainActivity.stickerView.setEditMode(false);
					stickerPanel.setVisibility(View.GONE);
					hidePanels();
				}
			}else if (displayView.getId() == R.id.sticker_layout_controller_up_down_btn ) {
				// activeView is set to the selected layer here, so showOptionsFor can tell that
				// the panel's open state came from this toggle.
				activeView = selectedView;
				alignScrollView();
				stickerPanel.requestLayout();
				stickerPanel.postInvalidate();
				// The arrow button toggles the sticker bars and then scrolls the selected layer
				// clear of the panel.
				if (seekBarContainer.getVisibility() == View.VISIBLE) {
					hideStickerPanel();
				} else {
					showStickerPanel();
				}
			}else if (displayView.getId() == R.id.text_layout_controller_up_down_btn ) {
				activeView = selectedView;
				alignScrollView();
				bottomPanel.requestLayout();
				bottomPanel.postInvalidate();
				if(fontPanelContent.getVisibility() == View.VISIBLE) {
					hideFontPanel();
				} else {
					showFontPanel();
				}
			}  else if(displayView.getId() == R.id.btn_layers_show_hide){
				// The layers button first hides every border and closes the text and sticker
				// panels.
				alignScrollView();
				hideAllBorders();
				if(bottomPanel.getVisibility() == View.VISIBLE){
					bottomPanel.startAnimation(hideAnimation);
					bottomPanel.setVisibility(View.GONE);
					showTextToolbar();
				}
				if(stickerPanel.getVisibility() == View.VISIBLE){
					stickerPanel.startAnimation(hideAnimation);
					stickerPanel.setVisibility(View.GONE);
				}

				// When the layer list is hidden, it is refreshed and slides in over 200 ms while
				// the button is hidden.
				if(frameContainer.getVisibility() == View.GONE){
					cancelButton.setVisibility(View.GONE);
					cropHelper.refreshLayers();
					frameContainer.setVisibility(View.VISIBLE);
					frameContainer.animate()
							.translationX(frameContainer.getLeft())
							.setDuration(200)
							.setInterpolator(new DecelerateInterpolator())
							.start();
				} else {
					frameContainer.setVisibility(View.VISIBLE);
					frameContainer.animate()
							.translationX(-frameContainer.getRight())
							.setDuration(200)
							.setInterpolator(new AccelerateInterpolator())
							.start();
					// The 200 ms delay matches the slide-out, so the list disappears and the
					// button returns only after the animation.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							frameContainer.setVisibility(View.GONE);
							cancelButton.setVisibility(View.VISIBLE);
						}
					}, 200);
				}


			}else if (displayView.getId() == R.id.sticker_color_opacity) {
				// Colour and opacity tab: only its panel is shown, its label takes the accent
				// colour and its tab background is cleared.
				colorPanel2.setVisibility(View.VISIBLE);
				colorPanel.setVisibility(View.GONE);
				rotationPanel.setVisibility(View.GONE);
				effectsScrollView.setVisibility(View.GONE);
				colorTabLabel.setTextColor(-1);
				label1.setTextColor(ContextCompat.getColor(this,R.color.colorAccent));
				effectsTabLabel.setTextColor(-1);
				bottomDivider.setBackgroundColor(0);
				colorTabIndicator.setBackgroundColor(ContextCompat.getColor(this,R.color.colorAccent));
				adjustRelative.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));

			} else if (displayView.getId() == R.id.sticker_rotation_header_rl) {
				// Rotation tab: only the rotation bars are shown and its label takes the accent
				// colour.
				colorPanel2.setVisibility(View.GONE);
				colorPanel.setVisibility(View.GONE);
				effectsScrollView.setVisibility(View.GONE);
				rotationPanel.setVisibility(View.VISIBLE);
				colorTabLabel.setTextColor(-1);
				label1.setTextColor(-1);
				effectsTabLabel.setTextColor(ContextCompat.getColor(this,R.color.colorAccent));
				bottomDivider.setBackgroundColor(ContextCompat.getColor(this,R.color.colorAccent));
				adjustRelative.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
				colorTabIndicator.setBackgroundColor(0);
			}else if (displayView.getId() == R.id.duplicate_sticker_ll) {
				// Duplicate every selected sticker (the one showing its border)
				int count = canvasLayout.getChildCount();
				// The count is read once before the loop, so copies appended to canvasLayout
				// during the loop are never visited and duplicated again.
				for(int i = 0; i < count; i++){
					View v = canvasLayout.getChildAt(i);
					if(v instanceof ResizableStickerView) {
						ResizableStickerView resizableStickerView = ((ResizableStickerView) v);
						if(resizableStickerView.getBorderVisibility()){
							ResizableStickerView resizableStickerView1 = new ResizableStickerView(this);
							// The copy is added to canvasLayout before it is sized, so fitToParent
							// receives the layer's current width and height.
							canvasLayout.addView(resizableStickerView1);
							// The copy takes the same component information as the original and a
							// new view id.
							resizableStickerView1.setComponentInfo(resizableStickerView.getComponentInfo());
							resizableStickerView1.setId(View.generateViewId());
							resizableStickerView1.fitToParent(canvasLayout.getWidth(), canvasLayout.getHeight());
							// hideAllBorders clears every border, including those of later
							// stickers visited by this loop, and then only the copy gets one and
							// becomes the current sticker.
							hideAllBorders();
							resizableStickerView1.setTouchEventListener(this);
							resizableStickerView1.setBorderVisibility(true);
							MainActivity.resizableStickerView = resizableStickerView1;

						}

					}
				}
			}else if (displayView.getId() == R.id.sticker_effects_rl) {
				this.colorPanel2.setVisibility(View.GONE);
				this.colorPanel.setVisibility(View.GONE);
				this.adjustRelative.setVisibility(View.VISIBLE);
				this.rotationPanel.setVisibility(View.GONE);
				this.effectsScrollView.setVisibility(View.VISIBLE);
				this.label1.setTextColor(-1);
				this.colorTabLabel.setTextColor(ContextCompat.getColor(this,R.color.colorAccent));
				this.bottomDivider.setBackgroundColor(ContextCompat.getColor(this,R.color.colorAccent));
				this.adjustRelative.setBackgroundColor(0);
				this.effectsTabLabel.setTextColor(-1);
				this.colorTabIndicator.setBackgroundColor(ContextCompat.getColor(this,R.color.colorAccent));
				// The filter manager is created on the first visit; the thumbnail list is sized to
				// the number of effects and filled by EffectListTask.
				if (this.effectsFilterManager == null) {
					this.effectsFilterManager = new FilterManager(getApplicationContext());
				}
				if (this.effectsFilterManager.effectIds != null) {
					this.effectThumbnails = new ArrayList<>(this.effectsFilterManager.effectIds.size());
				}

				new EffectListTask().execute();
			}else if (displayView.getId() == R.id.crop_btn_ll) {
				// Crops the current sticker's original picture and hides the bottom toolbar.
				cropCurrentImage();
				hideTextToolbar();

			}else if (displayView.getId() == R.id.text_alignment_rl) {
				// Each text tab shows exactly one of the eight option panels and hides the other
				// seven, then highlights its label through selectTab.
				panelLayout1.setVisibility(View.GONE);
				shadowPanel.setVisibility(View.GONE);
				alignPanel.setVisibility(View.GONE);
				fontSizePanel.setVisibility(View.GONE);
				effectPanel.setVisibility(View.GONE);
				fontPanel.setVisibility(View.VISIBLE);
				panelLayout3.setVisibility(View.GONE);
				adjustLayout2.setVisibility(View.GONE);
				selectTab(R.id.text_alignment_tv);
			}else if (displayView.getId() == R.id.text_fonts_rl) {
				panelLayout1.setVisibility(View.VISIBLE);
				shadowPanel.setVisibility(View.GONE);
				alignPanel.setVisibility(View.GONE);
				fontSizePanel.setVisibility(View.GONE);
				effectPanel.setVisibility(View.GONE);
				fontPanel.setVisibility(View.GONE);
				panelLayout3.setVisibility(View.GONE);
				adjustLayout2.setVisibility(View.GONE);
				selectTab(R.id.text_fonts_tv);
			}else if (displayView.getId() == R.id.text_colors_rl) {
				panelLayout1.setVisibility(View.GONE);
				shadowPanel.setVisibility(View.VISIBLE);
				alignPanel.setVisibility(View.GONE);
				fontSizePanel.setVisibility(View.GONE);
				effectPanel.setVisibility(View.GONE);
				fontPanel.setVisibility(View.GONE);
				panelLayout3.setVisibility(View.GONE);
				adjustLayout2.setVisibility(View.GONE);
				selectTab(R.id.txt_colors_tv);
			}else if (displayView.getId() == R.id.lay_text_shader) {
				panelLayout1.setVisibility(View.GONE);
				shadowPanel.setVisibility(View.GONE);
				alignPanel.setVisibility(View.GONE);
				fontSizePanel.setVisibility(View.GONE);
				effectPanel.setVisibility(View.VISIBLE);
				fontPanel.setVisibility(View.GONE);
				panelLayout3.setVisibility(View.GONE);
				adjustLayout2.setVisibility(View.GONE);
				selectTab(R.id.txt_text_shader);
			}else if (displayView.getId() == R.id.text_shadow_rl) {
				panelLayout1.setVisibility(View.GONE);
				shadowPanel.setVisibility(View.GONE);
				alignPanel.setVisibility(View.VISIBLE);
				fontSizePanel.setVisibility(View.GONE);
				effectPanel.setVisibility(View.GONE);
				fontPanel.setVisibility(View.GONE);
				panelLayout3.setVisibility(View.GONE);
				adjustLayout2.setVisibility(View.GONE);
				selectTab(R.id.text_shadow_tv);
			}else if (displayView.getId() == R.id.lay_multi_color) {
				panelLayout1.setVisibility(View.GONE);
				shadowPanel.setVisibility(View.GONE);
				alignPanel.setVisibility(View.GONE);
				fontSizePanel.setVisibility(View.VISIBLE);
				effectPanel.setVisibility(View.GONE);
				fontPanel.setVisibility(View.GONE);
				panelLayout3.setVisibility(View.GONE);
				adjustLayout2.setVisibility(View.GONE);
				selectTab(R.id.txt_multi_color);
			}else if (displayView.getId() == R.id.text_background_color_rl) {
				panelLayout1.setVisibility(View.GONE);
				shadowPanel.setVisibility(View.GONE);
				alignPanel.setVisibility(View.GONE);
				adjustLayout2.setVisibility(View.VISIBLE);
				fontPanel.setVisibility(View.GONE);
				panelLayout3.setVisibility(View.GONE);
				fontSizePanel.setVisibility(View.GONE);
				effectPanel.setVisibility(View.GONE);
				selectTab(R.id.text_background_color_tab_name);
			}else if (displayView.getId() == R.id.text_curve_rl) {
				panelLayout1.setVisibility(View.GONE);
				shadowPanel.setVisibility(View.GONE);
				alignPanel.setVisibility(View.GONE);
				fontSizePanel.setVisibility(View.GONE);
				effectPanel.setVisibility(View.GONE);
				fontPanel.setVisibility(View.GONE);
				adjustLayout2.setVisibility(View.GONE);
				panelLayout3.setVisibility(View.VISIBLE);
				selectTab(R.id.text_curve_tv);
			}else if (displayView.getId() == R.id.text_left_ll || displayView.getId() == R.id.align_text_left) {
				// The three codes are stored in currentFilterTag and passed to each bordered text
				// by applyTextGravity.
				applyTextGravity("L");
			}else if (displayView.getId() == R.id.text_center_ll || displayView.getId() == R.id.align_text_center) {
				applyTextGravity("C");
			}else if (displayView.getId() == R.id.text_right_ll || displayView.getId() == R.id.align_text_right) {
				applyTextGravity("R");
			}else if (displayView.getId() == R.id.text_lower_ll || displayView.getId() == R.id.btn_lower_case) {
				lowercaseSelectedText();
			}else if (displayView.getId() == R.id.text_capital_ll || displayView.getId() == R.id.btn_upper_case) {
				uppercaseSelectedText();
			}else if (displayView.getId() == R.id.text_pick_color_ib) {
				// The index of the last bordered text is sent to the picker, and borders are
				// hidden so the picker gets the canvas without them. The result (code 6) gives
				// that index back to applyColorToSelected.
				int size = findSelectedTextIndex();
				hideAllBorders();
				Intent intent = new Intent(MainActivity.this, PickColorFromImageActivity.class);
				intent.putExtra(PrefKeys.keyTextPickedWay, "txtColor");
				intent.putExtra(PrefKeys.keyTextPickedColorVisiblePos, size);
				intent.putExtra(PrefKeys.keyTextPickedColor, borderColor);
				intent.putExtra(PrefKeys.keyCardFolder, orientation);
				startActivityForResult(intent, 6);

			}else if (displayView.getId() == R.id.text_shadow_pick_color_ib) {
				// Same as the text colour picker, but for the shadow colour, starting from
				// textShadowColor.
				int size = findSelectedTextIndex();
				hideAllBorders();
				Intent intent = new Intent(MainActivity.this, PickColorFromImageActivity.class);
				intent.putExtra(PrefKeys.keyTextPickedWay, "txtShadow");
				intent.putExtra(PrefKeys.keyTextPickedColorVisiblePos, size);
				intent.putExtra(PrefKeys.keyTextPickedColor, textShadowColor);
				intent.putExtra(PrefKeys.keyCardFolder, orientation);
				startActivityForResult(intent, 6);
			}else if (displayView.getId() == R.id.text_choose_color_ib) {
				int initialColor = textShadowColor;

				// The picker starts at the current shadow colour; OK applies the chosen colour as
				// shadow colour of the bordered texts, and cancel changes nothing.
				AmbilWarnaDialog colorPicker = new AmbilWarnaDialog(this, initialColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
					@Override
					public void onOk(AmbilWarnaDialog dialog, int color) {
						applyTextShadowColor(color);
					}
					@Override
					public void onCancel(AmbilWarnaDialog dialog) {

					}
				});
				colorPicker.show();
			}
		} else {
			// Tapping the canvas leaves sticker editing and closes the sticker panel
			if (MainActivity.cropFlag) {
				if (MainActivity.stickerView != null)
					MainActivity.stickerView.setEditMode(false);
			}

			// A tap on the canvas undoes the 150 alpha used while a sticker behind the card was
			// edited.
			this.imageView.setImageAlpha(255);
			this.stickerPanel.setVisibility(View.GONE);
			hidePanels();
		}
	}


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean isuser) {
        // Sticker opacity: the bar position is passed to each bordered sticker as its alpha
        // progress.
        if (seekBar.getId() == R.id.sticker_alpha_seekbar) {
            int childCount = this.canvasLayout.getChildCount();
            for (int i_alpha = 0; i_alpha < childCount; i_alpha++) {
                View childAt = this.canvasLayout.getChildAt(i_alpha);
                if (childAt instanceof ResizableStickerView) {
                    ResizableStickerView stickerImage = (ResizableStickerView) childAt;
                    if (stickerImage.getBorderVisibility()) {
                        stickerImage.setAlphaProg(progress);
                    }
                }
            }
            int childCount_alpha = this.canvasLayout.getChildCount();
            for (int i_alpha = 0; i_alpha < childCount_alpha; i_alpha++) {
                View childAt = this.canvasLayout.getChildAt(i_alpha);
                if (childAt instanceof ResizableStickerView) {
                    ResizableStickerView stickerImage = (ResizableStickerView) childAt;
                    if (stickerImage.getBorderVisibility()) {
                        stickerImage.setAlphaProg(progress);
                    }
                }
            }
        } else if (seekBar.getId() == R.id.sticker_hue_seekbar) {
            // Sticker hue: the bar position is passed to each bordered sticker as its hue
            // progress.
            int childCount = this.canvasLayout.getChildCount();
            for (int i_hue = 0; i_hue < childCount; i_hue++) {
                View childAt = this.canvasLayout.getChildAt(i_hue);
                if (childAt instanceof ResizableStickerView) {
                    ResizableStickerView stickerImage = (ResizableStickerView) childAt;
                    if (stickerImage.getBorderVisibility()) {
                        stickerImage.setHueProg(progress);
                    }
                }
            }
            int childCount_hue = this.canvasLayout.getChildCount();
            for (int i_hue = 0; i_hue < childCount_hue; i_hue++) {
                View childAt = this.canvasLayout.getChildAt(i_hue);
                if (childAt instanceof ResizableStickerView) {
                    ResizableStickerView stickerImage = (ResizableStickerView) childAt;
                    if (stickerImage.getBorderVisibility()) {
                        stickerImage.setHueProg(progress);
                    }
                }
            }
        } else if (seekBar.getId() == R.id.sticker_rotate_seekbar_vertical) {
            // Position 0 of a rotation or scale bar sends nothing, so the bar's lowest end leaves
            // the stickers unchanged.
            if (!(progress == 0)) {
                int childCount = this.canvasLayout.getChildCount();

                for (int i_rotate_seekbar_vertical = 0; i_rotate_seekbar_vertical < childCount; i_rotate_seekbar_vertical++) {
                    View childAt = this.canvasLayout.getChildAt(i_rotate_seekbar_vertical);
                    if (childAt instanceof ResizableStickerView) {
                        ResizableStickerView stickerImage = (ResizableStickerView) childAt;
                        if (stickerImage.getBorderVisibility()) {
                            // Snap to the centre position when close to it
                            if (progress >= 42 && progress <= 48) {
                                // Setting 45 runs this method again with 45; that nested call
                                // snaps once more, and setting an unchanged value does not notify,
                                // so the calls stop there.
                                hueSeekBar.setProgress(45);
                                // Arguments are the X, Y and Z angles, then the three raw
                                // positions. With the Y bar at 60 and the Z bar at 200, the Y and
                                // Z angles are 45 - 60 = -15 and 180 - 200 = -20.
                                stickerImage.applyRotation(0, 45 - blurSeekBar.getProgress(), 180 - alphaSeekBar.getProgress(),
                                        hueSeekBar.getProgress(), blurSeekBar.getProgress(),
                                        alphaSeekBar.getProgress());
                            } else {
                                stickerImage.applyRotation(45 - progress, 45 - blurSeekBar.getProgress(), 180 - alphaSeekBar.getProgress(),
                                        hueSeekBar.getProgress(), blurSeekBar.getProgress(),
                                        alphaSeekBar.getProgress());
                            }
                        }
                    }
                }

                int count = this.canvasLayout.getChildCount();
                for (int i_rotate_seekbar_vertical = 0; i_rotate_seekbar_vertical < count; i_rotate_seekbar_vertical++) {
                    View childAt = this.canvasLayout.getChildAt(i_rotate_seekbar_vertical);
                    if (childAt instanceof ResizableStickerView) {
                        ResizableStickerView stickerImage = (ResizableStickerView) childAt;
                        if (stickerImage.getBorderVisibility()) {
                            if (progress >= 42 && progress <= 48) {
                                hueSeekBar.setProgress(45);
                                stickerImage.applyRotation(0, 45 - blurSeekBar.getProgress(), 180 - alphaSeekBar.getProgress(),
                                        hueSeekBar.getProgress(), blurSeekBar.getProgress(),
                                        alphaSeekBar.getProgress());
                            } else {
                                stickerImage.applyRotation(45 - progress, 45 - blurSeekBar.getProgress(), 180 - alphaSeekBar.getProgress(),
                                        hueSeekBar.getProgress(), blurSeekBar.getProgress(),
                                        alphaSeekBar.getProgress());
                            }
                        }
                    }
                }
            }
        } else if (seekBar.getId() == R.id.sticker_rotate_seekbar_horizontal) {
            // Horizontal sticker rotation, handled like the vertical bar but driving the Y angle.
            if (!(progress == 0)) {
                int childCount = this.canvasLayout.getChildCount();

                for (int i_rotate_horizontal_vertical = 0; i_rotate_horizontal_vertical < childCount; i_rotate_horizontal_vertical++) {
                    View childAt = this.canvasLayout.getChildAt(i_rotate_horizontal_vertical);
                    if (childAt instanceof ResizableStickerView) {
                        ResizableStickerView stickerImage = (ResizableStickerView) childAt;
                        if (stickerImage.getBorderVisibility()) {
                            if (progress >= 42 && progress <= 48) {
                                blurSeekBar.setProgress(45);
                                stickerImage.applyRotation(45 - hueSeekBar.getProgress(), 0, 180 - alphaSeekBar.getProgress(),
                                        hueSeekBar.getProgress(), blurSeekBar.getProgress(),
                                        alphaSeekBar.getProgress());
                            } else {
                                stickerImage.applyRotation(45 - hueSeekBar.getProgress(), 45 - progress, 180 - alphaSeekBar.getProgress(),
                                        hueSeekBar.getProgress(), blurSeekBar.getProgress(),
                                        alphaSeekBar.getProgress());
                            }
                        }
                    }
                }

                int count = this.canvasLayout.getChildCount();
                for (int i_rotate_horizontal_vertical = 0; i_rotate_horizontal_vertical < count; i_rotate_horizontal_vertical++) {
                    View childAt = this.canvasLayout.getChildAt(i_rotate_horizontal_vertical);
                    if (childAt instanceof ResizableStickerView) {
                        ResizableStickerView stickerImage = (ResizableStickerView) childAt;
                        if (stickerImage.getBorderVisibility()) {
                            if (progress >= 42 && progress <= 48) {
                                blurSeekBar.setProgress(45);
                                stickerImage.applyRotation(45 - hueSeekBar.getProgress(), 0, 180 - alphaSeekBar.getProgress(),
                                        hueSeekBar.getProgress(), blurSeekBar.getProgress(),
                                        alphaSeekBar.getProgress());
                            } else {
                                stickerImage.applyRotation(45 - hueSeekBar.getProgress(), 45 - progress, 180 - alphaSeekBar.getProgress(),
                                        hueSeekBar.getProgress(), blurSeekBar.getProgress(),
                                        alphaSeekBar.getProgress());
                            }
                        }
                    }
                }
            }
        } else if (seekBar.getId() == R.id.sticker_rotate_seekbar) {
            if (!(progress == 0)) {
                int childCount = this.canvasLayout.getChildCount();

                for (int i_rotate_seek = 0; i_rotate_seek < childCount; i_rotate_seek++) {
                    View childAt = this.canvasLayout.getChildAt(i_rotate_seek);
                    if (childAt instanceof ResizableStickerView) {
                        ResizableStickerView stickerImage = (ResizableStickerView) childAt;
                        if (stickerImage.getBorderVisibility()) {
                            // The Z bar snaps to 180 for positions 175 to 185, giving a Z angle of
                            // 0.
                            if (progress >= 175 && progress <= 185) {
                                alphaSeekBar.setProgress(180);
                                stickerImage.applyRotation(45 - hueSeekBar.getProgress(), 45 - blurSeekBar.getProgress(), 0,
                                        hueSeekBar.getProgress(), blurSeekBar.getProgress(),
                                        alphaSeekBar.getProgress());
                            } else {
                                stickerImage.applyRotation(45 - hueSeekBar.getProgress(), 45 - blurSeekBar.getProgress(), 180 - progress,
                                        hueSeekBar.getProgress(), blurSeekBar.getProgress(),
                                        alphaSeekBar.getProgress());
                            }
                        }
                    }
                }
                int count = this.canvasLayout.getChildCount();
                for (int i_rotate_seek = 0; i_rotate_seek < count; i_rotate_seek++) {
                    View childAt = this.canvasLayout.getChildAt(i_rotate_seek);
                    if (childAt instanceof ResizableStickerView) {
                        ResizableStickerView stickerImage = (ResizableStickerView) childAt;
                        if (stickerImage.getBorderVisibility()) {
                            if (progress >= 175 && progress <= 185) {
                                alphaSeekBar.setProgress(180);
                                stickerImage.applyRotation(45 - hueSeekBar.getProgress(), 45 - blurSeekBar.getProgress(), 0,
                                        hueSeekBar.getProgress(), blurSeekBar.getProgress(),
                                        alphaSeekBar.getProgress());
                            } else {
                                stickerImage.applyRotation(45 - hueSeekBar.getProgress(), 45 - blurSeekBar.getProgress(), 180 - progress,
                                        hueSeekBar.getProgress(), blurSeekBar.getProgress(),
                                        alphaSeekBar.getProgress());
                            }
                        }
                    }
                }
            }
        } else if (seekBar.getId() == R.id.sticker_compress_seekbar) {
            // Sticker scale: nonzero positions are passed on as the scale progress.
            if (!(progress == 0)) {
                int childCount = this.canvasLayout.getChildCount();
                for (int i_compress_seek = 0; i_compress_seek < childCount; i_compress_seek++) {
                    View childAt = this.canvasLayout.getChildAt(i_compress_seek);
                    if (childAt instanceof ResizableStickerView) {
                        ResizableStickerView stickerImage = (ResizableStickerView) childAt;
                        if (stickerImage.getBorderVisibility()) {
                            stickerImage.setScaleViewProg(progress);
                        }
                    }
                }
                int count = this.canvasLayout.getChildCount();
                for (int i_compress_seek = 0; i_compress_seek < count; i_compress_seek++) {
                    View childAt = this.canvasLayout.getChildAt(i_compress_seek);
                    if (childAt instanceof ResizableStickerView) {
                        ResizableStickerView stickerImage = (ResizableStickerView) childAt;
                        if (stickerImage.getBorderVisibility()) {
                            stickerImage.setScaleViewProg(progress);
                        }
                    }
                }
            }
        } else if (seekBar.getId() == R.id.text_color_alpha_seekbar) {
            // The text alpha position is kept in savedSpacing so showOptionsFor can put the bar
            // back when a text is selected again.
            this.savedSpacing = progress;
            int childCount = this.canvasLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = this.canvasLayout.getChildAt(i);
                if (childAt instanceof AutofitTextRel) {
                    AutofitTextRel rel = (AutofitTextRel) childAt;
                    if (rel.getBorderVisibility()) {
                        rel.setTextAlpha(progress);
                    }
                }
            }
        } else if (seekBar.getId() == R.id.text_intensity_seekbar) {
            // Shadow intensity of the bordered texts; the last value is kept in brightnessValue.
            int childCount = this.canvasLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = this.canvasLayout.getChildAt(i);
                if (childAt instanceof AutofitTextRel) {
                    AutofitTextRel rel = (AutofitTextRel) childAt;
                    if (rel.getBorderVisibility()) {
                        rel.setTextShadowProg(progress);
                        this.brightnessValue = progress;
                    }
                }
            }
        } else if (seekBar.getId() == R.id.x_angle_seekbar_shadow) {
            int childCount = this.canvasLayout.getChildCount();
            // Any position above 20 keeps its raw value, since no branch below matches it.
            // Positions 10 to 20 give 0 to 10, 1 to 9 give -10 to -2, and 0 gives -11, so -1 is
            // never produced; position 7 gives -4.
            this.colorMode1 = progress;
            // Map the seek bar position to a shadow offset, position 10 being no offset
            if (progress == 10) {
                this.colorMode1 = 0;
            } else if (progress == 11) {
                this.colorMode1 = 1;
            } else if (progress == 12) {
                this.colorMode1 = 2;
            } else if (progress == 13) {
                this.colorMode1 = 3;
            } else if (progress == 14) {
                this.colorMode1 = 4;
            } else if (progress == 15) {
                this.colorMode1 = 5;
            } else if (progress == 16) {
                this.colorMode1 = 6;
            } else if (progress == 17) {
                this.colorMode1 = 7;
            } else if (progress == 18) {
                this.colorMode1 = 8;
            } else if (progress == 19) {
                this.colorMode1 = 9;
            } else if (progress == 20) {
                this.colorMode1 = 10;
            } else if (progress == 9) {
                this.colorMode1 = -2;
            } else if (progress == 8) {
                this.colorMode1 = -3;
            } else if (progress == 7) {
                this.colorMode1 = -4;
            } else if (progress == 6) {
                this.colorMode1 = -5;
            } else if (progress == 5) {
                this.colorMode1 = -6;
            } else if (progress == 4) {
                this.colorMode1 = -7;
            } else if (progress == 3) {
                this.colorMode1 = -8;
            } else if (progress == 2) {
                this.colorMode1 = -9;
            } else if (progress == 1) {
                this.colorMode1 = -10;
            } else if (progress == 0) {
                this.colorMode1 = -11;
            }
            for (int i = 0; i < childCount; i++) {
                View childAt = this.canvasLayout.getChildAt(i);
                if (childAt instanceof AutofitTextRel) {
                    AutofitTextRel rel = (AutofitTextRel) childAt;
                    if (rel.getBorderVisibility()) {
                        rel.setTextShadowAngleX(this.colorMode1);
                    }
                }
            }
        } else if (seekBar.getId() == R.id.y_angle_seekbar_shadow) {
            // The Y shadow offset uses the same mapping as the X offset, so position 14 gives 4
            // and position 3 gives -8.
            this.colorMode2 = progress;

            if (progress == 10) {
                this.colorMode2 = 0;
            } else if (progress == 11) {
                this.colorMode2 = 1;
            } else if (progress == 12) {
                this.colorMode2 = 2;
            } else if (progress == 13) {
                this.colorMode2 = 3;
            } else if (progress == 14) {
                this.colorMode2 = 4;
            } else if (progress == 15) {
                this.colorMode2 = 5;
            } else if (progress == 16) {
                this.colorMode2 = 6;
            } else if (progress == 17) {
                this.colorMode2 = 7;
            } else if (progress == 18) {
                this.colorMode2 = 8;
            } else if (progress == 19) {
                this.colorMode2 = 9;
            } else if (progress == 20) {
                this.colorMode2 = 10;
            } else if (progress == 9) {
                this.colorMode2 = -2;
            } else if (progress == 8) {
                this.colorMode2 = -3;
            } else if (progress == 7) {
                this.colorMode2 = -4;
            } else if (progress == 6) {
                this.colorMode2 = -5;
            } else if (progress == 5) {
                this.colorMode2 = -6;
            } else if (progress == 4) {
                this.colorMode2 = -7;
            } else if (progress == 3) {
                this.colorMode2 = -8;
            } else if (progress == 2) {
                this.colorMode2 = -9;
            } else if (progress == 1) {
                this.colorMode2 = -10;
            } else if (progress == 0) {
                this.colorMode2 = -11;
            }
            int count = this.canvasLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                View childAt = this.canvasLayout.getChildAt(i);
                if (childAt instanceof AutofitTextRel) {
                    AutofitTextRel rel = (AutofitTextRel) childAt;
                    if (rel.getBorderVisibility()) {
                        rel.setTextShadowAngleY(this.colorMode2);
                    }
                }
            }
        } else if (seekBar.getId() == R.id.text_background_color_opacity_seekbar) {
            // Background opacity of the bordered texts; the last value is kept in bgAlpha.
            final int childCount_bg = this.canvasLayout.getChildCount();
            for (int i = 0; i < childCount_bg; i++) {
                final View childAt = this.canvasLayout.getChildAt(i);
                if (childAt instanceof AutofitTextRel) {
                    final AutofitTextRel rel = (AutofitTextRel) childAt;
                    if (rel.getBorderVisibility()) {
                        rel.setBgAlpha(progress);
                        this.bgAlpha = progress;
                    }
                }
            }
        } else if (seekBar.getId() == R.id.text_rotate_vertical_seekbar) {
            // Text X rotation. Text views also get a seventh value, the curve, sent as 250 minus
            // the curve bar, so a curve bar at 200 sends 50.
            if (!(progress == 0)) {
                final int childCount = this.canvasLayout.getChildCount();
                for (int i_rotate_vertical = 0; i_rotate_vertical < childCount; i_rotate_vertical++) {
                    final View childAt = this.canvasLayout.getChildAt(i_rotate_vertical);
                    if (childAt instanceof AutofitTextRel) {
                        final AutofitTextRel rel = (AutofitTextRel) childAt;
                        if (rel.getBorderVisibility()) {
                            if (progress >= 42 && progress <= 48) {
                                sharpnessSeekBar.setProgress(45);
                                rel.applyRotation(0, 45 - angleSeekBar.getProgress(),
                                        180 - brightnessSeekBar.getProgress(),
                                        sharpnessSeekBar.getProgress(), angleSeekBar.getProgress(),
                                        brightnessSeekBar.getProgress(), 250 - curveSeekBar.getProgress());
                            } else {
                                rel.applyRotation(45 - progress, 45 - angleSeekBar.getProgress(),
                                        180 - brightnessSeekBar.getProgress(),
                                        sharpnessSeekBar.getProgress(), angleSeekBar.getProgress(),
                                        brightnessSeekBar.getProgress(), 250 - curveSeekBar.getProgress());
                            }
                        }
                    }
                }
            }
        } else if (seekBar.getId() == R.id.text_rotate_horizontal_seekbar) {
            // Text Y rotation, centred on 45 like the X bar.
            if (!(progress == 0)) {
                final int childCount = this.canvasLayout.getChildCount();
                for (int i_rotate_horizontal = 0; i_rotate_horizontal < childCount; i_rotate_horizontal++) {
                    final View childAt = this.canvasLayout.getChildAt(i_rotate_horizontal);
                    if (childAt instanceof AutofitTextRel) {
                        final AutofitTextRel rel = (AutofitTextRel) childAt;
                        if (rel.getBorderVisibility()) {
                            if (progress >= 42 && progress <= 48) {
                                angleSeekBar.setProgress(45);
                                rel.applyRotation(45 - sharpnessSeekBar.getProgress(), 0,
                                        180 - brightnessSeekBar.getProgress(),
                                        sharpnessSeekBar.getProgress(), angleSeekBar.getProgress(),
                                        brightnessSeekBar.getProgress(), 250 - curveSeekBar.getProgress());
                            } else {
                                rel.applyRotation(45 - sharpnessSeekBar.getProgress(), 45 - progress,
                                        180 - brightnessSeekBar.getProgress(),
                                        sharpnessSeekBar.getProgress(), angleSeekBar.getProgress(),
                                        brightnessSeekBar.getProgress(), 250 - curveSeekBar.getProgress());
                            }
                        }
                    }
                }
            }
        } else if (seekBar.getId() == R.id.text_curve_bend_seekbar) {
            // Text Z rotation, snapping to 180 for positions 175 to 185.
            if (!(progress == 0)) {
                final int childCount = this.canvasLayout.getChildCount();
                for (int i_rotate_vertical = 0; i_rotate_vertical < childCount; i_rotate_vertical++) {
                    final View childAt = this.canvasLayout.getChildAt(i_rotate_vertical);
                    if (childAt instanceof AutofitTextRel) {
                        final AutofitTextRel rel = (AutofitTextRel) childAt;
                        if (rel.getBorderVisibility()) {
                            if (progress >= 175 && progress <= 185) {
                                brightnessSeekBar.setProgress(180);
                                rel.applyRotation(45 - sharpnessSeekBar.getProgress(),
                                        45 - angleSeekBar.getProgress(),
                                        0, sharpnessSeekBar.getProgress(),
                                        angleSeekBar.getProgress(), brightnessSeekBar.getProgress(), 250 - curveSeekBar.getProgress());
                            } else {
                                rel.applyRotation(45 - sharpnessSeekBar.getProgress(),
                                        45 - angleSeekBar.getProgress(),
                                        180 - progress, sharpnessSeekBar.getProgress(),
                                        angleSeekBar.getProgress(), brightnessSeekBar.getProgress(), 250 - curveSeekBar.getProgress());
                            }
                        }
                    }
                }
            }
        } else if (seekBar.getId() == R.id.text_curve_bend_seekbar1) {
            if (!(progress == 0)) {
                final int childCount1 = this.canvasLayout.getChildCount();
                for (int i_rotate_vertical = 0; i_rotate_vertical < childCount1; i_rotate_vertical++) {
                    final View childAt = this.canvasLayout.getChildAt(i_rotate_vertical);
                    if (childAt instanceof AutofitTextRel) {
                        final AutofitTextRel rel = (AutofitTextRel) childAt;
                        if (rel.getBorderVisibility()) {
                            // The curve bar snaps to 250 with no bend for positions 245 to 255;
                            // otherwise the bend is 250 - position, so 100 gives 150 and positions
                            // above 250 give negative bends.
                            if (progress >= 245 && progress <= 255) {
                                curveSeekBar.setProgress(250);
                                rel.setTextCurveRotateProg(0);
                            } else {
                                rel.setTextCurveRotateProg(250 - progress);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPendingTextCleared() {
        this.hasPendingTextEdit = false;
        this.hidePanels();
    }

    @Override
    public void onTextEditRequested() {
        this.openTextEditor();
    }

    @Override
    public void onRotateDown(View s) {
        this.applySelection(s, "show_border");
    }


    @Override
    public void onRotateMove(View b) {
        // While rotating, the panels stay hidden and the sticker bars follow the view's values.
        this.updateOptionsVisibility(b);
    }

    @Override
    public void onRotateUp(View b) {
        this.showOptionsFor(b);
    }

    @Override
    public void onScaleDown(View b) {
        this.updateOptionsVisibility(b);
    }

    @Override
    public void onScaleUp(View b) {
        this.showOptionsFor(b);
    }

    @Override
    public void onTouchDown(View b) {
        this.applySelection(b, "hide_border");
        if (!this.isAnimating) {
            this.stickerPanel.post(new Runnable() {
                public void run() {
                    MainActivity.this.isAnimating = true;
                    MainActivity.this.handler2.post(MainActivity.this.pendingTask);
                }
            });
        }
    }


    @Override
    public void onTouchMove(View b) {
        // While dragging in frame mode, the background image is dimmed as soon as an unlocked
        // sticker is present.
        this.dimImageIfStickerAdded();
        this.updateOptionsVisibility(b);
    }

    @Override
    public void onTouchUp(View b) {
        // Stops the repeating scroll check and shows the panel that fits the released view.
        this.isAnimating = false;
        this.handler2.removeCallbacks(this.pendingTask);
        this.showOptionsFor(b);
    }

    @Override
    public void onShaderChanged(String pathName, String typeface) {
        this.applyFont(typeface);
        this.loadFontCategory(pathName);
    }

    @Override
    public void onShaderSelected(String folderName, String shaderName) {
        try {
            final String filePath = "shaders" + File.separator + folderName + File.separator + shaderName;
            final RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .override(50, 50)
                    .placeholder(R.drawable.app_icon)
                    .error(R.drawable.app_icon)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH);
            final String uri = "file:///android_asset/" + filePath;
            Glide
                    .with(this)
                    .asBitmap()
                    .load(Uri.parse(uri))
                    .apply(options)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // The text shadow is cleared before the shader is applied.
                            MainActivity.this.applyTextShadow(0.0F, 0.0F, 0.0F, 0);
                            // REPEAT on both axes tiles the small image across the whole text.
                            final BitmapShader shader = new BitmapShader(resource, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                            MainActivity.this.applyTextShader(shader);
                        }
                    });
        } catch (Exception e) {
        }
    }




    @Override
    public void onColorChanged(SeekBar seekBar, int color, int position) {

        if (seekBar.getId() == R.id.shadow_color_seek_bar) {

            // While intensity, either offset or the shadow colour is 0, the first pick only sets
            // defaults (intensity 1, black, offsets 2) and returns without changing any text; the
            // next pick applies its colour.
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
                        brightnessValue = textShadowColor;
                    }
                }
            }
        } else if (seekBar.getId() == R.id.textColorSeekbar) {

            // Text colour also recolours bordered stickers; see applyTextColor.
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
        // The button's tag tracks the toolbar state: show slides both the toolbar and the button
        // out and sets hide, and hide slides them back in. The button must carry a tag for this to
        // work.
        try {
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
        // Opens the picker with STICKER_CATEGORY (98); the result arrives as a stamp position and
        // category.
        try {
            updateOrientation();
            Intent i = new Intent(getApplicationContext(), ImageCategoriesActivity.class);
            i.putExtra("code", STICKER_CATEGORY);
            i.putExtra("category", 0);
            i.putExtra("ORIENTATION", orientationMode);
            try {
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
                        // A tap clears isBusy, so save and share do not take a second picture; it
                        // is set again only when no camera is available.
                        isBusy = false;
                        if (toolbarController != null && toolbarController.camera != null) {
                            toolbarController.camera.takePicture(shutterCallback, pictureCallback, jpegPictureCallback);
                        } else {
                            isBusy = true;
                            new ErrorDialog().showError(MainActivity.this, "Camera is not available. Please restart.");
                        }
                        // The background and the main buttons are enabled again whether or not a
                        // picture was taken.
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
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The first branch needs all three permissions missing and the second catches a
                // missing camera permission, so with only storage missing the popup opens
                // directly.
                if ((MainActivity.this.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) && (MainActivity.this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) && (MainActivity.this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                    showPermissionDialog(CAMERA_PERMS);
                } else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (MainActivity.this.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
                    showPermissionDialog(CAMERA_PERMS);
                } else {
                    // Display the Popup
                    cameraHandler.showCameraPopup();
                    // Display Popup Menu
                    cameraHandler.popupMenu.show(v);
                }
            } else {
                // Display the Popup
                cameraHandler.showCameraPopup();
                // Display Popup Menu
                cameraHandler.popupMenu.show(v);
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
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }


    /**
     * Adds a StickerView that fills canvasLayout, makes it the sticker in edit mode and wires its
     * delete, select, toggle and release events. shouldDarken dims imageView to 150 and lifts it
     * over the new sticker; otherwise lockSticker decides whether the sticker counts as in front.
     */
    public void addSticker(Bitmap bitmap, boolean shouldDarken, boolean lockSticker) {
        try {
            if (stickerViews == null) {
                stickerViews = new ArrayList<>();
            }
            StickerView sticker = new StickerView(this);
            disableHardwareRendering(sticker);
            sticker.setBitmap(bitmap);
            // inFront decides in onSelect whether selecting the sticker raises it over imageView.
            sticker.inFront = lockSticker;

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            canvasLayout.addView(sticker, params);
            // The list is what applyChanges uses to remove these stickers later.
            stickerViews.add(sticker);
            setActiveSticker(sticker);
            sticker.setOperationListener(new StickerView.OperationListener() {
                @Override
                public void onDelete() {
                    try {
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
                        // In frame mode a sticker not in front stays behind imageView, which is
                        // dimmed to 150 so the sticker shows through while it is edited.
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
                        // Toggle flips the sticker: a flipped sticker is set back, any other is
                        // flipped.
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
                    // Releasing restores full opacity only when the released sticker is still the
                    // one being edited.
                    if (stickerView == sticker) {
                        imageView.setImageAlpha(255);
                    }
                }
            });

            // With shouldDarken the card is lifted over the new sticker and dimmed; stickers kept
            // on top are then raised again.
            if (shouldDarken) {
                imageView.setImageAlpha(150);
                imageView.bringToFront();
                bringStickersToFront();
            } else {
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
        if (stickerView != null) {
            stickerView.setInEdit(false);
            imageView.setImageAlpha(255);
            imageView.invalidate();
        }
        stickerView = sticker;
        sticker.setInEdit(true);
    }

    /**
     * Places the bitmap, with the given text and font path, on canvasLayout as a selected
     * ResizableStickerView. shouldDarken stores the type STICKER, otherwise IMAGE.
     */
    public void addTextSticker(String textToAdd, String fontPath, Bitmap bitmap, boolean shouldDarken) {
        if (stickerPanel.getVisibility() == View.GONE) {
            stickerPanel.setVisibility(View.VISIBLE);
            stickerPanel.startAnimation(slideInAnimation); // Start the slide-in animation
        }

        // Every new sticker starts with hue position 2, read back from this bar below.
        opacitySeekBar.setProgress(2);
        // if there're any pre-existing text-views, disable their border
        hideAllBorders();
        StickerComponent myInfo = new StickerComponent();

        // A canvas at least 200 dp on both sides centres a 200 dp square: at density 3 a 1080 by
        // 1080 canvas gives 540 - 300 = 240 for x and y. When both sides are below 200 dp, or a
        // side is exactly 200 dp in the later tests, no branch matches and the position stays
        // unset.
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

        // The sticker box is 300 by 200 dp, unrotated, with full opacity, centred rotation bars
        // and scale 10.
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
        int id = View.generateViewId();
        frameLayout.setId(id);
        frameLayout.setTouchEventListener(this);
        frameLayout.setBorderVisibility(true);
        // Added last, so the new sticker is on top of the other layers.
        canvasLayout.addView(frameLayout);
        hideTextToolbar();
    }

    /**
     * Remove only the text views from the main layout
     */
    private void removeTextViews() {
        try {
            int childCount = canvasLayout.getChildCount();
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
        // Confirmation action 0 runs applyChanges.
        showAlertDialog("Changes will be lost.\nSave Design first!!\nStill want to apply changes?", 0);
    }


    /**
     * Flattens the canvas into one picture: borders and edit modes are cleared, canvasLayout is
     * captured, the stickers and texts are removed, and the capture is shown in imageView.
     */
    public void applyChanges() {
        backgroundImageView.setVisibility(View.VISIBLE);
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
        // A copy of the drawing cache is kept, since the cache bitmap itself is recycled at the
        // end.
        canvasLayout.setDrawingCacheEnabled(true);
        Bitmap bitmap = canvasLayout.getDrawingCache();
        if (bitmap != null) {
            WeakReference<Bitmap> screenshot = new WeakReference<>(bitmap.copy(Bitmap.Config.ARGB_8888, false));
            previewBitmap = screenshot.get();
        } else {
            // Without a drawing cache the view is drawn into a scaled bitmap instead.
            previewBitmap = BitmapUtils.captureViewScaled(canvasLayout);
        }
        canvasLayout.invalidate();
        canvasLayout.setDrawingCacheEnabled(false);
        if (stickerViews != null) {
            for (int i = 0; i < stickerViews.size(); i++) {
                canvasLayout.removeView(stickerViews.get(i));
            }
        }
        removeStickerViews();
        removeTextViews();
        try {
            if (imageView != null) {
                imageView.setImageBitmap(null);
            }


        } catch (Exception e) {
        }
        try {
            // Removing while indexing forward shifts later children down by one, so each pass
            // would skip a child; the first pass runs backward and the forward one catches index 0.
            for (int i = canvasLayout.getChildCount() - 1; i > 0; i--) {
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

        // The removed layers' bitmaps can be collected before the flattened picture is shown.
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
        // Write access is only checked from API 23 on; with it, confirmation action 3 takes a
        // pending picture and saves the design.
        int currentApiVersion = Build.VERSION.SDK_INT;
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) && (currentApiVersion >= Build.VERSION_CODES.M)) {
            //Write/Open Storage Permission
            canOpenSettings = true;
            showPermissionDialog(SAVE_PERMS);
        } else {
            showAlertDialog("Sure to Save Creation?", 3);
        }
    }


    /**
     * Takes a picture when one is pending and a camera is open, then saves the design. takePicture
     * returns before its callbacks run, so saveDesign captures the canvas as it is at this moment.
     */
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
        // Confirmation action 1 runs WallpaperTask.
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
        // Turning the cache off and on makes the capture below reflect the current drawing; a null
        // cache makes createBitmap throw, which leaves the result null.
        layout.setDrawingCacheEnabled(false);
        layout.setDrawingCacheEnabled(true);
        Bitmap canvasBitmap = null;
        try {
            canvasBitmap = Bitmap.createBitmap(layout.getDrawingCache(true));
        } catch (Exception e) {
        }

        // disable the canvasLayout cache
        layout.setDrawingCacheEnabled(false);
        if (canvasBitmap != null) {
            // Both orientation branches bound the capture by 1280 by 1280.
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
        // Same permission check as saving, with SHARE_PERMS; with access the card is shared at
        // once.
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
        // Clears selections so no border is captured, takes a pending camera picture when one is
        // due, then saves and opens the share screen through ShareCardTask.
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
                // isRotated makes the next onResume delete the temporary file.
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
     * StickerView children leave edit mode; the borders of ResizableStickerView and AutofitTextRel
     * children are hidden, so a capture that follows shows none.
     */
    public void deselectStickers() {
        try {
            hideAllBorders();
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
     * Hides the borders of CustomTextView children; AutofitTextRel borders are handled by
     * hideAllBorders.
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
                // The canvas is drawn into a bitmap, falling back to the drawing cache when that
                // fails.
                Bitmap bitmap = BitmapUtils.drawViewToBitmap(canvasLayout);
                if (bitmap == null) {
                    bitmap = getLayoutBitmap(canvasLayout);
                }
                Uri uri = null;
                try {
                    // saveBitmap writes the file, broadcasts a media scan and then sleeps one
                    // second on this thread.
                    saveBitmap(bitmap, true);
                    // If saveBitmap throws, uri stays null and the final screen is not opened.
                    // A failed save leaves currentTag null, and Uri.parse throws on that too.
                    uri = Uri.parse(currentTag);
                } catch (Exception e) {
                    if (debugMode) {
                        e.printStackTrace();
                    }
                }
                try {
                    // The capture is recycled once it has been written to the file.
                    if (bitmap != null) {
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                    if (uri != null) {
                        intent = new Intent(Intent.ACTION_VIEW);
                        // The URI is passed as the imagePath extra.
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



    public void finalPicturebuttonClickListener(View button) {
        saveAndOpenCard();
    }

    /**
     * Shows the crop layout and constructs CropTask with a mutable copy of the picture and
     * cropFlag; the result comes back through onCropFinished. A second call while a crop runs only
     * shows a toast.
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

    /**
     * Result of the CropTask that startCrop runs: the cropped bitmap becomes the image of the
     * sticker that was cropped. Either way another crop may start.
     */
    @Override
    public void onCropFinished(Bitmap croppedBitmap) {
        cropInProgress = false;
        if (croppedBitmap != null && resizableStickerView != null) {
            resizableStickerView.setOriginalBitmap(croppedBitmap);
        }
    }

    // **************************************************
    // Button Click Listener
    // **************************************************
    public void textButtonClickListener(View button) {
        // Shows a dialog with a suggestion list; OK with text adds a new selected AutofitTextRel
        // and closes the dialog, and OK with empty text only closes it.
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
            // Touching the field opens the suggestions; returning false lets the normal touch
            // handling go on, so the cursor still moves.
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
                        if (input.getText().length() != 0) {
                            Toast.makeText(getApplicationContext(), "Double click to Edit!!", Toast.LENGTH_SHORT).show();

                            String textVal = input.getText().toString();
                            try {
                                SpannableString sp = new SpannableString(textVal);

                                TextComponent textComponent = new TextComponent();
                                // Text size is a third of the screen width
                                textComponent.setTextSize((float) (screenWidth / 3));
                                // The new text starts unrotated, 250 by 100 dp, with the default
                                // font, pink text, a purple shadow of intensity 0 and full
                                // background alpha.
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

                                // Sharpness, angle, brightness and curve hold the rotation centres
                                // 45, 45 and 180 and a curve of 0, and the bars are set to match.
                                textComponent.setSharpness(45); // Clear Sharpness Value
                                textComponent.setAngle(45); // Clear Angle Value
                                textComponent.setBrightness(180); // Clear BrightNess Value
                                textComponent.setCurve(0); // Clear Curve Value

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
                                textView.setTouchEventListener(MainActivity.this);
                                textView.setBorderVisibility(false); // Set border visibility false


                                // The frame size is 50 pixels larger than the canvas in each
                                // direction, as for greeting texts.
                                textView.setFrameSize(canvasLayout.getWidth() + 50,
                                        canvasLayout.getHeight() + 50);

                                // The new text is the last child, so it is the one that gets the
                                // border and becomes selectedText.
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
                                Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
                            }
                        }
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

    /**
     * Crops the original picture of the current resizable sticker; a missing or recycled picture
     * returns without doing anything.
     */
    public void cropCurrentImage() {
        try {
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
        // The chosen greeting comes back with request code 90 and is added as a text.
        try {
            // Starts the LangQuotesActivity
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClass(getApplicationContext(), LangQuotesActivity.class);
            startActivityForResult(intent, 90);
        } catch (Exception e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }
    }

    public void editorButtonClickListener(View button) {
        // The cropped shape comes back with request code 91 and is added as a sticker.
        Intent intent = new Intent(MainActivity.this, ShapeCropActivity.class);
        startActivityForResult(intent, 91);
    }

    // This function is used to create canvas that enables pencil and eraser
    // effect
    public void fingerPaintButtonClickListener(View button) {
        // Toggles drawing mode. The drawing view is created once per container; turning drawing on
        // shows undo and redo only when there is something to undo or redo, and turning it off
        // hides them.
        try {

            if (!fingerPaintActive) {
                fingerPaintActive = true;
                fingerPaintContainer = (FrameLayout) findViewById(R.id.frameLayoutFingerPaint);
                if (fingerPaintContainer.getChildCount() == 0) {
                    fingerPaintView = new com.rallarel.imageLib.drawing.DrawingView(this.getApplicationContext(), filterHelper);
                    fingerPaintContainer.addView(fingerPaintView);
                }
                // Drawing is switched on for the existing view as well as for a newly created one.
                fingerPaintView.drawingEnabled = true;
                filterHelper.showColorChangeButton();

                if (fingerPaintView.paths.size() != 0)
                    filterHelper.showUndoButton();

                if (fingerPaintView.undonePaths.size() != 0)
                    filterHelper.showRedoButton();
            } else {
                fingerPaintActive = false;
                fingerPaintView.drawingEnabled = false;
                filterHelper.hideColorChangeButton();
                if (filterHelper.undoEnabled)
                    filterHelper.hideUndoButton();
                if (filterHelper.redoEnabled)
                    filterHelper.hideRedoButton();
            }
            if (fingerPaintContainer != null)
                fingerPaintContainer.bringToFront();
        } catch (Exception e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }
    }

    public void undoCanvasButtonClickHandler(View button) {
        // Undo and redo act on the drawing view's stored paths; before drawing was first enabled
        // the view is absent and the call fails into the catch.
        try {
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

    /**
     * Opens a colour picker starting at redColor; OK stores the pick in redColor and cancel keeps
     * it.
     */
    public void colorChangeButtonClickHandler(View button) {
        try {
            new Object() {
            };

            ColorPickerDialog colorPickerDialog = new ColorPickerDialog(
                    this, redColor, new ColorPickerDialog.Listener() {

                @Override
                public void onColorPicked(ColorPickerDialog dialog, int color) {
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
     * Reads the update flag from the WISH_GREETING_CARD_PREF preferences; a failure counts as no
     * update.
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

    /**
     * apply writes the cleared flag in the background, so the call does not wait for the disk.
     */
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

    /**
     * Shows the AdController interstitial when it is loaded and asks for the next one, counting
     * the display in adShowCount; when none is loaded it asks for one. Any failure is printed only
     * in debugMode.
     */
    public void showInterstitialAd() {
        try {
            if (adFree) {
                return;
            }
            if (effectAdapter != null && effectAdapter.interstitialManager != null
                    && effectAdapter.interstitialManager.interstitialAd.isLoaded()) {
                effectAdapter.interstitialManager.interstitialAd.show();
                effectAdapter.interstitialManager.refreshAd();
                adShowCount++;
            } else if (effectAdapter.interstitialManager.interstitialAd.isLoaded()) {
                    return;
            } else {
                effectAdapter.interstitialManager.refreshAd();
            }
        } catch (final Exception exception) {
            if (MainActivity.debugMode) {
                exception.printStackTrace();
            }
        }

    }

    /**
     * Called before the screen closes: it loads the Facebook interstitial when none is pending, or
     * shows the pending one, until 20 ads have been counted.
     */
    public void updateAdState() {
        try {
            try {
                if (MainActivity.adFree) {
                    return;
                }
                if (MainActivity.adShowCount >= 20) {
                    return;
                }
                // The two branches exclude each other. loadAd() runs when nothing is pending. When
                // something is pending, the flag is cleared and show() runs instead.
                if (MainActivity.adsEnabled && ! MainActivity.adPending) {
                    adView.loadAd();
                }
                if (MainActivity.adsEnabled && MainActivity.adPending) {
                    MainActivity.adPending = false;
                    adView.show();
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

    /**
     * Starts a media scan of the files in the save folder, or shows an error dialog when the
     * folder is missing or empty.
     */
    public void viewSavedPicturesButtonClickHandler(View button) {
        try {
            // Saved pictures are looked up in the folder saveBitmap writes them to.
            File photoFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "PixelMaker" + getAppLabel());
            MediaScanHelper mediaScan = new MediaScanHelper();
            if (photoFile.exists()) {
                String[] urls = photoFile.list();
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


    /**
     * Opens the saved designs screen with the current orientation mode.
     */
    public void viewSavedTemplateButtonClickHandler(View button) {
        try {
            // Updates the orientation mode
            updateOrientation();
            Intent myCreationsActivity = new Intent(getApplicationContext(), MyCreationsActivity.class);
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
                    finish();
                    overridePendingTransition(R.anim.fadein, R.anim.zoomout_activity);
                } else if (action == 3) {
                    takePendingPicture();
                } else if (action == 4) {
                    // Action 4 expects imageView to show a BitmapDrawable; any other drawable
                    // makes this cast fail.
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
        // The dialog is four fifths of the screen width. Actions 1 to 4 get 40% of the screen
        // height and action 0 five sixths of the width: on a 1080 by 1920 screen that is 864 wide
        // and 768 or 900 high.
        lp.width = dimension[0] - dimension[0] / 5;
        if (action == 1 || action == 2 || action == 3 || action == 4)
            lp.height = (int) (dimension[1] / 2.5);
        else
            lp.height = dimension[0] - dimension[0] / 6;

        dialog.show();
        // The size is applied after show, once the window exists.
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
                // Confirming switches to landscape for a wider card on a portrait screen, or to
                // portrait otherwise, inflating the layout again before the card is shown.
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
                dimImageIfStickerAdded();

            }
        });
        dialog.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Cancelling keeps the card that is on screen by reading it back from imageView.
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
            dimImageIfStickerAdded();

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


    /**
     * While the crop flag is set, dims the background image as soon as an unlocked sticker is present.
     */
    private void dimImageIfStickerAdded() {
        if (cropFlag) {
            // One unlocked sticker is enough; this method never raises the alpha back.
            for (int i = 0; i < canvasLayout.getChildCount(); i++) {
                View child = canvasLayout.getChildAt(i);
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
            // The capture path is saved so that a camera result arriving after the activity was
            // recreated can still find its file.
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

    /**
     * Shows an explanation dialog; its button requests the permissions that fit the code (10
     * camera, read and write; 11 read; 13, 14 and 15 read and write) and closes it. Other codes
     * only close it.
     */
    public void showPermissionDialog(final int requestCode) {

        final Dialog dialog = new Dialog(MainActivity.this, R.style.dialog_theme_no_actionbar);
        dialog.setContentView(R.layout.permissions_dialog);
        Resources res = getResources();
        // The message comes from the permission_sys string with the app name filled in.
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
        if (canOpenSettings) {
            Button optionConfigurersBtn = (Button) dialog.findViewById(R.id.settings);
            optionConfigurersBtn.setVisibility(View.VISIBLE);
            // The settings button opens the app's details page with request code 80, and
            // onActivityResult checks the permissions again on return.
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

        // A wide picture, at least 100 pixels wider than tall, is fitted by height first: a 1200
        // by 800 picture on a 1080 by 1920 screen scales by 2.4 to 2880 wide, too wide, so it is
        // fitted by width instead to 1080 by 720. On a 1920 by 1080 screen a 1200 by 1000 picture
        // scales by 1.08 to 1296 by 1080.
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
            // Other pictures no taller than the screen are fitted by width: 800 by 1200 on a 1080
            // by 1920 screen scales by 1.35 to 1080 by 1620.
            if (imageHeight <= lSHeight) {
                float porp = (float) lSWidth / (float) imageWidth;
                int newHeigt = (int) (imageHeight * porp);
                sizes[1] = newHeigt;
            } else {
                // An image taller than the screen is fitted within the screen, keeping the ratio of its
                // width and height.
                sizes[1] = Math.min(lSHeight, imageHeight * lSWidth / imageWidth);
                // For example 1000 by 3000 on a 1080 by 1920 screen gives min(1920, 3240) = 1920,
                // a factor of 0.64 and a width of 640.
                float porp = (float) sizes[1] / (float) imageHeight;
                int newWidth = (int) (imageWidth * porp);
                sizes[0] = newWidth;
            }
        }
        return sizes;
    }

    /**
     * Shares the bitmap with SaveShareCard, sizes canvasLayout with getImageSizeFilterCrop and
     * centres it, and after the next layout stores scrollView's top on screen. A null bitmap fails
     * at getHeight into the catch, leaving the canvas size unchanged.
     */
    public void displayBitmap(Bitmap bitmap) {
        try {
            if (bitmap != null) {
                SaveShareCard.sharedBitmap = bitmap;}


            imageHeight = bitmap.getHeight();
            imageWidth = bitmap.getWidth();

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            this.displayMetrics = displayMetrics;
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;

            int[] lS = getImageSizeFilterCrop(displayMetrics.widthPixels, displayMetrics.heightPixels);
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(lS[0], lS[1]);
            params1.addRule(RelativeLayout.CENTER_IN_PARENT);

            canvasLayout.setLayoutParams(params1);
            canvasLayout.postInvalidate();
            canvasLayout.requestLayout();

            // The two nested posts read the scroll view's position only after the relayout
            // requested above.
            canvasLayout.post(new Runnable() {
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

        int childCount = canvasLayout.getChildCount();
        for (int s = 0; s < childCount; s++) {
            View child = canvasLayout.getChildAt(s);
            if (child instanceof AutofitTextRel) {
                AutofitTextRel current = (AutofitTextRel) child;
                if (current.getBorderVisibility()) {
                    current.refresh();
                }
            }
        }
    }

    /**
     * Colours the label whose id matches in the accent colour on a clear background, and every
     * other tab in white on the accent colour; an unknown id leaves all tabs unselected.
     */
    public void selectTab(int id) {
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
        if (id.equalsIgnoreCase("hide_border")) {
            hideAllBorders();
        }

        if (view instanceof ResizableStickerView) {
            ResizableStickerView stick = (ResizableStickerView) view;
            // The touched sticker becomes the static current sticker used by crop and effects.
            resizableStickerView = stick;
            stick.setParentSize(canvasLayout.getWidth(), canvasLayout.getHeight());
            stickerPanel.setVisibility(View.GONE);
            stickerColor = stick.getColor();
            // Setting these bars runs onProgressChanged, which writes the values to whichever
            // stickers have a border at that moment.
            alphaSeekBar2.setProgress(stick.getAlphaProg());
            opacitySeekBar.setProgress(stick.getHueProg());

            hueSeekBar.setProgress(stick.getXRotateProg());
            blurSeekBar.setProgress(stick.getYRotateProg());

            alphaSeekBar.setProgress(stick.getZRotateProg());

            letterSpacingSeekBar.setProgress(stick.getScaleProg());
            hideTextToolbar();

        }

        if (view instanceof AutofitTextRel) {
            AutofitTextRel text = (AutofitTextRel) view;
            text.setParentSize(canvasLayout.getWidth(), canvasLayout.getHeight());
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
            // The font name is committed to preferences before the font pages are refreshed.
            prefsEditor.putString(PrefKeys.keyFontName,fontName);
            prefsEditor.commit();

            filterPager.getAdapter().notifyDataSetChanged();


            // A background drawable named like btxt12 selects index 12; a plain colour ("0") or
            // zero background alpha passes 500 instead.
            if (!bgColorText.equals("0") && bgAlpha != 0) {

                backgroundSelector.setSelectedIndex(Integer.parseInt(bgColorText.replace("btxt", "")));


            } else {
                backgroundSelector.setSelectedIndex(500);
            }

            shadowSeekBar.setProgress(brightnessValue);
            bgAlphaSeekBar.setProgress(bgAlpha);

            sharpnessSeekBar.setProgress(text.getXRotateProg());
            angleSeekBar.setProgress(text.getYRotateProg());


            brightnessSeekBar.setProgress(text.getZRotateProg());

            if (text.getCurveRotateProg() >= 0) {
                curveSeekBar.setProgress(250 - text.getCurveRotateProg());
            } else {
                curveSeekBar.setProgress(250 - text.getCurveRotateProg());
            }

        }

    }

    /**
     * During a move or scale both panels are hidden; for a sticker the opacity and hue bars follow
     * its values.
     */
    private void updateOptionsVisibility(View view) {

        if (view instanceof ResizableStickerView) {
            alphaSeekBar2.setProgress(((ResizableStickerView) view).getAlphaProg());
            opacitySeekBar.setProgress(((ResizableStickerView) view).getHueProg());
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

    /**
     * On release, shows the panel that fits the view (text panel or sticker panel) and, once it is
     * laid out, scrolls the view clear of it.
     */
    private void showOptionsFor(final View view) {
        // Unless the panel toggle for this same layer was used, the option bars are opened again.
        if (activeView != selectedView) {
            seekBarContainer.setVisibility(View.VISIBLE);
            fontPanelContent.setVisibility(View.VISIBLE);
        }

        if (view instanceof AutofitTextRel) {

            if (bottomPanel.getVisibility() == View.GONE) {
                bottomPanel.setVisibility(View.VISIBLE);
                bottomPanel.startAnimation(slideInAnimation);

                hideTextToolbar();
                bottomPanel.post(new Runnable() {
                    @Override
                    public void run() {
                        stickerScrollView(view);
                    }
                });
            }
            // The text alpha bar is put back to the last value set through it, unless that value
            // is 0.
            if (savedSpacing != 0) {
                spacingSeekBar.setProgress(savedSpacing);
            }

        }

        if (view instanceof ResizableStickerView) {
            // Stickers whose colour type is non_hue hide the hue control.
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

    /**
     * Hides the border of every text and sticker on the canvas, leaving no layer selected for the
     * bar and colour edits.
     */
    public void hideAllBorders() {
        int childCount = canvasLayout.getChildCount();
        for (int k = 0; k < childCount; k++) {
            View child = canvasLayout.getChildAt(k);
            if (child instanceof AutofitTextRel) {
                ((AutofitTextRel) child).setBorderVisibility(false);
            }
            if (child instanceof ResizableStickerView) {
                ((ResizableStickerView) child).setBorderVisibility(false);
            }
        }

        int childCount1 = canvasLayout.getChildCount();
        for (int i = 0; i < childCount1; i++) {
            View view = canvasLayout.getChildAt(i);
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

                    scaleFactor =  screenTop - BitmapUtils.dpToPx(this, 0);

                    // The view's box is turned about its centre and the enclosing box is used, so
                    // a 100 by 100 view turned by 45 degrees counts as about 141 pixels tall.
                    Matrix matrix = new Matrix();
                    RectF bounds = new RectF(x2, y2, x2 + childX, y2 + childY);

                    matrix.postRotate(viewRotation, x2 + (childX / 2), y2 + (childY / 2));
                    matrix.mapRect(bounds);
                    int viewY = location[1];

                    // po is the lower edge of that box, moved up by how far the scroll view is
                    // scrolled.
                    float po = Math.max(bounds.top, bounds.bottom);
                    float poDec = scrollView.getScrollY();
                    if (poDec > 0) {
                        po = po - poDec;
                    }
                    int[] fontLoc = new int[2];
                    if (view instanceof ResizableStickerView) {
                        seekBarContainer.getLocationOnScreen(fontLoc);
                    } else {
                        fontPanelContent.getLocationOnScreen(fontLoc);
                    }

                    float fontTop = fontLoc[1];


                    // The lower edge is clamped to the scroll view's bottom on screen.
                    if (screenTop + scrollView.getHeight() < po) {
                        po = screenTop + scrollView.getHeight();
                    }

                    // When the layer reaches below the panel top, the overlap is the scroll
                    // target: a lower edge at 1500 and a panel top at 1200 give 300. Below
                    // scaleFactor the scroll view is lifted by that much; otherwise it is shrunk
                    // by the overlap beyond scaleFactor and scrolled by it.
                    if (po > fontTop) {

                        scrollTarget = (int) (po - fontTop);
                        lastScrollTarget = scrollTarget;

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
                            int overlap = (int) (po - scaleFactor - fontTop);
                            int newHeight = scrollView.getHeight() - overlap;
                            scrollTarget = currentScrollY + overlap;
                            scrollView.getLayoutParams().height = newHeight;
                            scrollView.postInvalidate();
                            scrollView.requestLayout();
                        }
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                // Scrolling waits until the new size has been laid out.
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
     * Runs from pendingTask while a layer is held. When the layer's top goes above the scroll
     * view's top, it scrolls up by a quarter of the excess and grows the scroll view by the same;
     * when that would scroll below 0, the scroll view gets its centred wrap-content layout back.
     */
    public void stickerRemoveScrollViewPosition(final View view) {
        try {

            int[] location = new int[2];
            scrollView.getLocationOnScreen(location);
            float childY = view.getHeight();
            float childX = view.getWidth();


            int mScroll = location[1];

            float x2 = view.getX();
            // The layer's position is moved back by the offset stickerScrollView applied.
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
            // For example a top 80 pixels above the scroll view with a scroll of 100 scrolls to 80
            // and makes the scroll view 20 pixels taller.
            if (mScroll > po) {
                po = mScroll - po;
                po = (int) po;
                try {
                    float poDec = scrollView.getScrollY();
                    if (poDec > 0) {
                        poDec = poDec - (int) po / 4;
                        if (poDec >= 0) {
                            scrollView.smoothScrollTo(0, (int) poDec);
                            scrollView.getLayoutParams().height = (int) (scrollView.getHeight() + (po / 4));
                            scrollView.postInvalidate();
                            scrollView.requestLayout();
                        } else {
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
     * Bordered texts lose any shader so the solid colour shows, and bordered stickers take the
     * same colour; the last values are kept in textColor, borderColor and stickerColor.
     */
    private void applyTextColor(final int color) {

        int childCount = canvasLayout.getChildCount();
        for (int k = 0; k < childCount; k++) {
            View child = canvasLayout.getChildAt(k);
            if (child instanceof AutofitTextRel) {
                AutofitTextRel text = (AutofitTextRel) child;
                if (text.getBorderVisibility()) {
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

    /**
     * The chosen code is stored only when at least one text has a border.
     */
    private void applyTextGravity(String gravity) {

        for (int k = 0; k < canvasLayout.getChildCount(); k++) {
            View child = canvasLayout.getChildAt(k);
            if (child instanceof AutofitTextRel) {
                AutofitTextRel text = (AutofitTextRel) child;
                if (text.getBorderVisibility()) {
                    text.setTextGravity(gravity);
                    currentFilterTag = gravity;
                }
            }
        }
    }

    /**
     * Case is changed with the device's default locale.
     */
    private void lowercaseSelectedText() {
        for (int k = 0; k < canvasLayout.getChildCount(); k++) {
            View child = canvasLayout.getChildAt(k);
            if (child instanceof AutofitTextRel) {
                AutofitTextRel text = (AutofitTextRel) child;
                if (text.getBorderVisibility()) {
                    text.setText(text.getText().toLowerCase());
                }
            }
        }
    }

    private void uppercaseSelectedText() {
        for (int k = 0; k < canvasLayout.getChildCount(); k++) {
            View child = canvasLayout.getChildAt(k);
            if (child instanceof AutofitTextRel) {
                AutofitTextRel text = (AutofitTextRel) child;
                if (text.getBorderVisibility()) {
                    text.setText(text.getText().toUpperCase());
                }
            }
        }
    }

    /**
     * Sets the shadow colour of every bordered text and keeps it in textShadowColor.
     */
    private void applyTextShadowColor(final int color) {

        for (int k = 0; k < canvasLayout.getChildCount(); k++) {
            View child = canvasLayout.getChildAt(k);
            if (child instanceof AutofitTextRel) {
                AutofitTextRel text = (AutofitTextRel) child;
                if (text.getBorderVisibility()) {
                    text.setTextShadowColor(color);
                    textShadowColor = color;
                }
            }
        }
    }






    /**
     * The background alpha comes from the opacity bar, and bgColorText is set to "0" because a
     * plain colour replaces any background drawable.
     */
    private void applyBgColor(int _bgColor) {
        int total = canvasLayout.getChildCount();
        for (int i = 0; i < total; i++) {
            if ((canvasLayout.getChildAt(i) instanceof AutofitTextRel)) {

                AutofitTextRel currText = (AutofitTextRel) canvasLayout.getChildAt(i);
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
     * The font name is stored even when no text has a border.
     */
    private void applyFont(String fName) {
        fontName = fName;
        int total = canvasLayout.getChildCount();
        for (int i = 0; i < total; i++) {
            if ((canvasLayout.getChildAt(i) instanceof AutofitTextRel)) {

                AutofitTextRel currText = (AutofitTextRel) canvasLayout.getChildAt(i);
                if (currText.getBorderVisibility()) {
                    currText.setTextFont(fName);
                }
            }
        }
    }





    /**
     * A null shader, as applyTextColor passes, removes the shader.
     */
    public void applyTextShader(Shader shader) {
        int total = canvasLayout.getChildCount();
        for (int i = 0; i < total; i++) {
            if ((canvasLayout.getChildAt(i) instanceof AutofitTextRel)) {

                AutofitTextRel currText = (AutofitTextRel) canvasLayout.getChildAt(i);
                if (currText.getBorderVisibility()) {
                   currText.setTextShader(shader);
                }
            }
        }

    }

    public void applyTextShadow(float radius,float dx,float dy,int color) {
        int total = canvasLayout.getChildCount();
        for (int i = 0; i < total; i++) {
            if ((canvasLayout.getChildAt(i) instanceof AutofitTextRel)) {

                AutofitTextRel currText = (AutofitTextRel) canvasLayout.getChildAt(i);
                if (currText.getBorderVisibility()) {
                    currText.setTextShadow(radius,dx,dy,color);
                }
            }
        }

    }



    /**
     * Finds the last bordered text, keeps it as selectedText and opens the text editor with its
     * values under request code 500. With no bordered text nothing opens, but hasPendingTextEdit
     * stays set.
     */
    private void openTextEditor() {
        hasPendingTextEdit = true;
        AutofitTextRel currText = null;
        TextComponent textComponent = null;
        int totalItem = canvasLayout.getChildCount();
        for (int i = 0; i < totalItem; i++) {
            if ((canvasLayout.getChildAt(i) instanceof AutofitTextRel)) {
                currText = (AutofitTextRel) canvasLayout.getChildAt(i);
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
            // With hideText set the editor starts with empty text.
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
            bundle.putString(PrefKeys.keyTextTag, textComponent.getFilterTag());
            intent.putExtras(bundle);
            startActivityForResult(intent, 500);
        }
    }



    /**
     * Only the seven listed category names change the font list; any other name leaves the
     * previous list.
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
     * A folder that cannot be listed gives an empty array.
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
     * Puts the scroll view back, closes the text and sticker panels, brings the toolbar back and
     * clears every border.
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
     * Moves the scroll view back to scrollViewY and gives it the centred wrap-content layout; the
     * move is repeated after layout because the new layout params can shift it.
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
     * Returns the child index of the last bordered text, or 0 when none has a border, so 0 also
     * stands for the first child.
     */
    public int findSelectedTextIndex() {
        int index = 0;
        int totalItems = canvasLayout.getChildCount();
        for (int i = 0; i < totalItems; i++) {
            if ((canvasLayout.getChildAt(i) instanceof AutofitTextRel)) {
                AutofitTextRel tmp = (AutofitTextRel) canvasLayout.getChildAt(i);
                if (tmp.getBorderVisibility())
                    index = i;
            }
        }
        return index;
    }


    /**
     * Sets the tag to show, so hideTextToolbar slides the toolbar out next time.
     */
    private void showTextToolbar() {
        toggleButton.setVisibility(View.VISIBLE);
        toggleButton.setTag("show");
        buttonHelper.slideIn(toggleButton);
        buttonHelper.slideIn(bottomScroll);
        toggleButton.setTag("show");
        buttonHelper.slideIn(toggleButton);
        buttonHelper.slideIn(bottomScroll);

    }

    /**
     * Slides the toolbar out only when its tag says it is shown, and hides the button in every
     * case.
     */
    private void hideTextToolbar() {
        if (toggleButton.getTag().equals("show")) {
            toggleButton.setTag("hide");
            buttonHelper.slideOut(bottomScroll);
            buttonHelper.slideOut(toggleButton);
        }
        toggleButton.setVisibility(View.GONE);
    }


    /**
     * Called from onDestroy: clears Glide's memory cache and drops the references to views, bars
     * and panels, then asks for garbage collection. Callbacks that arrive later read null from
     * these fields.
     */
    public void releaseResources() {
        try {
            Glide.get(this).clearMemory();
            if (canvasLayout!= null) {
                canvasLayout= null;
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

        System.gc();
        Runtime.getRuntime().gc();



    }

    /**
     * Places the bitmap as a selected IMAGE-type ResizableStickerView with the given id and name,
     * using the same placement as addTextSticker. In frame mode the card is lifted and dimmed,
     * then stickers kept on top and texts are raised over it.
     */
    public void addStickerImage(String uid,String fname, Bitmap im) {
        if (stickerPanel.getVisibility() == View.GONE) {
            stickerPanel.setVisibility(View.VISIBLE);
            stickerPanel.startAnimation(slideInAnimation);
        }
        // The new sticker's hue is read back from this bar below, so every new sticker starts
        // at this value.
        opacitySeekBar.setProgress(2);
        hideAllBorders();
        StickerComponent stickerComponent = new StickerComponent();
        if (canvasLayout.getWidth() >= com.rallarel.sticker_text_control.view.BitmapUtils.dpToPx(this, 200)
                && canvasLayout.getHeight() >= com.rallarel.sticker_text_control.view.BitmapUtils.dpToPx(this, 200)) {
            stickerComponent.setPosX((float) (canvasLayout.getWidth() / 2
                    - com.rallarel.sticker_text_control.view.BitmapUtils.dpToPx(this, 100)));
            stickerComponent.setPosY((float) (canvasLayout.getHeight() / 2
                    - com.rallarel.sticker_text_control.view.BitmapUtils.dpToPx(this, 100)));
        } else if (canvasLayout.getWidth() < com.rallarel.sticker_text_control.view.BitmapUtils.dpToPx(this, 200)
                && canvasLayout.getHeight() > com.rallarel.sticker_text_control.view.BitmapUtils.dpToPx(this, 200)) {
            stickerComponent.setPosX(0.0F);
            stickerComponent.setPosY((float) (canvasLayout.getHeight() / 2
                    - com.rallarel.sticker_text_control.view.BitmapUtils.dpToPx(this, 100)));
        } else if (canvasLayout.getWidth() > com.rallarel.sticker_text_control.view.BitmapUtils.dpToPx(this, 200)
                && canvasLayout.getHeight() < com.rallarel.sticker_text_control.view.BitmapUtils.dpToPx(this, 200)) {
            stickerComponent.setPosX((float) (canvasLayout.getWidth() / 2
                    - com.rallarel.sticker_text_control.view.BitmapUtils.dpToPx(this, 100)));
            stickerComponent.setPosY(0.0F);
        }
        stickerComponent.setWidth(com.rallarel.sticker_text_control.view.BitmapUtils.dpToPx(this, 300));
        stickerComponent.setHeight(com.rallarel.sticker_text_control.view.BitmapUtils.dpToPx(this, 200));
        stickerComponent.setRotation(0.0F);
        stickerComponent.setStickerId(uid);
        stickerComponent.setBitmap(im);
        stickerComponent.setStickerName(fname);
        stickerComponent.setOwner(designOwner);
        stickerComponent.setType("IMAGE");
        stickerComponent.setOpacity(100);
        stickerComponent.setHue(opacitySeekBar.getProgress());
        stickerComponent.setXRotation(45);
        stickerComponent.setYRotation(45);
        stickerComponent.setZRotation(180);
        stickerComponent.setScale(10);

        ResizableStickerView containerView = new ResizableStickerView(this);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        containerView.setScreenSize(metrics.widthPixels, metrics.heightPixels);

        containerView.setParentSize(canvasLayout.getWidth(), canvasLayout.getHeight());
        containerView.setComponentInfo(stickerComponent);
        containerView.setId(View.generateViewId());
        containerView.setTouchEventListener(this);
        containerView.setBorderVisibility(true);
        canvasLayout.addView(containerView);

        if(cropFlag) {
            imageView.setImageAlpha(150);
            imageView.bringToFront();
            bringStickersToFront();
            bringStickersToFront();
            bringTextToFront();
        }
        hideTextToolbar();
    }


    /**
     * Records the sticker at child index i with the design id and the index as its layer order,
     * then adds it to the design's sticker list.
     */
    public void saveStickerState(long docId, int i, int j, DatabaseHelper db) {
        ResizableStickerView stickerView = (ResizableStickerView) canvasLayout.getChildAt(i);
        StickerComponent stickerComponent = stickerView.getComponentInfo();
        stickerComponent.setDesignId(docId);
        stickerComponent.setOrder(i);
        // The pixels go to a file in the stickers folder, the one LoadComponentsTask reads back;
        // the bitmap itself is cleared before storing.
        if (stickerComponent.getStickerPath().equals("")) {
            String path = new File(com.rallarel.sticker_text_control.StickerDirectory.getDirectory(), "sticker_" + docId + "_" + i + ".png").getPath();
            if (BitmapUtils.saveStickerBitmap(this, stickerComponent.getBitmap(), path)) stickerComponent.setStickerPath(path);
        }
        // The component is stored without its bitmap; only the file path remains.
        stickerComponent.setBitmap((Bitmap) null);
        designDocument.stickers.add(stickerComponent);
    }


    /**
     * Rebuilds the design's text and sticker lists from canvasLayout in child order and writes the
     * design. The child index becomes each layer's order, which LoadComponentsTask sorts on to
     * restore the stacking.
     */
    private void saveTextState(long designId, DatabaseHelper db) {
        int totalItem=canvasLayout.getChildCount();
        designDocument.textItems.clear();
        designDocument.stickers.clear();
        for(int i=0;i<totalItem;i++){
            View v =canvasLayout.getChildAt(i);
            if (v instanceof AutofitTextRel){
                TextComponent tci= ((AutofitTextRel) v).getTextInfo();
                tci.setDesignId(designId);
                tci.setOrder(i);
                tci.setType("TEXT");
                designDocument.textItems.add(tci);
            } else if ((v instanceof ResizableStickerView)) {
                saveStickerState(designId, i, 5002, db);
            }
        }
        int totalItemA = canvasLayout.getChildCount();
        for (int i = 0; i < totalItemA; i++) {
            View vA = canvasLayout.getChildAt(i);
            if (vA != null) {
                boolean isImageView = vA instanceof AppCompatImageView;
            }
        }
        db.insertDesign(designDocument);
    }
    /**
     * Captures the canvas on the main thread, then on a worker thread saves the background, the
     * picture and a thumbnail and writes the design rows. The progress dialog is dismissed at the
     * end, and its dismiss listener reports the outcome.
     */
    private void saveDesign() {
        if (designDocument == null) designDocument =new SavedCard();
        hideAllBorders();
        // Borders are hidden first so the capture shows none.
        final  Bitmap bmp=BitmapUtils.drawViewToBitmap(canvasLayout);

        final ProgressDialog progressDialog = ProgressDialog.show(this, "",
            ScreenUtils.styledText(this, TypefaceLoader.loadRobotoBold
                (this), R.string.please_wait), true);
        progressDialog.setCancelable(false);
        // Set by the worker once the design rows were written.
        final boolean[] saved = {false};

        new Thread(new Runnable() {
            @Override
            public void run() {
                DatabaseHelper db = null;
                try {
                    // A design without a category stores its background picture separately.
                    if(categoryName.equals(""))
                        designImageData = BitmapUtils.saveCardBackground(cropBitmap);
                    saveBitmap(bmp, true);
                    // The thumbnail fits within a third of the screen in each direction.
                    Bitmap thumb=  com.rallarel.sticker_text_control.view.BitmapUtils.scaleBitmapToFit(bmp, screenWidth / 3, screenHeight / 3);
                    String imagePath = BitmapUtils.saveThumbnail(MainActivity.this, thumb);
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
                        // The row id is the current time in milliseconds, and the design item gets
                        // the same id.
                        designDocument.setRowId(Calendar.getInstance().getTimeInMillis());
                        designDocument.style.setDesignId(designDocument.getRowId());
                        saveTextState(designDocument.getRowId(), db);
                    }
                    if (db != null) {
                        db.close();
                    }
                    // The save counts as done only when a thumbnail was written and the database
                    // was used.
                    saved[0] = db != null;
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
                    // Dialog.dismiss may be called from any thread; the dismissal is handed to the
                    // dialog's own thread.
                    progressDialog.dismiss();
                } catch (Exception e) {}
            }
        }).start();

        // The success dialog is shown only when the design was saved, else an error. The worker
        // dismisses it on every path, including after an exception.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (!saved[0]) {
                    Toast.makeText(MainActivity.this, R.string.error, Toast.LENGTH_LONG).show();
                    return;
                }
                final Dialog dialog1 = new Dialog(MainActivity.this);
                dialog1.requestWindowFeature(1);
                dialog1.setCancelable(true);
                dialog1.setContentView(R.layout.design_saved_success_dialog);
                dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                ((TextView) dialog1.findViewById(R.id.header_txt)).setTypeface(TypefaceLoader.loadRobotoBold(MainActivity.this));
                ((TextView) dialog1.findViewById(R.id.design_saved_txt)).setTypeface(currentTypeface);
                Button button = (Button) dialog1.findViewById(R.id.ok_btn);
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
    /**
     * Crops the centre of the bitmap to the given ratio (1:1, 16:9, 9:16, 4:3 or 3:4); an empty
     * ratio keeps it whole and any other ratio gives null. A Texture fills the background with the
     * pattern, and any other type becomes the new cropBitmap.
     */
    private void setImageWithRatio(String ratio, String currentTag, Bitmap bitmap, String tag) {
        Bitmap newImage=null;
        if (!ratio.equals("")) {
            if (ratio.equals("1:1")) newImage = BitmapUtils.cropCenter(bitmap, 1, 1);
            else if (ratio.equals("16:9")) newImage = BitmapUtils.cropCenter(bitmap, 16, 9);
            else if (ratio.equals("9:16")) newImage = BitmapUtils.cropCenter(bitmap, 9, 16);
            else if (ratio.equals("4:3")) newImage = BitmapUtils.cropCenter(bitmap, 4, 3);
            else if (ratio.equals("3:4")) newImage = BitmapUtils.cropCenter(bitmap, 3, 4);
            else newImage = null;
        } else newImage = bitmap;

        if (currentTag.equals("Texture")) {
            imageView.setImageBitmap(BitmapUtils.patternFill(this, stickerIndex, newImage, rotationSeekBar));
            displayBitmap(BitmapUtils.patternFill(this, stickerIndex, newImage, rotationSeekBar));
        } else {
            cropBitmap=null;
            cropBitmap = newImage;
            imageView.setImageBitmap(newImage);
            displayBitmap(newImage);
        }

    }

    /**
     * The OK button has no action; the continue button closes the dialog, and so can back because
     * the dialog is cancelable.
     */
    private void showRetrieveErrorDialog() {
        Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(1);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_design_retrieve_error);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        ((TextView) dialog.findViewById(R.id.header_textview)).setTypeface(TypefaceLoader.loadRobotoBold(this));
        ((TextView) dialog.findViewById(R.id.txt)).setTypeface(currentTypeface);
        ((Button) dialog.findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {


            }
        });
        Button continueButton = (Button) dialog.findViewById(R.id.continue_btn);
        continueButton.setTypeface(this.currentTypeface);
        continueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        window.getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
    }

   /*********************************************
   *  Function Name: applyBackgroundOption
   *
   *  Purpose: build the background bitmap for the selected source type
   *           (Background/Texture/Color/Gradient/Temp_Path) and apply it with the given ratio
   *  Param ratio : selected ratio, e.g. "1:1" or "16:9"
   *  Param position : drawable name of the selected design
   *  Param sourceType : type of the selected background
   *  Param imgPath : passed on when the image is applied
   **********************************************/ 
	private void applyBackgroundOption(String ratio,String position,String sourceType,String imgPath) 
	{		
		// getIdentifier returns 0 when no drawable has that name.
		int resID = getResources().getIdentifier(position , "drawable", getPackageName());
		
    	if(sourceType.equals("no"))
    	{}
    	else if(sourceType.equals("Background"))
    	{
    		editLayout.setVisibility(View.GONE);
    		designName=position;
    		designImageData="";
    		
    		BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds decode only measures the picture; the sample size is then chosen for the
            // shorter screen side.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), resID, options);
    		
    		BitmapFactory.Options options1 = new BitmapFactory.Options();
    		options1.inSampleSize =com.rallarel.sticker_text_control.view.BitmapUtils.calculateInSampleSize(options.outWidth, options.outHeight, screenWidth > screenHeight ? screenHeight : screenWidth); 

    		options.inJustDecodeBounds = false;
    		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resID, options1);
    		
    		setImageWithRatio(ratio,sourceType,bitmap, imgPath);
    	}
    	else if(sourceType.equals("Texture"))
    	{
    		designName=position;
    		designImageData="";
    		stickerIndex=resID;
    		isLocked=true;
    		editLayout.setVisibility(View.VISIBLE);
    		Bitmap b=com.rallarel.sticker_text_control.view.BitmapUtils. createPatternBitmap(this, stickerIndex,screenWidth,screenHeight);
    		setImageWithRatio(ratio,sourceType,b, imgPath);
    	}
    	else if(sourceType.equals("Color"))
    	{
    		editLayout.setVisibility(View.GONE);
    		designImageData="";
    		
    		String colorVal=colorHex;
    		
    		// A colour background is a 500 by 650 bitmap filled with the #-prefixed colorHex.
    		Bitmap image = Bitmap.createBitmap(500, 650, Bitmap.Config.ARGB_8888);
    		image.eraseColor(Color.parseColor("#"+colorVal));
    		setImageWithRatio(ratio,sourceType,image, imgPath);
    	}
    	else if(sourceType.equals("Gradient"))
    	{
    		designImageData="";
    		editLayout.setVisibility(View.GONE);
    		
    		GradientDrawable grd = new GradientDrawable(gradientOrientation, colorArray);
	   	    grd.mutate();
	   	    
	   	    Bitmap image=null;
	   	    if(gradientType.equals("LINEAR"))
	   	    {
	   	    	grd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
	   	    }
	   	    else
   	   		{
	   	    	Bitmap blankImage = Bitmap.createBitmap(300,300, Bitmap.Config.ARGB_8888);
	   	    	if(ratio.equals("1:1"))
	   	    	{
	   	    	    image = com.rallarel.utils.BitmapUtils.cropCenter(blankImage,1,1);
	   	    	}
	   	    	else if(ratio.equals("16:9"))
	   	    	{
	   	    	    image = com.rallarel.utils.BitmapUtils.cropCenter(blankImage,16,9);
	   	    	}
	   	    	else if(ratio.equals("9:16"))
	   	    	{
	   	    	    image = com.rallarel.utils.BitmapUtils.cropCenter(blankImage,9,16);
	   	    	}
	   	    	else if(ratio.equals("4:3"))
	   	    	{
	   	    	    image = com.rallarel.utils.BitmapUtils.cropCenter(blankImage,4,3);
	   	    	}
	   	    	else if(ratio.equals("3:4"))
	   	    	{
	   	    	    image = com.rallarel.utils.BitmapUtils.cropCenter(blankImage,3,4);
	   	    	}
	   	    	image = com.rallarel.sticker_text_control.view.BitmapUtils.scaleBitmapToFit( image, screenWidth, screenHeight);
	   	    	
	   	    	grd.setGradientType(GradientDrawable.RADIAL_GRADIENT);
	   	    	
	   	    	// A radial gradient's radius is gradientRadiusPercent of the shorter side: a 1080
	   	    	// by 1440 picture with 50 gives 540.
	   	    	if(image.getWidth() > image.getHeight())
	   	    	{
	   	    		grd.setGradientRadius(image.getHeight()*gradientRadiusPercent/100);
	   	    	}
	   	    	else if(image.getWidth() < image.getHeight())
	   	    	{
	   	    		grd.setGradientRadius(image.getWidth()*gradientRadiusPercent/100);
	   	    	}
	   	    	else
	   	    	{
	   	    		grd.setGradientRadius(image.getWidth()*gradientRadiusPercent/100);
	   	    	}
   	   		}
	   	    // The gradient is drawn at the full screen size.
	   	    setImageWithRatio(ratio,sourceType,com.rallarel.utils.BitmapUtils.drawableToBitmap(grd, screenWidth,screenHeight), imgPath);
			
    		
    	}
    	else if(sourceType.equalsIgnoreCase("Temp_Path")){

			designSource="Temp_Path";
			if(ratio.equals(""))
			{
				designName="";
			}
			else
			{
				designName=position;
			}
			
			// The DCIM thumbs folder is created when missing; failing to create it shows an error.
			File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),"PixelMaker/thumbs");
			
			if (file.exists()|| file.mkdirs()) 
			{
				file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),"PixelMaker/thumbs");
	
				if(file.exists()) 
				{
					// A stored file is decoded and applied; when it is gone and a ratio is given,
					// it is rebuilt from the drawable named after the file without .png.
					File imgFile = new File(designImageData);
					if (imgFile.exists())
					{
							try {
								setImageWithRatio(ratio,sourceType,com.rallarel.sticker_text_control.view.BitmapUtils.decodeBitmapFromUri(Uri.parse(designImageData), this, screenWidth >screenHeight ? screenWidth:screenHeight), imgPath);
							} catch (Exception e) {
								e.printStackTrace();}
						 
					} 
					else 
					{
						if(!ratio.equals("")){
							String img=imgFile.getName().replace(".png", "");

							new StickerLoadTask().execute(img,ratio,sourceType,imgPath);
						}
						else
						{
							if(isEnabled)
							{
							  showRetrieveErrorDialog();
							  isEnabled = false;
							}
						
						}
				   }
				}
			}
			else
			{

				Toast.makeText(this, getResources().getString(R.string.err_create_dir), Toast.LENGTH_LONG).show();

			}	
    	}
	}

   /*********************************************
   *  Function Name: saveBitmap
   *
   *  Purpose: save bitmap with a time-stamped file name
   *  
   *  Param Bitmap bitmap : bitmap to be saved on sd card
   *  Param boolean isPng: true if bitmap to be saved in png format , false if bitmap to be saved in jpg format
   **********************************************/
	private void saveBitmap(Bitmap bitmap, boolean isPng) {

		try {
			File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),"PixelMaker" + getAppLabel());

			if (file.exists() || file.mkdirs()) {

				// Files are named pic_ plus the current time in milliseconds, with .png or .jpg.
				String filename = "pic_" + System.currentTimeMillis();

				if (isPng)
					filename = filename + ".png";
				else
					filename = filename + ".jpg";

				// currentTag keeps the full path of the last saved file.
				// A failed save sets it to null.
				currentTag = file.getPath() + File.separator + filename;

				File newFile = new File(currentTag);

				try {
					if (!newFile.exists()) 
					{
						newFile.createNewFile();
					}

					FileOutputStream fos = new FileOutputStream(newFile);

					if (isPng) 
					{
						// compressed records whether encoding succeeded; the file is written
						// either way, but a failed encoding fails the save below.
						compressed = bitmap.compress(Bitmap.CompressFormat.PNG,100, fos);
					} 
					else 
					{

						// For JPEG the picture is drawn on white first, since JPEG has no
						// transparency.
						Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), bitmap.getConfig());
						Canvas canvas = new Canvas(newBitmap);
						canvas.drawColor(Color.WHITE);
						canvas.drawBitmap(bitmap, 0, 0, null);
						compressed = newBitmap.compress(Bitmap.CompressFormat.JPEG,100, fos);
						newBitmap.recycle();
					}
					fos.flush();
					fos.close();
					if (!compressed)
						throw new IOException("The picture could not be encoded");

					// The media scan broadcast makes the new file visible to gallery apps.
					Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri contentUri = Uri.fromFile(newFile);
					mediaScanIntent.setData(contentUri);
					sendBroadcast(mediaScanIntent);
				} catch (Exception e) {

					e.printStackTrace();
					currentTag = null;
					// Callers run on worker threads too, so the message is shown on the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), R.string.err_save_picture, Toast.LENGTH_LONG).show();
						}
					});
				}
				// The thread sleeps one second after every attempt, successful or not.
				Thread.sleep(1000);
			} else {
				currentTag = null;

				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.err_create_dir),
						Toast.LENGTH_LONG).show();

			}
		} catch (Exception e) {
		}
	}
	
	/*********************************************
	*  Function Name: applyColorToSelected
	*
	*  Purpose: apply color to focused view; a color of 0 closes the open panels
	*  ColorID - color selected by user
	*  tag - which color is selected by user (txtShadow - text shadow / txtBg - text background / other - text or sticker color)
	*  viewIndex - which view is focused(Text/Sticker View)
	**********************************************/
	public void applyColorToSelected(int ColorID, String tag, int viewIndex) 
	{
		if(ColorID!=0)
		{
			// The child at viewIndex is given a border on every pass over a text child, so it
			// receives the colour together with any other bordered text. viewIndex comes from
			// findSelectedTextIndex when the picker was started.
			int childCount = canvasLayout.getChildCount();
			if (tag.equals("txtShadow")) 
			{
				 for(int i = 0; i < childCount; i++) 
				 {
					 View v = canvasLayout.getChildAt(i);
					 if (v instanceof AutofitTextRel) 
					 {
						 ((AutofitTextRel)canvasLayout.getChildAt(viewIndex)).setBorderVisibility(true);
						 final AutofitTextRel autofitTextView = (AutofitTextRel) v;
						 boolean isBorder = autofitTextView.getBorderVisibility();
						 if (isBorder) 
						 {
								textShadowColor = ColorID;
								autofitTextView.setTextShader(null);
								autofitTextView.setTextShadowColor(ColorID);
								
						}
					}
				 }
			}
			else if (tag.equals("txtBg")) 
			{

				for(int i = 0; i < childCount; i++) 
				{
					View	v = canvasLayout.getChildAt(i);
	
					if (v instanceof AutofitTextRel) 
					{
						((AutofitTextRel)canvasLayout.getChildAt(viewIndex)).setBorderVisibility(true);
						final AutofitTextRel autofitTextView = (AutofitTextRel) v;
						boolean isBorder = autofitTextView.getBorderVisibility();
						
						if (isBorder) 
						{
							bgColor = ColorID;
							bgColorText="0";
							autofitTextView.setBgColor(ColorID);
							autofitTextView.setBgAlpha(bgAlphaSeekBar.getProgress());
							
						}
					}
				}
			}
			else
			{
				// For the text or sticker colour only the child at viewIndex is coloured, after
				// its border and touch listener are restored.
				View v = canvasLayout.getChildAt(viewIndex);
				
				if (v instanceof AutofitTextRel) 
				{
					 ((AutofitTextRel)canvasLayout.getChildAt(viewIndex)).setBorderVisibility(true);
					 ((AutofitTextRel)canvasLayout.getChildAt(viewIndex)).setTouchEventListener(this);
					 final AutofitTextRel autofitTextView = (AutofitTextRel) v;
					 boolean isBorder = autofitTextView.getBorderVisibility();
						if (isBorder) {
						    textColor = ColorID;
						    borderColor = ColorID;
							autofitTextView.setTextShader(null);
							autofitTextView.setTextColor(ColorID);
						}
				}
				if (v instanceof ResizableStickerView) 
				{
					 ((ResizableStickerView)canvasLayout.getChildAt(viewIndex)).setBorderVisibility(true);
					 ((ResizableStickerView)canvasLayout.getChildAt(viewIndex)).setTouchEventListener(this);
					 final ResizableStickerView resizableStickerView = (ResizableStickerView) v;
					 boolean isBorder = resizableStickerView.getBorderVisibility();
						if (isBorder) 
						{
							stickerColor = ColorID;
							resizableStickerView.setColor(ColorID);
						}
				}
				
			}
		}
		else
		{
			alignScrollView();
			
			if(bottomPanel.getVisibility()==View.VISIBLE)
			{
				bottomPanel.startAnimation(hideAnimation);
				bottomPanel.setVisibility(View.GONE);
	    		
				showTextToolbar(); 
			}
			if(stickerPanel.getVisibility()==View.VISIBLE)
			{
				stickerPanel.startAnimation(hideAnimation);
				stickerPanel.setVisibility(View.GONE);
			}

		}
	}

	@Override

	public void onColorStart(int id, int color) {

	}

	@Override

	public void onColorStop(int id, int color) {

	}

	@Override
	public void onScaleMove(View view) 
	{

	}

	@Override
	public void onStartTrackingTouch(SeekBar arg0) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar arg0) {

	}
	
	/**
	 * AsyncTask to generate effect thumbnails in background and list them

	 */
	private class EffectListTask  extends AsyncTask<Void, Void, Boolean>{
		
		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			loadingBar.setVisibility(View.VISIBLE);
			loadingBar.setIndeterminate(true);
			// The previous thumbnails are removed while the new ones are built.
			bottomLayout.removeAllViews();
		}

		
		@Override
		protected Boolean doInBackground(Void... params) 
		{

			generateEffectThumbnails();
			return null;
		}

		@Override
		protected void onPostExecute(Boolean unused) 
		{

			
			populateEffectList(unused);
		}

		protected void populateEffectList(Boolean result) 
		{

			super.onPostExecute(result);
			loadingBar.setVisibility(View.GONE);	
			  int count=0;
			  try{
			    for (Iterator<String> iterator = effectsFilterManager.effectIds.keySet().iterator(); iterator.hasNext();) 
			    {
					final String effName = (String) iterator.next();
					final Integer effectIndex = effectsFilterManager.effectIds.get(effName);
						
					LayoutInflater inflater1 = getLayoutInflater();
					View pic = inflater1.inflate(R.layout.pic_effect_item, null);
					final ImageView thumbnail = (ImageView) pic.findViewById(R.id.image);
					final TextView text = (TextView)pic.findViewById(R.id.txt_view);
					// The thumbnail's view id is the effect index, which ApplyEffectTask receives
					// when it is tapped.
					thumbnail.setId(effectIndex);
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			
					// Thumbnails are paired with effect names by iteration position: the count-th
					// key of effectIds gets the count-th bitmap.
					if(count<effectThumbnails.size())
					{
						    Bitmap emptyBitmap = (Bitmap) effectThumbnails.get(count);
							text.setText(effName);
							thumbnail.setImageBitmap(emptyBitmap);
							bottomLayout.addView(pic);
							
					thumbnail.setOnClickListener(new View.OnClickListener() 
					{
							@Override
							public void onClick(View arg0) 
							{
								effectApplied = true; 
								ApplyEffectTask asyncTask =new ApplyEffectTask();
								asyncTask.execute(thumbnail.getId());								
								selectedColorIndex =thumbnail.getId();
							}

					});
					 count=count+1;
				}
			 }
		  }
		  catch(Exception e)
		  {
			  
		  }
		 
			bottomLayout.setVisibility(View.VISIBLE);
			bottomLayout.invalidate();			
		
		}		
	}
	
	/**
	 * AsyncTask to show/apply selected effect on image in background

	 */
public	class ApplyEffectTask extends AsyncTask<Integer, Void, Void>
	{

	@Override
	protected void onPreExecute() {

		super.onPreExecute();
		progressDialog = new ProgressDialog(MainActivity.this);
		progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("Please wait...\nEffect is getting applied");
		progressDialog.show();
	}
	Bitmap result;
	/**
	 * This dialog belongs to the task and is separate from the activity's progressDialog.
	 */
	private ProgressDialog progressDialog;
	
	@Override
	protected Void doInBackground(Integer... params) 
	{
	
    	result=effectsFilterManager.applyFilter(getApplicationContext(),params[0],resizableStickerView.getOriginalBitmap().copy(Bitmap.Config.ARGB_8888,false));
		return null;
	}

	@Override
	protected void onPostExecute(Void unused) 
	{
		showResult(unused);
		
	}
	protected void showResult(Void unused) 
	{
		try {

			int childCount = canvasLayout.getChildCount();
			for (int i = 0; i < childCount; i++) 
			{
				View v = canvasLayout.getChildAt(i);
				if (v instanceof ResizableStickerView) 
				{
					boolean isBorder = ((ResizableStickerView)v).getBorderVisibility();
					if (isBorder) 
					{
						
						((ResizableStickerView)v).setMainImageBitmap(result);
					}
				}
			}
			if (progressDialog != null && progressDialog.isShowing()) 
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
		} 
		catch (NullPointerException e)
		{}
		catch (OutOfMemoryError E) 
		{
			System.gc();
		} catch (Exception e) {}
		super.onPostExecute(unused);
	}
}
	
	/**
	 * Scale the sticker image and build one thumbnail per filter
	 */
	private void generateEffectThumbnails()
	{
		try 
		{
			
			originalBitmap =resizableStickerView.getOriginalBitmap(); 
			
			if(originalBitmap!=null)
			{
				Bitmap temp = com.rallarel.utils.BitmapUtils.scaleBitmap(originalBitmap, 80,80);
						
				effectThumbnails =effectsFilterManager.applyAllFilters(getApplicationContext(),temp);
				
			}

		} 
		catch (Exception e) 
		{
		}
	}
	
   /*********************************************
   *  Function Name: showStickerPanel
   *
   *  Purpose: Show Sticker Panel with below sticker controllers
   * 
   **********************************************/  
	private void showStickerPanel()
	{
		// The arrow shows down while the sticker bars are open; once the panel is laid out the
		// selected layer is scrolled clear of it.
		rotateButton.animate().setDuration(500).start();
		rotateButton.setBackgroundResource(R.drawable.layout_controller_down_btn);
		seekBarContainer.setVisibility(View.VISIBLE);
		stickerPanel.startAnimation(slideInAnimation);
		
		stickerPanel.requestLayout();
		stickerPanel.postInvalidate();
		
		stickerPanel.post(new Runnable() {
			
			@Override
			public void run() {
				stickerScrollView(selectedView);
				
			}
		});
		
	}
	
   /*********************************************
   *  Function Name: hideStickerPanel
   *
   *  Purpose: to hide Sticker Panel
   *  
   **********************************************/ 
	
	private void hideStickerPanel()
	{
		// The arrow shows up again and the bars are hidden, then the selected layer's scroll
		// position is checked again.
		rotateButton.animate().setDuration(500).start();
		rotateButton.setBackgroundResource(R.drawable.layout_controller_up_btn);
		stickerPanel.startAnimation(hideAnimation);
		seekBarContainer.setVisibility(View.GONE);
		stickerPanel.requestLayout();
		stickerPanel.postInvalidate();
		
		stickerPanel.post(new Runnable() {
			
			@Override
			public void run() {
				stickerScrollView(selectedView);
				
			}
		});
	}
	
   /*********************************************
   *  Function Name: showFontPanel
   *
   *  Purpose: Show Font Panel with its text controllers
   * 
   **********************************************/  
	private void showFontPanel()
	{
		// The text panel toggle works like the sticker one, using flipButton and fontPanelContent.
		flipButton.animate().setDuration(500).start();
		flipButton.setBackgroundResource(R.drawable.layout_controller_down_btn);
		fontPanelContent.setVisibility(View.VISIBLE);
		bottomPanel.startAnimation(slideInAnimation);
		
		bottomPanel.requestLayout();
		bottomPanel.postInvalidate();
		
		bottomPanel.post(new Runnable() {
			
			@Override
			public void run() {
				stickerScrollView(selectedView);
				
			}
		});
		
	}
	
   /*********************************************
   *  Function Name: hideFontPanel
   *
   *  Purpose: Hide Font Panel with its text controllers
   * 
   **********************************************/  	
	
	private void hideFontPanel()
	{
		flipButton.animate().setDuration(500).start();
		flipButton.setBackgroundResource(R.drawable.layout_controller_up_btn);
		bottomPanel.startAnimation(hideAnimation);
		fontPanelContent.setVisibility(View.GONE);
		bottomPanel.requestLayout();
		bottomPanel.postInvalidate();
		
		bottomPanel.post(new Runnable() {
			
			@Override
			public void run() {
				stickerScrollView(selectedView);
				
			}
		});
	}

	/**
	 * Decodes a drawable, saves it to designImageData and then applies the saved image
	 */
	private class StickerLoadTask extends AsyncTask<String, Object, Boolean>{
	    private String isPng;
		private String bgType;
		private String ratio;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) 
		{
			String position = params[0];
			ratio=params[1];
			 bgType=params[2];
			 isPng=params[3];
			try {
				String packageName = getPackageName();
	            int resId = getResources().getIdentifier(position , "drawable", packageName);
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), resId);
				
				if(bmp!=null)
				{
					// The drawable is written to the path in designImageData.
					return com.rallarel.utils.BitmapUtils.saveBitmapToPath(MainActivity.this,bmp,designImageData);

				}
			} 
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return false;
		}
		protected void onPostExecute(Boolean saveBitmap) 
		{
			super.onPostExecute(saveBitmap);
					if(saveBitmap){
					
						try {
							setImageWithRatio(ratio,bgType,com.rallarel.sticker_text_control.view.BitmapUtils.decodeBitmapFromUri(Uri.parse(designImageData), MainActivity.this, screenWidth >screenHeight ? screenWidth:screenHeight), isPng);
						} catch (Exception e) {
							e.printStackTrace();}
						// Views in canvasLayout are removed only after a successful save and
						// apply.
						canvasLayout.removeAllViews();
					}
		}
}


    /**
     * Loads the design row in the background, then on the main thread clears the layers, applies
     * the background and starts LoadComponentsTask.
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
                DesignItem item = DatabaseHelper.getInstance(MainActivity.this).getDesign(Long.parseLong(params[0]), 1);
                if (item != null) {
                    designId = item.getDesignId();
                    designName = item.getDesignName();
                    designImageData = item.getImageData();
                    categoryName = item.getCategoryName();
                    designSource = item.getSource();
                    designTitle = item.getTitle();
                    // A design without a source is treated as Temp_Path.
                    if (designSource == null) {
                        designSource = "Temp_Path";
                    }
                    item.getShareStatus();
                    colorHex = item.getColorHex();
                }
                // The task reports true even when the lookup failed, so the background and layers
                // are still applied with the fields as they are.
                return true;
            } catch (Exception throwable) {
                return true;
            }
        }

        protected void onDesignLoaded(Boolean result) {
            super.onPostExecute(result);
            removeStickerViews();
            removeTextViews();
            currentName = designName;
            // categoryName is passed in the ratio position and designSource as the background
            // type.
            applyBackgroundOption(categoryName, designName, designSource, "created");
            try {
                new LoadComponentsTask().execute(designId + "");
            } catch (Exception throwable) {
            }
        }
    }


    /**
     * Writes a sticker's missing file back from the drawable named after it, then adds the sticker
     * to the canvas when that worked.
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
                Bitmap original = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(drawableName, "drawable", getPackageName()));
                if (original != null) {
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
            // Every finished task counts one layer, success or not, and all layers count as loaded
            // when the count matches the map size.
            layerIndex++;
            if (componentMap.size() == layerIndex) {
                allLoaded = true;
            }
            if (result) {
                ResizableStickerView sticker = new ResizableStickerView(MainActivity.this);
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
     * Reads the design's texts and STICKER components in the background, keys them by layer order,
     * then adds them to the canvas in ascending order on the main thread.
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
            // The database is closed once both lists have been read.
            db.close();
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
            List<Integer> layerOrder = new ArrayList<>(componentMap.keySet());
            // Sorting the orders restores the stacking saved by saveTextState.
            Collections.sort(layerOrder);
            for (int i = 0, totalItems = layerOrder.size(); i < totalItems; i++) {
                Object component = componentMap.get(layerOrder.get(i));
                if (component instanceof StickerComponent) {
                    StickerComponent stickerComponent = (StickerComponent) component;
                    String currentPath = stickerComponent.getStickerPath();
                    String component_type = stickerComponent.getComponentType();
                    // A sticker without a file path is added straight from its component
                    // information.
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
                        // A stored path needs the DCIM stickers folder; when it cannot be created,
                        // only this layer is skipped.
                        File extStore = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Rallarel/stickers");
                        if (!extStore.exists() && !extStore.mkdirs()) {
                            Toast.makeText(MainActivity.this, getResources().getString(com.rallarel.imageLib.R.string.err_create_dir), Toast.LENGTH_LONG).show();
                            // Only this layer is skipped. Later layers are still handled, and so
                            // are the toolbar and loading-bar hiding at the end.
                            continue;
                        }
                        File myDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Rallarel/stickers");
                        if (myDir.exists()) {
                            try {
                                File imgFile = new File(currentPath);
                                // An existing file is added as a sticker right away.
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
                                    // Short names are bundled drawables: restore the sticker file from resources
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
                        // Texts are rebuilt from their saved components and sized to the canvas.
                        final AutofitTextRel textLayout = new AutofitTextRel(MainActivity.this);
                        canvasLayout.addView(textLayout);
                        textLayout.setTextInfo((TextComponent) component, false);
                        textLayout.setId(View.generateViewId());
                        textLayout.setTouchEventListener(MainActivity.this);
                        textLayout.setParentSize(canvasLayout.getWidth(), canvasLayout.getHeight());
                        textLayout.updateLayout();
                        textLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                // Showing and then hiding the border once the text is laid out
                                // leaves it unselected.
                                textLayout.setBorderVisibility(true);
                                textLayout.setBorderVisibility(false);
                            }
                        });
                        // The last text loaded leaves its values in these fields.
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
            // In frame mode the card is lifted and stickers kept on top and texts are raised over
            // it.
            if (cropFlag == true) {
                imageView.bringToFront();
                bringStickersToFront();
                bringStickersToFront();
                bringTextToFront();
                bringTextToFront();
                canvasLayout.invalidate();
            }
            hideTextToolbar();
            if (loadingBar != null) {
                loadingBar.setVisibility(View.GONE);
            }

        }
    }


    /**
     * Saves the canvas as a PNG in the background and then opens SaveShareCard with the saved
     * file, the orientation mode and frameType.
     */
    public class ShareCardTask extends AsyncTask<Void, Void, Void> {
        MainActivity activity;

        public ShareCardTask(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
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
                // The orientation mode is worked out again from cropBitmap just before the share
                // screen opens.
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
                // Falls back to the drawing cache when the view cannot be drawn into a bitmap.
                Bitmap loadedBitmap = BitmapUtils.drawViewToBitmap(canvasLayout);
                if (loadedBitmap == null) {
                    loadedBitmap = activity.getLayoutBitmap(canvasLayout);
                }
                if (loadedBitmap != null) {
                    // The design title and frame type are stored in preferences for the share
                    // screen.
                    activity.prefsEditor.putString("ORIENTATION", activity.designTitle).apply();
                    activity.prefsEditor.putInt("frametype", activity.frameType).apply();
                    // The bitmap is also handed to SaveShareCard through its static field.
                    SaveShareCard.sharedBitmap = loadedBitmap;
                    saveBitmap(SaveShareCard.sharedBitmap, true);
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
                // Clearing imageView first makes sure the new bitmap replaces the old one.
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
