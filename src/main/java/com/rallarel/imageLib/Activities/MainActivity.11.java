package com.rallarel.imageLib.Activities;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.rallarel.customViews.ColorSeekBar;
import com.rallarel.imageLib.R;
import com.rallarel.singletouch.view.StickerView;
import com.rallarel.sticker_text_control.view.ResizableStickerView;
import com.rallarel.textDecorator.ShaderChangeListener;
import com.rallarel.textDecorator.ShaderSelectListener;
import com.rallarel.textDecorator.textmodule.AutofitTextRel;
import com.rallarel.velosyscrop.CropActivityBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class MainActivity extends CropActivityBase implements
							android.support.v4.app.a_2.a_3, View.OnClickListener,
							SeekBar.OnSeekBarChangeListener,  ColorSeekBar.OnColorChangeListener ,ResizableStickerView.OnScaleListener,ShaderSelectListener,ShaderChangeListener,AutofitTextRel.AutofitListener{
    
	private int screenWidth = 0;
	public int screenHeight = 0;
	
    RelativeLayout bottomPanel;
    private RelativeLayout stickerPanel;
    private ProgressBar loadingBar;
   
    String fontName;
   
    private int textShadowColor,textColor;
    int bgColor,borderColor,stickerColor ;
    String gradientType,bgColorText;
    private Animation slideInAnimation;
    private Animation hideAnimation;
    private LinearLayout fontPanelContent;
    public Button applyButton2;
    public Button cancelButton2;
    String[] fontFamilies;
    String[] effectNames;
   
    public ArrayList effectThumbnails;
	private int gradientRadiusPercent;
	RelativeLayout editLayout;
	
	public ImageView imageView;
	private String colorHex;
	
    private com.rallarel.filters.FilterManager effectsFilterManager; 
   
    public RelativeLayout contentLayout;
	   
   
    public boolean cropInProgress;
    
    public static StickerView stickerView;
    public  static ResizableStickerView resizableStickerView;
    public static int cameraFacing = 1;
    public static boolean cropFlag ;
   
    private Bitmap originalBitmap;
    private String currentTag;
    String designImageData,designSource,designName;
    
    private int stickerIndex;

    boolean isEnabled,compressed;
    boolean isLocked;
    private SeekBar bgAlphaSeekBar;
    LinearLayout bottomLayout;
    private LinearLayout seekBarContainer;
    ImageButton rotateButton,flipButton;
  	GradientDrawable.Orientation gradientOrientation ;
    int[] colorArray;
    private boolean effectApplied;
	private View selectedView;
	Integer selectedColorIndex; 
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
		// getIdentifier returns 0 when no drawable has this name.
		int resID = getResources().getIdentifier(position , "drawable", getPackageName());
		
    	if(sourceType.equals("no"))
    	{}
    	else if(sourceType.equals("Background"))
    	{
    		editLayout.setVisibility(View.GONE);
    		designName=position;
    		designImageData="";
    		
    		BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The first pass reads only the dimensions, allocating no pixels, so the sample size
            // can be chosen before the real decode.
            BitmapFactory.decodeResource(getResources(), resID, options);
    		
    		BitmapFactory.Options options1 = new BitmapFactory.Options();
    		// The sample size is sized to the shorter screen side. On a 1080x1920 screen the
    		// target is 1080.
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
    		
    		Bitmap image = Bitmap.createBitmap(500, 650, Bitmap.Config.ARGB_8888);
    		// colorHex is stored without the leading '#'. Color.parseColor throws
    		// IllegalArgumentException on a malformed value.
    		image.eraseColor(Color.parseColor("#"+colorVal));
    		setImageWithRatio(ratio,sourceType,image, imgPath);
    	}
    	else if(sourceType.equals("Gradient"))
    	{
    		designImageData="";
    		editLayout.setVisibility(View.GONE);
    		
    		GradientDrawable grd = new GradientDrawable(gradientOrientation, colorArray);
	   	    // mutate() gives this drawable its own state, so the type and radius set below stay
	   	    // local to it.
	   	    grd.mutate();
	   	    
	   	    Bitmap image=null;
	   	    if(gradientType.equals("LINEAR"))
	   	    {
	   	    	grd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
	   	    }
	   	    else
   	   		{
	   	    	// For a radial gradient this bitmap only measures the radius. A 300x300 blank is
	   	    	// cropped to the ratio, then scaled to the screen.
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
	   	    	
	   	    	// The radius is the shorter side times gradientRadiusPercent / 100, using integer
	   	    	// math. For example, a 1080x608 image at 50% gives 608*50/100 = 304.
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
	   	    // The gradient is always drawn at full screen size. setImageWithRatio then applies the
	   	    // ratio.
	   	    setImageWithRatio(ratio,sourceType,com.rallarel.utils.BitmapUtils.drawableToBitmap(grd, screenWidth,screenHeight), imgPath);
			
    		
    	}
    	else if(sourceType.equalsIgnoreCase("Temp_Path")){

			designSource="Temp_Path";
			// An empty ratio clears designName and, further down, leads to the error dialog
			// instead of a rebuild.
			if(ratio.equals(""))
			{
				designName="";
			}
			else
			{
				designName=position;
			}
			
			File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),"PixelMaker/thumbs");
			
			if (file.exists()|| file.mkdirs()) 
			{
				file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),"PixelMaker/thumbs");
	
				if(file.exists()) 
				{
					// designImageData holds the path of the cached image. If the file is missing,
					// it is rebuilt from the drawable named after the file.
					File imgFile = new File(designImageData);
					if (imgFile.exists())
					{
							try {
								// The cached image is decoded bounded by the longer screen side.
								setImageWithRatio(ratio,sourceType,com.rallarel.sticker_text_control.view.BitmapUtils.decodeBitmapFromUri(Uri.parse(designImageData), this, screenWidth >screenHeight ? screenWidth:screenHeight), imgPath);
							} catch (IOException e) {
								e.printStackTrace();}
						 
					} 
					else 
					{
						if(!ratio.equals("")){
							// The drawable name is the file name without ".png", e.g. "bg_12.png"
							// gives "bg_12".
							String img=imgFile.getName().replace(".png", "");

							new StickerLoadTask().execute(img,ratio,sourceType,imgPath);
						}
						else
						{
							// isEnabled latches the dialog, so it is shown only once until the
							// flag is set again.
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

				// The millisecond timestamp keeps file names distinct between saves.
				String filename = "pic_" + System.currentTimeMillis();

				if (isPng)
					filename = filename + ".png";
				else
					filename = filename + ".jpg";

				// currentTag keeps the full path of the last saved file.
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
						// either way.
						compressed = bitmap.compress(Bitmap.CompressFormat.PNG,100, fos);
					} 
					else 
					{

						// JPEG has no alpha channel, so the bitmap is first drawn over white;
						// transparent areas are saved as white.
						Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), bitmap.getConfig());
						Canvas canvas = new Canvas(newBitmap);
						canvas.drawColor(Color.WHITE);
						canvas.drawBitmap(bitmap, 0, 0, null);
						compressed = newBitmap.compress(Bitmap.CompressFormat.JPEG,100, fos);
						newBitmap.recycle();
					}
					fos.flush();
					fos.close();

					// The media-scan broadcast makes the new file appear in the device gallery.
					Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri contentUri = Uri.fromFile(newFile);
					mediaScanIntent.setData(contentUri);
					sendBroadcast(mediaScanIntent);
				} catch (Exception e) {

					e.printStackTrace();
				}
				// This blocks the calling thread for one second after every save attempt.
				Thread.sleep(1000);
			} else {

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
		// A color of 0 is the signal to close the open panels, so fully transparent (0) can never
		// be applied as a color.
		if(ColorID!=0)
		{
			int childCount = contentLayout.getChildCount();
			if (tag.equals("txtShadow")) 
			{
				 for(int i = 0; i < childCount; i++) 
				 {
					 View v = contentLayout.getChildAt(i);
					 if (v instanceof AutofitTextRel) 
					 {
						 ((AutofitTextRel)contentLayout.getChildAt(viewIndex)).setBorderVisibility(true);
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
					View	v = contentLayout.getChildAt(i);
	
					if (v instanceof AutofitTextRel) 
					{
						((AutofitTextRel)contentLayout.getChildAt(viewIndex)).setBorderVisibility(true);
						final AutofitTextRel autofitTextView = (AutofitTextRel) v;
						boolean isBorder = autofitTextView.getBorderVisibility();
						
						if (isBorder) 
						{
							bgColor = ColorID;
							// Applying a plain color resets bgColorText to "0".
							bgColorText="0";
							autofitTextView.setBgColor(ColorID);
							// The background alpha is taken from the current seek bar position, so
							// it matches what the slider shows.
							autofitTextView.setBgAlpha(bgAlphaSeekBar.getProgress());
							
						}
					}
				}
			}
			else
			{
				// Text and sticker color applies only to the view at viewIndex. Shadow and
				// background instead go to every text view with a visible border.
				View v = contentLayout.getChildAt(viewIndex);
				
				if (v instanceof AutofitTextRel) 
				{
					 ((AutofitTextRel)contentLayout.getChildAt(viewIndex)).setBorderVisibility(true);
					 ((AutofitTextRel)contentLayout.getChildAt(viewIndex)).setAutofitListener(this);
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
					 ((ResizableStickerView)contentLayout.getChildAt(viewIndex)).setBorderVisibility(true);
					 ((ResizableStickerView)contentLayout.getChildAt(viewIndex)).setOnScaleListener(this);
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
			
			// Closing the font panel also brings back the text toolbar.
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
			bottomLayout.removeAllViews();
		}

		
		@Override
		protected Boolean doInBackground(Void... params) 
		{

			// Runs on the worker thread. It fills effectThumbnails, which populateEffectList reads
			// on the UI thread.
			generateEffectThumbnails();
			// The result is always null, so onPostExecute receives null.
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
			  // Any exception stops the list early, but the layout is still shown with the items
			  // already added.
			  try{
			    for (Iterator<String> iterator = effectsFilterManager.effectIds.keySet().iterator(); iterator.hasNext();) 
			    {
					final String effName = (String) iterator.next();
					final Integer effectIndex = effectsFilterManager.effectIds.get(effName);
						
					LayoutInflater inflater1 = getLayoutInflater();
					View pic = inflater1.inflate(R.layout.pic_effect_item, null);
					final ImageView thumbnail = (ImageView) pic.findViewById(R.id.image);
					final TextView text = (TextView)pic.findViewById(R.id.txt_view);
					// The effect index is stored as the view id so the click handler below can
					// read it back and pass it to ApplyEffectTask.
					thumbnail.setId(effectIndex);
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			
					// Thumbnails are matched to effect names by iteration position: the n-th key
					// gets the n-th bitmap. Names beyond the thumbnail list's length get no item.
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
		// The dialog cannot be dismissed by the user; showResult is the only place it is closed.
		progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("Please wait...\nEffect is getting applied");
		progressDialog.show();
	}
	Bitmap result;
	private ProgressDialog progressDialog;
	
	@Override
	protected Void doInBackground(Integer... params) 
	{
	
    	// The filter gets an immutable ARGB_8888 copy, so the sticker's original bitmap stays
    	// unchanged and later effects always start from it.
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

			int childCount = contentLayout.getChildCount();
			for (int i = 0; i < childCount; i++) 
			{
				View v = contentLayout.getChildAt(i);
				if (v instanceof ResizableStickerView) 
				{
					boolean isBorder = ((ResizableStickerView)v).getBorderVisibility();
					// The result goes only to stickers whose border is visible, that is, the
					// focused ones.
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
			// On OutOfMemoryError the result is dropped and a collection is requested.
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
				// Thumbnails are built from an 80x80 copy, so applying every filter stays cheap.
				// If no original bitmap exists, effectThumbnails is left as it was.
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
		rotateButton.animate().setDuration(500).start();
		rotateButton.setBackgroundResource(R.drawable.layout_controller_down_btn);
		seekBarContainer.setVisibility(View.VISIBLE);
		stickerPanel.startAnimation(slideInAnimation);
		
		stickerPanel.requestLayout();
		stickerPanel.postInvalidate();
		
		// Posting defers the scroll until after the layout pass requested above, so the panel's
		// new size is known.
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
		rotateButton.animate().setDuration(500).start();
		rotateButton.setBackgroundResource(R.drawable.layout_controller_up_btn);
		stickerPanel.startAnimation(hideAnimation);
		seekBarContainer.setVisibility(View.GONE);
		stickerPanel.requestLayout();
		stickerPanel.postInvalidate();
		
		// Deferred like in showStickerPanel so the scroll uses the size after the panel is hidden.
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
		flipButton.animate().setDuration(500).start();
		flipButton.setBackgroundResource(R.drawable.layout_controller_down_btn);
		fontPanelContent.setVisibility(View.VISIBLE);
		bottomPanel.startAnimation(slideInAnimation);
		
		bottomPanel.requestLayout();
		bottomPanel.postInvalidate();
		
		// Runs after layout so the scroll accounts for the opened font panel.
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
		
		// Runs after layout so the scroll accounts for the closed font panel.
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
			// The parameter order is name, ratio, type, imgPath, as passed by
			// applyBackgroundOption.
			String position = params[0];
			ratio=params[1];
			 bgType=params[2];
			 // isPng holds the fourth parameter, the imgPath value, which is passed on unchanged.
			 isPng=params[3];
			try {
				String packageName = getPackageName();
	            int resId = getResources().getIdentifier(position , "drawable", packageName);
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), resId);
				
				// An unknown name leaves no bitmap, and the task reports false.
				if(bmp!=null)
				{
					// The drawable is written to the path in designImageData, the same path that
					// applyBackgroundOption checks first.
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
						} catch (IOException e) {
							e.printStackTrace();}
						// Views in contentLayout are removed only after a successful save and
						// apply.
						contentLayout.removeAllViews();
					}
		}
}
}
