package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for the GPUImage hue filter, written from this project's callers.
 * It keeps the value that the GPU would apply.
 */
public class GPUImageHueFilter extends GPUImageFilter {

    private float mHue;

    public GPUImageHueFilter(float hue) {
        mHue = hue;
    }

    public void setHue(float hue) {
        mHue = hue;
    }
}
