/*
 * Shows a horizontal list of GPU filters, previewing each on the given Uri and applying the tapped
 * filter to a GPUImageView. All setup happens in the constructor, so onInit, onShowed and onHidden
 * do nothing. Close resets the view to a plain GPUImageFilter before hiding, while done only hides
 * and leaves the chosen filter in place. The adapter reads names and filter types from
 * GPUImageFilterTools.getList() at the same row position.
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

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class OverlayBar extends BaseEditorBar {
    private FilterAdapter mAdapter;
    private HorizontalListView mFilterLv;

    public OverlayBar(final IOnHiddenListener listener,
                      final FrameLayout parent,
                      Uri uri,
                      final GPUImageView imageView) {
        super(listener, parent);

        // Wired right after super(...), which relies on getView() already returning the inflated
        // bar_layout_filter layout at this point.
        mAdapter = new FilterAdapter(listener.getActivity(), uri);
        mFilterLv = (HorizontalListView) getView().findViewById(R.id.hlv_filters);
        mFilterLv.setAdapter(mAdapter);
        mFilterLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // listener and imageView are final constructor parameters captured by these
                // anonymous classes; each tap builds a new filter for the row's type and requests
                // a render.
                GPUImageFilter filter = GPUImageFilterTools.getFilter(listener.getActivity(), mAdapter.getItem(position));
                imageView.setFilter(filter);
                imageView.requestRender();
            }
        });


        getView().findViewById(R.id.bar_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A bare GPUImageFilter passes the image through unchanged, dropping the filter
                // that was tried.
                imageView.setFilter(new GPUImageFilter());
                hide();
            }
        });

        getView().findViewById(R.id.bar_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Done just hides; no result is reported to the listener.
                hide();
            }
        });
    }

    @Override
    public void onInit() {

    }

    @Override
    public void onShowed() {

    }

    @Override
    public void onHidden() {

    }

    @Override
    public int getResId() {
        return R.layout.bar_layout_filter;
    }

    private static class FilterAdapter extends BaseAdapter {
        /**
         * Fixed for the adapter's life, so every thumbnail is rendered from the image given at
         * construction.
         */
        private final Uri mUri;
        private GPUImageFilterTools.FilterList filterList;
        private LayoutInflater mInflater;
        private Activity activity;

        FilterAdapter(Activity a, Uri uri) {
            activity = a;
            mUri = uri;
            mInflater = a.getLayoutInflater();
            filterList = GPUImageFilterTools.getList();
        }

        @Override
        public int getCount() {
            // The count comes from names while getItem reads filters, so both lists must have the
            // same length.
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
            // Recycled rows reuse the FilterHolder kept in their tag, so findViewById runs only
            // once per inflated row.
            if (row != null) {
                holder = (FilterHolder) row.getTag();
            } else {
                row = mInflater.inflate(R.layout.adapter_filter_row, parent, false);
                holder = new FilterHolder(row);
                row.setTag(holder);
            }
            holder.tvName.setText(filterList.names.get(position));
            // Each thumbnail loads the Uri through a GPUFilterTransformation for this row's filter
            // type, so the preview shows the image with that filter applied.
            Glide.with(activity)
                    .load(mUri)
                    .bitmapTransform(new GPUFilterTransformation(activity, getItem(position)))
                    .into(holder.imThumb);
            return row;
        }


        private static class FilterHolder {
            private final TextView tvName;
            private final ImageView imThumb;

            FilterHolder(View inview) {

                tvName = (TextView) inview.findViewById(R.id.row_tv_filtername);
                imThumb = (ImageView) inview.findViewById(R.id.row_im_filtethumb);

            }
        }
    }
}
