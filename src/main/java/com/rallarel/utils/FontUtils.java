/*
 * Hands the saved-cards title font on from TypefaceLoader, so each call loads Roboto Medium from
 * the assets again.
 */
package com.rallarel.utils;

import android.content.Context;
import android.graphics.Typeface;

/** The title font of the saved-cards screen. */
public class FontUtils {

    public static Typeface getTypeface(Context context) {
        return TypefaceLoader.loadRobotoMedium(context);
    }
}
