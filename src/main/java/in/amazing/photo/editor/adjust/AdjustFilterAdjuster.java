/*
 * Turns a 0–100 slider percentage into parameter values for the six-part adjust filter group, and
 * supplies the list of adjust tools. The outer class gets an inner Adjuster only for an
 * AdjustImageAdjustFilter. Callers check canAdjust, then call adjust with a FilterType code, which
 * is mapped onto that parameter's range by range and sent to the matching setter. AdjustList
 * carries tool names, codes and icon ids as parallel lists.
 */
package in.amazing.photo.editor.adjust;

import in.amazing.photo.editor.R;

import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class AdjustFilterAdjuster {

    private final Adjuster<? extends GPUImageFilter> adjuster;

    public AdjustFilterAdjuster(GPUImageFilter filter) {
        // Any other filter leaves adjuster null, so canAdjust returns false and adjust does
        // nothing.
        if (filter instanceof AdjustImageAdjustFilter)
            adjuster = new ImageAdjustAdjuster().filter(filter);
        else
            adjuster = null;
    }

    public boolean canAdjust() {
        return adjuster != null;
    }

    public void adjust(final int percentage, int type) {
        if (adjuster != null)
            adjuster.adjust(percentage, type);
    }

    /**
     * The order of addFilter calls is the order the tools appear, and each code is the FilterType
     * later passed back to adjust.
     */
    public static AdjustList getAdjustList() {
        AdjustList filters = new AdjustList();
        filters.addFilter("Contrast", FilterType.CONTRAST, R.drawable.contrast_btn);
        filters.addFilter("Brightness", FilterType.BRIGHTNESS, R.drawable.lightness_btn);
        filters.addFilter("Sharpness", FilterType.SHARPEN, R.drawable.warmth_btn);
        filters.addFilter("Saturation", FilterType.SATURATION, R.drawable.saturation_btn);
        filters.addFilter("Exposure", FilterType.EXPOSURE, R.drawable.exposure_btn);
        filters.addFilter("Hue", FilterType.HUE, R.drawable.hue_btn);

        return filters;
    }

    private abstract class Adjuster<T extends GPUImageFilter> {
        private T filter;

        /**
         * Returns this so the adjuster is built and bound in one expression; the cast is unchecked
         * at runtime, and the constructor passes only an AdjustImageAdjustFilter.
         */
        public Adjuster<T> filter(final GPUImageFilter filter) {
            this.filter = (T) filter;
            return this;
        }

        public void adjust(final int percentage, int type) {
            adjust(percentage);
        }

        public abstract void adjust(final int percentage);

        public T getFilter() {
            return filter;
        }

        // maps a 0..100 percentage linearly onto [start, end]
        protected float range(final int percentage, final float start, final float end) {
            // Example: percentage 25 with start 0 and end 4 gives 4 * 25 / 100 + 0 = 1.0; 0 yields
            // start and 100 yields end.
            return (end - start) * percentage / 100.0f + start;
        }
    }

    private class ImageAdjustAdjuster extends Adjuster<AdjustImageAdjustFilter> {

        private ImageAdjustAdjuster() {
            super();
        }

        @Override
        public void adjust(int percentage) {

        }

        @Override
        public void adjust(int percentage, int type) {
            // At 50 percent, brightness, sharpness and exposure land on 0, saturation on 1.0 and
            // hue on 180; a type with no case changes nothing.
            switch (type) {
                case FilterType.SHARPEN:
                    getFilter().setSharpness(range(percentage, -4.0f, 4.0f));
                    break;
                case FilterType.CONTRAST:
                    getFilter().setContrast(range(percentage, 0.0f, 4.0f));
                    break;
                case FilterType.BRIGHTNESS:
                    getFilter().setBrightness(range(percentage, -0.5f, 0.5f));
                    break;
                case FilterType.EXPOSURE:
                    getFilter().setExposure(range(percentage, -2.0f, 2.0f));
                    break;
                case FilterType.HUE:
                    getFilter().setHue(range(percentage, 0.0f, 360.0f));
                    break;
                case FilterType.SATURATION:
                    getFilter().setSaturation(range(percentage, 0.0f, 2.0f));
                    break;
            }
        }
    }

    public interface FilterType {
        int CONTRAST = 0, BRIGHTNESS = 1, SHARPEN = 2, SATURATION = 3, EXPOSURE = 4, HUE = 5;

    }


    public static class AdjustList {
        public List<String> names = new LinkedList<String>();
        public List<Integer> filters = new LinkedList<Integer>();
        public List<Integer> resIds = new LinkedList<Integer>();

        /**
         * Appending to all three lists in one call keeps them the same length, so one index reads
         * a matching name, code and icon.
         */
        public void addFilter(final String name, final int filter, final int resId) {
            names.add(name);
            filters.add(filter);
            resIds.add(resId);
        }
    }
}
