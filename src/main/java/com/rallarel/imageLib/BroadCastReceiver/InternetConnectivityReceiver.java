/*
 * Listens to connectivity broadcasts and starts an app update check through VersionChecker once
 * each time a connection comes back. The static shouldCheckUpdate flag is shared process-wide. It
 * is re-armed whenever the active network is missing or disconnected and cleared when a check
 * starts, so repeated "connected" broadcasts lead to one check until the connection drops again.
 * Broadcasts without extras are ignored, and any exception is caught.
 */
package com.rallarel.imageLib.BroadCastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.rallarel.imageLib.Activities.MainActivity;
import com.rallarel.imageLib.Main.VersionChecker;

public class InternetConnectivityReceiver extends BroadcastReceiver {

    /**
     * Starts true, so the first connected broadcast in the process triggers a check.
     */
    private static boolean shouldCheckUpdate = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (MainActivity.debugMode)
                Log.w("", "In InternetConnectivityReceiver");
            if (intent.getExtras() != null) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

                // Both branches re-arm the flag; EXTRA_NO_CONNECTIVITY only decides whether the
                // debug message is logged.
                if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                    if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
                        if (MainActivity.debugMode)
                            Log.w("", "As per InternetConnectivityReceiver class there is NO INTERNET CONNECTIVITY");
                        shouldCheckUpdate = true;
                    } else {
                        shouldCheckUpdate = true;
                    }
                } else if (activeNetworkInfo.isConnected()) {
                    if (shouldCheckUpdate) {
                        // Cleared before the check starts, so further connected broadcasts skip it
                        // until a disconnect sets the flag again.
                        shouldCheckUpdate = false;
                        if (MainActivity.debugMode) {
                            Log.w("", "As per InternetConnectivityReceiver class" + " INTERNET TYPE " + activeNetworkInfo.getTypeName() + " is CONNECTED.");
                            Log.w("", "Going to check application update.");
                        }

                        new VersionChecker(context).checkForUpdate();
                    }
                }
            }
        } catch (Exception e) {
            if (MainActivity.debugMode)
                e.printStackTrace();
        }
    }
}
