/*
 * Shows a horizontal strip of GPU filters, each row previewing the image through that filter, and
 * applies the tapped filter to a shared IBaseGPUFilterableView. The abstract getUri() supplies the
 * image for the thumbnails, so subclasses decide which picture is previewed. Close resets the view
 * to a plain GPUImageFilter and hides the bar, while done hides it and reports onApplyDone(true)
 * to the listener. The adapter takes its names and filter types from
 * GPUImageFilterTools.getList(), and both lists are read at the same row position.
 */
package in.amazing.photo.editor.editorbar;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.meetme.android.horizontallistview.HorizontalListView;

import in.amazing.photo.editor.R;
import in.amazing.photo.editor.utils.GPUFilterTransformation;
import in.amazing.photo.editor.utils.GPUImageFilterTools;
import in.amazing.photo.editor.utils.IBaseGPUFilterableView;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public abstract class FilterBar extends BaseEditorBar {

    final IBaseGPUFilterableView imageView;
    private FilterAdapter mAdapter;
    private HorizontalListView mFilterLv;

    public FilterBar(IOnHiddenListener listener, FrameLayout parent, IBaseGPUFilterableView imageView) {

        super(listener, parent);
        this.imageView = imageView;
    }

    @Override
    public void onInit() {


        // The adapter is built here rather than in the constructor, so mAdapter stays null until
        // onInit runs; onShowed checks for that.
        mAdapter = new FilterAdapter(mListener.getActivity(), this);
        mFilterLv = (HorizontalListView) getView().findViewById(R.id.hlv_filters);
        mFilterLv.setAdapter(mAdapter);
        mFilterLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A fresh filter is built from the row's FilterType on each tap, then
                // requestRender() redraws the view with it.
                GPUImageFilter filter = GPUImageFilterTools.getFilter(mListener.getActivity(), mAdapter.getItem(position));
                imageView.setFilter(filter);
                imageView.requestRender();
            }
        });


        getView().findViewById(R.id.bar_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A bare GPUImageFilter passes the image through unchanged, which discards
                // whatever filter was tried before closing.
                imageView.setFilter(new GPUImageFilter());
                hide();
            }
        });

        getView().findViewById(R.id.bar_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike close, done keeps the current filter on the view and tells the listener
                // true.
                hide();
                mListener.onApplyDone(true);

            }
        });
    }

    @Override
    public void onShowed() {
        // Guards against onShowed arriving before onInit has created the adapter; refreshing makes
        // the rows, and their thumbnails, bind again.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onHidden() {

    }

    @Override
    public int getResId() {
        return R.layout.bar_layout_filter;
    }

    public abstract Uri getUri();

    private static class FilterAdapter extends BaseAdapter {
        private final FilterBar mFilterBar;
        private GPUImageFilterTools.FilterList filterList;
        private LayoutInflater mInflater;
        private Activity activity;

        FilterAdapter(Activity a, FilterBar filterBar) {
            activity = a;

            mFilterBar = filterBar;
            mInflater = a.getLayoutInflater();
            filterList = GPUImageFilterTools.getList();
        }

        @Override
        public int getCount() {
            // The row count comes from names while getItem reads filters, so the two lists must
            // have the same length for every row to resolve.
            return filterList.names.size();
        }

        @Override
        public GPUImageFilterTools.FilterType getItem(int position) {
            return filterList.filters.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            FilterHolder holder;
            // Recycled rows reuse the FilterHolder stored in their tag, so findViewById runs only
            // once per inflated row.
            if (row != null) {
                holder = (FilterHolder) row.getTag();
            } else {
                row = mInflater.inflate(R.layout.adapter_filter_row, parent, false);
                holder = new FilterHolder(row);
                row.setTag(holder);
            }
            holder.tvName.setText(filterList.names.get(position));
            // Glide loads getUri() and runs it through a GPUFilterTransformation for this row's
            // filter type, so each thumbnail shows the image with that filter applied.
            Glide.with(activity)
                    .load(mFilterBar.getUri())
                    .bitmapTransform(new GPUFilterTransformation(activity, getItem(position)))
                    .into(holder.imThumb);
            return row;
        }


        private static class FilterHolder {
            private final TextView tvName;
            private final ImageView imThumb;

            FilterHolder(View v) {

                tvName = (TextView) v.findViewById(R.id.row_tv_filtername);
                imThumb = (ImageView) v.findViewById(R.id.row_im_filtethumb);

            }
        }
    }
}
