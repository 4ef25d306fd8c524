/*
 * Checks on a background thread whether the store lists a newer version than the installed one,
 * and if so stores a flag in SharedPreferences. The installed versionName and the version scraped
 * from the store page are both turned into numbers by parseVersion and compared.
 */
package com.rallarel.imageLib.Main;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.rallarel.imageLib.Activities.MainActivity;
import com.rallarel.imageLib.R;

import org.jsoup.Jsoup;

public class VersionChecker {

    private Context context;

    public VersionChecker(Context context) {
        this.context = context;
    }

    public void checkForUpdate() {
        // Runs on a new thread because it makes a network request. Nothing is returned, and any
        // failure, including a page without the version element, is caught and printed only in
        // debug mode.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String newVersion = null;
                String currentVersion = null;
                try {
                    currentVersion = context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0).versionName;
                    // The store page address is the store_page_url string followed by the package
                    // name and an English language parameter.
                    String URL = context.getString(R.string.store_page_url)
                            + context.getPackageName() + "&hl=en";
                    newVersion = Jsoup.connect(URL)
                            .timeout(30000)
                            .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                            .referrer("http://www.google.com")
                            .get()
                            .select("div[itemprop=softwareVersion]")
                            .first().text();
                    // An update counts only when the store number is strictly greater, so equal
                    // versions, or both parsing to 0, record nothing.
                    boolean updateAv = parseVersion(currentVersion) < parseVersion(newVersion);
                    if(!updateAv) {
                        if(MainActivity.debugMode){
                            Log.i("", "This is the latest version of application.");
                        }
                    }
                    else {
                        if(MainActivity.debugMode){
                            Log.e("", "An update to application is available.");
                        }
                        markUpdateAvailable();
                    }
                } catch (Exception e) {
                    if(MainActivity.debugMode){
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Splits at the last dot and weights the part before it by 100, recursing leftward; for
     * example, "1.2.3" gives 102 and then 10203. A part that fails to parse counts as 0, and parts
     * of 100 or more overlap the next part up.
     */
    private long parseVersion(String ver){
        try {
            ver = ver.trim();
            if(ver.contains(".")) {
                int ind = ver.lastIndexOf(".");
                String major = ver.substring(0, ind);
                String minor = ver.substring(ind+1);
                long v = parseVersion(major);
                long w = parseVersion(minor);
                return v*100 + w;
            }
            return Long.valueOf(ver);
        } catch (Exception e) {
            if(MainActivity.debugMode){
                e.printStackTrace();
            }
            return 0;
        }
    }

    private void markUpdateAvailable() {
        try{
            // Only ever writes true under this key; nothing here clears it.
            SharedPreferences pref = context.getSharedPreferences("WISH_GREETING_CARD_PREF", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("IS_APPLICATION_UPDATE_AVAILABLE",true);
            editor.commit();
        } catch(Exception e){
            if(MainActivity.debugMode){
                e.printStackTrace();
            }
        }


    }
}
