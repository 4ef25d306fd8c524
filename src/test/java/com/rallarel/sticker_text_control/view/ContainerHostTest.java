/*
 * Feeds ContainerHost a sticker list holding a local file, a resource URI and two HTTP URLs served
 * by an in-process server. Taps on the local rows pass their paths straight to the listener. A tap
 * on a remote row first downloads it into the sticker directory, records the new path in the
 * database and then passes it on. A response that is not a picture passes nothing and leaves the
 * stored URL as it was. A second test checks that HorizontalFlipTransformation returns an
 * unflipped bitmap unchanged and that the flip flag changes its disk cache key.
 */
package com.rallarel.sticker_text_control.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.rallarel.sticker_text_control.StickerAdapter;
import com.rallarel.sticker_text_control.StickerDatabase;
import com.rallarel.sticker_text_control.StickerDirectory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContainerHostTest {

    @Test
    public void localStickersAreHandedOnAndARemoteOneIsDownloadedFirst() throws Exception {
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        final byte[] png = bytes.toByteArray();
        // Port 0 lets the system choose a free loopback port, which is read back when the URL is
        // built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Only /star.png gets PNG bytes; any other path gets plain text with status 200.
                // So the broken row fails at decoding, not at the HTTP level.
                byte[] body = exchange.getRequestURI().getPath().equals("/star.png") ? png : "no picture".getBytes();
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        // The finally block stops the server even when an assertion fails.
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            File local = new File(activity.getCacheDir(), "heart.png");
            FileOutputStream out = new FileOutputStream(local);
            out.write(png);
            out.close();
            String resource = "android.resource://com.rallarel.imageLib/drawable/app_icon";
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/star.png";
            StickerDatabase database = StickerDatabase.getInstance(activity);
            // Local rows pass null as the last argument, while the remote rows below repeat their
            // URL there.
            database.addSticker("love", "heart", local.getPath(), null);
            database.addSticker("love", "icon", resource, null);
            database.addSticker("love", "star", url, url);
            String broken = url.replace("star", "broken");
            database.addSticker("love", "broken", broken, broken);

            ContainerHost host = new ContainerHost(activity, null);
            host.addAdapter("love", new StickerAdapter(database.getStickers("love")));
            host.selectAdapter("love");
            final List<String> picked = new ArrayList<String>();
            host.setItemClickListener(new ContainerHost.OnFileSelectedListener() {
                @Override
                public void onFileSelected(String path) {
                    picked.add(path);
                }
            });
            // The host's first child is the AdapterView listing the rows of the selected adapter.
            AdapterView<?> list = (AdapterView<?>) host.getChildAt(0);
            list.performItemClick(null, 0, 0);
            // For the file and resource rows, the listener is called within the click, so both
            // paths are recorded at once.
            list.performItemClick(null, 1, 1);
            assertEquals(Arrays.asList(local.getPath(), resource), picked);

            // a tap on the third 200 x 200 row, whose picture has not loaded, downloads it
            host.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
            host.layout(0, 0, 1000, 200);
            // x = 500 falls in 400 to 600, the third 200 px row, which is the star URL.
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 100, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 500, 100, 0));
            // Polls for up to ten seconds, idling the main looper so the finished download can
            // reach the listener.
            for (long end = System.currentTimeMillis() + 10000; picked.size() < 3 && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The download is saved in the sticker directory under the URL's last segment.
            String saved = new File(StickerDirectory.getDirectory(), "star.png").getPath();
            assertEquals(Arrays.asList(local.getPath(), resource, saved), picked);
            assertEquals(Color.RED, BitmapFactory.decodeStream(new FileInputStream(saved)).getPixel(4, 4));
            // After the download, both the database row and the adapter's item hold the local file
            // path instead of the URL.
            assertEquals(saved, database.getStickers("love").get(2).getPath());
            assertEquals(saved, host.getActiveAdapter().getItem(2).getPath());

            // a download that is no picture reports nothing, and the row keeps its URL
            list.performItemClick(null, 3, 3);
            Dialog progress = ShadowDialog.getLatestDialog();
            for (long end = System.currentTimeMillis() + 10000; progress.isShowing() && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Still three picks, so the failed decode called no listener.
            assertEquals(3, picked.size());
            assertEquals(broken, database.getStickers("love").get(3).getPath());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void flipTransformationKeepsAnUnflippedImageAndKeysTheDiskCacheByTheFlip() throws Exception {
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // With the flip flag off, transform returns the very bitmap it was given.
        assertSame(image, new HorizontalFlipTransformation(null, false).transform(null, image, 8, 8));
        MessageDigest flipped = MessageDigest.getInstance("SHA-256");
        new HorizontalFlipTransformation(null, true).updateDiskCacheKey(flipped);
        MessageDigest unflipped = MessageDigest.getInstance("SHA-256");
        new HorizontalFlipTransformation(null, false).updateDiskCacheKey(unflipped);
        // The two digests differ, so flipped and unflipped results get separate disk cache
        // entries.
        assertFalse(Arrays.equals(flipped.digest(), unflipped.digest()));
    }
}
