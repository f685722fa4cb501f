/*
 * Chains six GPUImage filters (contrast, brightness, sharpen, saturation, exposure, hue) into one
 * group and gives each a setter. Every setter reaches its child by fixed position in the inherited
 * mFilters list, so the order built in initFilters must match those indices.
 */
package in.amazing.photo.editor.adjust;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;

public class AdjustImageAdjustFilter extends GPUImageFilterGroup {

    public AdjustImageAdjustFilter() {
        super(initFilters());
    }

    /**
     * Static because it runs inside the super call, before the instance exists. Reordering these
     * adds would make a setter cast the wrong child and throw ClassCastException. Contrast starts
     * at 1.0, exposure and hue at 0.
     */
    private static List<GPUImageFilter> initFilters() {
        List<GPUImageFilter> filters = new ArrayList<GPUImageFilter>();
        filters.add(new GPUImageContrastFilter(1.0f));
        filters.add(new GPUImageBrightnessFilter());
        filters.add(new GPUImageSharpenFilter());
        filters.add(new GPUImageSaturationFilter());
        filters.add(new GPUImageExposureFilter(0));
        filters.add(new GPUImageHueFilter(0));
        return filters;
    }

    /**
     * Index 0 is the contrast filter, added first in initFilters.
     */
    public void setContrast(final float range) {
        ((GPUImageContrastFilter) mFilters.get(0)).setContrast(range);
    }

    public void setBrightness(final float range) {
        ((GPUImageBrightnessFilter) mFilters.get(1)).setBrightness(range);
    }

    public void setSharpness(final float range) {
        ((GPUImageSharpenFilter) mFilters.get(2)).setSharpness(range);
    }

    public void setSaturation(final float range) {
        ((GPUImageSaturationFilter) mFilters.get(3)).setSaturation(range);
    }

    public void setExposure(final float range) {
        ((GPUImageExposureFilter) mFilters.get(4)).setExposure(range);
    }

    public void setHue(final float range) {
        ((GPUImageHueFilter) mFilters.get(5)).setHue(range);
    }
}
