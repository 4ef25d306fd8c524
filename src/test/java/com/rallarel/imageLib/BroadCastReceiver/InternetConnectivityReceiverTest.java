/*
 * Runs InternetConnectivityReceiver against a local HTTP server whose page carries software
 * version 2.1. The receiver reaches that server through a wrapped context whose store page URL
 * string points at it. The receiver must fetch and compare the version away from the test thread
 * and set the update flag in shared preferences, which the test polls. MarketDialog's update
 * dialog is then shown on a plain activity, and its positive button must start a market intent for
 * this package.
 */
package com.rallarel.imageLib.BroadCastReceiver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.rallarel.imageLib.Main.MarketDialog;
import com.rallarel.imageLib.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InternetConnectivityReceiverTest {

    @Test
    public void aNewerStoreVersionSetsTheFlagAndTheDialogOpensTheStore() throws Exception {
        // the store page, served on this machine
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler is bound to "/", so it answers every path, and the page is served whatever
        // is appended to the URL.
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] page = "<html><div itemprop=\"softwareVersion\"> 2.1 </div></html>".getBytes("UTF-8");
                // The content length is sent up front, so the body written must be exactly
                // page.length bytes.
                exchange.sendResponseHeaders(200, page.length);
                exchange.getResponseBody().write(page);
                exchange.close();
            }
        });
        server.start();
        final String storePage = "http://127.0.0.1:" + server.getAddress().getPort() + "/details?id=";
        final Context app = RuntimeEnvironment.getApplication();
        // This Resources subclass redirects only store_page_url; every other string id falls
        // through to the real resources.
        final Resources settings = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(),
                app.getResources().getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.store_page_url ? storePage : super.getString(id);
            }
        };
        // The wrapper hands the redirected resources to anything reading strings through this
        // context, while every other call reaches the application.
        Context context = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return settings;
            }
        };

        new InternetConnectivityReceiver().onReceive(context,
                new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        SharedPreferences prefs = app.getSharedPreferences("WISH_GREETING_CARD_PREF", Context.MODE_PRIVATE);
        // Polls up to 500 times at 10 ms each, about 5 seconds, because the check runs
        // asynchronously; the loop stops early once the flag is true.
        for (int i = 0; i < 500 && !prefs.getBoolean("IS_APPLICATION_UPDATE_AVAILABLE", false); i++)
            Thread.sleep(10);
        server.stop(0);
        assertTrue(prefs.getBoolean("IS_APPLICATION_UPDATE_AVAILABLE", false));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new MarketDialog().showUpdateDialog(activity, "New version is available");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets any main-looper work from the click run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("market://details?id=com.rallarel.imageLib"),
                shadowOf(activity).getNextStartedActivity().getData());
    }
}
