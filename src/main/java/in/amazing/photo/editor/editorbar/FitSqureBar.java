/*
 * Offers five layout presets for a picture shown in a SquareSizeView: fit to center, fill, two
 * tilted variants and a shadow toggle. The tilted presets first call resetToOriEffect and apply
 * shadow, rotation and zoom only in its finished callback. The isShadow flag is shared between
 * those presets and onShadow, which flips the shadow on or off and adjusts the zoom to match. Done
 * only hides the bar, since every preset changes the view directly.
 */
package in.amazing.photo.editor.editorbar;

import android.view.View;
import android.widget.FrameLayout;

import in.amazing.photo.editor.R;
import in.amazing.photo.editor.utils.OnFilterFinishedListener;
import in.amazing.photo.editor.views.SquareSizeView;
import in.amazing.photo.editor.views.ToolView;

public class FitSqureBar extends BaseEditorBar {
    private ToolView mToolFit, mToolFull, mToolInclinded, mToolIncBlur, mToolIncBlurShadow;
    private SquareSizeView mInstaSizeView;
    /**
     * Dispatches on the clicked view's id; an id not listed does nothing.
     */
    private View.OnClickListener mToolClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tlv_fit:
                    mInstaSizeView.picToCenter();
                    break;
                case R.id.tlv_full:
                    mInstaSizeView.picFill();
                    break;
                case R.id.tlv_inclined:
                    // The shadow of 15, the 10-degree tilt and the 0.85 zoom are applied in
                    // postFinished, after resetToOriEffect reports it is done, and isShadow is set
                    // so a later shadow toggle turns the shadow off.
                    mInstaSizeView.resetToOriEffect(new OnFilterFinishedListener() {
                        @Override
                        public void postFinished() {
                            mInstaSizeView.setShadow(15);
                            isShadow = true;
                            mInstaSizeView.setRotateDegree(10.0f);
                            mInstaSizeView.zoom(0.85f);
                        }
                    });
                    break;

                case R.id.tlv_inclinedBlur:
                    mInstaSizeView.resetToOriEffect(new OnFilterFinishedListener() {
                        @Override
                        public void postFinished() {
                            mInstaSizeView.setShadow(15);
                            isShadow = true;
                            // Same steps as the inclined preset, with setBlur() added before the
                            // rotation.
                            mInstaSizeView.setBlur();
                            mInstaSizeView.setRotateDegree(10.0f);
                            mInstaSizeView.zoom(0.85f);
                        }
                    });
                    break;
                case R.id.tlv_inclinedBlurShadow:
                    onShadow();
                    break;
            }
        }
    };
    /**
     * True while this bar has set a shadow of 15; onShadow reads it to decide whether to remove or
     * add the shadow.
     */
    boolean isShadow = false;

    public FitSqureBar(IOnHiddenListener listener, FrameLayout parent, SquareSizeView instaSizeView) {
        super(listener, parent);
        mInstaSizeView = instaSizeView;

    }


    @Override
    public void onInit() {

        mToolFit = (ToolView) getView().findViewById(R.id.tlv_fit);
        mToolFull = (ToolView) getView().findViewById(R.id.tlv_full);
        mToolInclinded = (ToolView) getView().findViewById(R.id.tlv_inclined);
        mToolIncBlur = (ToolView) getView().findViewById(R.id.tlv_inclinedBlur);
        mToolIncBlurShadow = (ToolView) getView().findViewById(R.id.tlv_inclinedBlurShadow);

        mToolFit.setData(R.drawable.fit_fit_btn);
        mToolFull.setData(R.drawable.fit_full_btn);
        mToolInclinded.setData(R.drawable.rotrate_btn);
        mToolIncBlur.setData(R.drawable.shadow_rotate_btn);
        mToolIncBlurShadow.setData(R.drawable.shadow_btn);

        mToolFit.setOnClickListener(mToolClick);
        mToolFull.setOnClickListener(mToolClick);
        mToolInclinded.setOnClickListener(mToolClick);
        mToolIncBlur.setOnClickListener(mToolClick);
        mToolIncBlurShadow.setOnClickListener(mToolClick);

        // Nothing is applied on done because each preset has already changed the view itself.
        getView().findViewById(R.id.bar_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });
    }

    private void onShadow() {

        if (isShadow) {
            mInstaSizeView.setShadow(0);
            // 1.010101 is about 1 / 0.99 (0.99 × 1.010101 ≈ 1.0), pairing with the 0.99 zoom used
            // when the shadow is turned on.
            mInstaSizeView.zoom(1.010101f);
            // postInvalidate requests a redraw and may be called from any thread, unlike
            // invalidate.
            mInstaSizeView.postInvalidate();
            isShadow = false;
        } else {
            mInstaSizeView.setShadow(15);
            // Shadow on uses a slight 0.99 zoom, where the tilted presets use 0.85 together with
            // the same shadow of 15.
            mInstaSizeView.zoom(0.99f);
            mInstaSizeView.postInvalidate();
            isShadow = true;
        }
    }

    @Override
    public void onShowed() {

    }

    @Override
    public void onHidden() {
    }

    @Override
    public int getResId() {
        return R.layout.bar_layout_squarefit;
    }
}
