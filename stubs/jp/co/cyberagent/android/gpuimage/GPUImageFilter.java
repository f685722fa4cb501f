package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for the GPUImage base filter, written from this project's callers. Without OpenGL ES it
 * only names an effect; it passes pictures through unchanged.
 */
public class GPUImageFilter {

    public GPUImageFilter() {
    }
}
