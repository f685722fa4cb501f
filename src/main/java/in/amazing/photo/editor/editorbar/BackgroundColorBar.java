/*
 * Shows a horizontal strip of fixed color swatches; tapping one passes its color to the
 * SquareSizeView through onColorChanged, and done just hides the bar. The adapter makes one row
 * per entry of progressColors, painting each row's background with it, and getItem returns the
 * same color int the click handler forwards.
 */
package in.amazing.photo.editor.editorbar;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.meetme.android.horizontallistview.HorizontalListView;

import in.amazing.photo.editor.R;
import in.amazing.photo.editor.views.SquareSizeView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BackgroundColorBar extends BaseEditorBar {

    final SquareSizeView instaSizeView;
    private HorizontalListView mColorLv;

    public BackgroundColorBar(IOnHiddenListener listener, FrameLayout layout, SquareSizeView instaSizeView) {
        super(listener, layout);
        this.instaSizeView = instaSizeView;
    }

    @Override
    public void onInit() {
        // Runs inside onInit, which BaseEditorBar calls once after inflating the layout, so
        // getView is not null here.
        mColorLv = (HorizontalListView) getView().findViewById(R.id.hlv_bgcolors);
        final ColorAdapter adapter = new ColorAdapter(mListener.getActivity());
        mColorLv.setAdapter(adapter);
        mColorLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes progressColors directly, so row order equals array order.
                int color = adapter.getItem(position);
                // With no size view the tap has no effect.
                if (instaSizeView != null)
                    instaSizeView.onColorChanged(color, true);
            }
        });
        getView().findViewById(R.id.bar_done).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    @Override
    public void onShowed() {
    }

    @Override
    public void onHidden() {
    }

    @Override
    public int getResId() {
        return R.layout.bar_layout_bgcolor;
    }

    private static class ColorAdapter extends BaseAdapter {
        /**
         * Packed color ints as taken by View.setBackgroundColor; each entry becomes one swatch, in
         * this order.
         */
        public static final Integer[] progressColors = {-1, -2500135, -5723992, -11250604, -14277082, -16777216,
                -6094848, -65536, -43776, -29696, -23808, -25009, -12439, -256, -107, -3342545, -7667968, -16727803,
                -16017354, -16752098, -16758223, -10431616, -9708289, -16661505, -16741633, -16750849, -16761157,
                -16766287, -12255007, -12451712, -10747726, -6408449, -4325145, -3538782, -49447, -53388, -37999,
                -29256, -8820409, -9948416, -12574976};
        private List<Integer> colors = new ArrayList<Integer>();
        private LayoutInflater inflater;

        ColorAdapter(final Activity activity) {
            inflater = activity.getLayoutInflater();
            // Arrays.asList returns a fixed-size list backed by progressColors, so the swatch
            // count is the array's length.
            colors = Arrays.asList(progressColors);
        }

        @Override
        public int getCount() {
            return colors.size();
        }

        @Override
        public Integer getItem(int position) {
            return colors.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            View tv = v;
            // Recycled rows are reused as they are; only the background color is set for the new
            // position.
            if (tv == null) {
                tv = inflater.inflate(R.layout.adapter_color_row, parent, false);
            }
            tv.setBackgroundColor(getItem(position));
            return tv;
        }

    }

}
