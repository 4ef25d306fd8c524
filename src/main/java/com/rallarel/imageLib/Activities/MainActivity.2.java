package com.rallarel.imageLib.Activities;

import android.graphics.Typeface;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.rallarel.customViews.ColorSeekBar;
import com.rallarel.imageLib.AppResources;
import com.rallarel.sticker_text_control.view.ResizableStickerView;
import com.rallarel.textDecorator.CategoryPagerAdapter;
import com.rallarel.textDecorator.FontCategoryPagerAdapter;
import com.rallarel.textDecorator.GradientPagerAdapter;
import com.rallarel.textDecorator.ShaderChangeListener;
import com.rallarel.textDecorator.ShaderSelectListener;
import com.rallarel.textDecorator.TextBackgroundAdapter;
import com.rallarel.textDecorator.textmodule.AutofitTextRel;
import com.rallarel.utils.FadeAnimations;
import com.rallarel.utils.TypefaceLoader;
import com.rallarel.velosyscrop.cropActivityBase;

/**
 * The activity is the single listener for clicks, seek bars, color bars, sticker changes, shader
 * events and autofit text. Every control registered with "this" reports to the same callbacks, so
 * those callbacks have to tell the controls apart by the view passed in.
 */
public class MainActivity extends cropActivityBase implements android.support.v4.app.a_2.a_3, View.OnClickListener, SeekBar.OnSeekBarChangeListener, ColorSeekBar.OnColorChangeListener, ResizableStickerView.OnStickerChangeListener, ShaderSelectListener, ShaderChangeListener, AutofitTextRel.OnAutofitListener {
    /**
     * Starts at -1, which is outside any array index. Being static, it is shared by all instances
     * and survives the activity being recreated.
     */
    public static int activeLayerIndex = -1;
    public int screenHeight = 0;
    public RelativeLayout rootLayout;
    RelativeLayout overlayRelative;
    RelativeLayout[] tabContainers;
    LinearLayout fontPanel;
    LinearLayout alignPanel;
    LinearLayout panelLayout3;
    LinearLayout shadowPanel;
    LinearLayout panelLayout1;
    LinearLayout bottomLayout;
    LinearLayout effectPanel;
    LinearLayout colorPanel, fontSizePanel;
    Runnable pendingTask;
    RelativeLayout bottomPanel;
    ImageButton rotateButton;
    ImageButton flipButton;
    SeekBar hueSeekBar, blurSeekBar, alphaSeekBar, letterSpacingSeekBar;
    SeekBar sharpnessSeekBar, brightnessSeekBar, angleSeekBar, curveSeekBar;
    private com.rallarel.imageLib.Main.LayerListFragment cropHelper;
    private FrameLayout frameContainer;
    private Button cancelButton;
    private Typeface currentTypeface;
    private Handler handler2;
    private View bottomDivider, rotationPanel, selectedView;
    private RelativeLayout colorTabIndicator, stickerPanel, hueLayout, adjustRelative;
    private TextView[] tabLabels;
    private HorizontalScrollView effectsScrollView;
    private LinearLayout adjustLayout1, adjustLayout2;
    private LinearLayout colorPanel2;
    private ImageButton alignLeftButton, alignRightButton, alignCenterButton;
    private LinearLayout seekBarContainer;
    private SeekBar alphaSeekBar2, bgAlphaSeekBar, shadowSeekBar, shadowSeekBar2, shadowYAngleSeekBar, opacitySeekBar, spacingSeekBar;
    private ColorSeekBar colorPicker1, colorPicker2, hueColorPicker;
    private int fontSizeValue;
    private Animation slideInAnimation, hideAnimation;
    private TabLayout filterTabs, adjustTabs;
    private ViewPager filterPager, adjustPager, designViewPager;
    private FontCategoryPagerAdapter fontsPagerAdapter;
    private CategoryPagerAdapter shadersPagerAdapter;
    private LinearLayout fontPanelContent, colorLayout;
    private String[] assetFontNames;
    private ScrollView scrollView;
    private TextBackgroundAdapter backgroundSelector;
    private TextView label1, effectsTabLabel, colorTabLabel;

    /**
     * All lookups use findViewById, so this must run after the content view is set. tabLabels and
     * tabContainers must already hold arrays of at least eight elements.
     */
    private void initViews() {
        overlayRelative = (RelativeLayout) findViewById(AppResources.IdRes.text_designer_controls_container);
        currentTypeface = TypefaceLoader.loadFallbackFont(this);
        rotateButton = (ImageButton) findViewById(AppResources.IdRes.sticker_layout_controller_up_down_btn);
        flipButton = (ImageButton) findViewById(AppResources.IdRes.text_layout_controller_up_down_btn);
        frameContainer = (FrameLayout) findViewById(AppResources.IdRes.layers_container);
        bottomPanel = (RelativeLayout) findViewById(AppResources.IdRes.text_controls_container_rl);
        stickerPanel = (RelativeLayout) findViewById(AppResources.IdRes.sticker_control_container);
        alignLeftButton = (ImageButton) findViewById(AppResources.IdRes.align_text_left);
        alignLeftButton.setOnClickListener(this);
        alignRightButton = (ImageButton) findViewById(AppResources.IdRes.align_text_right);
        alignRightButton.setOnClickListener(this);
        alignCenterButton = (ImageButton) findViewById(AppResources.IdRes.align_text_center);
        alignCenterButton.setOnClickListener(this);
        seekBarContainer = (LinearLayout) findViewById(AppResources.IdRes.seekbar_container);
        alphaSeekBar2 = (SeekBar) findViewById(AppResources.IdRes.sticker_alpha_seekbar);
        bgAlphaSeekBar = (SeekBar) findViewById(AppResources.IdRes.text_background_color_opacity_seekbar);
        shadowSeekBar = (SeekBar) findViewById(AppResources.IdRes.text_intensity_seekbar);
        shadowSeekBar2 = (SeekBar) findViewById(AppResources.IdRes.x_angle_seekbar_shadow);
        shadowYAngleSeekBar = (SeekBar) findViewById(AppResources.IdRes.y_angle_seekbar_shadow);
        colorPicker1 = (ColorSeekBar) findViewById(AppResources.IdRes.shadow_color_seek_bar);
        colorPicker1.setOnSeekBarColorChangedListener(this);
        colorPicker2 = (ColorSeekBar) findViewById(AppResources.IdRes.textColorSeekbar);
        colorPicker2.setOnSeekBarColorChangedListener(this);
        hueColorPicker = (ColorSeekBar) findViewById(AppResources.IdRes.text_color_bg_seek_bar);
        hueColorPicker.setOnSeekBarColorChangedListener(this);
        opacitySeekBar = (SeekBar) findViewById(AppResources.IdRes.sticker_hue_seekbar);
        alphaSeekBar2.setOnSeekBarChangeListener(this);
        bgAlphaSeekBar.setOnSeekBarChangeListener(this);
        shadowSeekBar.setOnSeekBarChangeListener(this);
        shadowSeekBar2.setOnSeekBarChangeListener(this);
        shadowYAngleSeekBar.setOnSeekBarChangeListener(this);
        opacitySeekBar.setOnSeekBarChangeListener(this);
        colorLayout = (LinearLayout) findViewById(AppResources.IdRes.duplicate_sticker_ll);
        colorLayout.setOnClickListener(this);
        // Listeners are attached before these resets. Whenever the value actually changes, the
        // reset reaches onProgressChanged with fromUser false.
        shadowSeekBar.setProgress(0);
        bgAlphaSeekBar.setProgress(0);
        fontPanelContent = (LinearLayout) findViewById(AppResources.IdRes.text_editor_container_ll);
        slideInAnimation = FadeAnimations.slideIn(this);
        hideAnimation = FadeAnimations.hide(this);
        spacingSeekBar = (SeekBar) findViewById(AppResources.IdRes.text_color_alpha_seekbar);
        spacingSeekBar.setOnSeekBarChangeListener(this);
        hueLayout = (RelativeLayout) findViewById(AppResources.IdRes.sticker_hue_rl);
        // Swallow clicks on the editor container.
        fontPanelContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        cancelButton = (Button) findViewById(AppResources.IdRes.btn_layers_show_hide);
        cancelButton.setOnClickListener(this);
        panelLayout1 = (LinearLayout) findViewById(AppResources.IdRes.text_fonts_tab_ll);
        shadowPanel = (LinearLayout) findViewById(AppResources.IdRes.text_pick_color_ll);
        alignPanel = (LinearLayout) findViewById(AppResources.IdRes.text_shadow_ll);
        fontSizePanel = (LinearLayout) findViewById(AppResources.IdRes.multicolor_ll);
        fontPanel = (LinearLayout) findViewById(AppResources.IdRes.text_alignement_controls_ll);
        panelLayout3 = (LinearLayout) findViewById(AppResources.IdRes.text_curve_show_ll);
        adjustLayout2 = (LinearLayout) findViewById(AppResources.IdRes.text_background_color_controls_ll);
        effectPanel = (LinearLayout) findViewById(AppResources.IdRes.text_shader_tab_ll);
        adjustPager = (ViewPager) findViewById(AppResources.IdRes.text_shader_pager);
        // Slots 0 to 7 of tabLabels are paired by index with the same slots of tabContainers, so
        // both lists must stay in the same order.
        tabLabels[0] = (TextView) findViewById(AppResources.IdRes.text_fonts_tv);
        tabLabels[1] = (TextView) findViewById(AppResources.IdRes.txt_colors_tv);
        tabLabels[2] = (TextView) findViewById(AppResources.IdRes.txt_multi_color);
        tabLabels[3] = (TextView) findViewById(AppResources.IdRes.txt_text_shader);
        tabLabels[4] = (TextView) findViewById(AppResources.IdRes.text_curve_tv);
        tabLabels[5] = (TextView) findViewById(AppResources.IdRes.text_shadow_tv);
        tabLabels[6] = (TextView) findViewById(AppResources.IdRes.text_alignment_tv);
        tabLabels[7] = (TextView) findViewById(AppResources.IdRes.text_background_color_tab_name);
        tabContainers[0] = (RelativeLayout) findViewById(AppResources.IdRes.text_fonts_rl);
        tabContainers[1] = (RelativeLayout) findViewById(AppResources.IdRes.text_colors_rl);
        tabContainers[2] = (RelativeLayout) findViewById(AppResources.IdRes.lay_multi_color);
        tabContainers[3] = (RelativeLayout) findViewById(AppResources.IdRes.lay_text_shader);
        tabContainers[4] = (RelativeLayout) findViewById(AppResources.IdRes.text_curve_rl);
        tabContainers[5] = (RelativeLayout) findViewById(AppResources.IdRes.text_shadow_rl);
        tabContainers[6] = (RelativeLayout) findViewById(AppResources.IdRes.text_alignment_rl);
        tabContainers[7] = (RelativeLayout) findViewById(AppResources.IdRes.text_background_color_rl);
        // Runs only after both arrays are filled, so the fonts tab starts out as the selected one.
        selectTab(AppResources.IdRes.text_fonts_tv);
        LinearLayout textRightLayout = (LinearLayout) findViewById(AppResources.IdRes.text_right_ll);
        LinearLayout textCenterLayout = (LinearLayout) findViewById(AppResources.IdRes.text_center_ll);

        LinearLayout textShaderLayout = (LinearLayout) findViewById(AppResources.IdRes.text_left_ll);
        textShaderLayout.setOnClickListener(this);
        textRightLayout.setOnClickListener(this);
        textCenterLayout.setOnClickListener(this);

        LinearLayout textLowerLayout = (LinearLayout) findViewById(AppResources.IdRes.text_lower_ll);
        LinearLayout textCapitalLayout = (LinearLayout) findViewById(AppResources.IdRes.text_capital_ll);
        textLowerLayout.setOnClickListener(this);
        textCapitalLayout.setOnClickListener(this);

        Button lowerCaseButton = (Button) findViewById(AppResources.IdRes.btn_lower_case);
        Button upperCaseButton = (Button) findViewById(AppResources.IdRes.btn_upper_case);
        lowerCaseButton.setOnClickListener(this);
        upperCaseButton.setOnClickListener(this);
        backgroundSelector = new TextBackgroundAdapter(this, assetFontNames);

        bottomDivider = (RelativeLayout) findViewById(AppResources.IdRes.sticker_color_opacity);
        colorTabIndicator = (RelativeLayout) findViewById(AppResources.IdRes.sticker_rotation_header_rl);
        colorPanel2 = (LinearLayout) findViewById(AppResources.IdRes.sticker_color_opacity_ll);
        adjustLayout1 = (LinearLayout) findViewById(AppResources.IdRes.crop_btn_ll);
        rotationPanel = (LinearLayout) findViewById(AppResources.IdRes.sticker_rotation_ll);
        adjustRelative = (RelativeLayout) findViewById(AppResources.IdRes.sticker_effects_rl);
        effectsScrollView = (HorizontalScrollView) findViewById(AppResources.IdRes.sticker_effect_layout_hscroll);
        bottomLayout = (LinearLayout) findViewById(AppResources.IdRes.effects_images_container_ll);
        colorPanel = (LinearLayout) findViewById(AppResources.IdRes.show_align_control_sticker);
        bottomDivider.setOnClickListener(this);
        adjustLayout1.setOnClickListener(this);

        adjustRelative.setOnClickListener(this);
        colorTabIndicator.setOnClickListener(this);
        label1 = (TextView) findViewById(AppResources.IdRes.sticker_color_opacity_tv);
        effectsTabLabel = (TextView) findViewById(AppResources.IdRes.sticker_rotation_header_tv);
        colorTabLabel = (TextView) findViewById(AppResources.IdRes.sticker_effects_tv);
        // The fragment gets its containers before it is shown. rootLayout is passed as its current
        // reference, so assigning the field later does not reach the fragment.
        cropHelper = new com.rallarel.imageLib.Main.LayerListFragment();
        cropHelper.setContainers(rootLayout, frameContainer, cancelButton);
        showLayersFragment(cropHelper);
        hueSeekBar = (SeekBar) findViewById(AppResources.IdRes.sticker_rotate_seekbar_vertical);
        blurSeekBar = (SeekBar) findViewById(AppResources.IdRes.sticker_rotate_seekbar_horizontal);
        alphaSeekBar = (SeekBar) findViewById(AppResources.IdRes.sticker_rotate_seekbar);
        letterSpacingSeekBar = (SeekBar) findViewById(AppResources.IdRes.sticker_compress_seekbar);
        sharpnessSeekBar = (SeekBar) findViewById(AppResources.IdRes.text_rotate_vertical_seekbar);
        angleSeekBar = (SeekBar) findViewById(AppResources.IdRes.text_rotate_horizontal_seekbar);
        brightnessSeekBar = (SeekBar) findViewById(AppResources.IdRes.text_curve_bend_seekbar);
        curveSeekBar = (SeekBar) findViewById(AppResources.IdRes.text_curve_bend_seekbar1);
        hueSeekBar.setOnSeekBarChangeListener(this);
        blurSeekBar.setOnSeekBarChangeListener(this);
        alphaSeekBar.setOnSeekBarChangeListener(this);
        letterSpacingSeekBar.setOnSeekBarChangeListener(this);
        // Listeners are attached first, so these starting values (45, 45, 180, 10) pass through
        // onProgressChanged like a programmatic change.
        hueSeekBar.setProgress(45);
        blurSeekBar.setProgress(45);
        alphaSeekBar.setProgress(180);
        letterSpacingSeekBar.setProgress(10);
        sharpnessSeekBar.setOnSeekBarChangeListener(this);
        angleSeekBar.setOnSeekBarChangeListener(this);
        brightnessSeekBar.setOnSeekBarChangeListener(this);
        curveSeekBar.setOnSeekBarChangeListener(this);
        // Same order as above: listeners first, then the start values 45, 45, 180 and 250.
        sharpnessSeekBar.setProgress(45);
        angleSeekBar.setProgress(45);
        brightnessSeekBar.setProgress(180);
        curveSeekBar.setProgress(250);
        // The no-argument Handler binds to the calling thread's Looper, so pendingTask runs on the
        // thread that called initViews.
        handler2 = new Handler();
        // Repeatedly keeps the selected view's scroll position in sync while reposting itself.
        pendingTask = new Runnable() {
            @Override
            public void run() {
                // When either view is missing, the sync is skipped but the task still reposts, so
                // the loop survives until both are set.
                if (scrollView != null && selectedView != null) {
                    stickerRemoveScrollViewPosition(selectedView);
                }
                handler2.postDelayed(this, fontSizeValue);
            }
        };
    }

    /**
     * Wires two tab/pager pairs the same way, then lays out scrollView and attaches the design
     * pager. scrollView is used without a null check, so it must be assigned before this runs.
     */
    private void initTabs() {
        filterTabs = (TabLayout) findViewById(AppResources.IdRes.text_fonts_tab_tl);
        filterPager = (ViewPager) findViewById(AppResources.IdRes.text_fonts_tab_viewpager);
        fontsPagerAdapter = new FontCategoryPagerAdapter(this, getSupportFragmentManager());
        // Categories are loaded before the adapter is attached and before getCount drives the tab
        // loop, so pages and tabs are built from the same list.
        fontsPagerAdapter.loadCategories();
        filterPager.setAdapter(fontsPagerAdapter);
        // Only the three-argument callback acts; the other two are left empty.
        ViewPager.e pageChangeListener = new ViewPager.e() {
            @Override
            public void a(int i, float v, int i1) {
                filterTabs.a(i, 0f, true);
            }

            @Override
            public void a(int i) {

            }

            @Override
            public void b(int i) {

            }
        };
        filterPager.a(pageChangeListener);
        // Tab i is built from page i's title, so tab order matches page order. The tab listener
        // relies on that match to pick the page.
        for (int page = 0; page < fontsPagerAdapter.getCount(); page++) {
            filterTabs.a(filterTabs.a().a(fontsPagerAdapter.getPageTitle(page)));
        }
        // Only the first callback acts; the other two are left empty.
        TabLayout.b_2 tabChangeListener = new TabLayout.b_2() {
            @Override
            public void a(TabLayout.e tab) {
                if (filterPager != null) {
                    filterPager.a(tab.c(), true);
                }
            }

            @Override
            public void b(TabLayout.e tab) {

            }

            @Override
            public void c(TabLayout.e tab) {

            }
        };
        filterTabs.a(tabChangeListener);
        adjustTabs = (TabLayout) findViewById(AppResources.IdRes.text_shaders_tab_tl);
        // Looks up the same id that initViews already used, so the field keeps pointing at the
        // same pager.
        adjustPager = (ViewPager) findViewById(AppResources.IdRes.text_shader_pager);
        shadersPagerAdapter = new CategoryPagerAdapter(this, getSupportFragmentManager());
        shadersPagerAdapter.loadCategories();
        adjustPager.setAdapter(shadersPagerAdapter);
        // Same arrangement as the fonts pager: only the three-argument callback acts.
        ViewPager.e shaderPageChangeListener = new ViewPager.e() {
            @Override
            public void a(int i, float v, int i1) {
                adjustTabs.a(i, 0f, true);
            }

            @Override
            public void a(int i) {

            }

            @Override
            public void b(int i) {

            }
        };
        adjustPager.a(shaderPageChangeListener);
        // One tab per shader page, in page order, so tab index equals page index.
        for (int page = 0; page < shadersPagerAdapter.getCount(); page++) {
            adjustTabs.a(adjustTabs.a().a(shadersPagerAdapter.getPageTitle(page)));
        }
        // Only the first callback acts; the other two are left empty.
        TabLayout.b_2 shaderTabListener = new TabLayout.b_2() {
            @Override
            public void a(TabLayout.e tab) {
                if (adjustPager != null) {
                    adjustPager.a(tab.c(), true);
                }
            }

            @Override
            public void b(TabLayout.e tab) {

            }

            @Override
            public void c(TabLayout.e tab) {

            }
        };
        adjustTabs.a(shaderTabListener);
        // Full width, height of its content, centered. These params only suit a scrollView whose
        // parent is a RelativeLayout.
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        scrollView.setLayoutParams(textParams);
        // Stretches the child to the viewport height when its content is shorter.
        scrollView.setFillViewport(true);
        // The new params and fill mode take effect only after a layout pass, which this requests
        // together with a redraw.
        scrollView.postInvalidate();
        scrollView.requestLayout();
        designViewPager = (ViewPager) findViewById(AppResources.IdRes.text_design_view_pager);
        GradientPagerAdapter pagerAdapter = new GradientPagerAdapter(getSupportFragmentManager(), 1);
        designViewPager.setAdapter(pagerAdapter);
    }

}
