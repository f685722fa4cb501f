package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for the GPUImage exposure filter, written from this project's callers.
 * It keeps the value that the GPU would apply.
 */
public class GPUImageExposureFilter extends GPUImageFilter {

    private float mExposure;

    public GPUImageExposureFilter(float exposure) {
        mExposure = exposure;
    }

    public void setExposure(float exposure) {
        mExposure = exposure;
    }
}
