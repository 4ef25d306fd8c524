/*
 * Adapts the colour picker's OK and cancel callbacks to this class's own Listener, so callers
 * receive a ColorPickerDialog and never deal with the picker library's listener type.
 */
package com.rallarel;

import android.content.Context;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * The AmbilWarna colour picker with the app's listener names.
 */
public class ColorPickerDialog extends AmbilWarnaDialog {

    public interface Listener {
        void onColorPicked(ColorPickerDialog dialog, int color);

        void onCancel(ColorPickerDialog dialog);
    }

    public ColorPickerDialog(Context context, int color, final Listener listener) {
        super(context, color, new OnAmbilWarnaListener() {
            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                // The cast assumes the dialog passed back is this ColorPickerDialog; any other
                // AmbilWarnaDialog instance would throw ClassCastException here.
                listener.onColorPicked((ColorPickerDialog) dialog, color);
            }

            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
                listener.onCancel((ColorPickerDialog) dialog);
            }
        });
    }
}
