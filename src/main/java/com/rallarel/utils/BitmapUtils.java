/*
 * Collects static bitmap operations, several of them thin forwards to MainActivity,
 * ShapeCropActivity and the view package's BitmapUtils. Of the code here, stackBlur scales the
 * input and then runs boxBlur over every row and then every column, twice. saveBitmapToPath is the
 * one writer that the sticker, background and thumbnail saves all go through. Failures mostly come
 * back as null or false rather than as exceptions.
 */
package com.rallarel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.SeekBar;

import com.rallarel.imageLib.Activities.MainActivity;
import com.rallarel.imageLib.editor.ShapeCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

/**
 * Static bitmap helpers: rotate, flip, scale, crop, blur, draw a view and save to files.
 * Decoding, fitting, dp conversion and pattern tiling are in
 * com.rallarel.sticker_text_control.view.BitmapUtils and are called from here.
 */
public class BitmapUtils {

    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        return MainActivity.rotateBitmap(bitmap, degrees);
    }

    /** mode 1 mirrors top to bottom, mode 2 mirrors left to right. */
    public static Bitmap flip(Bitmap bitmap, int mode) {
        // Mode 1 passes (false, true); any other mode, 0 included, passes the same arguments as
        // mode 2.
        return MainActivity.flipBitmap(bitmap, mode != 1, mode == 1);
    }

    /** Shrinks to fit within maxWidth x maxHeight keeping the aspect ratio; smaller bitmaps stay. */
    public static WeakReference<Bitmap> scaleKeepAspect(Bitmap bitmap, int maxWidth, int maxHeight) {
        // The smaller of the two ratios decides: 4000x3000 into 1000x1000 gives min(0.25, 0.333) =
        // 0.25, so the result is 1000x750.
        float ratio = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        // With a ratio of 1 or more the input itself is wrapped and never enlarged. The scaled
        // bitmap is held only weakly here, so a caller must take a strong reference from get() at
        // once.
        if (ratio >= 1f) return new WeakReference<Bitmap>(bitmap);
        // Each side is kept at least 1 pixel, because a bitmap of size 0 cannot be created.
        return new WeakReference<Bitmap>(Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(bitmap.getWidth() * ratio)), Math.max(1, Math.round(bitmap.getHeight() * ratio)), true));
    }

    public static WeakReference<Bitmap> resize(Bitmap bitmap, int maxWidth, int maxHeight) {
        return scaleKeepAspect(bitmap, maxWidth, maxHeight);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return com.rallarel.sticker_text_control.view.BitmapUtils.scaleBitmapToFit(bitmap, width, height);
    }

    public static int dpToPx(Context context, int dp) {
        return com.rallarel.sticker_text_control.view.BitmapUtils.dpToPx(context, dp);
    }

    /** The largest centred part of the bitmap with the aspect ratio ratioX:ratioY. */
    public static Bitmap cropCenter(Bitmap bitmap, int ratioX, int ratioY) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // Tries the full width first and shrinks to the full height if that is too tall: 1000x800
        // at 1:1 gives 1000 > 800, so the crop is 800x800 at x offset 100. ratioX must not be 0.
        int cw = w, ch = w * ratioY / ratioX;
        if (ch > h) {
            ch = h;
            cw = h * ratioX / ratioY;
        }
        return Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
    }

    /** Tiles the drawable pattern over the bitmap's size, turned by the seek bar's degrees. */
    public static Bitmap patternFill(Context context, int drawableResId, Bitmap bitmap, SeekBar rotation) {
        if (bitmap == null) return null;
        Bitmap pattern = com.rallarel.sticker_text_control.view.BitmapUtils.createPatternBitmap(context,
                drawableResId, bitmap.getWidth(), bitmap.getHeight());
        // With no seek bar or a progress of 0, the tiled pattern is returned unturned.
        if (rotation == null || rotation.getProgress() == 0) return pattern;
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Matrix matrix = new Matrix();
        // Turns around the centre; the corners that the turned pattern leaves uncovered stay
        // transparent in the new bitmap.
        matrix.postRotate(rotation.getProgress(), out.getWidth() / 2f, out.getHeight() / 2f);
        canvas.drawBitmap(pattern, matrix, null);
        return out;
    }

    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        return ShapeCropActivity.drawableToBitmap(drawable, width, height);
    }

    public static Bitmap bytesToBitmap(byte[] bytes) {
        if (bytes == null) return null;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** Draws the view at its size; null when it has no size yet. */
    public static Bitmap drawViewToBitmap(View view) {
        // A view not yet laid out has size 0, which createBitmap would reject.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Draws the view at half its size, for views too large for the drawing cache. */
    public static Bitmap captureViewScaled(View view) {
        // A width or height of 1 would halve to 0, so those sizes are rejected as well.
        if (view.getWidth() <= 1 || view.getHeight() <= 1) return null;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth() / 2, view.getHeight() / 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(0.5f, 0.5f);
        view.draw(canvas);
        return bitmap;
    }

    public static Bitmap fastBlur(Bitmap bitmap, float scale, int radius) {
        return stackBlur(bitmap, scale, radius);
    }

    /**
     * Stack blur: the bitmap is scaled by scale, then each row and column is weighted by the
     * triangle 1, 2, .., radius + 1, .., 2, 1, done as two running box sums per direction.
     */
    public static Bitmap stackBlur(Bitmap bitmap, float scale, int radius) {
        // Scaling first shrinks the work: 800x600 at scale 0.25 is blurred as 200x150.
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        // copy always makes a new mutable ARGB_8888 bitmap, so setPixels can write to it and the
        // input stays untouched even at scale 1.
        Bitmap out = Bitmap.createScaledBitmap(bitmap, w, h, false).copy(Bitmap.Config.ARGB_8888, true);
        // A radius under 1 returns the scaled copy unblurred.
        if (radius < 1) return out;
        int[] pix = new int[w * h];
        out.getPixels(pix, 0, w, 0, 0, w, h);
        // One buffer, sized for the longer of a row or a column, serves every line.
        int[] line = new int[Math.max(w, h)];
        for (int pass = 0; pass < 2; pass++) {
            // The radius is split into pixels before and after: radius 5 gives 2 and 3, a window
            // of 6 pixels. Rows use step 1 from y * w and columns use step w from x; the second
            // pass over both turns the box into the triangle weighting.
            for (int y = 0; y < h; y++) boxBlur(pix, y * w, 1, w, radius / 2, radius - radius / 2, line);
            for (int x = 0; x < w; x++) boxBlur(pix, x, w, h, radius / 2, radius - radius / 2, line);
        }
        out.setPixels(pix, 0, w, 0, 0, w, h);
        return out;
    }

    /** Averages each pixel of one line with `before` pixels before it and `after` after it (edges repeat). */
    private static void boxBlur(int[] pix, int start, int step, int n, int before, int after, int[] line) {
        // The line is copied first so the sliding sums read original values while pix is
        // overwritten.
        for (int i = 0; i < n; i++) line[i] = pix[start + i * step];
        int div = before + after + 1;
        long a = 0, r = 0, g = 0, b = 0;
        // Fills the window for pixel 0; indices clamped to 0 and n - 1 make the edge pixels
        // repeat.
        for (int i = -before; i <= after; i++) {
            int c = line[Math.min(n - 1, Math.max(0, i))];
            a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
        }
        for (int i = 0; i < n; i++) {
            pix[start + i * step] = (int) (a / div) << 24 | (int) (r / div) << 16 | (int) (g / div) << 8 | (int) (b / div);
            // Slides the window one pixel: the pixel at i - before leaves and the one at i + after
            // + 1 enters, both clamped to the line.
            int out = line[Math.max(0, i - before)], in = line[Math.min(n - 1, i + after + 1)];
            a += (in >>> 24) - (out >>> 24);
            r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
            g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
            b += (in & 0xff) - (out & 0xff);
        }
    }

    /** Adds the bitmap to the gallery and returns its content Uri, or null. */
    public static Uri insertToMediaStore(Context context, Bitmap bitmap) {
        String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                "card_" + System.currentTimeMillis(), null);
        // insertImage returns null when the insert fails, and that null is passed on.
        return url == null ? null : Uri.parse(url);
    }

    /** Writes the bitmap as a PNG at path, creating its folder. */
    public static boolean saveBitmapToPath(Context context, Bitmap bitmap, String path) {
        try {
            File file = new File(path);
            // A failure to create the folder is not checked here; it shows up as an exception from
            // FileOutputStream, which is caught below and gives false.
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                // Closing runs even if compress throws; an exception from close also ends in the
                // catch and gives false.
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean saveStickerBitmap(Context context, Bitmap bitmap, String path) {
        return saveBitmapToPath(context, bitmap, path);
    }

    /** Saves into DCIM/PixelMaker/thumbs (the folder MainActivity reads cached images from); the path or null. */
    private static String saveToThumbs(Context context, Bitmap bitmap, String prefix) {
        if (bitmap == null) return null;
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "PixelMaker/thumbs");
        String path = new File(dir, prefix + System.currentTimeMillis() + ".png").getPath();
        return saveBitmapToPath(context, bitmap, path) ? path : null;
    }

    public static String saveCardBackground(Bitmap bitmap) {
        return saveToThumbs(null, bitmap, "bg_");
    }

    public static String saveThumbnail(Context context, Bitmap bitmap) {
        return saveToThumbs(context, bitmap, "thumb_");
    }
}
