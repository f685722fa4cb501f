package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for the GPUImage saturation filter, written from this project's callers.
 * It keeps the value that the GPU would apply.
 */
public class GPUImageSaturationFilter extends GPUImageFilter {

    private float mSaturation;

    public GPUImageSaturationFilter() {
        this(1.0f);
    }

    public GPUImageSaturationFilter(float saturation) {
        mSaturation = saturation;
    }

    public void setSaturation(float saturation) {
        mSaturation = saturation;
    }
}
