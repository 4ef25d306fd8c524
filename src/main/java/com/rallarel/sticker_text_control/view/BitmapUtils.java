/*
 * Loads images into bitmaps bounded by a requested size and builds a few derived bitmaps. A
 * content Uri is first resolved to a file path. The file is then decoded with a whole-number
 * sample size, and one matrix scales and rotates it so that its longer side ends at the requested
 * size. Separate helpers fit an existing bitmap into a width and height box, convert dp to pixels,
 * and tile a drawable resource into a new bitmap. All methods are static and keep no state, and
 * decoding failures print the stack trace and yield null.
 */
package com.rallarel.sticker_text_control.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

public class BitmapUtils
{

    /**
     * This method decodes a image from Uri
     * */
    public static Bitmap decodeBitmapFromUri(Uri uri, Context activity, int REQ_SIZE)
    {
        // Stays null when the Uri resolves to no path or decoding throws, so callers get null
        // rather than an exception.
        Bitmap bitmap = null;
        try
        {
            String path = getRealPathFromUri(uri, activity);
            if (path != null)
            {
                bitmap = decodeBitmapFromPath(path, REQ_SIZE);
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return bitmap;
    }


    /**
     * This method is used to decode a image and returns Bitmap. Requirement is image must be scaled.
     * */
    @SuppressLint("UseValueOf")
    public static Bitmap decodeBitmapFromPath(String path, int REQ_SIZE)
    {
        try
        {

            BitmapFactory.Options imageOptions = new BitmapFactory.Options();
            // This first pass reads only the dimensions: with inJustDecodeBounds no pixels are
            // allocated, so only outWidth and outHeight are used from it.
            imageOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, imageOptions);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The sample size only shrinks by a whole factor, so the decoded bitmap can still
            // exceed REQ_SIZE; the matrix below scales away the remainder.
            opts.inSampleSize = calculateInSampleSize(imageOptions.outWidth,
                    imageOptions.outHeight, REQ_SIZE);

            // Decode bitmap with inSampleSize set
            Bitmap scaledBitmap = BitmapFactory.decodeFile(path, opts);

            // decodeFile returns null for a missing or undecodable file.
            if (scaledBitmap == null)
            {
                return null;
            }

            Matrix matrix = new Matrix();
            // Example: a 3000x2000 file with REQ_SIZE 1024 decodes at sample size 2 to 1500x1000.
            // computeScaledOptions then gives 1024x683, so both scale factors are about 0.683.
            if (scaledBitmap.getWidth() > REQ_SIZE ||
                    scaledBitmap.getHeight() > REQ_SIZE) {
                BitmapFactory.Options sampledOptions = computeScaledOptions(scaledBitmap.getWidth(), scaledBitmap.getHeight(), REQ_SIZE);
                float scaleX = (float) sampledOptions.outWidth / scaledBitmap.getWidth();
                float scaleY = (float) sampledOptions.outHeight / scaledBitmap.getHeight();
                matrix.postScale(scaleX, scaleY);
            }
            // Build.VERSION.SDK is a string, so it is parsed before the comparison; rotation is
            // applied only above level 4.
            if (new Integer(Build.VERSION.SDK).intValue() > 4)
            {
                // Scaling and rotation are both post-concatenated on the same matrix, so the
                // single filtered createBitmap call below applies them in that order.
                int rotation = RotationUtils.getRotationDegrees(path);
                if (rotation != 0)
                {
                    matrix.postRotate(rotation);
                }
            }
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
                    scaledBitmap.getWidth(),
                    scaledBitmap.getHeight(), matrix, true);

            return scaledBitmap;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public static BitmapFactory.Options computeScaledOptions(int width, int height, int reqSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        float ratio;
        // Scales so the longer side becomes reqSize, and squares use the width. Example: 2000x1500
        // with reqSize 1024 gives ratio 0.512 and 1024x768; adding 0.5 before the int cast rounds
        // to the nearest pixel.
        if (width > height) {
            ratio = (float) reqSize / width;
        } else if (height > width) {
            ratio = (float) reqSize / height;
        } else {
            ratio = (float) reqSize / width;
        }
        options.outWidth = (int) (width * ratio + 0.5f);
        options.outHeight = (int) (height * ratio + 0.5f);
        return options;
    }

    /**
     * This method is used to calculate the inSampleSize
     * */
    public static int calculateInSampleSize(int preferredWidth, int preferredHeight, int requiredSize)
    {
        // Returns the largest n with n * requiredSize not above the longer side, and at least 1.
        // Example: with a longer side of 3000 and requiredSize 1024, 1024 and 2048 fit and 3072 is
        // past it, so the result is 2. A side shorter than requiredSize stops the loop at n = 1,
        // which drops to 0 and is raised back to 1.
        int size = Math.max(preferredWidth, preferredHeight);
        // inSampleSize need to be in Integer
        int requiredSampleSize;

        for (requiredSampleSize = 1; requiredSampleSize < Integer.MAX_VALUE; requiredSampleSize++)
        {
            if ((requiredSampleSize * requiredSize) > size)
            {
                requiredSampleSize--;
                break;
            }
        }
        return requiredSampleSize > 0 ? requiredSampleSize : 1;
    }

    /**
     * This method is used to get the real path of an image from URI
     * */
    public static String getRealPathFromUri(Uri contentUri, Context activity)
    {
        try
        {
            // All columns are requested, and the path is read from the MediaStore DATA column of
            // the first row.
            Cursor cursor = activity.getContentResolver().query(contentUri, null,
                    null, null, null);
            // With no cursor, the Uri's path component is used as the file path.
            if (cursor == null)
            {
                return contentUri.getPath();
            } else
            {
                try
                {
                    cursor.moveToFirst();
                    int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    String path = cursor.getString(column_index);
                    return path;
                }
                finally
                {
                    // The cursor is closed even when reading the column throws; the exception then
                    // reaches the outer catch.
                    cursor.close();
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // Reached only after an exception, and returns the whole Uri string rather than null.
        return contentUri.toString();
    }

    public static Bitmap scaleBitmapToFit(Bitmap original, int maxWidth, int maxHeight) {
        if (original == null)
            return null;
        // min_width and min_height hold the box limits maxWidth and maxHeight.
        float min_width = maxWidth;
        float min_height = maxHeight;

        float bitmap_width = original.getWidth();
        float bitmap_height = original.getHeight();

        float ratio_w = bitmap_width / bitmap_height;
        float ratio_h = bitmap_height / bitmap_width;
        // A bitmap wider than the box is fitted to the width first, then to the height if the new
        // height still overflows. Example: 2000x1000 into a 1000x800 box gives a height of 1000 *
        // 0.5 = 500, so the result is 1000x500.
        if (bitmap_width > min_width) {
            float calculatedNewHeight = min_width * ratio_h;
            if (calculatedNewHeight > min_height) {
                bitmap_height = min_height;
                bitmap_width = min_height * ratio_w;
            } else {
                bitmap_height = calculatedNewHeight;
                bitmap_width = min_width;
            }
        } else if (bitmap_height > min_height) {
            float calculatedNewWidth = min_height * ratio_w;
            if (calculatedNewWidth > min_width) {
                bitmap_width = min_width;
                bitmap_height = min_width * ratio_h;
            } else {
                bitmap_width = calculatedNewWidth;
                bitmap_height = min_height;
            }
        } else {
            // A bitmap that already fits is scaled up. Aspects wider than 3:4 fit the width first.
            // Those whose height is over 1.5 times the width fit the height first. The band
            // between them fits the width first.
            if (ratio_w > (double) 3 / 4) {
                float calculatedNewHeight = min_width * ratio_h;
                if (calculatedNewHeight > min_height) {
                    bitmap_height = min_height;
                    bitmap_width = min_height * ratio_w;
                } else {
                    bitmap_height = calculatedNewHeight;
                    bitmap_width = min_width;
                }
            } else {
                if (ratio_h > (double) 3 / 2) {
                    float calculatedNewWidth = min_height * ratio_w;
                    if (calculatedNewWidth > min_width) {
                        bitmap_width = min_width;
                        bitmap_height = min_width * ratio_h;
                    } else {
                        bitmap_width = calculatedNewWidth;
                        bitmap_height = min_height;
                    }
                } else {
                    float calculatedNewHeight = min_width * ratio_h;
                    if (calculatedNewHeight > min_height) {
                        bitmap_height = min_height;
                        bitmap_width = min_height * ratio_w;
                    } else {
                        bitmap_height = calculatedNewHeight;
                        bitmap_width = min_width;
                    }
                }
            }
        }

        // The int casts truncate the sizes, and filtering is off.
        return Bitmap.createScaledBitmap(original, (int) bitmap_width, (int) bitmap_height, false);
    }

    public static int dpToPx(Context context, int dp){
        Resources resources = context.getResources();
        // Uses the system display density from Resources.getSystem() rather than the context's
        // resources, and truncates the result: 10 dp at density 2.625 gives 26 px.
        return (int) (dp * (resources.getSystem().getDisplayMetrics().density));
    }

    public static Bitmap createPatternBitmap(Context context, int patternResourceId, int widthPx, int heightPx){

        Rect rect = new Rect(0,0,widthPx,heightPx);
        Paint mPaint = new Paint();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false; // decode the pattern without density scaling

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),patternResourceId, options);
        // REPEAT on both axes tiles the pattern from the top-left corner across the whole
        // rectangle.
        BitmapShader mBitmapShader = new BitmapShader(
                bitmap,
                Shader.TileMode.REPEAT,
                Shader.TileMode.REPEAT);

        mPaint.setShader(mBitmapShader);

        // The result is always exactly widthPx by heightPx, whatever the pattern's own size.
        Bitmap returnBitmap = Bitmap.createBitmap(widthPx,heightPx,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnBitmap);
        canvas.drawRect(rect, mPaint);
        return returnBitmap;
    }
}
