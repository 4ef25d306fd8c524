/*
 * Builds the File for the sticker folder under the public DCIM directory, without creating the
 * folder on disk.
 */
package com.rallarel.sticker_text_control;

import android.os.Environment;

import java.io.File;

/**
 * The folder that downloaded stickers are saved in, the one the editor reloads stickers from.
 */
public class StickerDirectory
{
    public static File getDirectory()
    {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Rallarel/stickers");
    }
}
