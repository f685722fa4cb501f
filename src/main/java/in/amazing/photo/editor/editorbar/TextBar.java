/*
 * Runs the text and sticker toolbar over a shared FrameLayout that holds the placed stickers. The
 * add and edit tools open a dialog that creates a new text sticker or rewrites the selected one.
 * The color, font and shadow tools pass the selected text sticker to a sub-bar, and all three
 * sub-bars share one frame. The single selected sticker lives in mCurrentEditTextView. Adding a
 * sticker, tapping one, or touching the parent's background changes the selection and which
 * sticker shows its controls. onInit builds the tools and sub-bars, so it must run before any
 * click handler or back press uses them.
 */
package in.amazing.photo.editor.editorbar;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.knef.stickerview.StickerImageView;
import com.knef.stickerview.StickerTextView;
import com.knef.stickerview.StickerView;

import in.amazing.photo.editor.R;
import in.amazing.photo.editor.cropper.Utils;
import in.amazing.photo.editor.views.ToolView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class TextBar extends BaseEditorBar {
	private ToolView mToolColor;
	private ToolView mToolShadow;
	private ToolView mToolFont;
	private ToolView mToolEdit;
	private ToolView mToolAdd;
	private TextShadowBar mShadowBar;
	private TextFontBar mFontBar;
	private TextColorBar mColorBar;
	/**
	 * The one sticker whose controls are visible, or null when nothing is selected. The tool
	 * clicks, every sticker's callbacks and the parent's touch listener all read and replace it.
	 */
	private StickerView mCurrentEditTextView;
	private final FrameLayout mStickerParent;
	private AlertDialog mTextDialog;
	/**
	 * Every sticker added through onAddImage or onAddText, in insertion order. A sticker's delete
	 * callback removes its entry.
	 */
	private final ArrayList<View> mViews;

	/**
	 * Dispatches on the clicked view's id. Color, font, edit and shadow do nothing unless the
	 * selection is a StickerTextView, so they are no-ops while an image sticker or nothing is
	 * selected.
	 */
	private View.OnClickListener mToolClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tlv_add:
					showText(null);
					break;
				case R.id.tlv_color:
					if (mCurrentEditTextView != null && mCurrentEditTextView instanceof StickerTextView) {
						mColorBar.setSticketView((StickerTextView) mCurrentEditTextView);
						mColorBar.show();
					}
					break;
				case R.id.tlv_font:
					if (mCurrentEditTextView != null && mCurrentEditTextView instanceof StickerTextView) {
						mFontBar.setSticketView((StickerTextView) mCurrentEditTextView);
						mFontBar.show();
					}
					break;
				case R.id.tlv_edit:
					if (mCurrentEditTextView != null && mCurrentEditTextView instanceof StickerTextView) {
						// Passing the sticker's current text opens the dialog in edit mode, so its
						// button rewrites this sticker instead of adding a new one.
						showText(((StickerTextView) mCurrentEditTextView).getText());
					}
					break;
				case R.id.tlv_shadow:
					if (mCurrentEditTextView != null && mCurrentEditTextView instanceof StickerTextView) {
						mShadowBar.setSticketView((StickerTextView) mCurrentEditTextView);
						mShadowBar.show();
					}
					break;
			}
		}
	};

	public TextBar(IOnHiddenListener listener, FrameLayout bar, FrameLayout stickerParent) {
		super(listener, bar);
		mStickerParent = stickerParent;
		this.mViews = new ArrayList<View>();
		// A touch on the parent's background clears the selection and hides that sticker's
		// controls. Returning false leaves the event unconsumed, so the layout's normal touch
		// handling still runs.
		mStickerParent.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mCurrentEditTextView != null) {
					mCurrentEditTextView.setControlsVisibility(false);
				}
				mCurrentEditTextView = null;
				return false;
			}
		});
	}

	/**
	 * Clears the selection the same way a background touch does, for callers outside this class.
	 */
	public void hideAll() {
		if (mCurrentEditTextView != null) {
			mCurrentEditTextView.setControlsVisibility(false);
		}
		mCurrentEditTextView = null;
	}

	/**
	 * The three sub-bars are only constructed here, which is why hide and destory check them for
	 * null. Close and done both simply hide this bar.
	 */
	@Override
	public void onInit() {
		mToolAdd = (ToolView) getView().findViewById(R.id.tlv_add);
		mToolEdit = (ToolView) getView().findViewById(R.id.tlv_edit);
		mToolColor = (ToolView) getView().findViewById(R.id.tlv_color);
		mToolShadow = (ToolView) getView().findViewById(R.id.tlv_shadow);
		mToolFont = (ToolView) getView().findViewById(R.id.tlv_font);
		mToolAdd.setData(R.drawable.text_add_btn);
		mToolEdit.setData(R.drawable.text_edit_btn);
		mToolColor.setData(R.drawable.text_color_btn);
		mToolShadow.setData(R.drawable.text_shadow_btn);
		mToolFont.setData(R.drawable.text_style_btn);
		mToolAdd.setOnClickListener(mToolClick);
		mToolEdit.setOnClickListener(mToolClick);
		mToolColor.setOnClickListener(mToolClick);
		mToolShadow.setOnClickListener(mToolClick);
		mToolFont.setOnClickListener(mToolClick);

		getView().findViewById(R.id.bar_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		getView().findViewById(R.id.bar_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});

		// All three sub-bars are given the same text_tool_frame, so they take turns in one area.
		mFontBar = new TextFontBar(mListener, (FrameLayout) getView().findViewById(R.id.text_tool_frame));
		mColorBar = new TextColorBar(mListener, (FrameLayout) getView().findViewById(R.id.text_tool_frame));
		mShadowBar = new TextShadowBar(mListener, (FrameLayout) getView().findViewById(R.id.text_tool_frame));
	}

	@Override
	public boolean onBackPressed() {
		// Checks font, then color, then shadow, and the first sub-bar that handles back consumes
		// it. If none does, the base class decides.
		return (mFontBar != null && mFontBar.onBackPressed()) || (mFontBar != null && mColorBar.onBackPressed()) || (mFontBar != null && mShadowBar.onBackPressed()) ? true : super.onBackPressed();
	}

	/**
	 * A null text means add mode and a non-null text means edit mode. While a dialog is already
	 * showing the call does nothing, so a double tap cannot stack two dialogs. Each call inflates
	 * a fresh layout.
	 */
	public void showText(final String text) {
		if (mTextDialog == null || !mTextDialog.isShowing()) {
			View v = mListener.getActivity().getLayoutInflater().inflate(R.layout.dialog_sticker_text, null);
			final EditText et = (EditText) v.findViewById(R.id.et_stickertext);
			final TextView tvLength = (TextView) v.findViewById(R.id.tv_sticker_length);
			if (text != null) {
				et.setText(text);
			}
			// The label follows the mode: "Done" when editing and "Add" when creating.
			mTextDialog = new AlertDialog.Builder(mListener.getActivity()).setView(v).setPositiveButton(text != null ? "Done" : "Add", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String t = et.getText().toString();
					// Edit mode writes into whichever sticker is selected when the button is
					// pressed. That may differ from the one that was selected when the dialog
					// opened.
					if (text == null) {
						onAddText(t);
					} else {
						((StickerTextView) mCurrentEditTextView).setText(t);
					}
				}
			}).create();
			// The positive button exists only after show(), so its enabled state and the counter
			// are set in the show listener. For example, editing "Hi" starts at "2/100" with the
			// button enabled, while add mode starts at "0/100" with it disabled.
			mTextDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					final Button b = mTextDialog.getButton(DialogInterface.BUTTON_POSITIVE);
					if (b != null) {
						if (text != null) {
							b.setEnabled(text.length() > 0);
							tvLength.setText(text.length() + "/100");
						} else {
							b.setEnabled(false);
							tvLength.setText("0/100");
						}
						// Keeps the button disabled while the field is empty and updates the
						// counter on every edit.
						et.addTextChangedListener(new TextWatcher() {

							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
								b.setEnabled(s.length() > 0);
								tvLength.setText(s.length() + "/100");
							}

							@Override
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {
							}

							@Override
							public void afterTextChanged(Editable s) {
							}
						});

					}
				}
			});
			mTextDialog.show();
		}
	}

	/**
	 * Hides this bar, then closes the sub-bars without animation so none stays visible over the
	 * hidden bar.
	 */
	@Override
	protected void hide() {
		super.hide();
		if (mFontBar != null) {
			mFontBar.hideNoAnim();
		}

		if (mColorBar != null) {
			mColorBar.hideNoAnim();
		}

		if (mShadowBar != null) {
			mShadowBar.hideNoAnim();
		}
	}

	/**
	 * Enables color, shadow, font and edit only while a sticker is selected. Before the view
	 * exists the tool fields are still null, hence the check.
	 */
	private void invalidateTextControls() {
		if (getView() != null) {
			mToolColor.setEnabled(mCurrentEditTextView != null);
			mToolShadow.setEnabled(mCurrentEditTextView != null);
			mToolFont.setEnabled(mCurrentEditTextView != null);
			mToolEdit.setEnabled(mCurrentEditTextView != null);
		}
	}

	/**
	 * Adds each entry in order, so the last one ends up selected.
	 */
	public void onAddStickers(List<String> result) {
		for (String str : result) {
			onAddImage(str);
		}
	}

	/**
	 * Builds an image sticker whose callbacks keep the selection and mViews in step with the
	 * parent. Unlike the text path, it does not refresh the tool states.
	 */
	private void onAddImage(String stickerPath) {
		final StickerImageView bubbleTextView = new StickerImageView(mListener.getActivity());
		bubbleTextView.setOperationListener(new StickerView.IOStickerListener() {
			@Override
			public void onDeleteClick() {
				mViews.remove(bubbleTextView);
				mStickerParent.removeView(bubbleTextView);
				if (mCurrentEditTextView == bubbleTextView) {
					mCurrentEditTextView = null;
				}
			}

			@Override
			public void onEdit(StickerView bubbleTextView) {
				if (mCurrentEditTextView != null) {
					mCurrentEditTextView.setControlsVisibility(false);
				}
				mCurrentEditTextView = bubbleTextView;
				mCurrentEditTextView.setControlsVisibility(true);
			}

			@Override
			public void onClick(StickerView bubbleTextView) {
				if (mCurrentEditTextView != null) {
					mCurrentEditTextView.setControlsVisibility(false);
				}
				mCurrentEditTextView = bubbleTextView;
				mCurrentEditTextView.setControlsVisibility(true);
			}
		});
		InputStream is = null;
		try {
			is = mListener.getActivity().getAssets().open("stickers/s" + stickerPath+".png");
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			bubbleTextView.setImageBitmap(bitmap);
			Utils.closeQuietly(is);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The new sticker becomes the selection, and the previous one's controls are hidden first.
		mStickerParent.addView(bubbleTextView);
		if (mCurrentEditTextView != null) {
			mCurrentEditTextView.setControlsVisibility(false);
		}
		mCurrentEditTextView = bubbleTextView;
		mViews.add(bubbleTextView);
	}

	/**
	 * Creates a text sticker, attaches it to the parent and selects it. Its callbacks move the
	 * selection and refresh the tool states on tap, edit or delete.
	 */
	public void onAddText(String text) {
		final StickerTextView bubbleTextView = new StickerTextView(mListener.getActivity());
		bubbleTextView.setOperationListener(new StickerView.IOStickerListener() {
			@Override
			public void onDeleteClick() {
				mViews.remove(bubbleTextView);
				mStickerParent.removeView(bubbleTextView);
				// The selection is cleared only when the deleted sticker was the selected one.
				if (mCurrentEditTextView == bubbleTextView) {
					mCurrentEditTextView = null;
				}
				invalidateTextControls();
			}

			@Override
			public void onEdit(StickerView bubbleTextView) {
				if (mCurrentEditTextView != null) {
					mCurrentEditTextView.setControlsVisibility(false);
				}
				mCurrentEditTextView = bubbleTextView;
				mCurrentEditTextView.setControlsVisibility(true);
				invalidateTextControls();
			}

			@Override
			public void onClick(StickerView bubbleTextView) {
				if (mCurrentEditTextView != null) {
					mCurrentEditTextView.setControlsVisibility(false);
				}
				mCurrentEditTextView = bubbleTextView;
				mCurrentEditTextView.setControlsVisibility(true);
				invalidateTextControls();
			}
		});
		bubbleTextView.setText(text);
		mStickerParent.addView(bubbleTextView);
		if (mCurrentEditTextView != null) {
			mCurrentEditTextView.setControlsVisibility(false);
		}
		mCurrentEditTextView = bubbleTextView;
		invalidateTextControls();
		mViews.add(bubbleTextView);
	}

	/**
	 * Re-enables the sticker parent and brings the tool states in line with the current selection.
	 */
	@Override
	public void onShowed() {
		mStickerParent.setEnabled(true);
		invalidateTextControls();
	}

	/**
	 * Closes the sub-bars and clears the selection so that no sticker keeps its controls on
	 * screen.
	 */
	@Override
	public void onHidden() {
		mFontBar.hideNoAnim();
		mColorBar.hideNoAnim();
		mShadowBar.hideNoAnim();
		if (mCurrentEditTextView != null) {
			mCurrentEditTextView.setControlsVisibility(false);
		}
		mCurrentEditTextView = null;
	}

	@Override
	public int getResId() {
		return R.layout.bar_layout_text;
	}

	/**
	 * Tears down each sub-bar that was created, then the base bar.
	 */
	@Override
	public void destory() {
		if (mFontBar != null) {
			mFontBar.destory();
		}
		if (mColorBar != null) {
			mColorBar.destory();
		}
		if (mShadowBar != null) {
			mShadowBar.destory();
		}
		super.destory();
	}
}
