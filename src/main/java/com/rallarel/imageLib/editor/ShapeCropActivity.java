/*
 * Lets the user pick a photo, lay a shape mask and stickers over it in a square editing area, and
 * save the combined picture as a PNG that is handed back to the caller. A gallery path goes
 * through getExifRotation, computeTargetSize and decodeScaledBitmap in that order, because the
 * decode reads the rotation and target size that the first two leave in fields. The decoded bitmap
 * is shown in userPicContainer over a copy made by BitmapUtils.stackBlur. Shapes and stickers come
 * from the app's assets and are layered into shapeScreen, whose drawn content saveShapeCrop
 * captures and masks. finishWithResult writes that image under DCIM and returns its file Uri with
 * RESULT_OK.
 */
package com.rallarel.imageLib.editor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.rallarel.views.BitmapOverlayView;
import com.rallarel.imageLib.R;
import com.rallarel.imageLib.Activities.ImageGridLayoutActivity;
import com.rallarel.imageLib.Activities.MainActivity;
import com.rallarel.singletouch.view.StickerView;
import com.rallarel.utils.BitmapUtils;
import com.rallarel.utils.ScreenUtils;
import com.rallarel.utils.TypefaceLoader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.UUID;

public class ShapeCropActivity extends AppCompatActivity implements OnClickListener, AnimationListener, OnSeekBarChangeListener {
	private LinearLayout categoriesLayout;
	private Animation slideAnimation;
	/**
	 * Static, so the selected sticker is shared by every instance of this activity;
	 * setCurrentSticker and onSelect keep at most one sticker in edit mode through it.
	 */
	public static StickerView currentSticker;
	private FrameLayout shapesContainer;
	private Button shapesBtn, resetBtn, stickersBtn;
	private int screenWidth, screenHeight;
	private Button doneBtn;
	private RelativeLayout shapeScreen;
	private FrameLayout userPicContainer;
	private RelativeLayout parentLayout;
	private Button cropBtn;
	private Button galleryBtn;
	/**
	 * Asset path of the shape chosen last in the thumbnail strip; only assigned here.
	 */
	private String selectedAssetPath = null;
	private ArrayList<View> stickerViews;
	private Toolbar toolbar;
	/**
	 * Subfolder of the public DCIM directory where finishWithResult writes the saved PNG.
	 */
	String stickerFolder = "PhotoKit/stickers";
	private String savedPath = null;
	/**
	 * Clockwise degrees taken from the photo's EXIF tag; decodeScaledBitmap rotates by it, so it
	 * must be set before decoding.
	 */
	Float rotation;
	/**
	 * Longest target edge for decoding, the screen width capped at 720 by initViews.
	 */
	private int maxSize;
	/**
	 * pickedPath is the file path from the last gallery pick; currentImagePath is the path that
	 * loadCurrentImage and a reset decode from.
	 */
	private String pickedPath, currentImagePath = null;
	/**
	 * Size the decoded photo should roughly reach, filled in by computeTargetSize.
	 */
	int targetWidth, targetHeight;
	private int sdkVersion;
	private Bitmap currentBitmap = null, resultBitmap = null;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Request code 12 is camera permission and 11 is storage permission.
		switch (requestCode) {
		case 12:
			// A granted camera permission needs no further action here; only a denial is reported.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

			} else {
				Toast.makeText(getApplicationContext(), "App requires Camera Permission for taking photo with Camera...", Toast.LENGTH_LONG)
						.show();
			}
			break;
		case 11:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// The layout is only built once storage permission is granted, so a denial closes
				// the activity instead.
				initViews();
			} else {
				Toast.makeText(getApplicationContext(), "App requires Storage Read Permission...", Toast.LENGTH_LONG).show();
				finish();
			}
			break;
		}
	}

	/**
	 * Loads the bitmap behind the returned Uri, then deletes the file at that Uri's path and asks
	 * the media scanner to drop it, so the image survives only in memory as currentBitmap. Returns
	 * null if any step throws, including a null Intent.
	 */
	private Bitmap loadPickedBitmap(Intent data, int resultCode, int requestCode) {
		Bitmap bm = null;
		try {
			Uri selectedImage1 = data.getData();
			// Decoded before the file is deleted; the later steps only clean up the file and its
			// media entry.
			bm = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage1);
			File pickedfile = new File(selectedImage1.getPath());
			if (pickedfile.exists()) {
				pickedfile.delete();
			}
			// Above API 18 only the scan-and-delete of the media entry runs; at 18 and below a
			// media-mounted broadcast is sent first.
			if (sdkVersion > 18) {
				scanAndRemoveMedia(selectedImage1.getPath(), true);
			}
			if (sdkVersion <= 18) {
				sendBroadcast(
						new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
				scanAndRemoveMedia(selectedImage1.getPath(), true);
			}
			// A final scan broadcast for the same path lets the gallery notice that the file is
			// gone.
			Intent intentScan = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
			intentScan.setData(Uri.fromFile(new File(selectedImage1.getPath().toString())));
			sendBroadcast(intentScan);
		} catch (Exception e) {
			bm = null;
		}
		return bm;
	}

	/**
	 * Reads only the image bounds and picks a target box with maxSize on one edge. Wider than 2:1
	 * images get maxSize as width, e.g. 3000x1000 with maxSize 720 gives 720x240; others get
	 * maxSize as height, e.g. 4000x3000 gives 960x720.
	 */
	private void computeTargetSize(String imagePath) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		// inJustDecodeBounds fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);

		float imageRatio = (float) options.outWidth / (float) options.outHeight;

		float widthRatio;
		float heightRatio;
		if (imageRatio > 2.0f) {
			widthRatio = (float) maxSize;
			heightRatio = widthRatio / imageRatio;
		} else {
			heightRatio = (float) maxSize;
			widthRatio = heightRatio * imageRatio;
		}

		targetWidth = (int) widthRatio;
		targetHeight = (int) heightRatio;
	}

	/**
	 * Maps the EXIF orientation tag to 0, 90, 180 or 270 degrees; any other value, including
	 * mirrored orientations, gives 0, and an unreadable file also gives 0.
	 */
	private float getExifRotation(String imagePath) {
		float rotation = 0.0f;
		int orientation = 0;
		ExifInterface exif;
		try {
			exif = new ExifInterface(imagePath);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		} catch (IOException e) {
			e.printStackTrace();
			return rotation;
		}
		if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
			rotation = 90.0f;
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
			rotation = 180.0f;
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
			rotation = 270.0f;
		}
		return rotation;
	}

	/**
	 * Decodes currentImagePath at a power-of-two sample size, then rotates it by rotation. Both
	 * targetWidth and rotation must be set first, as loadCurrentImage does. Returns null if the
	 * bounds pass cannot read the file.
	 */
	public Bitmap decodeScaledBitmap() {

		int widthTmp, heightTmp, scale;
		BitmapFactory.Options options;
		FileInputStream inputStream;
		Bitmap bitmap;

		try {
			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			inputStream = new FileInputStream(currentImagePath);
			BitmapFactory.decodeStream(inputStream, null, options);
			inputStream.close();

			widthTmp = options.outWidth;
			heightTmp = options.outHeight;
			// scale doubles each time the width is halved, so it always stays a power of two for
			// inSampleSize.
			scale = 1;
		} catch (IOException e) {
			return null;
		}
		int width = targetWidth;
		int height = targetHeight;

		// Halves until one more halving would reach targetWidth. For 4000 wide and target 960:
		// 4000 becomes 2000 at scale 2, 2000 becomes 1000 at scale 4, then 1000/2 is 500, which is
		// at most 960, so it decodes at inSampleSize 4, about 1000 wide.
		while (true) {
			if (widthTmp / 2 <= width) {
				// decode with inSampleSize
				options.inJustDecodeBounds = false;
				// Full ARGB_8888 without density scaling keeps the sampled pixels as decoded, so
				// the final width is the source width divided by scale.
				options.inDither = false;
				options.inSampleSize = scale;
				options.inScaled = false;
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;

				try {
					inputStream = new FileInputStream(currentImagePath);

					bitmap = BitmapFactory.decodeStream(inputStream, null, options);
					inputStream.close();

					Matrix matrix = new Matrix();
					matrix.postRotate(rotation);
					// createBitmap with the rotation matrix swaps width and height for 90 and 270
					// degrees.
					return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
				} catch (IOException e) {
					// After an IOException here the loop goes on and tries again at the next
					// larger sample size.
					e.printStackTrace();
				}
			}
			widthTmp /= 2;
			heightTmp /= 2;
			scale *= 2;
		}
	}

	/**
	 * Renders any drawable stretched to exactly width by height pixels into a new ARGB bitmap;
	 * used to turn the shape mask into pixels the size of shapeScreen.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Needs a photo, detected by userPicContainer having a background, since every load path sets
	 * the blurred copy there. With a shape mask it composites the screen capture against the mask;
	 * without one it saves shapeScreen as drawn. Both end in finishWithResult.
	 */
	public void saveShapeCrop() {
		if (userPicContainer.getBackground() == null) {
			Toast.makeText(ShapeCropActivity.this, "No Pic to crop!! Add Pic or press back.", Toast.LENGTH_LONG).show();
		} else {
			Bitmap result = null;
			Drawable cropBitmapDrawable = shapesContainer.getBackground();
			if (cropBitmapDrawable != null) {
				// Stickers are taken out of edit mode first so their editing frame and handles are
				// not in the capture.
				deselectAllStickers();
				shapeScreen.setDrawingCacheEnabled(true);
				shapeScreen.invalidate();

				// The mask background is cleared before capturing and put back afterwards, so the
				// capture holds the photo and stickers without the mask drawn over them.
				shapesContainer.setBackgroundColor(Color.TRANSPARENT);
				Bitmap backImage = shapeScreen.getDrawingCache();

				// keep only the part of the screen capture outside the shape mask
				Paint paint = new Paint();
				Bitmap drawnCanvas = drawableToBitmap(cropBitmapDrawable, shapeScreen.getWidth(), shapeScreen.getHeight());
				Canvas canvas = new Canvas(drawnCanvas);
				canvas.drawBitmap(drawnCanvas, 0, 0, paint);
				// SRC_OUT keeps pixels of the capture only where the mask bitmap is transparent,
				// and drops them where the mask is opaque.
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
				canvas.drawBitmap(backImage, 0, 0, paint);

				shapesContainer.setBackground(cropBitmapDrawable);

				// An immutable copy becomes resultBitmap, which finishWithResult saves and
				// onDestroy recycles.
				result = drawnCanvas.copy(drawnCanvas.getConfig(), false);

				resultBitmap = result;
				finishWithResult();
			} else {
				deselectAllStickers();
				result = BitmapUtils.drawViewToBitmap(shapeScreen);
				resultBitmap = result;
				finishWithResult();
			}
		}
	}

	/**
	 * Writes the bitmap as a PNG with a random UUID name under DCIM/folderName, creates the folder
	 * if needed, and returns the path. PNG is lossless, so qty has no effect on the output. The
	 * path is returned even when writing failed, and callers must check that the file exists.
	 */
	private String saveBitmapToFile(String folderName, int qty, Bitmap bitmapImage) {
		File f;
		try {

			String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + folderName
					+ File.separator;

			File file = new File(path);
			file.mkdirs();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 5;

			String uniqueIdTxt = UUID.randomUUID().toString();

			// savedPath is set before the write, so it is already the new path if the write then
			// throws.
			savedPath = path + uniqueIdTxt + ".png";
			f = new File(savedPath);
			boolean exists = f.exists();
			try {
				if (exists) {
					f.delete();
					f.createNewFile();
				} else {
					f.createNewFile();

				}

				FileOutputStream fileoutputstream = new FileOutputStream(f);
				BufferedOutputStream bufferedos = new BufferedOutputStream(fileoutputstream);
				bitmapImage.compress(Bitmap.CompressFormat.PNG, qty, bufferedos);
				bufferedos.flush();
				bufferedos.close();
				String[] args = { f.toString() };
			} catch (NullPointerException e) {

			} catch (IOException e) {
				e.printStackTrace();

			}
		} catch (Exception e) {
			e.printStackTrace();
			return savedPath;
		}
		try {
			// Lets the media store index the new file; any failure is ignored and the path is
			// still returned.
			ScreenUtils.scanFile(ShapeCropActivity.this, f);

		} catch (Exception e) {
		}
		return savedPath;
	}

	/**
	 * Scans one path with MediaScannerConnection; when isScanRestore is true the callback deletes
	 * the media row returned for it. The callback runs asynchronously after this method returns.
	 */
	private void scanAndRemoveMedia(String imagePath, final boolean isScanRestore) {
		try {
			MediaScannerConnection.scanFile(getApplicationContext(), new String[] { imagePath }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String path, Uri uri) {
							if (!isScanRestore) {
								return;
							}
							if (uri != null) {
								getApplicationContext().getContentResolver().delete(uri, null, null);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills categoriesLayout with one 100x100 thumbnail per file in the asset folder. Each
	 * ImageView's id is replaced by its index, which the click handler uses to find the asset
	 * again. Index 0 hides the strip, and any other index loads that asset as the shape mask.
	 */
	private void loadAssetThumbnails(final String folderPath) {
		categoriesLayout.removeAllViews();
		int assetLength = 0, itemId = 0;
		try {
			// An unreadable folder leaves assetLength at 0, so the strip stays empty.
			assetLength = getAssets().list(folderPath).length;
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		for (itemId = 0; itemId < assetLength; itemId++) {
			try {
				View view = this.getLayoutInflater().inflate(R.layout.gallery_images, null);
				ImageView imageView = (ImageView) view.findViewById(R.id.gallery_img);
				imageView.setId(itemId);
				loadAssetThumbnail(imageView, itemId, folderPath, 100, 100);
				categoriesLayout.addView(view);
				categoriesLayout.setVisibility(View.VISIBLE);
				// The slide animation is restarted for every added thumbnail, not once per list.
				categoriesLayout.startAnimation(slideAnimation);
				imageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						int backId = imageView.getId();
						// the first thumbnail closes the list
						if (backId == 0) {
							categoriesLayout.setVisibility(View.GONE);
						} else {

							try {
								String[] imageList = getAssets().list(folderPath);
								String newPath = folderPath + File.separator;
								// Lists the folder again on each click and indexes it by the view
								// id, so the click and the thumbnail agree only while the folder
								// listing keeps the same order.
								String assetPath = newPath + imageList[imageView.getId()];
								selectedAssetPath = assetPath;
								// Masks load center-cropped to 500x500 with no disk cache; the
								// bitmap is then stretched over shapesContainer as its background.
								RequestOptions requestOption = new RequestOptions().centerCrop().override(500, 500).placeholder(R.drawable.app_icon)
										.error(R.drawable.app_icon).dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE).priority(Priority.HIGH);

								Glide.with(ShapeCropActivity.this).asBitmap().load(Uri.parse("file:///android_asset/" + assetPath))
										.apply(requestOption).into(new SimpleTarget<Bitmap>() {

											@Override
											public void onResourceReady(Bitmap myBitmap, Transition<? super Bitmap> transition) {
												// Runs when Glide finishes, after the invalidate
												// below; bringToFront keeps the mask above the photo
												// layer.
												shapesContainer.setBackground(new BitmapDrawable(myBitmap));
												shapesContainer.bringToFront();
											}

										});
								shapesContainer.invalidate();
							} catch (Exception e) {
							}
						}
					}
				});
			} catch (Exception e) {
				// Stops building the strip at the first item that fails to inflate or load.
				break;
			}
		}
	}

	/**
	 * Saves resultBitmap and finishes with its file Uri. If the file was not written, the activity
	 * stays open and shows nothing.
	 */
	private void finishWithResult() {
		String uri = saveBitmapToFile(stickerFolder, 100, resultBitmap);
		Uri retUri;
		File f = new File(uri);
		if (f.exists()) {
			retUri = Uri.fromFile(f);
			Intent returnIntent = new Intent();
			returnIntent.setData(retUri);
			setResult(Activity.RESULT_OK, returnIntent);
			finish();
		}
	}

	/**
	 * Runs the three decode steps in the order decodeScaledBitmap needs. A null result shows a
	 * size message; running out of memory closes the activity; other exceptions only leave
	 * currentBitmap null.
	 */
	public void loadCurrentImage() {

		try {
			if (currentImagePath != null) {
				rotation = getExifRotation(currentImagePath);
				computeTargetSize(currentImagePath);
				currentBitmap = decodeScaledBitmap();
				if (currentBitmap == null) {
					Toast.makeText(getApplicationContext(), "Image Size is more.", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (OutOfMemoryError e) {
			Toast.makeText(getApplicationContext(), "Memory full, please free some space", Toast.LENGTH_SHORT).show();
			currentBitmap = null;
			finish();
		} catch (Exception e) {
			currentBitmap = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 2 is the system gallery pick started from onClick; the content Uri is turned into a
		// file path through the MediaStore DATA column.
		if ((requestCode == 2) && resultCode == Activity.RESULT_OK && data != null) {
			try {
				Uri selectedImageUri = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor imageCursor = getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
				imageCursor.moveToFirst();
				int columnIndex = imageCursor.getColumnIndex(filePathColumn[0]);
				pickedPath = imageCursor.getString(columnIndex);
				if (imageCursor != null && !imageCursor.isClosed())
					imageCursor.close();
				if (pickedPath != null) {
					currentImagePath = pickedPath;
					// The old bitmap is kept until the new one is on screen, and recycled only
					// when loading succeeded, so the old view never draws a recycled bitmap.
					Bitmap bmpTmp = currentBitmap;
					loadCurrentImage();
					if (currentBitmap != null) {
						BitmapOverlayView printScreen1 = new BitmapOverlayView(this, currentBitmap);
						userPicContainer.removeAllViews();
						userPicContainer.addView(printScreen1);
						try {
							Bitmap outBitmap = BitmapUtils.stackBlur(currentBitmap, 1f, 50);
							BitmapDrawable bgDrawable = new BitmapDrawable(getResources(), outBitmap);
							userPicContainer.setBackground(bgDrawable);
							// Keeps the shape mask in front of the newly added photo view.
							shapesContainer.bringToFront();
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (bmpTmp != null && !bmpTmp.isRecycled()) {
							bmpTmp.recycle();
						}
					} else {
						Toast.makeText(getApplicationContext(), "unsupported image file", Toast.LENGTH_SHORT).show();
					}

				}
			} catch (Exception e) {
			}

		} else if (requestCode == 98 && resultCode == Activity.RESULT_OK && data != null) {
			int stickerId = data.getExtras().getInt("id");
			if (stickerId >= 0) {
				try {
					// The WeakReference is dereferenced at once; a null return from
					// loadStickerBitmap throws here and is swallowed, so no sticker is added.
					addSticker((Bitmap) loadStickerBitmap(stickerId).get(), false, true);
					shapesContainer.bringToFront();
				} catch (Exception e) {
				}
			}
		} else if ((requestCode == 5) && resultCode == 9) {
			if (currentBitmap != null && !currentBitmap.isRecycled()) {
				currentBitmap.recycle();
				currentBitmap = null;
				System.gc();
			}
			currentBitmap = loadPickedBitmap(data, resultCode, requestCode);
			BitmapOverlayView printScreen1 = new BitmapOverlayView(getApplicationContext(), currentBitmap);

			try {

				Bitmap outBitmap = BitmapUtils.stackBlur(currentBitmap, 1f, 50);
				BitmapDrawable bgDrawable = new BitmapDrawable(getResources(), outBitmap);
				userPicContainer.setBackground(bgDrawable);
			} catch (Exception e) {
				e.printStackTrace();
			}
			userPicContainer.removeAllViews();
			userPicContainer.addView(printScreen1);

		} else if ((requestCode == 45) && resultCode == Activity.RESULT_OK && data != null) {
			try {
				Uri selectedImage1 = data.getData();
				Bitmap editedPic = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage1);
				if (currentBitmap != null && !currentBitmap.isRecycled()) {
					currentBitmap.recycle();
					currentBitmap = null;
					System.gc();
				}
				currentBitmap = loadPickedBitmap(data, resultCode, requestCode);
				BitmapOverlayView printScreen1 = new BitmapOverlayView(getApplicationContext(), currentBitmap);
				try {

					Bitmap outBitmap = BitmapUtils.stackBlur(currentBitmap, 1f, 50);
					BitmapDrawable bgDrawable = new BitmapDrawable(getResources(), outBitmap);
					userPicContainer.setBackground(bgDrawable);
					userPicContainer.removeAllViews();
					userPicContainer.addView(printScreen1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Sets a fixed title and an up arrow; failures while configuring the action bar are ignored.
	 */
	private void setupToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			toolbar.setTitle("Crop Pic in Shape");
			toolbar.setTitleTextColor(getResources().getColor(R.color.white));
			setSupportActionBar(toolbar);
			try {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setDisplayShowHomeEnabled(true);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		overridePendingTransition(R.anim.fadein, R.anim.zoomout_activity);
		return false;
	}

	@Override
	public void onBackPressed() {
		// Request id 2 in showAlertDialog means leave with RESULT_CANCELED.
		showAlertDialog(getString(R.string.pic_exit_txt), 2);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.done_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		if (id == R.id.home) {
			showAlertDialog(getString(R.string.pic_exit_txt), 2);
		} else if (id == R.id.action_done) {
			// Saving finishes the activity only when the PNG was written, so the transition
			// applies only in that case.
			saveShapeCrop();
			overridePendingTransition(R.anim.fadein, R.anim.zoomout_activity);
		} else if (id == R.id.action_home) {
			showAlertDialog(getString(R.string.pic_exit_txt), 2);
			overridePendingTransition(R.anim.fadein, R.anim.zoomout_activity);
		}
		// Returns the superclass result even for handled items.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Routes every button and the background tap; any exception, including from starting another
	 * activity, is swallowed.
	 */
	@Override
	public void onClick(View v) {
		try {
			int viewId = v.getId();
			if (viewId == R.id.choose_stickers_btn) {
				try {
					Intent intent2 = new Intent(getApplicationContext(), ImageGridLayoutActivity.class);
					// Extra code 97 tells ImageGridLayoutActivity what to show; its result comes
					// back under request 98.
					intent2.putExtra("code", 97);
					startActivityForResult(intent2, 98);
				} catch (Exception e) {
					if (MainActivity.debugMode) {
						e.printStackTrace();
					}
				}

			} else if (viewId == R.id.shape_done_btn) {
				saveShapeCrop();
			} else if (viewId == R.id.pic_crop_btn) {
				boolean isPro = MainActivity.adFree;
				// The crop button works from the last gallery pick, not from currentImagePath, and
				// needs that file still on disk.
				File file = new File(pickedPath);
				if (file.exists()) {
					Uri uri = Uri.fromFile(file);
					Intent intent = new Intent(ShapeCropActivity.this, CropActivity.class);
					intent.setData(uri);
					startActivityForResult(intent, 45);
				} else {
					Toast.makeText(ShapeCropActivity.this, "Please add Pic first", Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.shapes_btn) {
				categoriesLayout.setVisibility(View.VISIBLE);
				loadAssetThumbnails("shapes");
			} else if (viewId == R.id.reset_btn) {
				// Request id 5 in showAlertDialog reloads the original picture and clears the
				// mask.
				showAlertDialog("Do you want to reset all edit?", 5);
			} else if (viewId == R.id.gallery_btn) {
				// The done button is shown only once the user goes to pick a picture.
				doneBtn.setVisibility(View.VISIBLE);
				Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				galleryIntent.putExtra("imagePath", pickedPath);
				startActivityForResult(galleryIntent, 2);
			} else if (viewId == R.id.parentLayout) {
				// Tapping outside a sticker takes every sticker out of edit mode.
				deselectAllStickers();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are built right away only if the permission is already held; otherwise initViews
		// runs from onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 11);
		} else {
			initViews();
		}
	}

	/**
	 * Must run before any handler that touches the view fields, which all assume it has.
	 */
	private void initViews() {
		setContentView(R.layout.activity_shape_crop);
		sdkVersion = Build.VERSION.SDK_INT;
		DisplayMetrics dm = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		// maxSize is the screen width capped at 720, e.g. 1080 gives 720 and 480 gives 480.
		maxSize = screenWidth;
		if (maxSize > 720) {
			maxSize = 720;
		}
		parentLayout = (RelativeLayout) findViewById(R.id.parentLayout);
		shapesContainer = (FrameLayout) findViewById(R.id.shapes_container_fl);
		categoriesLayout = (LinearLayout) findViewById(R.id.categories_ll_layout);
		shapeScreen = (RelativeLayout) findViewById(R.id.shape_screen);
		shapesBtn = (Button) findViewById(R.id.shapes_btn);
		resetBtn = (Button) findViewById(R.id.reset_btn);
		stickersBtn = (Button) findViewById(R.id.choose_stickers_btn);
		doneBtn = (Button) findViewById(R.id.shape_done_btn);
		cropBtn = (Button) findViewById(R.id.pic_crop_btn);
		parentLayout.setOnClickListener(this);
		shapesBtn.setOnClickListener(this);
		doneBtn.setOnClickListener(this);
		cropBtn.setOnClickListener(this);
		galleryBtn = (Button) findViewById(R.id.gallery_btn);
		galleryBtn.setOnClickListener(this);
		resetBtn.setOnClickListener(this);
		stickersBtn.setOnClickListener(this);
		userPicContainer = (FrameLayout) findViewById(R.id.user_pic_container_fl);
		slideAnimation = AnimationUtils.loadAnimation(this, R.anim.rightleft_gallery_anims);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) shapeScreen.getLayoutParams();
		// The editing area's height is set to the screen width, so its captured bitmap has the
		// same height as the screen is wide.
		lp.height = screenWidth;
		shapeScreen.setLayoutParams(lp);
		setupToolbar();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both bitmaps are recycled here since no view of this activity will draw them again.
		if (resultBitmap != null && !resultBitmap.isRecycled()) {
			resultBitmap.recycle();
			resultBitmap = null;
			System.gc();
		}
		if (currentBitmap != null && !currentBitmap.isRecycled()) {
			currentBitmap.recycle();
			currentBitmap = null;
			System.gc();
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	/**
	 * Loads one asset thumbnail by index into the ImageView through Glide, center-cropped to width
	 * by height. It always returns null, and bad indexes or listing errors are swallowed.
	 */
	private WeakReference<Bitmap> loadAssetThumbnail(ImageView thumb, int location, String folderPath, int width, int height) {
		try {
			String[] imageList = getAssets().list(folderPath);
			String newPath = folderPath + File.separator;
			String assetPath = newPath + imageList[location];
			RequestOptions requestOption = new RequestOptions().centerCrop().override(width, height).placeholder(R.drawable.app_icon).error(R.drawable.app_icon).dontAnimate()
					.diskCacheStrategy(DiskCacheStrategy.NONE).priority(Priority.HIGH);
			Glide.with(this).load(Uri.parse("file:///android_asset/" + assetPath)).apply(requestOption).into(thumb);
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBarView, int progress, boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Shows a custom confirm dialog whose positive button acts on requestId: 5 resets the edit and
	 * 2 leaves with RESULT_CANCELED. The negative button only dismisses it.
	 */
	void showAlertDialog(String msgTxt, final int requestId) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_dialog_header_icon);
		dialog.setCancelable(false);
		TextView titleText = (TextView) dialog.findViewById(R.id.title);
		TextView messageText = (TextView) dialog.findViewById(R.id.message);
		Typeface googleTypeface = TypefaceLoader.loadRobotoMedium(this);
		titleText.setTextSize(20f);
		titleText.setTypeface(googleTypeface, Typeface.BOLD);
		titleText.setText(getResources().getString(R.string.alert));
		messageText.setTypeface(googleTypeface);
		messageText.setText(msgTxt);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.findViewById(R.id.positive_button).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_zoom);
				v.setAnimation(anim);
				dialog.dismiss();
				if (requestId == 5) {
					// The previous bitmap is recycled only after the new one is decoded and shown.
					Bitmap bmpTmp = currentBitmap;
					if (currentImagePath != null) {
						// Clearing the mask background removes the shape, and removing the photo
						// view drops the old overlay before it is rebuilt.
						shapesContainer.setBackground(null);
						rotation = getExifRotation(currentImagePath);
						computeTargetSize(currentImagePath);
						userPicContainer.removeAllViews();
						rotation = getExifRotation(currentImagePath);
						computeTargetSize(currentImagePath);
						// loadCurrentImage repeats the rotation and size steps itself before
						// decoding.
						loadCurrentImage();
						BitmapOverlayView printScreen1 = new BitmapOverlayView(ShapeCropActivity.this, currentBitmap);
						userPicContainer.addView(printScreen1);
						try {

							Bitmap outBitmap = BitmapUtils.stackBlur(currentBitmap, 1f, 50);
							BitmapDrawable bgDrawable = new BitmapDrawable(getResources(), outBitmap);
							userPicContainer.setBackground(bgDrawable);
						} catch (Exception e) {
							e.printStackTrace();
						}
						categoriesLayout.setVisibility(View.INVISIBLE);
						if (bmpTmp != null && !bmpTmp.isRecycled()) {
							bmpTmp.recycle();
							System.gc();
						}
					}
				} else if (requestId == 2) {
					Intent returnIntent = new Intent();
					setResult(RESULT_CANCELED, returnIntent);
					finish();
					overridePendingTransition(R.anim.fadein, R.anim.zoomout_activity);
				}
			}
		});

		dialog.findViewById(R.id.negative_button).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
		wlp.copyFrom(dialog.getWindow().getAttributes());
		ScreenUtils screenUtils = new ScreenUtils();
		int screenSize[] = screenUtils.getScreenSize(this);
		// Dialog width is the screen width less a fifth, e.g. 1080 gives 864. Ids 1 to 4 get half
		// the screen height; others get the width less a sixth, e.g. 1080 gives 900.
		wlp.width = screenSize[0] - (screenSize[0] / 5);
		if (requestId == 1 || requestId == 2 || requestId == 3 || requestId == 4) {
			wlp.height = screenSize[1] / 2;
		} else {
			wlp.height = screenSize[0] - (screenSize[0] / 6);
		}
		dialog.show();
		// Attributes are applied after show so they take effect on the created window.
		dialog.getWindow().setAttributes(wlp);
	}

	/**
	 * Decodes the asset at the given index in the stickers folder at full size and wraps it in a
	 * WeakReference; returns null on a bad index or decode error.
	 */
	private WeakReference<Bitmap> loadStickerBitmap(int location) {
		try {
			String[] assetFiles = getAssets().list("stickers");
			int fileCount = assetFiles.length;
			String filePath = "stickers" + File.separator;
			InputStream ims = getAssets().open(filePath + assetFiles[location]);
			return new WeakReference<>(BitmapFactory.decodeStream(ims));
		} catch (Exception e) {
			if (MainActivity.debugMode) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Adds a sticker view that fills shapeScreen and centers in it, records it in stickerViews and
	 * selects it. Its listener removes it from both the list and the layout, makes it the only
	 * sticker in edit mode on select, and toggles its lock on flip.
	 */
	public void addSticker(Bitmap loadedImage, boolean type, boolean isMirror) {
		try {
			if (stickerViews == null) {
				stickerViews = new ArrayList<>();
			}
			final StickerView stickerView = new StickerView(this);
			// Hardware rendering is turned off for the sticker view through
			// MainActivity.disableHardwareRendering.
			MainActivity.disableHardwareRendering(stickerView);
			stickerView.setBitmap(loadedImage);
			stickerView.mirrored = isMirror;
			final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			shapeScreen.addView(stickerView, layoutParams);
			stickerViews.add(stickerView);
			setCurrentSticker(stickerView);
			stickerView.setOperationListener(new StickerView.StickerOperationListener() {
				@Override
				public void onRemove() {
					try {
						stickerViews.remove(stickerView);
						shapeScreen.removeView(stickerView);
					} catch (Exception e) {
					}
				}

				@Override
				public void onSelect(StickerView view) {
					try {
						if (currentSticker != null) {
							currentSticker.setInEdit(false);
						}
						currentSticker = view;
						currentSticker.setInEdit(true);
						boolean isMirror = currentSticker.mirrored;
					} catch (Exception e) {
					}
				}

				@Override
				public void onFlip(StickerView view) {
					// Flip makes the sticker current and toggles its locked state rather than
					// mirroring it.
					try {
						currentSticker = view;
						currentSticker.setInEdit(true);
						boolean isLock = currentSticker.isLocked();
						if (isLock) {
							currentSticker.setLocked(false);
						} else {
							currentSticker.setLocked(true);
						}
					} catch (Exception e) {
					}
				}

				@Override
				public void onDoubleTap(StickerView view) {
					StickerView selected = currentSticker;
				}
			});
			// When type is false, mirrored is set again from isMirror, which leaves it as set
			// above.
			if (type == false) {
				if (isMirror) {
					stickerView.mirrored = true;
				} else {
					stickerView.mirrored = false;
				}
			}
			shapeScreen.invalidate();
			shapeScreen.requestLayout();
		} catch (Exception e) {
			if (MainActivity.debugMode) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clears edit mode on the previous sticker before selecting the new one, so only one is in
	 * edit mode at a time.
	 */
	private void setCurrentSticker(StickerView sticker) {
		if (currentSticker != null) {
			currentSticker.setInEdit(false);
		}
		currentSticker = sticker;
		currentSticker.setInEdit(true);
	}

	/**
	 * Only direct children of shapeScreen are checked, which covers every sticker since addSticker
	 * adds them there.
	 */
	public void deselectAllStickers() {
		try {
			for (int i = 0; i < shapeScreen.getChildCount(); ++i) {
				View v = shapeScreen.getChildAt(i);
				if (v != null) {
					if (v instanceof StickerView) {
						((StickerView) v).setInEdit(false);
					}
				}
			}
			shapeScreen.invalidate();
		} catch (Exception e) {
		}
	}

}
