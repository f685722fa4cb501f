package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for the GPUImage contrast filter, written from this project's callers.
 * It keeps the value that the GPU would apply.
 */
public class GPUImageContrastFilter extends GPUImageFilter {

    private float mContrast;

    public GPUImageContrastFilter(float contrast) {
        mContrast = contrast;
    }

    public void setContrast(float contrast) {
        mContrast = contrast;
    }
}
