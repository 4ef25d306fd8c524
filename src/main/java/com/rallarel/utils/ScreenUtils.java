/*
 * Wraps three platform services: reading display metrics through an activity's window manager,
 * passing a saved file to the media scanner, and wrapping a string resource in a span that sets
 * its typeface. The size methods are instance methods and the other two are static, so a caller
 * needs an instance only for the size.
 */
package com.rallarel.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.DisplayMetrics;

import java.io.File;

/** Screen size, media scan and typeface-styled text. */
public class ScreenUtils {

    /** {width, height} of the activity's display in pixels. */
    public int[] getScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // getMetrics fills the passed object in place; the pixel counts come back as {width,
        // height}, for example {1080, 1920} on a portrait phone.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public int[] getScreenDimensions(Activity activity) {
        return getScreenSize(activity);
    }

    /** Lets the media scanner add the file to the gallery. */
    public static void scanFile(Context context, File file) {
        // The null mime types and null callback leave the type to the scanner and ask for no
        // report; the scan runs asynchronously, after this returns.
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
    }

    /** The string resource drawn in the given typeface. */
    public static CharSequence styledText(Context context, final Typeface typeface, int stringRes) {
        SpannableString text = new SpannableString(context.getString(stringRes));
        // Setting the typeface in both the measure state and the draw state keeps the measured
        // width in step with what is drawn; the span covers the whole string, from 0 to its
        // length.
        text.setSpan(new MetricAffectingSpan() {
            @Override
            public void updateMeasureState(TextPaint paint) {
                paint.setTypeface(typeface);
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setTypeface(typeface);
            }
        }, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }
}
