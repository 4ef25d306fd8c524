package com.rallarel.imageLib.Activities;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.media.ExifInterface;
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
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Editor screen built on CropActivityBase. It receives its own clicks, seek bar changes, color
 * picks, sticker events, shader choices and text touches through the interfaces below. Its many
 * static fields are shared by every instance of the activity.
 */
public class MainActivity extends CropActivityBase implements
		ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, ColorSeekBar.OnColorChangeListener, ResizableStickerView.OnStickerEventListener,
		ShaderSelectListener, ShaderChangeListener, AutofitTextRel.TextTouchListener {

	public static int redColor = Color.RED;
	public static int activeLayerIndex = -1;
	public static AdController effectAdapter;
	public static Activity activeInstance;
	public static boolean debugMode;
	public static boolean adFree;
	public static int adShowCount;
	public static boolean cropFlag;
	public static boolean adsEnabled;
	/**
	 * Used as a Bitmap.compress quality, so it must stay within 0 to 100.
	 */
	public static int jpegQuality = 60;
	public static int cameraFacing = 1;
	public static StickerView stickerView;
	public static ResizableStickerView resizableStickerView;
	private static boolean adPending;
	private static String capturedImagePath;
	private static int facebookAdImpressions;
	public static Bitmap sharedBitmap;
	public static int colorIndex;
	public static String orientation = "portrait";
	public static int canvasSize = 720;

	public CameraPreview toolbarController;
	public ScrollView bottomScroll;
	public Button cancelButton;
	public ListView filterListView;
	public boolean canvasReady;
	public Button toggleButton;
	public RelativeLayout rootLayout;
	public TextView headerText;
	public dmax.dialog.e progressDialog;
	public boolean cropInProgress;
	SeekBar brightnessSeekBar;
	GradientDrawable.Orientation gradientOrientation;
	String designType;
	HashMap<Integer, Object> componentMap;
	RelativeLayout bottomPanel;
	String fontName;
	boolean isAnimating;
	LinearLayout panelLayout1;
	LinearLayout panelLayout2;
	LinearLayout panelLayout3;
	String[] effectNames;
	LinearLayout fontPanelContent;
	LinearLayout effectPanel;
	LinearLayout colorPanel;
	LinearLayout fontPanel;
	LinearLayout fontSizePanel;
	RelativeLayout hueLayout;
	Runnable pendingRunnable;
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
	private Gallery gallery;
	private ArrayList<View> stickerViews;
	private AlertDialog alertDialog;
	private Context context;
	private com.facebook.ads.h adView;
	private SharedPreferences.Editor prefsEditor;
	private SharedPreferences prefs;
	private int imageWidth;
	private int imageHeight;
	private RelativeLayout stickerPanel;
	private String imagePath;
	float alphaValue;
	int textColor;
	int textShadowColor;
	DisplayMetrics displayMetrics;
	LinearLayout adjustLayout1;
	public ArrayList effectThumbnails;
	ImageButton rotateButton;
	ImageButton flipButton;
	private String currentImagePath;
	private Bitmap originalBitmap2;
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
	private View selectedView;
	private View highlightView;
	private TextView colorTabText;
	private TextView fontTabText;
	private TextView effectTabText;
	private LinearLayout colorPanel2;
	private SeekBar shadowYAngleSeekBar;
	private long lastClickTime;
	private int selectedFontIndex;
	private Typeface typeface;
	private SeekBar angleSeekBar;
	private LinearLayout shadowPanel;
	private Animation slideUpAnimation;
	private Animation slideDownAnimation;
	private RelativeLayout overlayRelative;
	private String[] assetFontNames;
	private CategoryPagerAdapter shadersPagerAdapter;
	private Handler uiHandler;
	private int categoryIndex;
	private int selectedRatioIndex;
	private ViewPager filterPager;
	private String currentTag;
	private TabLayout filterTabs;
	private TextBackgroundAdapter backgroundSelector;
	private FontCategoryPagerAdapter fontsPagerAdapter;
	private ScrollView textScroll;
	private SeekBar curveSeekBar;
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
	private FilterManager effectsFilterManager;
	private boolean selectedFontColor;
	private RelativeLayout overlayPanel;
	private LinearLayout bottomLayout;
	private LinearLayout alignPanel;
	private ColorSeekBar hueColorPicker;
	private ViewPager adjustPager;
	private TabLayout adjustTabs;
	AutofitTextRel selectedText;
	public ImageView backgroundImageView;
	public Bitmap originalBitmap;
	public Bitmap editedBitmap;
	public Button closeButton;
	public Button captureButton;
	public Button applyButton2;
	public ImageView previewImageView;
	CreationData cameraHelper = null;
	public SurfaceView cameraSurface = null;
	public boolean isBusy = false;
	private boolean isTextEditing = false;
	private boolean isStickerEditing = false;
	private boolean isFilterApplied = false;
	private boolean isFrameApplied = false;
	private boolean isCropApplied = false;
	private int orientationMode = 0;
	public int screenHeight = 0;
	private String selectedFilterName = "";
	final int initialOrientation = 1;
	private ImageCache imageCache = new ImageCache();
	Handler handler = new Handler();
	private View pendingView = null;
	/**
	 * The runtime permissions this screen asks for: storage for writing captures to DCIM and the
	 * camera for the preview.
	 */
	String[] permissions = new String[] { "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA" };
	private boolean isPermissionGranted = false;
	private int frameType = 1;
	private String designTitle = "Portrait";
	private boolean canOpenSettings = false;
	private int launchCount = 0;
	String fontFamily = "";
	boolean isTextSelected = false;
	private int colorMode1 = 2;
	private int colorMode2 = 2;
	int brightnessValue = 0;
	int textAlphaValue = 100;
	String gradientType = "0";
	int shadowBlurSize = 0;
	float blurRadius = 0.0F;
	/**
	 * -16777216 is 0xFF000000, fully opaque black.
	 */
	int shadowColor = -16777216;
	/**
	 * "#ffffff" parses to 0xFFFFFFFF, opaque white, which is -1 as an int.
	 */
	int textBgColor = Color.parseColor("#ffffff");
	float textAlpha = -1.0F;
	private int letterSpacing = 50;
	int textStrokeColor = Color.parseColor("#ffffff");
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
	private TextView[] tabTexts = new TextView[8];
	RelativeLayout[] tabLayouts = new RelativeLayout[8];
	private View activeTabView = null;
	private String huePrefKey = "hue_color";
	int[] colorArray = null;
	private EditorState editorState = null;
	Integer selectedId = -1;

	/**
	 * Does nothing. Only jpegCallback does any work with a capture.
	 */
	Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {
		}
	};

	/**
	 * The raw data is ignored; the picture is taken from the JPEG callback only.
	 */
	Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
		}
	};

	/**
	 * Receives the JPEG bytes from the camera and saves them under the public DCIM directory. This
	 * needs the WRITE_EXTERNAL_STORAGE permission listed in permissions.
	 */
	Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			try {
				// The file name only has one-second resolution. Two captures in the same second
				// get the same path, and the delete below means the later picture replaces the
				// earlier one.
				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
				// Kept in a static field, so the path is shared by all instances and lasts as long
				// as the process.
				MainActivity.capturedImagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
						+ File.separator + timeStamp + ".jpeg";
				File file = new File(MainActivity.capturedImagePath);
				if (file.exists()) {
					file.delete();
				}
				try {
					FileOutputStream outputStream = new FileOutputStream(file);
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					InputStream exifStream = null;
					ExifInterface exif = null;
					try {
						// Below API 24, ExifInterface can only be built from a path. From 24 on,
						// the stream constructor is used instead.
						if (Build.VERSION.SDK_INT < 24) {
							exif = new ExifInterface(file.toString());
						} else {
							exifStream = new FileInputStream(file);
							try {
								exif = new ExifInterface(exifStream);
								Log.d("exif", "sdk 24");
							} catch (Exception e) {
							}
						}
					} catch (Exception e) {
					}
					Log.d("EXIF value", exif.getAttribute("Orientation"));
					// rotate (and for the other camera mirror) the picture according to the EXIF orientation
					if (exif.getAttribute("Orientation").equalsIgnoreCase("6")) {
						// 1 is the value of Camera.CameraInfo.CAMERA_FACING_FRONT, which is also
						// the default of cameraFacing. For orientation 6, that camera is turned by
						// 270 and any other camera by 90.
						if (MainActivity.cameraFacing == 1) {
							bitmap = BitmapUtils.rotate(bitmap, 270);
						} else {
							bitmap = BitmapUtils.rotate(bitmap, 90);
						}
					} else if (exif.getAttribute("Orientation").equalsIgnoreCase("8")) {
						// Orientations 8 and 3 are handled the same way for every camera. Any
						// value not tested here, such as 1 or the mirrored ones, leaves the bitmap
						// as decoded.
						bitmap = BitmapUtils.rotate(bitmap, 270);
					} else if (exif.getAttribute("Orientation").equalsIgnoreCase("3")) {
						bitmap = BitmapUtils.rotate(bitmap, 180);
					} else if (exif.getAttribute("Orientation").equalsIgnoreCase("0")) {
						if (MainActivity.cameraFacing == 1) {
							// For orientation 0 with camera 1, the image is turned only while the
							// device is in portrait. In landscape it is kept as decoded.
							if (MainActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
								bitmap = BitmapUtils.rotate(bitmap, 90);
							}
						} else {
							// The other camera is turned by 270 first, and the rotated result is
							// then flipped with mode 2.
							bitmap = BitmapUtils.flip(BitmapUtils.rotate(bitmap, 270), 2);
						}
					}
					// The rotated, full-size image is written at fixed quality 100, independent of
					// jpegQuality. Resizing happens only afterwards, so the file in DCIM keeps the
					// full resolution.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
					// Only this resized copy reaches showCapturedImage. The saved file is not
					// affected by the 1280 by 1280 arguments.
					Bitmap scaledBitmap = (Bitmap) BitmapUtils.resize(bitmap, 1280, 1280).get();
					if (outputStream != null) {
						outputStream.close();
					}
					if (exifStream != null) {
						exifStream.close();
					}
					// cropFlag only changes the second argument passed to showCapturedImage.
					if (MainActivity.cropFlag) {
						MainActivity.this.showCapturedImage(scaledBitmap, true, false);
					} else {
						MainActivity.this.showCapturedImage(scaledBitmap, false, false);
					}
				} catch (FileNotFoundException e) {
					Log.d("Info", "File not found: " + e.getMessage());
				} catch (IOException e) {
					Log.d("TAG", "Error accessing file: " + e.getMessage());
				}
				// Runs after a successful save and also after a file error has been logged. Any
				// other exception jumps to the outer catch and skips these two lines.
				MainActivity.this.cameraSurface.setVisibility(View.GONE);
				MainActivity.this.captureButton.setEnabled(true);
			} catch (Exception e) {
				// Outside debugMode, such exceptions are dropped without any log.
				if (MainActivity.debugMode) {
					e.printStackTrace();
				}
			}
		}
	};

	static {
		// Loads the native ImageFilters library once, when the class is first initialized. If the
		// library is missing, UnsatisfiedLinkError is thrown here and the activity class cannot be
		// used at all.
		System.loadLibrary("ImageFilters");
	}
}
