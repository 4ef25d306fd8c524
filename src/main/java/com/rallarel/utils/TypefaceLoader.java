/*
 * Builds Typeface objects from font files in the app's assets. Every call reads the file again
 * through createFromAsset and returns a new object, so callers that use a font often can keep the
 * result instead of reloading it.
 */
package com.rallarel.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;

/** Loads the app's fonts from assets/fonts. */
public class TypefaceLoader {

    public static Typeface loadRobotoMedium(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
    }

    public static Typeface loadRobotoBold(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
    }

    public static Typeface loadRobotoRegular(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
    }

    /** The plain UI font for labels. */
    public static Typeface loadFallbackFont(Context context) {
        return loadRobotoRegular(context);
    }

    /** The font a new text layer gets, named "default.ttf" in its TextComponent. */
    public static Typeface loadDefaultFont(Activity activity) {
        // Takes an Activity, unlike the other loaders, but uses only its assets.
        return Typeface.createFromAsset(activity.getAssets(), "fonts/default.ttf");
    }
}
