/*
 * Binds five crop-ratio buttons to a CropImageView and starts loading the image into that view as
 * soon as the bar is constructed. Each button click maps its view id to a CropMode on the shared
 * view. Showing the bar resets the mode to FREE, and a successful load calls enableStick().
 */
package in.amazing.photo.editor.editorbar;

import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import in.amazing.photo.editor.R;
import in.amazing.photo.editor.cropper.CropImageView;
import in.amazing.photo.editor.views.ToolView;

public class CropBar extends BaseEditorBar {
    /**
     * The bar only changes this view's crop mode and starts its load; the image itself comes from
     * the Uri given to the constructor.
     */
    final CropImageView mCropImageView;
    private ToolView mToolFit, mToolFree, mTool11, mTool23, mTool32;
    /**
     * One listener serves all five tools by switching on the clicked view's id, so an id not
     * listed in the switch leaves the crop mode unchanged.
     */
    private View.OnClickListener mToolClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tlv_crop_original:
                    mCropImageView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
                    break;
                case R.id.tlv_crop_free:
                    mCropImageView.setCropMode(CropImageView.CropMode.FREE);
                    break;
                case R.id.tlv_crop_square:
                    mCropImageView.setCropMode(CropImageView.CropMode.SQUARE);
                    break;
                case R.id.tlv_crop_23:
                    mCropImageView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                    break;
                case R.id.tlv_crop_32:
                    mCropImageView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                    break;
            }

        }
    };

    /**
     * Passed to startLoad in the constructor; only the success path has an effect, calling
     * enableStick().
     */
    private CropImageView.LoadCallback mCallback = new CropImageView.LoadCallback() {
        @Override
        public void onSuccess() {
            enableStick();
        }

        @Override
        public void onError() {

        }
    };

    @Override
    public void onInit() {
        // Relies on getView() already holding the inflated bar_layout_crop layout; each lookup is
        // cast to ToolView, so these ids must belong to ToolViews in that layout.
        mToolFit = (ToolView) getView().findViewById(R.id.tlv_crop_original);
        mToolFree = (ToolView) getView().findViewById(R.id.tlv_crop_free);
        mTool11 = (ToolView) getView().findViewById(R.id.tlv_crop_square);
        mTool23 = (ToolView) getView().findViewById(R.id.tlv_crop_23);
        mTool32 = (ToolView) getView().findViewById(R.id.tlv_crop_32);
        mToolFit.setData(R.drawable.crop_original_btn);
        mToolFree.setData(R.drawable.crop_btn);
        mTool11.setData(R.drawable.crop_1_1_btn);
        mTool23.setData(R.drawable.crop_3_4_btn);
        mTool32.setData(R.drawable.crop_4_3_btn);
        mToolFit.setOnClickListener(mToolClick);
        mToolFree.setOnClickListener(mToolClick);
        mTool11.setOnClickListener(mToolClick);
        mTool23.setOnClickListener(mToolClick);
        mTool32.setOnClickListener(mToolClick);
    }

    public CropBar(IOnHiddenListener listener, FrameLayout parent, CropImageView cropImageView, Uri uri) {
        super(listener, parent);
        this.mCropImageView = cropImageView;
        // Loading starts in the constructor, so mCallback must already be assigned; Java runs
        // field initializers before this body, which guarantees that.
        mCropImageView.startLoad(uri, mCallback);
    }

    @Override
    public void enableStick() {
        super.enableStick();
    }

    @Override
    public void onShowed() {
        // Every show resets to FREE whatever tool was last picked, and invalidate() asks the view
        // to redraw with the new mode.
        mCropImageView.setCropMode(CropImageView.CropMode.FREE);
        mCropImageView.invalidate();
    }

    @Override
    public void onHidden() {
    }

    @Override
    public int getResId() {
        return R.layout.bar_layout_crop;
    }
}
