/*
 * Shows a horizontal palette of swatches, and tapping one sets the text color of the
 * StickerTextView last passed to setSticketView. The caller sets that target before showing the
 * bar, and if no target was set, taps change nothing. Done hides the bar.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TextColorBar extends BaseEditorBar {

	private HorizontalListView mColorLv;
	/**
	 * The sticker that palette taps act on. It stays in place until setSticketView replaces it.
	 */
	public StickerTextView mTextView;

	public void setSticketView(StickerTextView stickerTextView) {
		this.mTextView = stickerTextView;
	}

	public TextColorBar(IOnHiddenListener listener, FrameLayout bar) {
		super(listener, bar);
	}

	@Override
	public void onInit() {
		mColorLv = (HorizontalListView) getView().findViewById(R.id.hlv_text_color);
		final ColorAdapter adapter = new ColorAdapter(mListener.getActivity());
		mColorLv.setAdapter(adapter);
		mColorLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped row's position indexes the adapter's fixed palette, and that value is
				// applied unchanged.
				int color = adapter.getItem(position);
				if (mTextView != null) {
					mTextView.setTextColor(color);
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
		return R.layout.bar_layout_color;
	}

	/**
	 * Adapter over the fixed palette that paints each row's background with its color.
	 */
	private static class ColorAdapter extends BaseAdapter {
		private List<Integer> colors = new ArrayList<Integer>();
		private LayoutInflater inflater;

		/**
		 * Packed color ints in display order, passed unchanged to setBackgroundColor and
		 * setTextColor.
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
			// Every row reports id 0, since rows are looked up by position.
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
