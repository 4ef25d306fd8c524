package com.rallarel.imageLib.Activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.rallarel.customViews.ColorSeekBar;
import com.rallarel.filters.FilterManager;
import com.rallarel.imageLib.R;
import com.rallarel.imageLib.Main.LayerListFragment;
import com.rallarel.imageLib.model.CreationData;
import com.rallarel.singletouch.view.StickerView;
import com.rallarel.sticker_text_control.view.ResizableStickerView;
import com.rallarel.velosyscrop.cropActivityBase;
import com.rallarel.textDecorator.PickColorFromImageActivity;
import com.rallarel.textDecorator.ShaderChangeListener;
import com.rallarel.textDecorator.ShaderSelectListener;
import com.rallarel.textDecorator.textmodule.AutofitTextRel;
import com.rallarel.utils.PrefKeys;
import java.util.ArrayList;
import yuku.ambilwarna.AmbilWarnaDialog;

public class MainActivity extends cropActivityBase
		implements ActivityCompat.OnRequestPermissionsResultCallback,
		View.OnClickListener, SeekBar.OnSeekBarChangeListener,
		ColorSeekBar.OnColorChangeListener,
		ResizableStickerView.TouchEventListener, ShaderSelectListener, ShaderChangeListener,
		AutofitTextRel.TouchEventListener  {

	public static boolean cropFlag;
	public static boolean adsEnabled;
	public static String orientation = "portrait";

    public ImageView imageView, backgroundImageView;
	public static StickerView stickerView;
    public static ResizableStickerView resizableStickerView;
    private FrameLayout frameContainer;
    public boolean cropInProgress ;
	private HorizontalScrollView effectsScrollView;
	public RelativeLayout stickerLayer;
	private RelativeLayout colorTabIndicator, stickerPanel;
    private LinearLayout seekBarContainer, colorPanel2;
    private TextView label1, colorTabLabel, effectsTabLabel;
    public TextView headerText;
    private Button cancelButton;
    private Animation hideAnimation;
    private FilterManager effectsFilterManager;

    private LinearLayout fontPanelContent;
    RelativeLayout bottomPanel;
    private View selectedView;
    private View activeView;
    private View bottomDivider;

    public Bitmap originalBitmap2;
    public Button applyButton2;
    public Button cancelButton2;
    public Button closeButton;
    public ArrayList effectThumbnails;
    private LayerListFragment cropHelper;
	private View rotationPanel;

    private RelativeLayout adjustRelative;
    private LinearLayout adjustLayout2;

    CreationData cameraHelper = null;

    Handler handler;
    String fontName;
    LinearLayout fontPanel;
    LinearLayout colorPanel;
    LinearLayout shadowPanel;
    String[] effectNames;
    LinearLayout panelLayout1;
    LinearLayout alignPanel;
    LinearLayout panelLayout3;
    LinearLayout fontSizePanel;
    LinearLayout effectPanel;
    int borderColor;
	private int textShadowColor;

	@Override
	public void onClick(View displayView) {
		// Taps on the transparent layer or the main canvas go to the final else; every other id is
		// matched below.
		if (displayView.getId() != R.id.relativeLayoutTransparent && displayView.getId() != R.id.main_canvas_rl) {
			if (displayView.getId() == R.id.imageViewFrames) {
				// Frame taps only leave sticker edit mode while cropFlag is false.
				if (!cropFlag) {
					if (MainActivity.stickerView != null)
						MainActivity.stickerView.setEditMode(false);
					stickerPanel.setVisibility(View.GONE);
					hidePanels();
				}
			}else if (displayView.getId() == R.id.sticker_layout_controller_up_down_btn ) {
				// activeView is set before alignScrollView runs.
				activeView = selectedView;
				alignScrollView();
				stickerPanel.requestLayout();
				stickerPanel.postInvalidate();
				// The seek bar container's visibility decides whether this tap opens or closes the
				// sticker panel.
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
				// The font panel content's visibility decides whether this tap opens or closes the
				// text panel.
				if(fontPanelContent.getVisibility() == View.VISIBLE) {
					hideFontPanel();
				} else {
					showFontPanel();
				}
			}  else if(displayView.getId() == R.id.btn_layers_show_hide){
				alignScrollView();
				hideAllBorders();
				// Opening or closing the layer list first closes any open text or sticker panel,
				// and brings back the text toolbar if the text panel was the one open.
				if(bottomPanel.getVisibility() == View.VISIBLE){
					bottomPanel.startAnimation(hideAnimation);
					bottomPanel.setVisibility(View.GONE);
					showTextToolbar();
				}
				if(stickerPanel.getVisibility() == View.VISIBLE){
					stickerPanel.startAnimation(hideAnimation);
					stickerPanel.setVisibility(View.GONE);
				}

				// GONE means the layer list is closed. The layers are refreshed before it is
				// shown, and the cancel button stays hidden while the list is open.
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
					// The container stays visible while it slides out; it is set to GONE later by
					// the delayed runnable.
					frameContainer.setVisibility(View.VISIBLE);
					frameContainer.animate()
							.translationX(-frameContainer.getRight())
							.setDuration(200)
							.setInterpolator(new AccelerateInterpolator())
							.start();
					// The 200 ms delay matches the slide-out duration, so the container disappears
					// and the cancel button returns only after the animation ends.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							frameContainer.setVisibility(View.GONE);
							cancelButton.setVisibility(View.VISIBLE);
						}
					}, 200);
				}


			}else if (displayView.getId() == R.id.sticker_color_opacity) {
				colorPanel2.setVisibility(View.VISIBLE);
				colorPanel.setVisibility(View.GONE);
				rotationPanel.setVisibility(View.GONE);
				effectsScrollView.setVisibility(View.GONE);
				// A text color of -1 is opaque white (0xFFFFFFFF) and a background of 0 is
				// transparent. The selected tab is drawn in the accent color.
				colorTabLabel.setTextColor(-1);
				label1.setTextColor(ContextCompat.getColor(this,R.color.colorAccent));
				effectsTabLabel.setTextColor(-1);
				bottomDivider.setBackgroundColor(0);
				colorTabIndicator.setBackgroundColor(ContextCompat.getColor(this,R.color.colorAccent));
				adjustRelative.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));

			} else if (displayView.getId() == R.id.sticker_rotation_header_rl) {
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
				int count = stickerLayer.getChildCount();
				// The count is read once before the loop, so copies appended to stickerLayer
				// during the loop are never visited and duplicated again.
				for(int i = 0; i < count; i++){
					View v = stickerLayer.getChildAt(i);
					if(v instanceof ResizableStickerView) {
						ResizableStickerView resizableStickerView = ((ResizableStickerView) v);
						if(resizableStickerView.getBorderVisibility()){
							ResizableStickerView resizableStickerView1 = new ResizableStickerView(this);
							// The copy is added to stickerLayer before it is sized, so fitToParent
							// receives the layer's current width and height.
							stickerLayer.addView(resizableStickerView1);
							resizableStickerView1.setComponentInfo(resizableStickerView.getComponentInfo());
							// generateViewId gives the copy an id distinct from the original's, so
							// the two views cannot be confused by id.
							resizableStickerView1.setId(View.generateViewId());
							resizableStickerView1.fitToParent(stickerLayer.getWidth(), stickerLayer.getHeight());
							// Borders are cleared after the copy is placed, so the copy is the
							// only sticker shown with its border afterwards.
							hideAllBorders();
							resizableStickerView1.setTouchEventListener(this);
							resizableStickerView1.setBorderVisibility(true);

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
				// Created once and reused; the application context keeps the manager from holding
				// this activity.
				if (this.effectsFilterManager == null) {
					this.effectsFilterManager = new FilterManager(getApplicationContext());
				}
				// If effectIds is null, any existing effectThumbnails list is kept as it is.
				if (this.effectsFilterManager.effectIds != null) {
					this.effectThumbnails = new ArrayList<>(this.effectsFilterManager.effectIds.size());
				}

				new EffectListTask().execute();
			}else if (displayView.getId() == R.id.crop_btn_ll) {
				cropCurrentImage();
				hideTextToolbar();

			}else if (displayView.getId() == R.id.text_alignment_rl) {
				// Each text tab shows exactly one of the eight sub-panels and hides the other
				// seven. A new sub-panel must be hidden in every branch, or two will show at once.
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
				applyTextGravity("L");
			}else if (displayView.getId() == R.id.text_center_ll || displayView.getId() == R.id.align_text_center) {
				applyTextGravity("C");
			}else if (displayView.getId() == R.id.text_right_ll || displayView.getId() == R.id.align_text_right) {
				applyTextGravity("R");
			}else if (displayView.getId() == R.id.text_lower_ll || displayView.getId() == R.id.btn_lower_case) {
				removeStickerViews();
			}else if (displayView.getId() == R.id.text_capital_ll || displayView.getId() == R.id.btn_upper_case) {
				uppercaseSelectedText();
			}else if (displayView.getId() == R.id.text_pick_color_ib) {
				// The selected text's index goes to the picker with the current color. Both
				// pick-color requests use request code 6, and the picked-way extra ("txtColor" or
				// "txtShadow") tells them apart.
				int size = findSelectedTextIndex();
				hideAllBorders();
				Intent intent = new Intent(MainActivity.this, PickColorFromImageActivity.class);
				intent.putExtra(PrefKeys.keyTextPickedWay, "txtColor");
				intent.putExtra(PrefKeys.keyTextPickedColorVisiblePos, size);
				intent.putExtra(PrefKeys.keyTextPickedColor, borderColor);
				intent.putExtra(PrefKeys.keyCardFolder, orientation);
				startActivityForResult(intent, 6);

			}else if (displayView.getId() == R.id.text_shadow_pick_color_ib) {
				int size = findSelectedTextIndex();
				hideAllBorders();
				Intent intent = new Intent(MainActivity.this, PickColorFromImageActivity.class);
				intent.putExtra(PrefKeys.keyTextPickedWay, "txtShadow");
				intent.putExtra(PrefKeys.keyTextPickedColorVisiblePos, size);
				intent.putExtra(PrefKeys.keyTextPickedColor, textShadowColor);
				startActivityForResult(intent, 6);
			}else if (displayView.getId() == R.id.text_choose_color_ib) {
				// The dialog starts from the current shadow color. Cancel leaves the color
				// unchanged.
				int initialColor = textShadowColor;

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

			// 255 makes the main image fully opaque.
			this.imageView.setImageAlpha(255);
			this.stickerPanel.setVisibility(View.GONE);
			hidePanels();
		}
	}
}
