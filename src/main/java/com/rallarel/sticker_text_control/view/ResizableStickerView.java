/*
 * Wraps an ImageView in a TouchFrame and maps a StickerComponent onto it. setComponentInfo applies
 * every stored value, and each setter changes one value in the component and on the image
 * together. getComponentInfo writes the frame's position, size and rotation back before returning
 * a copy. Two bitmaps are kept: the original that effects start from, and the main one currently
 * shown.
 */
package com.rallarel.sticker_text_control.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.rallarel.sticker_text_control.StickerComponent;

/**
 * Image layer of the canvas: a sticker or photo in a movable frame, with alpha, hue or colour,
 * 3-D rotation and scale, built from a StickerComponent. The border shows while it is selected.
 */
public class ResizableStickerView extends TouchFrame {

    /** Receives the touch, rotate and scale events of a layer, with the layer itself. */
    public interface TouchEventListener {
        void onTouchDown(View view);
        void onTouchMove(View view);
        void onTouchUp(View view);
        void onRotateDown(View view);
        void onRotateMove(View view);
        void onRotateUp(View view);
        void onScaleDown(View view);
        void onScaleMove(View view);
        void onScaleUp(View view);
    }

    private final ImageView imageView;
    /**
     * A blank component until setComponentInfo replaces it; after that it is the caller's object,
     * which the setters change in place.
     */
    private StickerComponent info = new StickerComponent();
    private Bitmap originalBitmap, mainBitmap;

    public ResizableStickerView(Context context) {
        super(context);
        imageView = new ImageView(context);
        addContent(imageView);
    }

    public void setTouchEventListener(TouchEventListener listener) {
        setListener(listener);
    }

    /** Shows the component: its bitmap, or else the image file at its sticker path. */
    public void setComponentInfo(StickerComponent component) {
        info = component;
        originalBitmap = component.getBitmap();
        // A stored bitmap takes priority; the file is decoded only when there is no bitmap and a
        // path is set. A failed decode leaves the image empty.
        if (originalBitmap == null && !component.getStickerPath().equals("")) {
            originalBitmap = BitmapFactory.decodeFile(component.getStickerPath());
        }
        setMainImageBitmap(originalBitmap);
        place(component.getPosX(), component.getPosY(), component.getWidth(), component.getHeight());
        setRotation(component.getRotation());
        setAlphaProg(component.getOpacity());
        // info is already the component here, so the filter uses its colour and hue.
        applyColorFilter();
        setScaleViewProg(component.getScale());
        // Positions become angles here: an X position of 60 tilts by -15 degrees, and a Z position
        // of 180 turns by 0.
        applyRotation(45 - component.getXRotation(), 45 - component.getYRotation(), 180 - component.getZRotation(),
                component.getXRotation(), component.getYRotation(), component.getZRotation());
    }

    /** A copy of the current state, position, size and rotation included. */
    public StickerComponent getComponentInfo() {
        // These write into the live component, not only into the copy.
        info.setPosX(getX());
        info.setPosY(getY());
        info.setWidth(frameWidth());
        info.setHeight(frameHeight());
        info.setRotation(getRotation());
        Gson gson = new Gson();
        // The JSON round trip makes a separate object but drops the transient bitmap, so the shown
        // bitmap, not the original, is put back.
        StickerComponent copy = gson.fromJson(gson.toJson(info), StickerComponent.class);
        copy.setBitmap(mainBitmap);
        return copy;
    }

    /** Keeps the layer, shrunk when needed, inside a parent of the given size. */
    public void fitToParent(int width, int height) {
        // Example: a 300 px frame at x 150 in a 200 px parent becomes 200 px wide at x 0; a 100 px
        // frame at x 500 in a 400 px parent moves to x 300.
        int w = Math.min(frameWidth(), width);
        int h = Math.min(frameHeight(), height);
        place(Math.max(0, Math.min(getX(), width - w)), Math.max(0, Math.min(getY(), height - h)), w, h);
    }

    public Bitmap getOriginalBitmap() {
        return originalBitmap;
    }

    /** Makes the bitmap the layer's original, as a crop does, so later effects start from it. */
    public void setOriginalBitmap(Bitmap bitmap) {
        originalBitmap = bitmap;
        setMainImageBitmap(bitmap);
    }

    /** Shows a processed version of the original bitmap. */
    public void setMainImageBitmap(Bitmap bitmap) {
        // The original is left as it is, so effects can be redone from it.
        mainBitmap = bitmap;
        imageView.setImageBitmap(bitmap);
    }

    /** Opacity 0 to 100. */
    public int getAlphaProg() {
        return info.getOpacity();
    }

    public void setAlphaProg(int progress) {
        info.setOpacity(progress);
        imageView.setAlpha(progress / 100f);
    }

    /** Hue turn in degrees; 0 keeps the colours. */
    public int getHueProg() {
        return info.getHue();
    }

    public void setHueProg(int progress) {
        info.setHue(progress);
        applyColorFilter();
    }

    /** A colour laid over the sticker's shape; 0 is none. */
    public int getColor() {
        return info.getColor();
    }

    public void setColor(int color) {
        info.setColor(color);
        applyColorFilter();
    }

    public String getColorType() {
        return info.getColorType();
    }

    private void applyColorFilter() {
        // A colour has priority over hue; SRC_ATOP paints the colour only where the image has
        // pixels, keeping their alpha.
        if (info.getColor() != 0) {
            imageView.setColorFilter(info.getColor(), PorterDuff.Mode.SRC_ATOP);
        } else if (info.getHue() != 0) {
            // A hue rotation matrix built on the luminance weights 0.213, 0.715 and 0.072. The
            // fourth row leaves alpha unchanged, and the fifth column adds no offset.
            float angle = (float) Math.toRadians(info.getHue());
            float c = (float) Math.cos(angle), s = (float) Math.sin(angle);
            float r = 0.213f, g = 0.715f, b = 0.072f;
            imageView.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                    r + c * (1 - r) - s * r, g - c * g - s * g, b - c * b + s * (1 - b), 0, 0,
                    r - c * r + s * 0.143f, g + c * (1 - g) + s * 0.140f, b - c * b - s * 0.283f, 0, 0,
                    r - c * r - s * (1 - r), g - c * g + s * g, b + c * (1 - b) + s * b, 0, 0,
                    0, 0, 0, 1, 0})));
        } else {
            imageView.clearColorFilter();
        }
    }

    /** Size of the image in tenths: 10 is the frame's size. */
    public int getScaleProg() {
        return info.getScale();
    }

    public void setScaleViewProg(int progress) {
        info.setScale(progress);
        // Scales the image, not the frame, around the image's centre by default; above 10 the
        // image can extend past the border.
        imageView.setScaleX(progress / 10f);
        imageView.setScaleY(progress / 10f);
    }

    public int getXRotateProg() {
        return info.getXRotation();
    }

    public int getYRotateProg() {
        return info.getYRotation();
    }

    public int getZRotateProg() {
        return info.getZRotation();
    }

    /**
     * Tilts the image by rotX and rotY degrees around its horizontal and vertical axes, turns it
     * by rotZ degrees and keeps the three seek-bar positions.
     */
    public void applyRotation(int rotX, int rotY, int rotZ, int xProg, int yProg, int zProg) {
        // Applied to the image, so the frame and its handles stay flat; the frame's own rotation
        // is set separately.
        imageView.setRotationX(rotX);
        imageView.setRotationY(rotY);
        imageView.setRotation(rotZ);
        info.setXRotation(xProg);
        info.setYRotation(yProg);
        info.setZRotation(zProg);
    }

    /** Stickers stay above the photo layers. */
    public boolean isKeptOnTop() {
        // A null type gives false, since the literal is the receiver.
        return "STICKER".equalsIgnoreCase(info.getComponentType());
    }

    /** Stickers are locked above the photo, which is not dimmed for them. */
    public boolean isLocked() {
        return isKeptOnTop();
    }

    /** Stickers are listed in the layers panel also while cropping. */
    public boolean isShownInLayers() {
        return isKeptOnTop();
    }
}
