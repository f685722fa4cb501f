/*
 * Lists the font files under the assets folder "fonts" and draws each row in its own typeface.
 * Tapping a row applies that typeface to the text sticker last set through setSticketView.
 * Typefaces are cached in a static map keyed by file name, which both the rows and the taps use.
 * The cache is cleared when the bar hides.
 */
package in.amazing.photo.editor.editorbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.knef.stickerview.StickerTextView;
import com.meetme.android.horizontallistview.HorizontalListView;

import in.amazing.photo.editor.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TextFontBar extends BaseEditorBar {

	private HorizontalListView mFontLv;
	/**
	 * Static, so every instance and the adapter share one cache.
	 */
	private static Map<String, Typeface> mFontCache = new HashMap<String, Typeface>();
	public StickerTextView mTextView;

	/**
	 * Loads "fonts/" plus the name on a cache miss, for example "a.ttf" becomes "fonts/a.ttf", and
	 * caches the result. On any exception it returns the default normal typeface, which is not
	 * cached, so the load is tried again next time.
	 */
	public static Typeface getTypeface(Context context, String font) {
		Typeface tf;
		try {
			if (mFontCache.containsKey(font)) {
				tf = mFontCache.get(font);
			} else {
				tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + font);
				mFontCache.put(font, tf);
			}
		} catch (Exception e) {
			tf = Typeface.defaultFromStyle(Typeface.NORMAL);
		}
		return tf;
	}

	public void setSticketView(StickerTextView stickerTextView) {
		this.mTextView = stickerTextView;
	}

	public TextFontBar(IOnHiddenListener listener, FrameLayout bar) {
		super(listener, bar);
	}

	@Override
	public void onInit() {
		mFontLv = (HorizontalListView) getView().findViewById(R.id.hlv_text_font);
		final FontAdapter adapter = new FontAdapter(mListener.getActivity());
		mFontLv.setAdapter(adapter);
		mFontLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Typeface tf = getTypeface(mListener.getActivity(),adapter.getItem(position));
				// Applies the typeface only when a target sticker has been set.
				if (mTextView != null && tf != null) {
					mTextView.setTypeface(tf);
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
	public void onHidden() {
		// Since the cache is static, hiding any instance empties it for all of them, and the next
		// rows drawn reload their fonts from assets.
		mFontCache.clear();
	}

	@Override
	public int getResId() {
		return R.layout.bar_layout_font;
	}

	private static class FontAdapter extends BaseAdapter {
		private List<String> fonts = new ArrayList<String>();
		private LayoutInflater inflater;

		FontAdapter(Activity activity) {
			inflater = activity.getLayoutInflater();
			try {
				// Asset file names become the list. If listing fails, the list stays empty and the
				// bar shows no rows.
				fonts = Arrays.asList(activity.getAssets().list("fonts"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public int getCount() {
			return fonts.size();
		}

		@Override
		public String getItem(int position) {
			return fonts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			TextView tv = (TextView) convertView;
			if (tv == null) {
				tv = (TextView) inflater.inflate(R.layout.adapter_font_row, parent, false);
			}
			// Each row previews its own font through the shared cache.
			tv.setTypeface(getTypeface(tv.getContext(), getItem(position)));
			return tv;
		}
	}
}
