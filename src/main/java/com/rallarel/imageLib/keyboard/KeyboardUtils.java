/*
 * Requests focus for a view and shows the soft keyboard for it, falling back to the window's input
 * mode.
 */
package com.rallarel.imageLib.keyboard;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    public static void showKeyboard(Activity mContext, View view) {
        // If focus cannot be taken nothing happens; the fallback runs only when focus succeeds but
        // showSoftInput returns false.
        if (view.requestFocus() && !((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)) {
            // Fall back to asking the window to show the keyboard
            mContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }
}
