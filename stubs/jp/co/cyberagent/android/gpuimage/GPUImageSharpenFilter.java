package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for the GPUImage sharpen filter, written from this project's callers.
 * It keeps the value that the GPU would apply.
 */
public class GPUImageSharpenFilter extends GPUImageFilter {

    private float mSharpness;

    public GPUImageSharpenFilter() {
        this(0.0f);
    }

    public GPUImageSharpenFilter(float sharpness) {
        mSharpness = sharpness;
    }

    public void setSharpness(float sharpness) {
        mSharpness = sharpness;
    }
}
