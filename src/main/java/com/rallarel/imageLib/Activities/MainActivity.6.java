package com.rallarel.imageLib.Activities;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.rallarel.customViews.ColorSeekBar;
import com.rallarel.imageLib.R;
import com.rallarel.sticker_text_control.view.ResizableStickerView;
import com.rallarel.textDecorator.ShaderChangeListener;
import com.rallarel.textDecorator.ShaderSelectListener;
import com.rallarel.textDecorator.textmodule.AutofitTextRel;
import com.rallarel.velosyscrop.cropActivityBase;

import java.io.File;

/**
 * Editor screen whose listeners act on the children of mainLayout. Every seek-bar change reaches
 * only the stickers or text views whose border is showing, so several selected items change
 * together and none changes when nothing is selected.
 */
public class MainActivity extends cropActivityBase implements
        android.support.v4.app.a_2.a_3, View.OnClickListener, SeekBar.OnSeekBarChangeListener, ColorSeekBar.OnColorChangeListener,
        ResizableStickerView.TouchEventListener, ShaderSelectListener, ShaderChangeListener,
        AutofitTextRel.TouchEventListener {

    public Button applyButton;
    public RelativeLayout mainLayout;
    public dmax.dialog.e progressDialog;
    SeekBar brightnessSeekBar;
    Runnable pendingTask;
    SeekBar curveSeekBar;
    SeekBar hueSeekBar;
    SeekBar sharpnessSeekBar;
    SeekBar blurSeekBar;
    SeekBar angleSeekBar;
    SeekBar alphaSeekBar;
    private RelativeLayout stickerPanel;
    private Handler handler2;
    private int savedSpacing;
    private boolean hasPendingTextEdit;
    AutofitTextRel selectedText;
    Handler handler;
    boolean isAnimating;
    private int colorMode1;
    private int colorMode2;
    int brightnessValue;
    int bgAlpha;


    /**
     * One handler for all seek bars, dispatched by view id. isuser is never read, so programmatic
     * setProgress calls that reach this listener are handled like drags. Ids not listed here are
     * ignored.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean isuser) {
        // Sticker alpha takes the raw position with no centre or offset, so position 0 is applied
        // like any other.
        if (seekBar.getId() == R.id.sticker_alpha_seekbar) {
            int childCount = this.mainLayout.getChildCount();
            for (int i_alpha = 0; i_alpha < childCount; i_alpha++) {
                View childAt = this.mainLayout.getChildAt(i_alpha);
                if (childAt instanceof ResizableStickerView) {
                    ResizableStickerView stickerImage = (ResizableStickerView) childAt;
                    if (stickerImage.getBorderVisibility()) {
                        stickerImage.setAlphaProg(progress);
                    }
                }
            }
            int childCount_alpha = this.mainLayout.getChildCount();
            for (int i_alpha = 0; i_alpha < childCount_alpha; i_alpha++) {
                View childAt = this.mainLayout.getChildAt(i_alpha);
                if (childAt instanceof ResizableStickerView) {
                    ResizableStickerView stickerImage = (ResizableStickerView) childAt;
                    if (stickerImage.getBorderVisibility()) {
                        stickerImage.setAlphaProg(progress);
                    }
                }
            }
        } else if (seekBar.getId() == R.id.sticker_hue_seekbar) {
            // Sticker hue also takes the raw position, including 0.
            int childCount = this.mainLayout.getChildCount();
            for (int i_hue = 0; i_hue < childCount; i_hue++) {
                View childAt = this.mainLayout.getChildAt(i_hue);
                if (childAt instanceof ResizableStickerView) {
                    ResizableStickerView stickerImage = (ResizableStickerView) childAt;
                    if (stickerImage.getBorderVisibility()) {
                        stickerImage.setHueProg(progress);
                    }
                }
            }
            int childCount_hue = this.mainLayout.getChildCount();
            for (int i_hue = 0; i_hue < childCount_hue; i_hue++) {
                View childAt = this.mainLayout.getChildAt(i_hue);
                if (childAt instanceof ResizableStickerView) {
                    ResizableStickerView stickerImage = (ResizableStickerView) childAt;
                    if (stickerImage.getBorderVisibility()) {
                        stickerImage.setHueProg(progress);
                    }
                }
            }
        } else if (seekBar.getId() == R.id.sticker_rotate_seekbar_vertical) {
            // Position 0 is skipped entirely, so the selected sticker keeps its previous angles at
            // that end of the bar.
            if (!(progress == 0)) {
                int childCount = this.mainLayout.getChildCount();

                for (int i_rotate_seekbar_vertical = 0; i_rotate_seekbar_vertical < childCount; i_rotate_seekbar_vertical++) {
                    View childAt = this.mainLayout.getChildAt(i_rotate_seekbar_vertical);
                    if (childAt instanceof ResizableStickerView) {
                        ResizableStickerView stickerImage = (ResizableStickerView) childAt;
                        if (stickerImage.getBorderVisibility()) {
                            // Snap to the centre position when close to it
                            if (progress >= 42 && progress <= 48) {
                                hueSeekBar.setProgress(45);
                                // The three angles are rebuilt on every change: this bar's angle
                                // plus the other two taken from their bars, then the three raw
                                // positions. Changing one axis therefore never resets the other
                                // two.
                                stickerImage.a(0, 45 - blurSeekBar.getProgress(), 180 - alphaSeekBar.getProgress(),
                                        hueSeekBar.getProgress(), blurSeekBar.getProgress(),
                                        alphaSeekBar.getProgress());
                            } else {
                                // Angles are measured from the centre position 45. For example,
                                // progress 30 gives 15 and progress 60 gives -15.
                                stickerImage.a(45 - progress, 45 - blurSeekBar.getProgress(), 180 - alphaSeekBar.getProgress(),
                                        hueSeekBar.getProgress(), blurSeekBar.getProgress(),
                                        alphaSeekBar.getProgress());
                            }
                        }
                    }
                }

                int count = this.mainLayout.getChildCount();
                for (int i_rotate_seekbar_vertical = 0; i_rotate_seekbar_vertical < count; i_rotate_seekbar_vertical++) {
                    View childAt = this.mainLayout.getChildAt(i_rotate_seekbar_vertical);
                    if (childAt instanceof ResizableStickerView) {
                        ResizableStickerView stickerImage = (ResizableStickerView) childAt;
                        if (stickerImage.getBorderVisibility()) {
                            if (progress >= 42 && progress <= 48) {
                                hueSeekBar.setProgress(45);
                                stickerImage.a(0, 45 - blurSeekBar.getProgress(), 180 - alphaSeekBar.getProgress(),
                                        hueSeekBar.getProgress(), blurSeekBar.getProgress(),
                                        alphaSeekBar.getProgress());
                            } else {
                                stickerImage.a(45 - progress, 45 - blurSeekBar.getProgress(), 180 - alphaSeekBar.getProgress(),
                                        hueSeekBar.getProgress(), blurSeekBar.getProgress(),
                                        alphaSeekBar.getProgress());
                            }
                        }
                    }
                }
            }
        } else if (seekBar.getId() == R.id.sticker_rotate_seekbar_horizontal) {
            // Position 0 is skipped here too, as on the vertical bar.
            if (!(progress == 0)) {
                int childCount = this.mainLayout.getChildCount();

                for (int i_rotate_horizontal_vertical = 0; i_rotate_horizontal_vertical < childCount; i_rotate_horizontal_vertical++) {
                    View childAt = this.mainLayout.getChildAt(i_rotate_horizontal_vertical);
                    if (childAt instanceof ResizableStickerView) {
                        ResizableStickerView stickerImage = (ResizableStickerView) childAt;
                        if (stickerImage.getBorderVisibility()) {
                            // Same dead zone as the vertical bar. Positions 42 to 48 become angle
                            // 0 and blurSeekBar is moved to 45.
                            if (progress >= 42 && progress <= 48) {
                                blurSeekBar.setProgress(45);
                                stickerImage.a(45 - hueSeekBar.getProgress(), 0, 180 - alphaSeekBar.getProgress(),
                                        hueSeekBar.getProgress(), blurSeekBar.getProgress(),
                                        alphaSeekBar.getProgress());
                            } else {
                                // The horizontal angle goes in the second slot. The first and
                                // third slots are still rebuilt from hueSeekBar and alphaSeekBar.
                                stickerImage.a(45 - hueSeekBar.getProgress(), 45 - progress, 180 - alphaSeekBar.getProgress(),
                                        hueSeekBar.getProgress(), blurSeekBar.getProgress(),
                                        alphaSeekBar.getProgress());
                            }
                        }
                    }
                }

                int count = this.mainLayout.getChildCount();
                for (int i_rotate_horizontal_vertical = 0; i_rotate_horizontal_vertical < count; i_rotate_horizontal_vertical++) {
                    View childAt = this.mainLayout.getChildAt(i_rotate_horizontal_vertical);
                    if (childAt instanceof ResizableStickerView) {
                        ResizableStickerView stickerImage = (ResizableStickerView) childAt;
                        if (stickerImage.getBorderVisibility()) {
                            if (progress >= 42 && progress <= 48) {
                                blurSeekBar.setProgress(45);
                                stickerImage.a(45 - hueSeekBar.getProgress(), 0, 180 - alphaSeekBar.getProgress(),
                                        hueSeekBar.getProgress(), blurSeekBar.getProgress(),
                                        alphaSeekBar.getProgress());
                            } else {
                                stickerImage.a(45 - hueSeekBar.getProgress(), 45 - progress, 180 - alphaSeekBar.getProgress(),
                                        hueSeekBar.getProgress(), blurSeekBar.getProgress(),
                                        alphaSeekBar.getProgress());
                            }
                        }
                    }
                }
            }
        } else if (seekBar.getId() == R.id.sticker_rotate_seekbar) {
            // Position 0 is ignored, so the rotation cannot be driven from the bar's lowest end.
            if (!(progress == 0)) {
                int childCount = this.mainLayout.getChildCount();

                for (int i_rotate_seek = 0; i_rotate_seek < childCount; i_rotate_seek++) {
                    View childAt = this.mainLayout.getChildAt(i_rotate_seek);
                    if (childAt instanceof ResizableStickerView) {
                        ResizableStickerView stickerImage = (ResizableStickerView) childAt;
                        if (stickerImage.getBorderVisibility()) {
                            // The rotate bar is centred on 180 with a wider dead zone of 175 to
                            // 185, and alphaSeekBar is snapped to 180.
                            if (progress >= 175 && progress <= 185) {
                                alphaSeekBar.setProgress(180);
                                stickerImage.a(45 - hueSeekBar.getProgress(), 45 - blurSeekBar.getProgress(), 0,
                                        hueSeekBar.getProgress(), blurSeekBar.getProgress(),
                                        alphaSeekBar.getProgress());
                            } else {
                                // For example, progress 100 gives 80 and progress 250 gives -70.
                                stickerImage.a(45 - hueSeekBar.getProgress(), 45 - blurSeekBar.getProgress(), 180 - progress,
                                        hueSeekBar.getProgress(), blurSeekBar.getProgress(),
                                        alphaSeekBar.getProgress());
                            }
                        }
                    }
                }
                int count = this.mainLayout.getChildCount();
                for (int i_rotate_seek = 0; i_rotate_seek < count; i_rotate_seek++) {
                    View childAt = this.mainLayout.getChildAt(i_rotate_seek);
                    if (childAt instanceof ResizableStickerView) {
                        ResizableStickerView stickerImage = (ResizableStickerView) childAt;
                        if (stickerImage.getBorderVisibility()) {
                            if (progress >= 175 && progress <= 185) {
                                alphaSeekBar.setProgress(180);
                                stickerImage.a(45 - hueSeekBar.getProgress(), 45 - blurSeekBar.getProgress(), 0,
                                        hueSeekBar.getProgress(), blurSeekBar.getProgress(),
                                        alphaSeekBar.getProgress());
                            } else {
                                stickerImage.a(45 - hueSeekBar.getProgress(), 45 - blurSeekBar.getProgress(), 180 - progress,
                                        hueSeekBar.getProgress(), blurSeekBar.getProgress(),
                                        alphaSeekBar.getProgress());
                            }
                        }
                    }
                }
            }
        } else if (seekBar.getId() == R.id.sticker_compress_seekbar) {
            // Compress scale ignores position 0, so setScaleViewProg never receives 0 from this
            // bar.
            if (!(progress == 0)) {
                int childCount = this.mainLayout.getChildCount();
                for (int i_compress_seek = 0; i_compress_seek < childCount; i_compress_seek++) {
                    View childAt = this.mainLayout.getChildAt(i_compress_seek);
                    if (childAt instanceof ResizableStickerView) {
                        ResizableStickerView stickerImage = (ResizableStickerView) childAt;
                        if (stickerImage.getBorderVisibility()) {
                            stickerImage.setScaleViewProg(progress);
                        }
                    }
                }
                int count = this.mainLayout.getChildCount();
                for (int i_compress_seek = 0; i_compress_seek < count; i_compress_seek++) {
                    View childAt = this.mainLayout.getChildAt(i_compress_seek);
                    if (childAt instanceof ResizableStickerView) {
                        ResizableStickerView stickerImage = (ResizableStickerView) childAt;
                        if (stickerImage.getBorderVisibility()) {
                            stickerImage.setScaleViewProg(progress);
                        }
                    }
                }
            }
        } else if (seekBar.getId() == R.id.text_color_alpha_seekbar) {
            // The last text-alpha position is stored in savedSpacing even when no text is
            // selected.
            this.savedSpacing = progress;
            int childCount = this.mainLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = this.mainLayout.getChildAt(i);
                if (childAt instanceof AutofitTextRel) {
                    AutofitTextRel rel = (AutofitTextRel) childAt;
                    if (rel.getBorderVisibility()) {
                        rel.setTextAlpha(progress);
                    }
                }
            }
        } else if (seekBar.getId() == R.id.text_intensity_seekbar) {
            // Shadow strength goes to every selected text. brightnessValue is only updated when at
            // least one selected text exists.
            int childCount = this.mainLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = this.mainLayout.getChildAt(i);
                if (childAt instanceof AutofitTextRel) {
                    AutofitTextRel rel = (AutofitTextRel) childAt;
                    if (rel.getBorderVisibility()) {
                        rel.setTextShadowProg(progress);
                        this.brightnessValue = progress;
                    }
                }
            }
        } else if (seekBar.getId() == R.id.x_angle_seekbar_shadow) {
            int childCount = this.mainLayout.getChildCount();
            // The raw position is stored first, so any position outside 0..20 passes through
            // unchanged.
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
            // The mapped offset is applied even when no text is selected, and colorMode1 keeps it
            // either way.
            for (int i = 0; i < childCount; i++) {
                View childAt = this.mainLayout.getChildAt(i);
                if (childAt instanceof AutofitTextRel) {
                    AutofitTextRel rel = (AutofitTextRel) childAt;
                    if (rel.getBorderVisibility()) {
                        rel.setTextShadowAngleX(this.colorMode1);
                    }
                }
            }
        } else if (seekBar.getId() == R.id.y_angle_seekbar_shadow) {
            // Same mapping as the X offset: 10..20 become 0..10, 0..9 become -11..-2, and anything
            // else is kept raw.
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
            // Only selected text views take the Y offset. colorMode2 keeps the value regardless.
            int count = this.mainLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                View childAt = this.mainLayout.getChildAt(i);
                if (childAt instanceof AutofitTextRel) {
                    AutofitTextRel rel = (AutofitTextRel) childAt;
                    if (rel.getBorderVisibility()) {
                        rel.setTextShadowAngleY(this.colorMode2);
                    }
                }
            }
        } else if (seekBar.getId() == R.id.text_background_color_opacity_seekbar) {
            // Background opacity takes the raw position. bgAlpha only changes when a selected text
            // exists.
            final int childCount_bg = this.mainLayout.getChildCount();
            for (int i = 0; i < childCount_bg; i++) {
                final View childAt = this.mainLayout.getChildAt(i);
                if (childAt instanceof AutofitTextRel) {
                    final AutofitTextRel rel = (AutofitTextRel) childAt;
                    if (rel.getBorderVisibility()) {
                        rel.setBgAlpha(progress);
                        this.bgAlpha = progress;
                    }
                }
            }
        } else if (seekBar.getId() == R.id.text_rotate_vertical_seekbar) {
            // Text rotation follows the sticker scheme, but a seventh argument adds the curve as
            // 250 minus curveSeekBar. The curve is resent on every angle change, so it is not
            // lost.
            if (!(progress == 0)) {
                final int childCount = this.mainLayout.getChildCount();
                for (int i_rotate_vertical = 0; i_rotate_vertical < childCount; i_rotate_vertical++) {
                    final View childAt = this.mainLayout.getChildAt(i_rotate_vertical);
                    if (childAt instanceof AutofitTextRel) {
                        final AutofitTextRel rel = (AutofitTextRel) childAt;
                        if (rel.getBorderVisibility()) {
                            // Positions 42 to 48 snap to angle 0, and sharpnessSeekBar is moved to
                            // 45 so the bar shows the snapped value.
                            if (progress >= 42 && progress <= 48) {
                                sharpnessSeekBar.setProgress(45);
                                rel.a(0, 45 - angleSeekBar.getProgress(),
                                        180 - brightnessSeekBar.getProgress(),
                                        sharpnessSeekBar.getProgress(), angleSeekBar.getProgress(),
                                        brightnessSeekBar.getProgress(), 250 - curveSeekBar.getProgress());
                            } else {
                                // The vertical angle is 45 - progress. The horizontal and rotate
                                // angles come from angleSeekBar and brightnessSeekBar, centred on
                                // 45 and 180.
                                rel.a(45 - progress, 45 - angleSeekBar.getProgress(),
                                        180 - brightnessSeekBar.getProgress(),
                                        sharpnessSeekBar.getProgress(), angleSeekBar.getProgress(),
                                        brightnessSeekBar.getProgress(), 250 - curveSeekBar.getProgress());
                            }
                        }
                    }
                }
            }
        } else if (seekBar.getId() == R.id.text_rotate_horizontal_seekbar) {
            if (!(progress == 0)) {
                final int childCount = this.mainLayout.getChildCount();
                for (int i_rotate_horizontal = 0; i_rotate_horizontal < childCount; i_rotate_horizontal++) {
                    final View childAt = this.mainLayout.getChildAt(i_rotate_horizontal);
                    if (childAt instanceof AutofitTextRel) {
                        final AutofitTextRel rel = (AutofitTextRel) childAt;
                        if (rel.getBorderVisibility()) {
                            // Horizontal dead zone: angleSeekBar is set to 45 and the second angle
                            // is sent as 0.
                            if (progress >= 42 && progress <= 48) {
                                angleSeekBar.setProgress(45);
                                rel.a(45 - sharpnessSeekBar.getProgress(), 0,
                                        180 - brightnessSeekBar.getProgress(),
                                        sharpnessSeekBar.getProgress(), angleSeekBar.getProgress(),
                                        brightnessSeekBar.getProgress(), 250 - curveSeekBar.getProgress());
                            } else {
                                // For example, progress 20 gives a horizontal angle of 25.
                                rel.a(45 - sharpnessSeekBar.getProgress(), 45 - progress,
                                        180 - brightnessSeekBar.getProgress(),
                                        sharpnessSeekBar.getProgress(), angleSeekBar.getProgress(),
                                        brightnessSeekBar.getProgress(), 250 - curveSeekBar.getProgress());
                            }
                        }
                    }
                }
            }
        } else if (seekBar.getId() == R.id.text_curve_bend_seekbar) {
            if (!(progress == 0)) {
                final int childCount = this.mainLayout.getChildCount();
                for (int i_rotate_vertical = 0; i_rotate_vertical < childCount; i_rotate_vertical++) {
                    final View childAt = this.mainLayout.getChildAt(i_rotate_vertical);
                    if (childAt instanceof AutofitTextRel) {
                        final AutofitTextRel rel = (AutofitTextRel) childAt;
                        if (rel.getBorderVisibility()) {
                            // This rotate bar is centred on 180. Positions 175 to 185 send 0 and
                            // move brightnessSeekBar to 180.
                            if (progress >= 175 && progress <= 185) {
                                brightnessSeekBar.setProgress(180);
                                rel.a(45 - sharpnessSeekBar.getProgress(),
                                        45 - angleSeekBar.getProgress(),
                                        0, sharpnessSeekBar.getProgress(),
                                        angleSeekBar.getProgress(), brightnessSeekBar.getProgress(), 250 - curveSeekBar.getProgress());
                            } else {
                                // For example, progress 90 gives a rotation of 90.
                                rel.a(45 - sharpnessSeekBar.getProgress(),
                                        45 - angleSeekBar.getProgress(),
                                        180 - progress, sharpnessSeekBar.getProgress(),
                                        angleSeekBar.getProgress(), brightnessSeekBar.getProgress(), 250 - curveSeekBar.getProgress());
                            }
                        }
                    }
                }
            }
        } else if (seekBar.getId() == R.id.text_curve_bend_seekbar1) {
            // The curve bar is centred on 250 and ignores 0.
            if (!(progress == 0)) {
                final int childCount1 = this.mainLayout.getChildCount();
                for (int i_rotate_vertical = 0; i_rotate_vertical < childCount1; i_rotate_vertical++) {
                    final View childAt = this.mainLayout.getChildAt(i_rotate_vertical);
                    if (childAt instanceof AutofitTextRel) {
                        final AutofitTextRel rel = (AutofitTextRel) childAt;
                        if (rel.getBorderVisibility()) {
                            // Positions 245 to 255 snap to a straight line, and curveSeekBar is
                            // set to 250.
                            if (progress >= 245 && progress <= 255) {
                                curveSeekBar.setProgress(250);
                                rel.setTextCurveRotateProg(0);
                            } else {
                                // For example, progress 200 gives 50 and progress 300 gives -50.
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
        // The pending-edit flag is cleared before the panels are hidden.
        this.hasPendingTextEdit = false;
        this.hidePanels();
    }

    @Override
    public void onTextEditRequested() {
        this.openTextEditor();
    }

    @Override
    public void onRotateDown(View s) {
        // A rotate press selects the view with the "show_border" key, while a plain touch uses
        // "hide_border".
        this.applySelection(s, "show_border");
    }


    @Override
    public void onRotateMove(View b) {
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
        // Selection is applied before the repeating task starts, so pendingTask runs against the
        // view just touched.
        this.applySelection(b, "hide_border");
        // isAnimating keeps a second touch-down from queuing another copy of pendingTask while one
        // is running.
        if (!this.isAnimating) {
            // Posting through stickerPanel delays the start until that view's queued work has run.
            // The flag is set inside the runnable, not at touch-down.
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
        // Sticker alpha is refreshed before the option panels are updated on each move.
        this.updateStickerAlpha();
        this.updateOptionsVisibility(b);
    }

    @Override
    public void onTouchUp(View b) {
        // The flag is cleared and queued runs of pendingTask on handler2 are dropped, which stops
        // the repeat started in onTouchDown.
        this.isAnimating = false;
        this.handler2.removeCallbacks(this.pendingTask);
        this.showOptionsFor(b);
    }

    @Override
    public void onShaderChanged(String pathName, String typeface) {
        // The typeface is applied before the font category for pathName is loaded.
        this.applyFont(typeface);
        this.loadFontCategory(pathName);
    }

    @Override
    public void onShaderSelected(String folderName, String shaderName) {
        // Shader images are read from the app's assets under shaders/<folder>/<name>.
        try {
            final String filePath = "shaders" + File.separator + folderName + File.separator + shaderName;
            // The image is decoded at 50x50. The small bitmap is enough because the shader tiles
            // it.
            final RequestOptions options = new RequestOptions()
                    .g()
                    .override(50, 50)
                    .a(R.drawable.app_icon)
                    .b(R.drawable.app_icon)
                    .d()
                    .diskCacheStrategy(DiskCacheStrategy.a)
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
                            // The text shadow is cleared before the shader is set, so the new fill
                            // is not drawn over an old shadow.
                            MainActivity.this.applyTextShadow(0.0F, 0.0F, 0.0F, 0);
                            // REPEAT on both axes tiles the 50x50 bitmap across the whole text
                            // area.
                            final BitmapShader shader = new BitmapShader(resource, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                            // Only a successful load reaches this callback. A failed load leaves
                            // the current text fill as it was.
                            MainActivity.this.applyTextShader(shader);
                        }
                    });
        } catch (Exception e) {
        }
    }


}
