/*
 * A plain data holder: the canvas views fill it from their current state and read it back to
 * rebuild a layer. Gson turns it to and from JSON and skips the transient bitmap.
 */
package com.rallarel.sticker_text_control;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * State of one sticker or image layer on the canvas. Saved with Gson inside SavedCard.stickers;
 * the bitmap is transient, so a saved sticker comes back from stickerPath.
 * Rotation values: 45 is no X/Y tilt, 180 is no Z turn; scale 10 is the original size.
 */
public class StickerComponent implements Serializable {

    /**
     * Frame position in the parent, in pixels, as taken from the view's getX and getY.
     */
    private float posX;
    private float posY;
    private int width;
    private int height;
    /**
     * The frame's own 2-D rotation in degrees, separate from the image tilts below.
     */
    private float rotation;
    /**
     * These are seek positions, not angles. The tilt applied is 45 minus the position, so 60 tilts
     * by -15 degrees; for Z it is 180 minus the position, so 270 turns by -90.
     */
    private int xRotation = 45;
    private int yRotation = 45;
    private int zRotation = 180;
    /**
     * Tenths of the frame's size: 15 draws the image at 1.5 times.
     */
    private int scale = 10;
    private String text = "";
    private transient Bitmap bitmap;
    private String fontPath = "";
    private String owner = "";
    /**
     * Compared with STICKER, ignoring case, to keep the layer on top; any other value, or null, is
     * not kept on top.
     */
    private String type = "STICKER";
    /**
     * Percent, turned into an alpha of opacity / 100, so 50 gives 0.5.
     */
    private int opacity = 100;
    private int seekProgress;
    /**
     * Hue turn in degrees; it is ignored while color is non-zero, since the colour overlay takes
     * priority.
     */
    private int hue;
    private int color;
    private String colorType = "";
    private String stickerId = "";
    private String stickerName = "";
    private String stickerPath = "";
    private long designId;
    private int order;

    public float getPosX() { return posX; }
    public void setPosX(float posX) { this.posX = posX; }
    public float getPosY() { return posY; }
    public void setPosY(float posY) { this.posY = posY; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public float getRotation() { return rotation; }
    public void setRotation(float rotation) { this.rotation = rotation; }
    public int getXRotation() { return xRotation; }
    public void setXRotation(int xRotation) { this.xRotation = xRotation; }
    public int getYRotation() { return yRotation; }
    public void setYRotation(int yRotation) { this.yRotation = yRotation; }
    public int getZRotation() { return zRotation; }
    public void setZRotation(int zRotation) { this.zRotation = zRotation; }
    public int getScale() { return scale; }
    public void setScale(int scale) { this.scale = scale; }

    public void setText(String text) { this.text = text; }
    public Bitmap getBitmap() { return bitmap; }
    public void setBitmap(Bitmap bitmap) { this.bitmap = bitmap; }
    public void setFontPath(String fontPath) { this.fontPath = fontPath; }
    public void setOwner(String owner) { this.owner = owner; }
    public String getComponentType() { return type; }
    public void setType(String type) { this.type = type; }

    public int getOpacity() { return opacity; }
    public void setOpacity(int opacity) { this.opacity = opacity; }
    public void setSeekProgress(int seekProgress) { this.seekProgress = seekProgress; }
    public int getHue() { return hue; }
    public void setHue(int hue) { this.hue = hue; }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public String getColorType() { return colorType; }

    public void setStickerId(String stickerId) { this.stickerId = stickerId; }
    public void setStickerName(String stickerName) { this.stickerName = stickerName; }
    public String getStickerPath() { return stickerPath; }
    public void setStickerPath(String stickerPath) { this.stickerPath = stickerPath; }
    public void setDesignId(long designId) { this.designId = designId; }
    public int getOrder() { return order; }
    public void setOrder(int order) { this.order = order; }
}
