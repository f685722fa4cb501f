/*
 * Lets the user pick stickers from a tabbed pager and returns their numbers to the calling
 * activity. Each tab page is a grid backed by a StickerAdapter covering one slice of sticker
 * numbers. Tapping a cell toggles that number, stored as a string, in the activity's shared
 * mSelectedStickers list, which both the grids and the confirm button read. Confirming returns the
 * list under the "stickers" extra with RESULT_OK, or RESULT_CANCELED when nothing is chosen.
 * Thumbnails load from asset files named by sticker number.
 */
package in.amazing.photo.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.knef.stickerview.StickerView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import in.amazing.photo.editor.views.AppNextBanner;

import java.util.ArrayList;

public class ActivityStickers extends Activity {

	// Sticker index range [startPos, endPos) shown on each tab
	private static int[] startPos = new int[] { 1,81,106,170,235,284,308,320,340,372 };
	/**
	 * Must stay the same length as startPos, because the tab count comes from startPos.length; for
	 * example tab 1 covers 81 up to but not including 106, which is 25 stickers.
	 */
	private static int[] endPos = new int[] { 81,106,170,235,284,308,320,340,372,392 };
	/**
	 * Tab icons, indexed by the same tab position as startPos and endPos.
	 */
	private static int[] resIds = new int[] { 
		R.drawable.sticker_icon_a,
		R.drawable.sticker_icon_b,
		R.drawable.sticker_icon_c,
		R.drawable.sticker_icon_d,
		R.drawable.sticker_icon_e,
		R.drawable.sticker_icon_f,
		R.drawable.sticker_icon_g,
		R.drawable.sticker_icon_h,
		R.drawable.sticker_icon_i,
		R.drawable.sticker_icon_j,
	};
	
	
	/**
	 * Holds selected sticker numbers as decimal strings such as "83", so the list can be sent as a
	 * string array-list extra; lookups must convert numbers with String.valueOf to match.
	 */
	final ArrayList<String> mSelectedStickers = new ArrayList<String>();
	
	/** The m layout. */
	private SmartTabLayout mLayout;
	
	/** The m view pager. */
	private ViewPager mViewPager;
	
	TextView tvStickerCount;
	
	protected int getStatusBarHeight() { 
	      int result = 0;
	      // Looks up the platform's status bar height resource by name; if it is not found the id
	      // is 0 and the height stays 0.
	      int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
	      if (resourceId > 0) {
	          result = getResources().getDimensionPixelSize(resourceId);
	      } 
	      return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stickers);
		
		// Starts each creation of the activity with nothing selected.
		mSelectedStickers.clear();
		tvStickerCount = (TextView) findViewById(R.id.stickerCount);
		
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		
		mViewPager.setAdapter(new ViewPagerAdapter(this));
		mLayout = (SmartTabLayout) findViewById(R.id.viewpagertab);

		// On Lollipop and later the top bar height becomes 56 dp plus the status bar height.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			int st = getStatusBarHeight();
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) findViewById(R.id.topbar).getLayoutParams();
			p.height = StickerView.convertDpToPixel(56, this) + st;
			findViewById(R.id.topbar).setLayoutParams(p);
		}
		
		// Each tab shows only the icon from resIds at the tab's position, using the same cell
		// layout as the grids.
		mLayout.setCustomTabView(new SmartTabLayout.TabProvider() {

			public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
				View v =  getLayoutInflater().inflate(R.layout.adapter_sticker, container, false);
				ImageView icon = (ImageView) v.findViewById(R.id.sticker_img);
				icon.setImageResource(resIds[position]);
				return v;
			}
		});
		mLayout.setViewPager(mViewPager);
		
	
		findViewById(R.id.stickerCross).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				setResult(RESULT_CANCELED);
				finish();
				
			}
		});
		
		findViewById(R.id.stickerCheck).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// An empty selection is reported as a cancel, so the caller only gets the extra
				// when at least one sticker was chosen.
				if(mSelectedStickers.size() > 0){
					Intent in = new Intent();
					in.putStringArrayListExtra("stickers", mSelectedStickers);
					setResult(RESULT_OK, in);
				} else
					setResult(RESULT_CANCELED);
				finish();
			}
		});
		AppNextBanner adView = (AppNextBanner) findViewById(R.id.adview);
		adView.loadNextAd();
	}

	/**
	 * Builds one grid page per tab, each showing the sticker range for its position.
	 */
	static class ViewPagerAdapter extends PagerAdapter {
		private LayoutInflater mInflater;
		
		ActivityStickers mActivity;

		public ViewPagerAdapter(ActivityStickers activity) {
			mInflater = activity.getLayoutInflater();
			mActivity = activity;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final View row = mInflater.inflate(R.layout.fragment_sticker, container, false);
			container.addView(row);
			GridView mGridView = (GridView) row.findViewById(R.id.gridView);
		    // The page position selects the sticker range, so page 0 shows stickers 1 to 80.
		    final StickerAdapter adapter = new StickerAdapter(mActivity, startPos[position], endPos[position]);
		    mGridView.setAdapter(adapter);
		    mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
					// getItem returns an Integer, which is turned into a string so contains and
					// remove match the stored entries.
					String item = String.valueOf(adapter.getItem(index));
					if(mActivity.mSelectedStickers.contains(item)){
						mActivity.mSelectedStickers.remove(item);
					} else { 
						mActivity.mSelectedStickers.add(item);
					}
					// The counter shows the total across all tabs, because every page shares the
					// activity's list.
					mActivity.tvStickerCount.setText(String.valueOf(mActivity.mSelectedStickers.size()));
					// Redraws the grid so the tapped cell's background reflects its new selection
					// state.
					adapter.notifyDataSetChanged();
				}
			});
			return row;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return ActivityStickers.startPos.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}
	}
	
	/**
	 * Maps grid position p to sticker number start + p; with start 1 and end 81 there are 80 cells
	 * numbered 1 to 80.
	 */
	static class StickerAdapter extends BaseAdapter {
		private ActivityStickers mActivity;
		private LayoutInflater inflater;
		private int start, end;
		StickerAdapter(ActivityStickers activity, int start, int end) {
			this.mActivity = activity;
			inflater = mActivity.getLayoutInflater();
			this.start = start;
			this.end = end;
		}

		public int getCount() {
			return end - start;
		}

		public Integer getItem(int position) {
			return start + position;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View contentView, ViewGroup parent) {
			View row = contentView;
			ViewHolder holder;
			// A recycled row already carries its ViewHolder in its tag, so only new rows are
			// inflated.
			if (row != null) {
				holder = (ViewHolder) row.getTag();
			} else {
				row = inflater.inflate(R.layout.adapter_sticker, parent, false);
				holder = new ViewHolder(row);
				row.setTag(holder);
			}
			int index = start + position;
			// Selected stickers get the darker grey background, others the lighter one.
			if (mActivity.mSelectedStickers.contains(String.valueOf(index))) {
				row.setBackgroundColor(0xffd4d4d4);
			} else {
				row.setBackgroundColor(0xfff2f2f2);
			}
			// Sticker 5, for example, loads from the asset stickers/s5.png.
			Glide.with(mActivity).load("file:///android_asset/stickers/s" + index + ".png").into(holder.thumb);
			return row;
		}

		private static class ViewHolder {
			private final ImageView thumb;

			ViewHolder(View v) {
				thumb = (ImageView) v.findViewById(R.id.sticker_img);
			}
		}
	}
}
