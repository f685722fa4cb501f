/*
 * Offers a 0–25 slider that sets the blur amount on a SquareSizeView, a done button that hides the
 * bar, and a load button that opens ActivityPickGallery for a result. onShowed moves the slider to
 * the view's current blur value.
 */
package in.amazing.photo.editor.editorbar;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import in.amazing.photo.editor.ActivityPickGallery;
import in.amazing.photo.editor.R;
import in.amazing.photo.editor.views.SquareSizeView;
import in.amazing.photo.editor.views.TwoLineSeekBar;

public class BlurBar extends BaseEditorBar {
	final SquareSizeView mSizeView;
	TwoLineSeekBar sb;
	
	public BlurBar(IOnHiddenListener listener, FrameLayout layout,SquareSizeView mSizeView) {
		super(listener, layout);
		this.mSizeView = mSizeView;
	}

	@Override
	public void onInit() {
		sb = (TwoLineSeekBar) getView().findViewById(
				R.id.seek_radius);
		sb.reset();
		// Range 0 to 25, default 0, step 1.
		sb.setSeekLength(0, 25, 0, 1);
		sb.setOnSeekChangeListener(new TwoLineSeekBar.OnSeekChangeListener(){

			@Override
			public void onSeekStopped(float value, float step) {
			}

			@Override
            public void onSeekChanged(float value, float step) {
				// Only changes with a positive step reach the size view.
				if (step > 0) {
					mSizeView.setBlurValue(value);
				}
			}
			
		});
		getView().findViewById(R.id.bar_done).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						hide();
					}
				});

		getView().findViewById(R.id.bar_load).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The request code is Tool.BLUR's ordinal, which the host activity
						// receives back in onActivityResult.
						mListener.getActivity().startActivityForResult(new Intent(
								mListener.getActivity(), ActivityPickGallery.class),
								Tool.BLUR.ordinal());
					}
				});
	}

	@Override
	public void onShowed() {
		sb.setValue(mSizeView.blurValue());
	}

	@Override
	public void onHidden() {
	}

	@Override
	public int getResId() {
		return R.layout.bar_layout_blur;
	}
}
