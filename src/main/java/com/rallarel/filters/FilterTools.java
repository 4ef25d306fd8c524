/*
 * Turns a numeric filter id into a configured GPUImage filter and hands it to a callback instead
 * of returning it. The ids are sparse, so only the listed values produce a filter. FilterAdjuster
 * only wraps one filter object.
 */
package com.rallarel.filters;

import android.content.Context;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLaplacianFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSmoothToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * Builds the GPUImage filter for a loadFilter id of FilterManager. The listener is called before
 * createFilter returns, since FilterManager reads the filtered bitmap on the next line; an unknown
 * id calls nothing.
 */
public class FilterTools {

    public interface OnFilterChosenListener {
        void onFilterChosen(GPUImageFilter filter);
    }

    /**
     * The listener must not be null for a known id, because it is called unconditionally once a
     * filter is built; context is accepted but not read by any case.
     */
    public static void createFilter(int id, Context context, OnFilterChosenListener listener) {
        GPUImageFilter filter;
        switch (id) {
            case 2:
                filter = new GPUImageSepiaToneFilter();
                break;
            case 7:
                filter = new GPUImagePosterizeFilter();
                break;
            case 12: // balance: a warmer white point
                // The two arguments are the colour temperature and the tint; the tint of 0 leaves
                // the green–magenta balance unchanged.
                filter = new GPUImageWhiteBalanceFilter(6000.0f, 0.0f);
                break;
            case 15:
                filter = new GPUImageMonochromeFilter();
                break;
            case 20:
                filter = new GPUImageVignetteFilter();
                break;
            case 21: // tone: an S-shaped curve that raises the contrast
                GPUImageToneCurveFilter tone = new GPUImageToneCurveFilter();
                // The end points stay fixed, so black and white are kept while the middle is
                // stretched: an input of 0.25 comes out at 0.18 (shadows darker) and 0.75 at 0.82
                // (highlights lighter).
                tone.setRgbCompositeControlPoints(new PointF[]{new PointF(0.0f, 0.0f),
                        new PointF(0.25f, 0.18f), new PointF(0.75f, 0.82f), new PointF(1.0f, 1.0f)});
                filter = tone;
                break;
            case 47:
                filter = new GPUImageBoxBlurFilter();
                break;
            case 48:
                filter = new GPUImageGaussianBlurFilter();
                break;
            case 49:
                filter = new GPUImageEmbossFilter();
                break;
            case 52:
                filter = new GPUImageLaplacianFilter();
                break;
            case 54:
                filter = new GPUImageSketchFilter();
                break;
            case 55:
                filter = new GPUImageToonFilter();
                break;
            case 56:
                filter = new GPUImageSmoothToonFilter();
                break;
            default:
                // Returning here is also what keeps the compiler satisfied that filter is assigned
                // before the callback below.
                return;
        }
        // Each case builds a new filter, so every call hands over a fresh instance.
        listener.onFilterChosen(filter);
    }

    /**
     * Keeps the filter whose strength a control would set; FilterManager makes one per filter.
     */
    public static class FilterAdjuster {
        private final GPUImageFilter filter;

        /**
         * The filter is stored exactly as given; nothing here changes its parameters.
         */
        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }
    }
}
