/*
 * Sets the text shadow of the StickerTextView last passed to setSticketView. A seek bar changes
 * the radius and a palette sets the color. With no target set, both controls change nothing. Done
 * hides the bar.
 */
package in.amazing.photo.editor.editorbar;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.knef.stickerview.StickerTextView;
import com.meetme.android.horizontallistview.HorizontalListView;

import in.amazing.photo.editor.R;
import in.amazing.photo.editor.views.TwoLineSeekBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TextShadowBar extends BaseEditorBar {

	private HorizontalListView mColorLv;
	public StickerTextView mTextView;

	public void setSticketView(StickerTextView stickerTextView) {
		this.mTextView = stickerTextView;
	}

	public TextShadowBar(IOnHiddenListener listener, FrameLayout bar) {
		super(listener, bar);
	}

	@Override
	public void onInit() {
		mColorLv = (HorizontalListView) getView().findViewById(R.id.hlv_text_shadowcolor);
		// The seek bar is reset and configured before its listener is attached.
		final TwoLineSeekBar sb = (TwoLineSeekBar) getView().findViewById(R.id.seek_radius);
		sb.reset();
		sb.setSeekLength(0, 25, 0, 1.0f);
		sb.setOnSeekChangeListener(new TwoLineSeekBar.OnSeekChangeListener() {

			public void onSeekStopped(float value, float step) {
			}

			// Each change passes the seek value straight through as the shadow radius.
			public void onSeekChanged(float value, float step) {
				if (mTextView != null) {
					mTextView.setTextShadowRadius(value);
				}
			}
		});
		final ColorAdapter adapter = new ColorAdapter(mListener.getActivity());
		mColorLv.setAdapter(adapter);
		mColorLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The palette position picks the shadow color, which is applied unchanged.
				int color = adapter.getItem(position);
				if (mTextView != null) {
					mTextView.setTextShadowColor(color);
				}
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
	public void onShowed() {}

	@Override
	public void onHidden() {}

	@Override
	public int getResId() {
		return R.layout.bar_layout_tshadow;
	}

	private static class ColorAdapter extends BaseAdapter {
		private List<Integer> colors = new ArrayList<Integer>();
		private LayoutInflater inflater;

		/**
		 * The same packed color ints as TextColorBar's palette, in the same order.
		 */
		public static final Integer[] progressColors = {
				-1, -2500135, -5723992, -11250604, -14277082, -16777216,
				-6094848, -65536, -43776, -29696, -23808, -25009, -12439, -256, -107, -3342545, -7667968, -16727803,
				-16017354, -16752098, -16758223, -10431616, -9708289, -16661505, -16741633, -16750849, -16761157,
				-16766287, -12255007, -12451712, -10747726, -6408449, -4325145, -3538782, -49447, -53388, -37999,
				-29256, -8820409, -9948416, -12574976
		};

		ColorAdapter(Activity activity) {
			inflater = activity.getLayoutInflater();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when there is one and only repaints its background.
			View tv = convertView;
			if (tv == null) {
				tv = inflater.inflate(R.layout.adapter_color_row, parent, false);
			}
			tv.setBackgroundColor(getItem(position));
			return tv;
		}
	}
}
