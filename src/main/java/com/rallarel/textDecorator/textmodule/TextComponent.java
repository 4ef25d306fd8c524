/*
 * Plain mutable record with no checks: every setter stores its argument as given. Several fields
 * answer to more than one accessor name, and each such name reads or writes the same field, so a
 * value set under one name is seen under all the others.
 */
package com.rallarel.textDecorator.textmodule;

import java.io.Serializable;

/**
 * State of one text layer on the canvas: position, size, text, font, colours, shadow, background
 * and the 3-D rotation and curve seek-bar progress. Saved with Gson inside SavedCard.textItems.
 * Rotation progress: 45 is no X/Y tilt, 180 is no Z turn, 0 is no curve.
 */
public class TextComponent implements Serializable {

    private float posX;
    private float posY;
    private int width;
    private int height;
    private float rotation;
    /**
     * setText stores null as an empty string, so the text stays non-null through it.
     */
    private String text = "";
    private String fontName = "default.ttf";
    private int textColor = 0xFF000000;
    /**
     * Percent, 0 to 100; AutofitTextRel scales it to a colour's alpha byte.
     */
    private int textAlpha = 100;
    /**
     * 0 means unset; AutofitTextRel then uses height as the text size.
     */
    private float textSize;
    private int textPositionX;
    private String textFieldTwo = "";
    /** Alignment tag ("L", "C", "R"); the same value is the text tag and the filter tag. */
    private String gravity = "C";
    private int shadowColor;
    /**
     * The shadow blur radius: getShadowIntensity reads it, and setShadowIntensity and
     * setShadowProgress both write it.
     */
    private int shadowProgress;
    private float shadowRadius;
    /**
     * AutofitTextRel treats 0 as no background, whatever bgAlpha holds.
     */
    private int bgColor;
    /** "0" for none, or "btxtN" for a background pattern. */
    private String bgDrawable = "0";
    /**
     * 0 to 255, unlike textAlpha, which is a percent.
     */
    private int bgAlpha = 255;
    private float lineSpacing;
    /**
     * These defaults are the neutral seek-bar positions, so a new record draws flat, straight
     * text.
     */
    private int xRotateProg = 45;
    private int yRotateProg = 45;
    private int zRotateProg = 180;
    private int curveRotateProg;
    private long designId;
    private int order;
    private String type = "TEXT";

    public float getXPos() { return posX; }
    public void setPosX(float posX) { this.posX = posX; }
    public float getYPos() { return posY; }
    public void setPosY(float posY) { this.posY = posY; }

    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public float getRotation() { return rotation; }
    public void setRotation(float rotation) { this.rotation = rotation; }

    public String getText() { return text; }
    /**
     * Any CharSequence is flattened to a String, so styling spans are lost.
     */
    public void setText(CharSequence text) { this.text = text == null ? "" : text.toString(); }
    public String getFontName() { return fontName; }
    public void setFontName(String fontName) { this.fontName = fontName; }
    public int getTextColor() { return textColor; }
    public void setTextColor(int textColor) { this.textColor = textColor; }
    public int getTextAlpha() { return textAlpha; }
    /**
     * Returns the same value as getTextAlpha.
     */
    public int getAlpha() { return textAlpha; }
    public void setTextAlpha(int textAlpha) { this.textAlpha = textAlpha; }
    public float getTextSize() { return textSize; }
    public void setTextSize(float textSize) { this.textSize = textSize; }
    public void setTextPositionX(int textPositionX) { this.textPositionX = textPositionX; }
    public void setTextFieldTwo(String textFieldTwo) { this.textFieldTwo = textFieldTwo; }

    /**
     * Alignment is one field under three names: getFilterTag, setGravity and setTextTag.
     */
    public String getFilterTag() { return gravity; }
    public void setGravity(String gravity) { this.gravity = gravity; }
    public void setTextTag(String tag) { this.gravity = tag; }

    public int getShadowColor() { return shadowColor; }
    public void setShadowColor(int shadowColor) { this.shadowColor = shadowColor; }
    public int getShadowIntensity() { return shadowProgress; }
    public void setShadowIntensity(int shadowIntensity) { this.shadowProgress = shadowIntensity; }
    public void setShadowProgress(int shadowProgress) { this.shadowProgress = shadowProgress; }
    public void setShadowRadius(float shadowRadius) { this.shadowRadius = shadowRadius; }

    public int getBgColor() { return bgColor; }
    public void setBgColor(int bgColor) { this.bgColor = bgColor; }
    public String getBgDrawable() { return bgDrawable; }
    /**
     * Returns the background pattern tag, the same string as getBgDrawable, not a colour.
     */
    public String getBgColorText() { return bgDrawable; }
    public void setBgDrawable(String bgDrawable) { this.bgDrawable = bgDrawable; }
    public int getBgAlpha() { return bgAlpha; }
    public void setBgAlpha(int bgAlpha) { this.bgAlpha = bgAlpha; }
    /**
     * Writes the same field as setBgAlpha.
     */
    public void setBackgroundAlpha(int bgAlpha) { this.bgAlpha = bgAlpha; }
    public float getLineSpacing() { return lineSpacing; }
    public void setLineSpacing(float lineSpacing) { this.lineSpacing = lineSpacing; }

    public int getXRotateProg() { return xRotateProg; }
    public void setXRotateProg(int prog) { this.xRotateProg = prog; }
    /**
     * setSharpness writes the X tilt progress, setAngle the Y tilt, getBrightness and
     * setBrightness the Z turn, and setCurve the curve.
     */
    public void setSharpness(int prog) { this.xRotateProg = prog; }
    public int getYRotateProg() { return yRotateProg; }
    public void setYRotateProg(int prog) { this.yRotateProg = prog; }
    public void setAngle(int prog) { this.yRotateProg = prog; }
    public int getZRotateProg() { return zRotateProg; }
    public int getBrightness() { return zRotateProg; }
    public void setZRotateProg(int prog) { this.zRotateProg = prog; }
    public void setBrightness(int prog) { this.zRotateProg = prog; }
    public int getCurveRotateProg() { return curveRotateProg; }
    public void setCurveRotateProg(int prog) { this.curveRotateProg = prog; }
    public void setCurve(int prog) { this.curveRotateProg = prog; }

    public void setDesignId(long designId) { this.designId = designId; }
    public int getOrder() { return order; }
    public void setOrder(int order) { this.order = order; }
    public void setType(String type) { this.type = type; }
}
