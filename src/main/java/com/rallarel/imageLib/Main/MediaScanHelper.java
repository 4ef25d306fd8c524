/*
 * Builds full paths for the given file names, asks the media scanner to index them, and opens the
 * viewer when the first one has been scanned.
 */
package com.rallarel.imageLib.Main;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import com.rallarel.imageLib.Activities.MainActivity;

import java.io.File;

/**
 * Scans the saved pictures (file names in DCIM/PixelMaker<app label>, where MainActivity saves
 * them) into the gallery and opens the first one in the picture viewer.
 */
public class MediaScanHelper {

    public void startScan(final MainActivity activity, String[] names) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "PixelMaker" + activity.getAppLabel());
        String[] paths = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            paths[i] = new File(folder, names[i]).getPath();
        }
        // An empty names array throws ArrayIndexOutOfBoundsException here, before any scan starts.
        final String first = paths[0];
        MediaScannerConnection.scanFile(activity, paths, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                // The callback runs once per scanned file. Only the first path opens a viewer, and
                // only if the scan produced a uri.
                if (path.equals(first) && uri != null) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
            }
        });
    }
}
