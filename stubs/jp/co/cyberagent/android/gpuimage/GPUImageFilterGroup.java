package jp.co.cyberagent.android.gpuimage;

import java.util.List;

/**
 * Stand-in for the GPUImage filter group, written from this project's callers. It holds its
 * filters in the order they would run.
 */
public class GPUImageFilterGroup extends GPUImageFilter {

    protected List<GPUImageFilter> mFilters;

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        mFilters = filters;
    }
}
