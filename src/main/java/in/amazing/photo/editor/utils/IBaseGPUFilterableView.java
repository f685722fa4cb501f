package in.amazing.photo.editor.utils;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * A view that shows its picture through a filter the editor bars can swap.
 */
public interface IBaseGPUFilterableView {

    void setFilter(GPUImageFilter filter);

    void requestRender();
}
