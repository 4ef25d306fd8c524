/*
 * Gathers the shared key strings and two colour constants in one place, so the sender and the
 * reader of a Bundle, Intent or preference use the same text. Every key is a compile-time
 * constant, so each alias below holds the very same string as its partner and the two names can be
 * mixed freely on either side.
 */
package com.rallarel.utils;

/**
 * Keys of intent extras, fragment arguments and preferences, and the default text colours.
 * The text editor is sent keyTextPositionX/Y, keyTextShadow*, keyTextBackground* and answers
 * under keyTextPosX/Y, keyShadow*, keyBg*: each pair is one key, so a value comes back under
 * the name it went out with.
 */
public class PrefKeys {
    public static final String keyText = "text";
    public static final String keyTextWidth = "textWidth";
    public static final String keyTextHeight = "textHeight";
    public static final String keyTextPositionX = "textPosX";
    /**
     * Alias: both names resolve to "textPosX", so a value stored under one is read back under the
     * other. Change only the literal on the first of each pair; giving an alias its own literal
     * would split the pair.
     */
    public static final String keyTextPosX = keyTextPositionX;
    public static final String keyTextPositionY = "textPosY";
    public static final String keyTextPosY = keyTextPositionY;
    public static final String keyTextRotation = "textRotation";
    public static final String keyFontName = "fontName";
    public static final String keyTextColor = "textColor";
    public static final String keyTextAlpha = "textAlpha";
    public static final String keyTextShadowColor = "shadowColor";
    public static final String keyShadowColor = keyTextShadowColor;
    public static final String keyTextShadowIntensity = "shadowProgress";
    public static final String keyShadowProgress = keyTextShadowIntensity;
    public static final String keyTextBackgroundDrawable = "bgDrawable";
    public static final String keyBgDrawable = keyTextBackgroundDrawable;
    public static final String keyTextBackgroundColor = "bgColor";
    public static final String keyBgColor = keyTextBackgroundColor;
    public static final String keyTextBackgroundAlpha = "bgAlpha";
    public static final String keyBgAlpha = keyTextBackgroundAlpha;
    public static final String keyLineSpacing = "lineSpacing";
    public static final String keyTextTag = "textTag";
    public static final String keyTextGravity = "textGravity";

    /**
     * keyTextPickedColor is the result extra in which PickColorFromImageActivity returns the
     * chosen colour.
     */
    public static final String keyTextPickedColor = "pickedColor";
    public static final String keyTextPickedWay = "pickedWay";
    public static final String keyTextPickedColorVisiblePos = "pickedColorVisiblePos";
    public static final String keyCardFolder = "cardFolder";

    public static final String keyBundleFontCatName = "fontCatName";
    public static final String keyBundleFontCatTitleName = "fontCatTitleName";
    public static final String keyBundleShaderCatName = "shaderCatName";

    /**
     * ARGB ints with full alpha in the top byte, ready to pass to colour setters as they are.
     */
    public static final int pinkColor = 0xFFE91E63;
    public static final int purpleColor = 0xFF9C27B0;
}
