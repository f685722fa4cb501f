/*
 * Fixed table of the preset filters: getList gives the display names with their types in display
 * order, and getFilter builds the matching GPUImage filter with fixed parameters.
 */
package in.amazing.photo.editor.utils;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;

/**
 * The preset filters offered by the filter bars, in list order.
 */
public class GPUImageFilterTools {

    public enum FilterType {
        NORMAL, CONTRAST, BRIGHT, GRAYSCALE, VIVID, HUE, EXPOSURE, SHARPEN
    }

    public static FilterList getList() {
        FilterList list = new FilterList();
        // This order sets the order of the bars; FilterList keeps insertion order.
        list.addFilter("Normal", FilterType.NORMAL);
        list.addFilter("Contrast", FilterType.CONTRAST);
        list.addFilter("Bright", FilterType.BRIGHT);
        list.addFilter("Grayscale", FilterType.GRAYSCALE);
        list.addFilter("Vivid", FilterType.VIVID);
        list.addFilter("Hue", FilterType.HUE);
        list.addFilter("Exposure", FilterType.EXPOSURE);
        list.addFilter("Sharpen", FilterType.SHARPEN);
        return list;
    }

    /**
     * Returns a new filter each call, so callers may change it freely.
     */
    public static GPUImageFilter getFilter(Context context, FilterType type) {
        switch (type) {
            case CONTRAST:
                return new GPUImageContrastFilter(1.5f);
            case BRIGHT:
                return new GPUImageBrightnessFilter(0.2f);
            case GRAYSCALE:
                // Saturation 0 removes all colour; 1.6 (VIVID) raises it above the neutral 1.0.
                return new GPUImageSaturationFilter(0.0f);
            case VIVID:
                return new GPUImageSaturationFilter(1.6f);
            case HUE:
                // Rotates hue by 180 degrees.
                return new GPUImageHueFilter(180.0f);
            case EXPOSURE:
                return new GPUImageExposureFilter(0.6f);
            case SHARPEN:
                return new GPUImageSharpenFilter(2.0f);
            default:
                // NORMAL and any other type fall back to the plain GPUImageFilter, which leaves
                // the picture unchanged.
                return new GPUImageFilter();
        }
    }

    /**
     * Two parallel lists: names.get(i) is the label of filters.get(i).
     */
    public static class FilterList {
        /**
         * LinkedList, so get(i) walks the list from one end.
         */
        public List<String> names = new LinkedList<String>();
        public List<FilterType> filters = new LinkedList<FilterType>();

        public void addFilter(final String name, final FilterType type) {
            names.add(name);
            filters.add(type);
        }
    }
}
