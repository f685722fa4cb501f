package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for the GPUImage brightness filter, written from this project's callers.
 * It keeps the value that the GPU would apply.
 */
public class GPUImageBrightnessFilter extends GPUImageFilter {

    private float mBrightness;

    public GPUImageBrightnessFilter() {
        this(0.0f);
    }

    public GPUImageBrightnessFilter(float brightness) {
        mBrightness = brightness;
    }

    public void setBrightness(float brightness) {
        mBrightness = brightness;
    }
}
