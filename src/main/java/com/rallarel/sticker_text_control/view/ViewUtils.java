/*
 * Converts dp to pixels for views by handing the call to BitmapUtils.dpToPx of this package.
 */
package com.rallarel.sticker_text_control.view;

import android.content.Context;

/**
 * View size helpers.
 */
public class ViewUtils {

    public static int dpToPx(Context context, int dp) {
        return BitmapUtils.dpToPx(context, dp);
    }
}
