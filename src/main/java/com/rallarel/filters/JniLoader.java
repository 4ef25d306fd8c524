/*
 * Pixel effects computed in Java on ARGB int arrays. Each public method reads the whole bitmap
 * with getPixels, computes new colours and writes them back with one setPixels call, which Android
 * only allows on a mutable bitmap. applyPhotoEffect reads neighbours from an untouched source
 * array so results never feed into later pixels. All effects share the helpers: at for
 * edge-clamped lookup, luminance, mix, argb with channel clamping, and boxBlur.
 */
package com.rallarel.filters;

import android.graphics.Bitmap;

/**
 * The photo effects that FilterManager.applyEffect runs off the GPU. Each one rewrites the pixels
 * of the given mutable bitmap in place.
 */
public class JniLoader {

    /**
     * Effect numbers: 4 splash, 5 black and white, 7 oil paint, 9 ribbon, 10 RGB, 11 bright,
     * 12 hue, 14 halftone, 17 glass tile, 18 antique, 20 illusion, 21 blur, 22 portrait,
     * 23 colour tone, 24 sharpness, 27 wave, 29 motion blur, 31 colour enhance, 33 blinds,
     * 34 frame, 35 grid, 37 video. Any other number leaves the bitmap as it is.
     */
    public static void applyPhotoEffect(Bitmap bitmap, int effect) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] src = new int[w * h];
        bitmap.getPixels(src, 0, w, 0, 0, w, h);
        // out starts as a copy so effects that only touch some pixels (splash, frame, grid, video)
        // leave the rest as they were. Neighbours are always read from src, never from out, so
        // already changed pixels can't affect others.
        int[] out = src.clone();
        // Size of the cells, bands and strokes, relative to the picture.
        int s = Math.max(3, Math.min(w, h) / 8);
        // The blur is only computed for the two effects that use it; for s = 75 its radius is 25.
        // Every other effect leaves blurred null.
        int[] blurred = effect == 21 || effect == 22 ? boxBlur(src, w, h, Math.max(1, s / 3)) : null;

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                int c = src[i];
                // The unsigned shift keeps alpha in 0–255; a signed shift would sign-extend opaque
                // pixels to -1.
                int a = c >>> 24, r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
                int l = luminance(c);
                switch (effect) {
                    case 4: // splash: red stays, everything else turns grey
                        // A pixel counts as red only if red beats both green and blue by at least
                        // 40: (200, 100, 100) stays, while (150, 120, 60) turns grey because 150 <
                        // 120 + 40.
                        if (r < g + 40 || r < b + 40) {
                            out[i] = argb(a, l, l, l);
                        }
                        break;
                    case 5:
                        out[i] = argb(a, l, l, l);
                        break;
                    case 7:
                        // The oil-paint window radius is s / 4, so it scales with the picture; for
                        // s = 75 that is an 37×37 window per pixel.
                        out[i] = oilPaint(src, w, h, x, y, Math.max(1, s / 4));
                        break;
                    case 9: // ribbon: bands of rows slide left and right in turn
                        // Bands are s rows high. Even bands read s / 2 to the right, so their
                        // content moves left; odd bands read s / 2 to the left. Reads past the
                        // edge repeat the edge column.
                        out[i] = at(src, w, h, x + ((y / s) % 2 == 0 ? s / 2 : -s / 2), y);
                        break;
                    case 10: // RGB: the red and blue channels move apart
                        out[i] = argb(a, (at(src, w, h, x - s / 2, y) >> 16) & 0xFF, g,
                                at(src, w, h, x + s / 2, y) & 0xFF);
                        break;
                    case 11:
                        // argb clamps each channel, so 230 + 50 becomes 255 rather than
                        // overflowing into the next channel.
                        out[i] = argb(a, r + 50, g + 50, b + 50);
                        break;
                    case 12: // hue turned by 120 degrees
                        // The channels rotate: new red is old blue, new green old red, new blue
                        // old green.
                        out[i] = argb(a, b, r, g);
                        break;
                    case 14: { // halftone: one black dot per cell, larger where the cell is darker
                        // (cx, cy) is the centre of the cell holding the pixel: with s = 75, x =
                        // 100 lies in the cell starting at 75, so cx = 75 + 37 = 112.
                        int cx = x - x % s + s / 2, cy = y - y % s + s / 2;
                        // The dot's area follows the cell's darkness. A white centre gives radius
                        // 0; a black one gives 0.7 s, which is more than half a cell, so dots in
                        // dark areas run into their neighbours.
                        double radius = s * 0.7 * Math.sqrt(1 - luminance(at(src, w, h, cx, cy)) / 255.0);
                        int v = Math.hypot(x - cx, y - cy) < radius ? 0 : 255;
                        out[i] = argb(a, v, v, v);
                        break;
                    }
                    case 17: // glass tile: each tile shows its part of the picture mirrored
                        // Within each tile an offset of k maps to s − 1 − k, so column 0 of a tile
                        // reads its column s − 1. In the last partial tile the reads fall outside
                        // the picture and are clamped to the edge.
                        out[i] = at(src, w, h, x - x % s + s - 1 - x % s, y - y % s + s - 1 - y % s);
                        break;
                    case 18: { // antique: faded sepia
                        // These weights sum above 1000, so bright pixels exceed 255. White gives
                        // tr = 344, and 344 × 3 / 4 + 40 = 298, which argb clamps to 255.
                        int tr = (r * 393 + g * 769 + b * 189) / 1000;
                        int tg = (r * 349 + g * 686 + b * 168) / 1000;
                        int tb = (r * 272 + g * 534 + b * 131) / 1000;
                        out[i] = argb(a, tr * 3 / 4 + 40, tg * 3 / 4 + 30, tb * 3 / 4 + 20);
                        break;
                    }
                    case 20: { // illusion: the picture over its own mirror image
                        // m is the pixel at the mirrored column of the same row; the two are
                        // averaged half and half.
                        int m = src[y * w + w - 1 - x];
                        out[i] = argb(a, (r + ((m >> 16) & 0xFF)) / 2, (g + ((m >> 8) & 0xFF)) / 2, (b + (m & 0xFF)) / 2);
                        break;
                    }
                    case 21:
                        out[i] = blurred[i];
                        break;
                    case 22: { // portrait: sharp in the middle, blurred towards the edges
                        // d is 0 at the centre and reaches 1 at half the shorter side, where it is
                        // capped. Squaring it keeps the middle sharp longer: halfway out the blur
                        // weight is only 0.25.
                        double d = Math.min(1, Math.hypot(x - w / 2.0, y - h / 2.0) / (Math.min(w, h) / 2.0));
                        out[i] = mix(c, blurred[i], d * d);
                        break;
                    }
                    case 23: // colour tone: the brightness in a blue tone
                        // White comes out as (120, 180, 255) and black stays black.
                        out[i] = argb(a, l * 120 / 255, l * 180 / 255, l);
                        break;
                    case 24: { // sharpness: 5 times the pixel less its four neighbours
                        // Neighbours come through at, so edge pixels use themselves in place of
                        // missing neighbours.
                        int[] n = {at(src, w, h, x - 1, y), at(src, w, h, x + 1, y), at(src, w, h, x, y - 1), at(src, w, h, x, y + 1)};
                        int[] v = new int[3];
                        for (int k = 0; k < 3; k++) {
                            // The shift takes the values 16, 8 and 0 for red, green and blue. In a
                            // flat area 5c − 4c leaves c unchanged; argb clamps strong edges to
                            // 0–255.
                            int sh = 16 - 8 * k;
                            v[k] = 5 * ((c >> sh) & 0xFF);
                            for (int p : n) {
                                v[k] -= (p >> sh) & 0xFF;
                            }
                        }
                        out[i] = argb(a, v[0], v[1], v[2]);
                        break;
                    }
                    case 27: // wave
                        // Each axis is shifted by up to s / 2 pixels along a sine with a period of
                        // 2 s rows (or columns), and reads are clamped at the edges.
                        out[i] = at(src, w, h, x + (int) Math.round(s / 2.0 * Math.sin(Math.PI * y / s)),
                                y + (int) Math.round(s / 2.0 * Math.sin(Math.PI * x / s)));
                        break;
                    case 29: { // motion blur: the mean of the next s pixels of the row
                        int sr = 0, sg = 0, sb = 0;
                        // Near the right edge at repeats the last column, so the window always
                        // averages exactly s samples.
                        for (int k = 0; k < s; k++) {
                            int p = at(src, w, h, x + k, y);
                            sr += (p >> 16) & 0xFF;
                            sg += (p >> 8) & 0xFF;
                            sb += p & 0xFF;
                        }
                        out[i] = argb(a, sr / s, sg / s, sb / s);
                        break;
                    }
                    case 31: // colour enhance: colours 60% further from grey
                        // Each channel's distance from the grey level is scaled by 8/5: with l =
                        // 100 and r = 150, red becomes 100 + 50 × 8 / 5 = 180.
                        out[i] = argb(a, l + (r - l) * 8 / 5, l + (g - l) * 8 / 5, l + (b - l) * 8 / 5);
                        break;
                    case 33: // blinds: each slat is lit at its top and shaded towards its bottom
                        // The target is black (mix keeps c's own alpha). The amount is 0 on a
                        // slat's first row and rises to 0.6 × (s − 1) / s on its last.
                        out[i] = mix(c, c & 0xFF000000, 0.6 * (y % s) / s);
                        break;
                    case 34: { // frame: a brown border around the picture
                        // The border is s / 2 pixels wide, but at least 1.
                        int edge = Math.max(1, s / 2);
                        if (x < edge || y < edge || x >= w - edge || y >= h - edge) {
                            // The border colour replaces the pixel outright, including its alpha,
                            // which becomes fully opaque.
                            out[i] = 0xFF6D4C41;
                        }
                        break;
                    }
                    case 35: // grid: raised tiles, light on the top and left, dark on the bottom and right
                        // A pixel that is on a tile's first row or column and also its last gets
                        // the light shade, because that test comes first.
                        if (x % s == 0 || y % s == 0) {
                            out[i] = argb(a, r + 80, g + 80, b + 80);
                        } else if (x % s == s - 1 || y % s == s - 1) {
                            out[i] = argb(a, r - 80, g - 80, b - 80);
                        }
                        break;
                    case 37: // video: dark scan lines on every other row
                        if (y % 2 == 1) {
                            // The halved odd rows darken every second line while keeping the even
                            // rows intact.
                            out[i] = argb(a, r / 2, g / 2, b / 2);
                        }
                        break;
                }
            }
        }
        // Everything is written back in one call after the loop, so reads never see a
        // half-finished result.
        bitmap.setPixels(out, 0, w, 0, 0, w, h);
    }

    /**
     * Pencil sketch: the grey picture is colour-dodged with its blurred negative, so flat areas go
     * white and edges stay dark.
     */
    public static void applySketchFilter(Bitmap bitmap) {
        sketch(bitmap, false);
    }

    /**
     * The pencil sketch over pale colours of the picture.
     */
    public static void applyColorSketchFilter(Bitmap bitmap) {
        sketch(bitmap, true);
    }

    /**
     * Multiplies the picture by the texture, repeated over it; transparent texture leaves the
     * picture as it is.
     */
    public static void applyTextureEffect(Bitmap bitmap, Bitmap texture) {
        // The texture may have any size; it repeats over the picture by taking coordinates modulo
        // its width and height.
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int tw = texture.getWidth(), th = texture.getHeight();
        int[] px = new int[w * h];
        int[] tex = new int[tw * th];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        texture.getPixels(tex, 0, tw, 0, 0, tw, th);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = px[y * w + x];
                int t = tex[(y % th) * tw + x % tw];
                int multiplied = argb(c >>> 24, ((c >> 16) & 0xFF) * ((t >> 16) & 0xFF) / 255,
                        ((c >> 8) & 0xFF) * ((t >> 8) & 0xFF) / 255, (c & 0xFF) * (t & 0xFF) / 255);
                // The texture's alpha decides how much of the multiplied colour is used: opaque
                // texels give the full multiply, half-transparent ones give the midpoint. White
                // texels leave the picture unchanged and black ones make it black.
                px[y * w + x] = mix(c, multiplied, (t >>> 24) / 255.0);
            }
        }
        bitmap.setPixels(px, 0, w, 0, 0, w, h);
    }

    private static void sketch(Bitmap bitmap, boolean coloured) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        int[] negative = new int[w * h];
        for (int i = 0; i < px.length; i++) {
            // The negative is built from luminance, so it is grey in all three channels and any
            // channel can be read back later.
            int v = 255 - luminance(px[i]);
            negative[i] = argb(255, v, v, v);
        }
        // The blur radius is the shorter side / 40, but at least 2; a larger radius gives thicker
        // lines.
        int[] blurred = boxBlur(negative, w, h, Math.max(2, Math.min(w, h) / 40));
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            // This is colour dodge: luminance / (1 − blurred negative). In a flat area the blurred
            // negative is 255 − l, so v = l × 255 / l = 255 (white). Max(1, …) stops a division by
            // zero where the blurred negative is 255.
            int v = Math.min(255, luminance(c) * 255 / Math.max(1, 255 - (blurred[i] & 0xFF)));
            // In the coloured variant each channel is first moved halfway to white and then scaled
            // by the sketch value, so lines stay dark over pale colours.
            px[i] = coloured
                    ? argb(c >>> 24, (((c >> 16) & 0xFF) + 255) / 2 * v / 255, (((c >> 8) & 0xFF) + 255) / 2 * v / 255, ((c & 0xFF) + 255) / 2 * v / 255)
                    : argb(c >>> 24, v, v, v);
        }
        bitmap.setPixels(px, 0, w, 0, 0, w, h);
    }

    /**
     * Oil paint: the mean colour of the most common brightness level around the pixel.
     */
    private static int oilPaint(int[] src, int w, int h, int x, int y, int radius) {
        // Eight brightness levels, each 32 wide: level = luminance × 8 / 256, so 255 falls in
        // level 7 and 31 in level 0.
        int[] count = new int[8];
        int[][] sum = new int[8][3];
        for (int dy = -radius; dy <= radius; dy++) {
            for (int dx = -radius; dx <= radius; dx++) {
                int p = at(src, w, h, x + dx, y + dy);
                int level = luminance(p) * 8 / 256;
                count[level]++;
                sum[level][0] += (p >> 16) & 0xFF;
                sum[level][1] += (p >> 8) & 0xFF;
                sum[level][2] += p & 0xFF;
            }
        }
        // Ties go to the lower, darker level, because only a strictly larger count replaces best.
        int best = 0;
        for (int k = 1; k < 8; k++) {
            if (count[k] > count[best]) {
                best = k;
            }
        }
        // count[best] is at least 1, because the window always contains the centre pixel, so the
        // divisions are safe. Alpha comes from the centre pixel.
        return argb(src[y * w + x] >>> 24, sum[best][0] / count[best], sum[best][1] / count[best], sum[best][2] / count[best]);
    }

    /**
     * Mean of the (2 radius + 1) square around each pixel, as a horizontal then a vertical pass.
     */
    private static int[] boxBlur(int[] src, int w, int h, int radius) {
        // The first pass blurs src along rows and the second blurs that result along columns,
        // giving the square mean in 2 (2 radius + 1) samples per pixel instead of (2 radius + 1)²
        // samples.
        int[] pass = src;
        for (int vertical = 0; vertical < 2; vertical++) {
            int[] out = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // n is fixed because at repeats edge pixels, so windows at the border still
                    // hold 2 radius + 1 samples.
                    int sr = 0, sg = 0, sb = 0, n = 2 * radius + 1;
                    for (int k = -radius; k <= radius; k++) {
                        int p = vertical == 0 ? at(pass, w, h, x + k, y) : at(pass, w, h, x, y + k);
                        sr += (p >> 16) & 0xFF;
                        sg += (p >> 8) & 0xFF;
                        sb += p & 0xFF;
                    }
                    // Alpha is copied from the pixel itself, not averaged.
                    out[y * w + x] = argb(pass[y * w + x] >>> 24, sr / n, sg / n, sb / n);
                }
            }
            pass = out;
        }
        return pass;
    }

    /**
     * The pixel at (x, y), with coordinates outside the picture moved to its nearest edge.
     */
    private static int at(int[] px, int w, int h, int x, int y) {
        // Both coordinates are clamped before indexing, so any int x and y is safe as long as w
        // and h are at least 1.
        return px[Math.max(0, Math.min(h - 1, y)) * w + Math.max(0, Math.min(w - 1, x))];
    }

    private static int luminance(int c) {
        // These are the common Rec. 601 luma weights (0.299, 0.587, 0.114) in integer form; white
        // gives 255 and black 0.
        return (((c >> 16) & 0xFF) * 299 + ((c >> 8) & 0xFF) * 587 + (c & 0xFF) * 114) / 1000;
    }

    /**
     * from blended towards to by amount (0 keeps from, 1 gives to); alpha is taken from from.
     */
    private static int mix(int from, int to, double amount) {
        // Each channel is rounded separately, so mix(c, c, t) returns c's colour for any t.
        int r = (int) Math.round(((from >> 16) & 0xFF) * (1 - amount) + ((to >> 16) & 0xFF) * amount);
        int g = (int) Math.round(((from >> 8) & 0xFF) * (1 - amount) + ((to >> 8) & 0xFF) * amount);
        int b = (int) Math.round((from & 0xFF) * (1 - amount) + (to & 0xFF) * amount);
        return argb(from >>> 24, r, g, b);
    }

    private static int argb(int a, int r, int g, int b) {
        // Only the colour channels are clamped; alpha must already be in 0–255 or it spills past
        // bit 31.
        return a << 24 | clamp(r) << 16 | clamp(g) << 8 | clamp(b);
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }
}
