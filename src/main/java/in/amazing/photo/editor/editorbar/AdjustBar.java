/*
 * Lets the user pick one of six adjust tools from a horizontal list and drive it with one slider.
 * setItem records the tool in type and sets the slider's range and that tool's remembered value.
 * Each slider change is stored per tool, turned into a 0–100 percentage by convertToProgress, and
 * passed to AdjustFilterAdjuster. The adjuster updates the AdjustImageAdjustFilter on the image
 * view, which then re-renders. Each show builds a new filter group and resets stored values. Close
 * swaps in a plain GPUImageFilter; done reports to the listener.
 */
package in.amazing.photo.editor.editorbar;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.meetme.android.horizontallistview.HorizontalListView;

import in.amazing.photo.editor.R;
import in.amazing.photo.editor.adjust.AdjustFilterAdjuster;
import in.amazing.photo.editor.adjust.AdjustFilterAdjuster.FilterType;
import in.amazing.photo.editor.adjust.AdjustImageAdjustFilter;
import in.amazing.photo.editor.utils.IBaseGPUFilterableView;
import in.amazing.photo.editor.views.TwoLineSeekBar;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class AdjustBar extends BaseEditorBar {

    /**
     * Defaults are slider positions, not filter values: contrast's -50 converts to 25 percent, and
     * range(25, 0, 4) gives 1.0, the contrast the filter group starts with.
     */
    private static final float CONTRAST_DEFAULT_VALUE = -50.0f;
    private static final float BRIGHTNESS_DEFAULT_VALUE = 0.0f;
    private static final float EXPOSURE_DEFAULT_VALUE = 0.0f;
    private static final float HUE_DEFAULT_VALUE = 0.0f;
    private static final float SATURATION_DEFAULT_VALUE = 0.0f;
    private static final float SHARPNESS_DEFAULT_VALUE = 0.0f;

    /**
     * Replaced on every show so it drives the filter group currently set on the image view.
     */
    protected AdjustFilterAdjuster mFilterAdjust;
    private FilterAdapter mAdapter;

    private final IBaseGPUFilterableView imageView;

    /**
     * Selected FilterType code, or -1 for none; being static, it is shared by all AdjustBar
     * instances and read by the static FilterAdapter.
     */
    private static int type = -1;

    /**
     * Last slider value per tool, in slider units, so returning to a tool puts the slider back
     * where it was left.
     */
    private float mContrast = CONTRAST_DEFAULT_VALUE, mExposure = EXPOSURE_DEFAULT_VALUE, mSaturation = SATURATION_DEFAULT_VALUE,
            mSharpness = SHARPNESS_DEFAULT_VALUE, mBrightness = BRIGHTNESS_DEFAULT_VALUE, mHue = HUE_DEFAULT_VALUE;

    private HorizontalListView mFilterLv;

    private TwoLineSeekBar mSeekBar;

    public AdjustBar(IOnHiddenListener listener, FrameLayout layout, IBaseGPUFilterableView imageView) {
        super(listener, layout);
        this.imageView = imageView;
    }

    @Override
    public void onInit() {

        mAdapter = new FilterAdapter(mListener.getActivity());
        mFilterLv = (HorizontalListView) getView().findViewById(R.id.hlv_adjusttools);
        mFilterLv.setAdapter(mAdapter);

        mSeekBar = (TwoLineSeekBar) getView().findViewById(R.id.seekBar);
        mSeekBar.setOnSeekChangeListener(new TwoLineSeekBar.OnSeekChangeListener() {

            @Override
            public void onSeekStopped(float value, float step) {
            }

            @Override
            public void onSeekChanged(float value, float step) {
                // With no tool selected, slider movement is ignored.
                if (type != -1) {
                    // Must run before adjust because it also records the value for the current
                    // tool.
                    int percentage = convertToProgress(value);
                    if (mFilterAdjust != null && mFilterAdjust.canAdjust()) {
                        mFilterAdjust.adjust(percentage, type);
                        imageView.requestRender();
                    }
                }
            }
        });
        mFilterLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setItem(mAdapter.getItem(position), imageView);
            }
        });
        getView().findViewById(R.id.bar_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A plain GPUImageFilter replaces the adjust group, dropping every adjustment
                // before the bar hides.
                imageView.setFilter(new GPUImageFilter());
                reset();
                hide();
            }
        });
        getView().findViewById(R.id.bar_done).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hide();
                // Reports true whether or not any value moved.
                mListener.onApplyDone(true);
            }
        });
        // Puts stored values and type at their defaults once the views exist.
        reset();
    }

    @Override
    public void enableStick() {
        super.enableStick();
        // With the bar fixed in place there is no close or done step, so both buttons are hidden.
        getView().findViewById(R.id.bar_close).setVisibility(View.GONE);
        getView().findViewById(R.id.bar_done).setVisibility(View.GONE);
    }

    /**
     * Maps a slider value to the 0–100 percentage AdjustFilterAdjuster expects, storing the value
     * for the current tool. For -100..100 sliders, (value + 100) / 2 gives -100 → 0, 0 → 50, 100 →
     * 100; hue's 0..360 slider uses value * 100 / 360, so 180 → 50. An unmatched type stores
     * nothing and returns 0.
     */
    private int convertToProgress(float value) {
        int progress = 0;
        switch (type) {
            case FilterType.SHARPEN:
                mSharpness = value;
                progress = Math.round((value + 100) / 2);
                break;
            case FilterType.CONTRAST:
                mContrast = value;
                progress = Math.round((value + 100) / 2);
                break;
            case FilterType.BRIGHTNESS:
                mBrightness = value;
                progress = Math.round((value + 100) / 2);
                break;
            case FilterType.EXPOSURE:
                mExposure = value;
                progress = Math.round((value + 100) / 2);
                break;
            case FilterType.HUE:
                mHue = value;
                progress = Math.round((value * 100) / 360);
                break;
            case FilterType.SATURATION:
                mSaturation = value;
                progress = Math.round((value + 100) / 2);
                break;
        }
        return progress;
    }

    // setup item select
    public void setItem(int id, IBaseGPUFilterableView image) {
        // id is a FilterType code from the adapter, or -1 to clear the selection.
        if (id != -1) {
            mSeekBar.setVisibility(View.VISIBLE);
            type = id;
            switch (id) {
                case FilterType.SHARPEN:
                    // Each tool resets the slider, then sets range, default and step, and only
                    // then restores the remembered value onto that new range.
                    mSeekBar.reset();
                    mSeekBar.setSeekLength(-100, 100, 0, 1);
                    mSeekBar.setValue(mSharpness);
                    break;
                case FilterType.CONTRAST:
                    mSeekBar.reset();
                    mSeekBar.setSeekLength(-100, 100 , (int) CONTRAST_DEFAULT_VALUE, 1);
                    mSeekBar.setValue(mContrast);
                    break;
                case FilterType.BRIGHTNESS:
                    mSeekBar.reset();
                    mSeekBar.setSeekLength(-100, 100  , (int) BRIGHTNESS_DEFAULT_VALUE, 1);
                    mSeekBar.setValue(mBrightness);
                    break;
                case FilterType.EXPOSURE:
                    mSeekBar.reset();
                    mSeekBar.setSeekLength(-100, 100 , (int) EXPOSURE_DEFAULT_VALUE, 1);
                    mSeekBar.setValue(mExposure);
                    break;
                case FilterType.HUE:
                    mSeekBar.reset();
                    mSeekBar.setSeekLength(0,360, (int) HUE_DEFAULT_VALUE, 1);
                    mSeekBar.setValue(mHue);
                    break;
                case FilterType.SATURATION:
                    mSeekBar.reset();
                    mSeekBar.setSeekLength(-100, 100 , (int) SATURATION_DEFAULT_VALUE, 1);
                    mSeekBar.setValue(mSaturation);
                    break;
            }
            // Redraws the list so the selected tool's highlight moves.
            mAdapter.notifyDataSetChanged();
            image.requestRender();
        } else {
            // INVISIBLE hides the slider while keeping its space in the layout.
            mSeekBar.setVisibility(View.INVISIBLE);
            type = -1;
            mAdapter.notifyDataSetChanged();
        }
    }

    private void reset() {
        mContrast = CONTRAST_DEFAULT_VALUE;
        mExposure = EXPOSURE_DEFAULT_VALUE;
        mSaturation = SATURATION_DEFAULT_VALUE;
        mSharpness = SHARPNESS_DEFAULT_VALUE;
        mBrightness = BRIGHTNESS_DEFAULT_VALUE;
        mHue = HUE_DEFAULT_VALUE;
        type = -1;
    }

    protected boolean isChanged() {
        // Exact float comparison with the defaults; any stored value away from its default counts
        // as a change.
        return !(mContrast == CONTRAST_DEFAULT_VALUE &&
                mExposure == EXPOSURE_DEFAULT_VALUE &&
                mSaturation == SATURATION_DEFAULT_VALUE &&
                mSharpness == SHARPNESS_DEFAULT_VALUE &&
                mBrightness == BRIGHTNESS_DEFAULT_VALUE &&
                mHue == HUE_DEFAULT_VALUE);

    }

    @Override
    public void onShowed() {
        // Each show builds a fresh filter group at its starting values, so the stored slider
        // values and the selected type go back to theirs too.
        reset();
        AdjustImageAdjustFilter filters = new AdjustImageAdjustFilter();
        mFilterAdjust = new AdjustFilterAdjuster(filters);
        // type is -1 after reset, so this hides the slider and clears the highlight.
        setItem(type, imageView);
        // The image view gets the same group the adjuster wraps, so adjust calls change what is
        // rendered.
        imageView.setFilter(filters);
        imageView.requestRender();
    }

    @Override
    public void onHidden() {
    }

    @Override
    public int getResId() {
        return R.layout.bar_layout_adjust;
    }

    private static class FilterAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private AdjustFilterAdjuster.AdjustList adjustList;
        private Activity activity;

        FilterAdapter(Activity activity) {
            this.activity = activity;
            mInflater = activity.getLayoutInflater();
            // Positions here follow the order of addFilter calls in AdjustFilterAdjuster.
            adjustList = AdjustFilterAdjuster.getAdjustList();
        }

        @Override
        public int getCount() {
            return adjustList.names.size();
        }

        @Override
        public Integer getItem(int position) {
            // Returns the FilterType code at this position, which the item click passes to
            // setItem.
            return adjustList.filters.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            View row = v;
            FilterHolder holder = null;
            // A recycled row already carries its holder as a tag; only new rows are inflated and
            // tagged.
            if (row != null) {
                holder = (FilterHolder) row.getTag();
            } else {
                row = mInflater.inflate(R.layout.adapter_tool_row, parent, false);
                holder = new FilterHolder(row);
                row.setTag(holder);
            }
            holder.tvName.setText(adjustList.names.get(position));
            holder.imThumb.setImageResource(adjustList.resIds.get(position));
            // Compares the shared type with this row's unboxed code; other rows get black text and
            // no tint, which also clears a tint left on a recycled row.
            if (type == getItem(position)) {
                holder.tvName.setTextColor(ContextCompat.getColor(activity, R.color.color_selected));
                holder.imThumb.setColorFilter(ContextCompat.getColor(activity, R.color.color_selected), PorterDuff.Mode.SRC_ATOP);
            } else {
                holder.tvName.setTextColor(Color.BLACK);
                holder.imThumb.clearColorFilter();
            }
            return row;
        }

        private static class FilterHolder {

            private final TextView tvName;
            private final ImageView imThumb;

            FilterHolder(View v) {
                tvName = (TextView) v.findViewById(R.id.row_tv_toolname);
                imThumb = (ImageView) v.findViewById(R.id.row_im_toolhumb);
            }
        }

    }


}
