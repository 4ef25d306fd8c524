/*
 * Keeps an AutoResizeTextView, added as the frame's content, in step with one TextComponent
 * record: each setter writes the record first, and then an apply method turns the record into view
 * properties. setTextComponent swaps in a new record and reapplies every style; with keepPosition
 * false it also places and turns the frame from that record. getTextInfo writes the frame's live
 * position, size, rotation and text into that same record and returns it, so the caller holds the
 * shared object the view keeps writing to. Shadow offsets live in fields here, outside the record,
 * and deletion and double tap go to the listener.
 */
package com.rallarel.textDecorator.textmodule;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.Gravity;

import com.rallarel.sticker_text_control.view.ResizableStickerView;
import com.rallarel.sticker_text_control.view.TouchFrame;

/**
 * Text layer of the canvas: an AutoResizeTextView in a movable frame, styled from a
 * TextComponent (font, colour, alpha, shadow, background, shader, alignment, 3-D rotation and
 * curve). The border shows while the text is selected.
 */
public class AutofitTextRel extends TouchFrame {

    /**
     * Receives the touch, rotate and scale events of a text layer (with the layer itself), the
     * deletion of the text and the double tap that asks for the text editor.
     */
    public interface TouchEventListener extends ResizableStickerView.TouchEventListener {
        /** The text was deleted: a pending edit is dropped. */
        void onPendingTextCleared();
        /** Double tap: the text editor is asked for. */
        void onTextEditRequested();
    }

    private final AutoResizeTextView textView;
    /**
     * The record itself is kept, not a copy, so later setters also change the object handed to
     * setTextComponent or returned by getTextInfo.
     */
    private TextComponent info = new TextComponent();
    /**
     * Held only here because TextComponent has no offset fields; setTextComponent keeps the
     * current values, and getTextInfo does not return them.
     */
    private float shadowDx, shadowDy;

    public AutofitTextRel(Context context) {
        super(context);
        textView = new AutoResizeTextView(context);
        addContent(textView);
    }

    public void setTouchEventListener(TouchEventListener listener) {
        setListener(listener);
    }

    @Override
    protected void onDeleted() {
        // The listener is cast to this class's TouchEventListener, so it has to be set through
        // setTouchEventListener.
        if (listener != null) ((TouchEventListener) listener).onPendingTextCleared();
    }

    @Override
    protected void onDoubleTap() {
        if (listener != null) ((TouchEventListener) listener).onTextEditRequested();
    }

    public void setTextComponent(TextComponent component, boolean keepPosition) {
        info = component;
        if (!keepPosition) {
            place(component.getXPos(), component.getYPos(), component.getWidth(), component.getHeight());
            setRotation(component.getRotation());
        }
        // A text size of 0 or less falls back to the record's height: textSize 0 with height 120
        // sets 120.
        textView.setTextSize(component.getTextSize() > 0 ? component.getTextSize() : component.getHeight());
        textView.setText(component.getText());
        // setTextFont and setTextGravity also write the font and alignment back into the record;
        // the font is written only when it loads.
        setTextFont(component.getFontName());
        setTextGravity(component.getFilterTag());
        textView.setLineSpacing(component.getLineSpacing(), 1f);
        applyColor();
        applyShadow();
        applyBackground();
        // Seek-bar progress becomes degrees around the neutral values: xProg 30 gives a 15-degree
        // X tilt, and zProg 200 gives a turn of -20 degrees.
        applyRotation(45 - component.getXRotateProg(), 45 - component.getYRotateProg(), 180 - component.getZRotateProg(),
                component.getXRotateProg(), component.getYRotateProg(), component.getZRotateProg(),
                component.getCurveRotateProg());
    }

    public void setTextInfo(TextComponent component, boolean keepPosition) {
        setTextComponent(component, keepPosition);
    }

    /** The current state, position, size and rotation included. */
    public TextComponent getTextInfo() {
        info.setPosX(getX());
        info.setPosY(getY());
        info.setWidth(frameWidth());
        info.setHeight(frameHeight());
        info.setRotation(getRotation());
        info.setText(getText());
        return info;
    }

    public void setFrameSize(int width, int height) {
        setParentSize(width, height);
    }

    public void updateLayout() {
        // Uses the record's stored values, which are those last set by setTextComponent or taken
        // by getTextInfo, not the frame's live position.
        place(info.getXPos(), info.getYPos(), info.getWidth(), info.getHeight());
        requestLayout();
    }

    /** Draws the text again from its stored style, which drops a gradient or image shader. */
    public void refresh() {
        // Passing keepPosition true reapplies the styles without moving the frame; the shader is
        // cleared afterwards, since setTextComponent leaves it as it is.
        setTextComponent(getTextInfo(), true);
        textView.setTextShader(null);
    }

    public String getText() {
        return textView.getText().toString();
    }

    public void setText(String text) {
        info.setText(text);
        textView.setText(text);
    }

    /** Loads a font from the assets: "Category/file.ttf", or a bare name from assets/fonts. */
    public void setTextFont(String fontName) {
        try {
            // A name with a slash is used as an asset path as it stands, and a bare name gets the
            // fonts/ prefix. A missing file or a null name throws inside the try.
            textView.setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                    fontName.contains("/") ? fontName : "fonts/" + fontName));
            info.setFontName(fontName);
        } catch (RuntimeException e) {
            // no such font: the current typeface stays
        }
    }

    public String getFontName() {
        return info.getFontName();
    }

    /** "L" left, "R" right, anything else centred. */
    public void setTextGravity(String gravity) {
        info.setGravity(gravity);
        // Any tag but L or R, null included, centres the text; vertical centring is always added.
        int horizontal = "L".equals(gravity) ? Gravity.LEFT : "R".equals(gravity) ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
        textView.setGravity(horizontal | Gravity.CENTER_VERTICAL);
    }

    public String getTextGravity() {
        return info.getFilterTag();
    }

    public int getTextColor() {
        return info.getTextColor();
    }

    public void setTextColor(int color) {
        info.setTextColor(color);
        applyColor();
    }

    /** Alpha 0 to 100 of the text. */
    public int getTextAlpha() {
        return info.getTextAlpha();
    }

    public void setTextAlpha(int alpha) {
        info.setTextAlpha(alpha);
        applyColor();
    }

    private void applyColor() {
        // Turns a percent into a byte: 100 gives 255 and 50 gives 127, while 150 would give 382,
        // which is clamped to 255.
        int alpha = Math.max(0, Math.min(255, info.getTextAlpha() * 255 / 100));
        // The colour's own alpha byte is replaced, so 0x80FF0000 at alpha 100 draws 0xFFFF0000.
        textView.setTextColor((info.getTextColor() & 0xFFFFFF) | (alpha << 24));
    }

    /** A gradient or image pattern drawn in the letters; null goes back to the flat colour. */
    public void setTextShader(Shader shader) {
        textView.setTextShader(shader);
    }

    public void setTextShadow(float radius, float dx, float dy, int color) {
        // The radius is stored truncated to an int, so 2.7 is kept as 2.
        info.setShadowIntensity((int) radius);
        info.setShadowColor(color);
        shadowDx = dx;
        shadowDy = dy;
        applyShadow();
    }

    public int getTextShadowColor() {
        return info.getShadowColor();
    }

    public void setTextShadowColor(int color) {
        info.setShadowColor(color);
        applyShadow();
    }

    /** Shadow blur radius; 0 is no shadow. */
    public int getTextShadowProg() {
        return info.getShadowIntensity();
    }

    public void setTextShadowProg(int progress) {
        info.setShadowIntensity(progress);
        applyShadow();
    }

    public void setTextShadowAngleX(int dx) {
        // Offsets are kept in the fields, so a later radius or colour change keeps them.
        shadowDx = dx;
        applyShadow();
    }

    public void setTextShadowAngleY(int dy) {
        shadowDy = dy;
        applyShadow();
    }

    private void applyShadow() {
        textView.setShadowLayer(info.getShadowIntensity(), shadowDx, shadowDy, info.getShadowColor());
    }

    /** Background alpha 0 to 255. */
    public int getBgAlpha() {
        return info.getBgAlpha();
    }

    public void setBgAlpha(int alpha) {
        info.setBgAlpha(alpha);
        applyBackground();
    }

    /** Background colour; 0 is none. */
    public int getBgColor() {
        return info.getBgColor();
    }

    public void setBgColor(int color) {
        info.setBgColor(color);
        applyBackground();
    }

    public String getBgDrawable() {
        return info.getBgDrawable();
    }

    private void applyBackground() {
        int color = info.getBgColor();
        // A colour of exactly 0 means no background whatever the alpha. Any other colour gets its
        // alpha byte from bgAlpha, so opaque black 0xFF000000 still draws black.
        textView.setBackgroundColor(color == 0 ? Color.TRANSPARENT
                : (color & 0xFFFFFF) | (Math.max(0, Math.min(255, info.getBgAlpha())) << 24));
    }

    public int getXRotateProg() {
        return info.getXRotateProg();
    }

    public int getYRotateProg() {
        return info.getYRotateProg();
    }

    public int getZRotateProg() {
        return info.getZRotateProg();
    }

    /** The curve in degrees of arc; 0 is straight. */
    public int getCurveRotateProg() {
        return info.getCurveRotateProg();
    }

    public void setTextCurveRotateProg(int curve) {
        info.setCurveRotateProg(curve);
        textView.setCurve(curve);
    }

    /**
     * Tilts the text by rotX and rotY degrees around its horizontal and vertical axes, turns it
     * by rotZ degrees, keeps the three seek-bar positions and bends it by curve.
     */
    public void applyRotation(int rotX, int rotY, int rotZ, int xProg, int yProg, int zProg, int curve) {
        textView.setRotationX(rotX);
        textView.setRotationY(rotY);
        textView.setRotation(rotZ);
        // Only progress values go into the record; setTextComponent recomputes the degrees from
        // them.
        info.setXRotateProg(xProg);
        info.setYRotateProg(yProg);
        info.setZRotateProg(zProg);
        // Goes through setTextCurveRotateProg so the curve is both stored in the record and drawn.
        setTextCurveRotateProg(curve);
    }
}
