/*
 * Base activity that wraps each subclass layout in a shared toolbar frame. Its setContentView
 * inflates layout_toolbar, puts the requested layout into the content frame, sets the title, sizes
 * the top bar and loads a banner ad. After onCreate, a subclass that returns a nonzero menu
 * resource from getMenuId gets that menu's visible items drawn as icon or text buttons in the
 * toolbar. Taps on them go to onOptionsItemSelected, so subclasses handle them as with an options
 * menu.
 */
package in.amazing.photo.editor;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.knef.stickerview.StickerView;

import in.amazing.photo.editor.views.AppNextBanner;

public abstract class ToolBarAcitivity extends ActivityBaseAd{

	/**
	 * Cached status bar height; -1 means not yet looked up, while 0 is a valid cached result when
	 * the resource is missing.
	 */
	private int statuBarHeight = -1;

	protected int getStatusBarHeight() {
		if (statuBarHeight > -1)
			return statuBarHeight;
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		statuBarHeight = result;
		return statuBarHeight;
	}

	public void setContentView(int layoutResID) {
		// Removing the frame's children first means the inflated layout is the only content inside
		// the frame.
		super.setContentView(R.layout.layout_toolbar);
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.activity_content);
		frameLayout.removeAllViews();
		getLayoutInflater().inflate(layoutResID, frameLayout, true);

		if (getTitle() != null) {
			((TextView) findViewById(R.id.title)).setText(getTitle());
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			int st = getStatusBarHeight();
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) findViewById(R.id.topbar).getLayoutParams();
			p.height = StickerView.convertDpToPixel(56, this) + st;
			findViewById(R.id.topbar).setLayoutParams(p);
		}
		 AppNextBanner adView = (AppNextBanner) findViewById(R.id.adview);
		 adView.loadNextAd();
	}

	protected void setDisplayHomeAsUpEnabled(boolean b) {
		findViewById(R.id.home_back).setVisibility(b ? View.VISIBLE : View.GONE);
		findViewById(R.id.home_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after onCreate, so the toolbar layout containing the menu container already exists.
		if (getMenuId() != 0)
			enableMenu(getMenuId());
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	protected int getMenuId() {
		return 0;
	}

	public void enableMenu(int resId) {
		final LinearLayout lin = (LinearLayout) findViewById(R.id.menu);
		// The PopupMenu is used only to inflate the menu resource into a Menu object; it is never
		// shown.
		PopupMenu con = new PopupMenu(this, lin);
		con.getMenuInflater().inflate(resId, con.getMenu());
		Menu menu = con.getMenu();
		Log.e("meu called" + menu.hasVisibleItems(), menu.size() + "");
		if (menu.hasVisibleItems()) {
			int size = menu.size();
			// Clears earlier buttons so enabling a menu again replaces them instead of adding
			// duplicates.
			lin.removeAllViews();
			lin.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
			for (int i = 0; i < size; i++) {
				MenuItem item = menu.getItem(i);
				// Hidden items get no button.
				if (item.isVisible()) {
					addMenu(lin, item);
				}
			}
		}
	}

	private void addMenu(final LinearLayout lin, final MenuItem item) {
		View child = getLayoutInflater().inflate(R.layout.layout_item_menu, lin, false);
		if (child != null) {
			Drawable d = item.getIcon();
			lin.addView(child);
			// Items with an icon show only the icon and reveal their title in a toast at the
			// button's window position on long press; items without an icon show their title as
			// text.
			if (d != null) {
				ImageView im = (ImageView) child.findViewById(R.id.menu_icon);
				im.setVisibility(View.VISIBLE);
				im.setImageDrawable(d);
				child.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						int[] pos = new int[2];
						v.getLocationInWindow(pos);
						Toast toast = Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.TOP | Gravity.LEFT, pos[0], pos[1]);
						toast.show();
						return true;
					}
				});
			} else {
				TextView tv = (TextView) child.findViewById(R.id.menu_title);
				tv.setVisibility(View.VISIBLE);
				tv.setText(item.getTitle());
			}
			child.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Routes the tap through the normal options-item callback, so subclasses
					// handle it by overriding onOptionsItemSelected.
					onOptionsItemSelected(item);
				}
			});
		}
	}
}
