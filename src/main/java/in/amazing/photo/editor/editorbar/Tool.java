/*
 * Lists the editor's tools, each with a display label and a drawable for its icon. NONE uses 0 as
 * its icon id.
 */
package in.amazing.photo.editor.editorbar;

import in.amazing.photo.editor.R;

public enum Tool {
	//name,iconResId
	NONE("None", 0), FILTER("Filter", R.drawable.filter_btn), ADJUST("Adjust", R.drawable.adjust_btn), TEXT("Text", R.drawable.text_btn), BLUR("Blur", R.drawable.blur_bg_btn), FIT("FIT", R.drawable.fit_btn), BGCOLOR("Background", R.drawable.bg_btn), STICKER("Sticker", R.drawable.sticker_btn), CROP("Crop", R.drawable.crop_btn);

	/**
	 * Display label; it differs from the constant's name(), for example BGCOLOR.name is
	 * "Background" while name() gives "BGCOLOR".
	 */
	public final String name;
	public final int imgResId;

	private Tool(String name, int imgResId) {
		this.name = name;
		this.imgResId = imgResId;
	}
}
