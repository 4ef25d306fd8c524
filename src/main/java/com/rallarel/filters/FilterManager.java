/*
 * Produces filtered copies of a source bitmap by numeric id along two paths: native JNI routines
 * that write into a mutable ARGB_8888 copy, or a shared GPUImage instance running a filter built
 * by FilterTools. applyFilter is the dispatcher. It loads the source into gpuImage, then maps each
 * menu id either to a native effect id for applyEffect or to a GPU filter id for loadFilter
 * followed by getFilteredBitmap. applyAllFilters runs applyFilter once per label in effectIds to
 * build preview bitmaps. gpuImage, the current filter with its adjuster, and the previews list
 * persist on the instance, so calls on one instance are not independent of each other.
 */
package com.rallarel.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class FilterManager {

    /**
     * Shared GPU renderer. applyFilter loads each source into it with setImage and loadFilter
     * attaches filters to it, so the image and filter from one call stay until a later call
     * replaces them.
     */
    public GPUImage gpuImage;
    public static int NO_FILTER = -1;
    /**
     * Last filter accepted by setFilter; its null check there decides whether a null argument is
     * ignored.
     */
    public GPUImageFilter filter;
    private FilterTools.FilterAdjuster filterSource;
    /**
     * Maps a display label to the menu id passed to applyFilter. The constructor builds it as a
     * LinkedHashMap, so iteration in applyAllFilters, and therefore the order of previews, follows
     * insertion order.
     */
    public HashMap<String, Integer> effectIds = null;
    /**
     * Holds the list built by the latest applyAllFilters call; entries are whatever applyFilter
     * returned, which can be the input bitmap itself or null.
     */
    public ArrayList previews;

    public FilterManager(Context context) {

        gpuImage = new GPUImage(context);
        effectIds = new LinkedHashMap<String, Integer>();
        // Values are applyFilter case ids, not native ids: "Sketch 1" maps to 54, which
        // applyFilter sends to applyEffect(58) and the native sketch, while "Sketch 2" maps to 85,
        // which loads GPU filter 54 instead.
        effectIds.put("Sketch 1", 54);
        effectIds.put("Sketch 2", 85);
        effectIds.put("Clr Sktch", 88);
        effectIds.put("B & W", 1);
        effectIds.put("Hue", 11);
        effectIds.put("Sepia", 2);
        effectIds.put("Video", 83);
        effectIds.put("Splash", 77);
        effectIds.put("RGB", 18);
        effectIds.put("Bright", 9);
        effectIds.put("Halftone", 78);
        effectIds.put("Vignette", 20);
        effectIds.put("Posterize", 7);
        effectIds.put("Blur", 47);
        effectIds.put("Portrait", 79);
        effectIds.put("ColorTone", 84);
        effectIds.put("Sharp", 70);
        effectIds.put("Blinds", 80);
        effectIds.put("Frame", 81);
        effectIds.put("3D Grid", 82);
        effectIds.put("Toon", 55);
        effectIds.put("Sft Toon", 56);
        effectIds.put("Wave", 71);
        effectIds.put("Illusion", 72);
        effectIds.put("Old Pic", 73);
        effectIds.put("Ribbon", 74);
        effectIds.put("Glass Tile", 75);
        effectIds.put("Blr Motion", 76);
        effectIds.put("Oil Paint", 6);
        effectIds.put("Clr Enhance", 8);

        // Texture labels cover ids 91 to 96 only; applyFilter and applyEffect also handle 97 to
        // 99, but those never appear among the previews because they are not listed here.
        effectIds.put("Texture1", 91);
        effectIds.put("Texture2", 92);
        effectIds.put("Texture3", 93);
        effectIds.put("Texture4", 94);
        effectIds.put("Texture5", 95);
        effectIds.put("Texture6", 96);


    }

    /**
     * Never writes into the bitmap passed in: native routines work on a mutable ARGB_8888 copy,
     * which is returned even when the texture step fails or no branch matches. Ids below 40 go to
     * the generic photo effect, 58 and 67 to the two sketch routines, and every other id is
     * treated as a texture id.
     */
    public Bitmap applyEffect(Context context, Bitmap bitmap, int filterId) {


        Bitmap b;
        Bitmap bCopy;
        Bitmap bMap = null;

        // Two copies are made; b serves only as the source of bCopy, and bCopy is what the native
        // code writes into and what is returned.
        b = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        bCopy = b.copy(Bitmap.Config.ARGB_8888, true);

        // Example: applyFilter id 11 ("Hue") calls this with 12, which is below 40, so
        // applyPhotoEffect(bCopy, 12) runs.
        if (filterId < 40) {
            JniLoader.applyPhotoEffect(bCopy, filterId);
        } else {
            if (filterId == 58) {
                //sketch
                JniLoader.applySketchFilter(bCopy);
            } else if (filterId == 67) {
                //colored sketch
                JniLoader.applyColorSketchFilter(bCopy);
            } else { //texture
                // Reached for every id of 40 or more other than 58 and 67; an id with no case
                // below, such as 50, leaves bMap null, so no native call happens and the unaltered
                // copy is returned.
                InputStream in = null;
                try {
                    switch (filterId) {
                        case 91:
                            // The asset is decoded through Drawable.createFromStream, cast to
                            // BitmapDrawable and copied to mutable ARGB_8888, matching the config
                            // of bCopy for the native texture routine. Example: id 91 loads
                            // tex_bricks.png.
                            bMap = ((BitmapDrawable) Drawable.createFromStream((in = context.getAssets().open("tex_bricks.png")), null)).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                            break;
                        case 92:
                            bMap = ((BitmapDrawable) Drawable.createFromStream((in = context.getAssets().open("tex_canvas_1.png")), null)).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                            break;
                        case 93:
                            bMap = ((BitmapDrawable) Drawable.createFromStream((in = context.getAssets().open("tex_canvas_2.png")), null)).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                            break;
                        case 94:
                            bMap = ((BitmapDrawable) Drawable.createFromStream((in = context.getAssets().open("tex_dot.png")), null)).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                            break;
                        case 95:
                            bMap = ((BitmapDrawable) Drawable.createFromStream((in = context.getAssets().open("tex_grid.png")), null)).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                            break;
                        case 96:
                            bMap = ((BitmapDrawable) Drawable.createFromStream((in = context.getAssets().open("tex_leather.png")), null)).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                            break;
                        case 97:
                            bMap = ((BitmapDrawable) Drawable.createFromStream((in = context.getAssets().open("tex_mat.png")), null)).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                            break;
                        case 98:
                            bMap = ((BitmapDrawable) Drawable.createFromStream((in = context.getAssets().open("tex_sandstone.png")), null)).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                            break;
                        case 99:
                            bMap = ((BitmapDrawable) Drawable.createFromStream((in = context.getAssets().open("tex_weave.png")), null)).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                            break;
                    }
                    // The stream is closed after the switch, before the native texture step runs.
                    if (in != null) {
                        in.close();
                    }
                    if (bMap != null) {
                        JniLoader.applyTextureEffect(bCopy, bMap);
                    }

                } catch (Exception e) {
                    // Failures while loading or applying a texture are only printed; bCopy is
                    // still returned, possibly untouched.
                    e.printStackTrace();
                }
            }
        }

        // Requests a garbage collection once the temporary copy and texture bitmap are no longer
        // needed.
        System.gc();

        return bCopy;
    }


    /**
     * Reads back from gpuImage with whatever filter it currently holds. OutOfMemoryError and any
     * Exception are both swallowed, so callers receive null instead of an error and must handle a
     * null result.
     */
    public Bitmap getFilteredBitmap() {

        Bitmap bmp = null;
        try {
            bmp = gpuImage.getBitmapWithFilterApplied();
        } catch (OutOfMemoryError e) {

        } catch (Exception e) {

        }

        return bmp;

    }

    /**
     * Asks FilterTools to build the GPU filter for this id; the callback installs it through
     * setFilter and requests a render. applyFilter calls getFilteredBitmap right after this
     * returns.
     */
    protected void loadFilter(Context context, int filterId) {
        FilterTools.createFilter(filterId, context, new FilterTools.OnFilterChosenListener() {
            @Override
            public void onFilterChosen(GPUImageFilter filter) {
                setFilter(filter);
                gpuImage.requestRender();
            }
        });
    }

    public void setFilter(final GPUImageFilter filter) {

        // Once a filter is set, a null argument is ignored, so null cannot clear it; any non-null
        // filter replaces the current one, and the adjuster is rebuilt to wrap the new filter.
        if (this.filter == null || filter != null) {

            this.filter = filter;
            gpuImage.setFilter(filter);
            filterSource = new FilterTools.FilterAdjuster(filter);

        }

    }

    /**
     * Dispatches a menu id (the values in effectIds) to one of two paths: native effects through
     * applyEffect, whose id often differs from the menu id, or GPU filters through loadFilter and
     * getFilteredBitmap. Null input returns null, and an id with no case returns the input bitmap
     * itself.
     */
    public Bitmap applyFilter(Context context, int filterId, Bitmap bitmap) {

        if (bitmap == null) {
            return null;
        }

        if (gpuImage == null) {
            gpuImage = new GPUImage(context);

        }

        // Loaded before the switch so every GPU case filters this input; native cases use the
        // bitmap argument directly.
        gpuImage.setImage(bitmap);

        switch (filterId) {

            case 1: // black and white
                // Each case swallows exceptions, leaving bitmap as the input when applyEffect
                // throws. On the GPU path bitmap can become null, because getFilteredBitmap
                // returns null on failure.
                try {
                    bitmap = applyEffect(context, bitmap, 5);
                } catch (Exception e) {
                }
                break;
            case 2: // sepia
                try {

                    loadFilter(context, 2);
                    bitmap = getFilteredBitmap();
                } catch (Exception e) {
                }
                break;
            case 6: // oil paint
                try {
                    bitmap = applyEffect(context, bitmap, 7);
                } catch (Exception e) {
                }
                break;
            case 7: // poster
                try {

                    loadFilter(context, 7);
                    bitmap = getFilteredBitmap();
                } catch (Exception e) {
                }
                break;
            case 8: // colour enhance
                try {
                    bitmap = applyEffect(context, bitmap, 31);
                } catch (Exception e) {
                }

                break;
            case 9: // bright
                try {
                    bitmap = applyEffect(context, bitmap, 11);
                } catch (Exception e) {
                }

                break;
            case 11: // hue
                try {
                    bitmap = applyEffect(context, bitmap, 12);
                } catch (Exception e) {
                }

                break;
            case 12: // balance
                try {

                    loadFilter(context, 12);
                    bitmap = getFilteredBitmap();
                } catch (Exception e) {
                }

                break;
            case 15: // monochrome
                try {
                    loadFilter(context, 15);
                    bitmap = getFilteredBitmap();
                } catch (Exception e) {
                }

                break;
            case 18: // rgb

                try {
                    bitmap = applyEffect(context, bitmap, 10);
                } catch (Exception e) {

                }

                break;
            case 20: // vignette
                try {
                    loadFilter(context, 20);
                    bitmap = getFilteredBitmap();
                } catch (Exception e) {
                }

                break;
            case 21: // tone
                try {
                    loadFilter(context, 21);
                    bitmap = getFilteredBitmap();
                } catch (Exception e) {
                }

                break;
            case 47: // blur

                try {

                    bitmap = applyEffect(context, bitmap, 21);
                } catch (Exception e) {
                }

                break;

            case 48: // gaussian

                try {
                    loadFilter(context, 48);
                    bitmap = getFilteredBitmap();
                } catch (Exception e) {
                }

                break;

            case 49: // emboss
                try {
                    loadFilter(context, 49);
                    bitmap = getFilteredBitmap();
                } catch (Exception e) {
                }

                break;
            case 52: // laplacian
                try {
                    loadFilter(context, 52);
                    bitmap = getFilteredBitmap();
                } catch (Exception e) {
                }

                break;
            case 54: // sketch
                try {
                    bitmap = applyEffect(context, bitmap, 58);
                } catch (Exception e) {
                }


                break;
            case 55: // toon
                try {
                    loadFilter(context, 55);
                    bitmap = getFilteredBitmap();
                } catch (Exception e) {
                }

                break;
            case 56: // soft toon
                try {
                    loadFilter(context, 56);
                    bitmap = getFilteredBitmap();
                } catch (Exception e) {
                }
                break;
            // Ids 67, 68 and 69 all load GPU filter 2, the same filter as case 2, so they give the
            // same output as sepia.
            case 67:
                try {
                    loadFilter(context, 2);
                    bitmap = getFilteredBitmap();
                } catch (Exception e) {
                }
                break;
            case 68: // partial colour
                try {
                    loadFilter(context, 2);
                    bitmap = getFilteredBitmap();
                } catch (Exception e) {
                }
                break;
            case 69: // remaining colour
                try {
                    loadFilter(context, 2);
                    bitmap = getFilteredBitmap();
                } catch (Exception e) {
                }

                break;
            case 70: // sharpness
                try {
                    bitmap = applyEffect(context, bitmap, 24);
                } catch (Exception e) {
                }

                break;
            case 71: // wave
                try {
                    bitmap = applyEffect(context, bitmap, 27);
                } catch (Exception e) {
                }

                break;
            case 72: // illusion
                try {
                    bitmap = applyEffect(context, bitmap, 20);
                } catch (Exception e) {
                }
                break;
            case 73: // antique
                try {
                    bitmap = applyEffect(context, bitmap, 18);
                } catch (Exception e) {
                }
                break;
            case 74: // ribbon
                try {
                    bitmap = applyEffect(context, bitmap, 9);
                } catch (Exception e) {
                }
                break;
            case 75: // glass tile
                try {
                    bitmap = applyEffect(context, bitmap, 17);
                } catch (Exception e) {
                }

                break;
            case 76: // motion blur
                try {

                    bitmap = applyEffect(context, bitmap, 29);
                } catch (Exception e) {
                }

                break;

            case 77: // splash colour

                try {
                    bitmap = applyEffect(context, bitmap, 4);
                } catch (Exception e) {
                }

                break;

            case 78: // halftone

                try {
                    bitmap = applyEffect(context, bitmap, 14);
                } catch (Exception e) {
                }

                break;

            case 79: // portrait

                try {

                    bitmap = applyEffect(context, bitmap, 22);
                } catch (Exception e) {
                }

                break;

            case 80: // blinds
                try {

                    bitmap = applyEffect(context, bitmap, 33);

                } catch (Exception e) {
                }

                break;

            case 81: // frame
                try {
                    bitmap = applyEffect(context, bitmap, 34);

                } catch (Exception e) {
                }

                break;

            case 82: //grid
                try {

                    bitmap = applyEffect(context, bitmap, 35);
                } catch (Exception e) {
                }

                break;

            case 83: //video
                try {

                    bitmap = applyEffect(context, bitmap, 37);
                } catch (Exception e) {
                }

                break;


            case 84: //colortone
                try {

                    bitmap = applyEffect(context, bitmap, 23);

                } catch (Exception e) {
                }

                break;


            // Unlike case 54, which runs the native sketch through applyEffect(58), this case
            // loads GPU filter 54.
            case 85:  //sketch
                try {
                    loadFilter(context, 54);
                    bitmap = getFilteredBitmap();
                } catch (Exception e) {
                }

                break;

            case 86: //posterized sketch
                try {
                    // The native sketch runs first. Its result, not the original input, is then
                    // handed to gpuImage.setImage before the posterize filter (7) is loaded.
                    bitmap = applyEffect(context, bitmap, 58);
                    gpuImage.setImage(bitmap);
                    loadFilter(context, 7);
                    bitmap = getFilteredBitmap();
                } catch (Exception e) {
                }

                break;

            // Loads GPU filter 47, whereas menu id 47 (blur) takes the native path with effect 21.
            case 87: //blur sketch
                try {

                    loadFilter(context, 47);
                    bitmap = getFilteredBitmap();

                } catch (Exception e) {
                }

                break;

            // Effect 67 in applyEffect selects the native colored sketch routine.
            case 88: //color sketch
                try {

                    bitmap = applyEffect(context, bitmap, 67);

                } catch (Exception e) {
                }

                break;

            // Texture ids pass through unchanged, since applyEffect uses the same numbers to pick
            // the asset file.
            case 91: //bricks
                try {

                    bitmap = applyEffect(context, bitmap, 91);

                } catch (Exception e) {
                }

                break;

            case 92: //canvas1
                try {

                    bitmap = applyEffect(context, bitmap, 92);

                } catch (Exception e) {
                }

                break;

            case 93: //canvas2
                try {

                    bitmap = applyEffect(context, bitmap, 93);

                } catch (Exception e) {
                }

                break;

            case 94: //dot
                try {

                    bitmap = applyEffect(context, bitmap, 94);

                } catch (Exception e) {
                }

                break;

            case 95: //grid
                try {

                    bitmap = applyEffect(context, bitmap, 95);

                } catch (Exception e) {
                }

                break;

            case 96: //leather
                try {

                    bitmap = applyEffect(context, bitmap, 96);

                } catch (Exception e) {
                }

                break;

            case 97: //mat
                try {

                    bitmap = applyEffect(context, bitmap, 97);

                } catch (Exception e) {
                }

                break;

            case 98: //sandstone
                try {

                    bitmap = applyEffect(context, bitmap, 98);

                } catch (Exception e) {
                }

                break;

            case 99: //weave
                try {

                    bitmap = applyEffect(context, bitmap, 99);

                } catch (Exception e) {
                }

                break;

        }


        return bitmap;
    }

    /**
     * Applies every effectIds entry to the same source bitmap in map order, one applyFilter call
     * per label, and stores the results in previews, replacing the earlier list. The filter
     * installed on gpuImage for one entry stays there until a later GPU entry replaces it.
     */
    public ArrayList applyAllFilters(Context context, Bitmap bitmap) {

        try {

            Iterator<String> iter = effectIds.keySet().iterator();
            // Sized to the map so the list needs no growth; it can hold null entries or the
            // unmodified input where applyFilter returned those.
            previews = new ArrayList<Bitmap>(effectIds.size());
            Bitmap b;
            while (iter.hasNext()) {
                String key = iter.next();
                Integer v = effectIds.get(key);
                b = applyFilter(context, v.intValue(), bitmap);
                previews.add(b);

            }


            return previews;
        } catch (Exception e) {
        }
        return null;
    }
}
