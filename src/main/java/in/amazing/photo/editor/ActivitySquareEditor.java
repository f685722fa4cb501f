/*
 * Runs the square-photo editor. A horizontal tool strip either shows an in-place editor bar in the
 * control panel (filter, text, blur, fit, background colour) or starts a separate activity
 * (adjust, crop, stickers), using the tool's ordinal as the request code. The picture and its
 * edits live in the SquareSizeView, while text and stickers are children of the sticker frame.
 * Apply renders the square bitmap at screenHeight pixels together with a scaled snapshot of the
 * sticker frame, saves both, and opens the final save screen. Back first lets each bar consume it,
 * then warns before discarding changes.
 */
package in.amazing.photo.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.knef.stickerview.StickerView;
import com.meetme.android.horizontallistview.HorizontalListView;

import in.amazing.photo.editor.editorbar.BackgroundColorBar;
import in.amazing.photo.editor.editorbar.BaseEditorBar;
import in.amazing.photo.editor.editorbar.BlurBar;
import in.amazing.photo.editor.editorbar.FilterBar;
import in.amazing.photo.editor.editorbar.FitSqureBar;
import in.amazing.photo.editor.editorbar.TextBar;
import in.amazing.photo.editor.editorbar.Tool;
import in.amazing.photo.editor.utils.AsyncImageLoader;
import in.amazing.photo.editor.views.SquareSizeView;

import java.util.ArrayList;
import java.util.List;

public class ActivitySquareEditor extends ToolBarAcitivity implements BaseEditorBar.IOnHiddenListener {
    private ToolAdapter mAdapter;
    /**
     * Side length in pixels of the saved square image. It starts at 1080 and is replaced in
     * handleImage by the display height.
     */
    int screenHeight=1080;
    private HorizontalListView mToolLv;
    private BaseEditorBar mFilterBar;
    private BaseEditorBar mBgColorBar;
    private BaseEditorBar mBlurBar;
    private BaseEditorBar mFitBar;
    private TextBar mTextBar;
    private SquareSizeView mSizeView;
    private FrameLayout mControlPanel;
    private FrameLayout mFrameSticker;
    /**
     * Uri of the current source image. It starts as the intent's data and is replaced after an
     * adjust or crop result is loaded, so later tool launches work on the newest picture.
     */
    private Uri mUri;
    @Override
    protected Activity thisActivity() {
        return this;
    }
    @Override
    protected int getMenuId() {
        return R.menu.editor;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.editor, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else if (item.getItemId() == R.id.action_apply) {
            Bitmap overlay = null;
            // A sticker overlay is built only when the frame has children; otherwise null is
            // passed and only the square bitmap is saved.
            if (mFrameSticker.getChildCount() > 0) {
                // hideAll runs before the drawing cache is built, so whatever it hides is not
                // captured in the snapshot.
                mTextBar.hideAll();
                mFrameSticker.buildDrawingCache();
                // The snapshot is scaled to the same screenHeight square as the base bitmap, so
                // the two line up when combined.
                overlay = Bitmap.createScaledBitmap(mFrameSticker.getDrawingCache(),screenHeight,screenHeight,true);
            }
            AsyncImageLoader.getInstance().startSaveImageToSd(this, mSizeView.getSquareBitmapResult(screenHeight), overlay, new AsyncImageLoader.SaveTempProcessListener() {
                @Override
                public void onSaveFinished(Uri path) {
                    // The drawing cache is released only after the save has finished, once the
                    // snapshot is no longer needed.
                    mFrameSticker.destroyDrawingCache();
                    startActivityForResult(new Intent(ActivitySquareEditor.this, ActivityFinalImageSave.class).setData(path), 321);
                }
                @Override
                public void onSaveError() {
                    Toast.makeText(ActivitySquareEditor.this,"Error occured",Toast.LENGTH_SHORT).show();
                }
            });
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_square_editor);
        setDisplayHomeAsUpEnabled(true);
        mUri = getIntent().getData();
        mToolLv = (HorizontalListView) findViewById(R.id.hlv_tools);
        mFrameSticker = (FrameLayout) findViewById(R.id.text_sticker_root);
        mAdapter = new ToolAdapter(this);
        mToolLv.setAdapter(mAdapter);
        mToolLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Tool tool = mAdapter.getItem(position);
                onToolSelect(tool);
            }
        });
        mSizeView = (SquareSizeView) findViewById(R.id.sizeView);
        mControlPanel = (FrameLayout) findViewById(R.id.control_panel);
        mFilterBar = new FilterBar(this,mControlPanel,mSizeView) {
            @Override
            public Uri getUri() {
                return mUri;
            }
        };
        mBgColorBar = new BackgroundColorBar(this,mControlPanel,mSizeView);
        mBlurBar = new BlurBar(this,mControlPanel,mSizeView);
        mTextBar = new TextBar(this,mControlPanel,mFrameSticker);
        mFitBar = new FitSqureBar(this,mControlPanel,mSizeView);
        handleImage();
    }
    /**
     * Tools with an in-place bar stay highlighted while the bar is shown, and onHidden clears the
     * highlight later. Tools that open another activity are turned into NONE, so nothing stays
     * highlighted after the launch.
     */
    private void onToolSelect(Tool tool) {
        if(tool==Tool.FILTER){
            mFilterBar.show();
        } else if (tool==Tool.TEXT) {
            mTextBar.show();
        }else if(tool==Tool.BLUR){
            mBlurBar.show();
        }else if (tool==Tool.FIT) {
            mFitBar.show();
        }else if (tool==Tool.BGCOLOR) {
            mBgColorBar.show();
        }
        else if (tool == Tool.ADJUST) {
            saveTempBitmap(ActivityAdjust.class,Tool.ADJUST.ordinal());
            tool = Tool.NONE;
        } else if (tool==Tool.CROP) {
            saveTempBitmap(ActivityCrop.class,Tool.CROP.ordinal());
            tool = Tool.NONE;
        }else if (tool==Tool.STICKER) {
            startActivityForResult(new Intent(this,ActivityStickers.class), tool.ordinal());
            tool = Tool.NONE;
        }
        mAdapter.mSelectedTool = tool;
        mAdapter.notifyDataSetChanged();
        shouldshowAd();
    }
    /**
     * If the picture is unchanged, the child activity gets the original Uri. Otherwise the current
     * source bitmap is first saved to a temp file and that Uri is passed, so the child works on
     * the edited picture. A null or recycled bitmap launches nothing.
     */
    private void saveTempBitmap(final Class<? extends ToolBarAcitivity> acClass, final int requestCode) {
        if(!mSizeView.isChanged()){
            startActivityForResult(new Intent(this,acClass).setData(mUri),requestCode);
        }else {
            Bitmap oldBitmap = mSizeView.getSourceBitmap();
            if (oldBitmap != null && !oldBitmap.isRecycled()) {
                AsyncImageLoader.getInstance().startSaveImage(this, oldBitmap, new AsyncImageLoader.SaveTempProcessListener() {
                    @Override
                    public void onSaveFinished(Uri path) {
                        startActivityForResult(new Intent(ActivitySquareEditor.this, acClass).setData(path), requestCode);
                    }
                    @Override
                    public void onSaveError() {
                        Toast.makeText(ActivitySquareEditor.this,"Error occured",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }
    @Override
    protected boolean onResult(int requestCode, int resultCode, final Intent data) {
        boolean success = false;
        // The request code is the tool ordinal set at launch. Adjust and crop results replace the
        // picture, a blur result becomes the background, and sticker names are handed to the text
        // bar.
        if ((requestCode == Tool.ADJUST.ordinal() || requestCode == Tool.CROP.ordinal()) && resultCode == RESULT_OK && data.getData()!=null) {
            loadImage(data.getData());
            success = true;
        }else if(requestCode==Tool.BLUR.ordinal()&&resultCode==RESULT_OK&&data!=null&&data.getData()!=null){
            loadBlurImage(data.getData());
            success = true;
        }
        else if (requestCode == Tool.STICKER.ordinal() && resultCode == RESULT_OK && data.hasExtra("stickers")) {
            List<String> stickers = data.getStringArrayListExtra("stickers");
            mTextBar.onAddStickers(stickers);
            success = true;
        }
        return success;
    }
    /**
     * Loads the returned image into the size view. mUri is updated only when a usable bitmap
     * arrives, so a failed load keeps the old source.
     */
    private void loadImage(final Uri uri) {
        AsyncImageLoader.getInstance().startLoadImage(ActivitySquareEditor.this,uri,new AsyncImageLoader.IOnImageloadListener() {
            @Override
            public void onImageLoaded(Bitmap result) {
                if(result!=null&&!result.isRecycled()){
                    mSizeView.resetImageBitmap(result);
                    // The loaded bitmap is recycled right after resetImageBitmap, which relies on
                    // the view not keeping this exact bitmap.
                    result.recycle();
                    System.gc();
                    mUri = uri;
                }
            }
        });
    }
    private void loadBlurImage(final Uri uri) {
        AsyncImageLoader.getInstance().startLoadImage(ActivitySquareEditor.this,uri,new AsyncImageLoader.IOnImageloadListener() {
            @Override
            public void onImageLoaded(Bitmap result) {
                if(result!=null&&!result.isRecycled()){
                    // A copy is passed because the original is recycled on the next line.
                    mSizeView.setBlurBackground(result.copy(result.getConfig(), true));
                    result.recycle();
                    System.gc();
                }
            }
        });
    }
    /**
     * Makes the picture frame a centred square of screen width minus 20 dp; for example 1080 px at
     * density 3 gives 1080 - 60 = 1020 px. It then loads mUri into the size view and sets up its
     * blur.
     */
    private void handleImage() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Captured here, before any save, so the output size follows the display height.
        screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;
        int size = screenWidth - StickerView.convertDpToPixel(20, this);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(size, size);
        param.gravity = Gravity.CENTER_HORIZONTAL;
        FrameLayout sizeFrame = (FrameLayout) findViewById(R.id.relview);
        sizeFrame.setLayoutParams(param);
        AsyncImageLoader.getInstance().startLoadImage(ActivitySquareEditor.this,mUri,new AsyncImageLoader.IOnImageloadListener() {
            @Override
            public void onImageLoaded(Bitmap result) {
                System.gc();
                mSizeView.setPictureImageBitmap(result);
                mSizeView.setBlur();
            }
        });
    }
    /**
     * Each bar gets a chance to consume back, in a fixed order. Only when none does is the
     * leave-or-warn check made.
     */
    @Override
    public void onBackPressed() {
        if (mFilterBar.onBackPressed()) return;
        if(mTextBar.onBackPressed()) return;
        if(mBlurBar.onBackPressed()) return;
        if(mBgColorBar.onBackPressed()) return;
        if(mFitBar.onBackPressed()) return;
        // Work counts as unsaved when the size view reports a change or any text or sticker view
        // exists in the frame.
        if(mSizeView.isChanged()||mFrameSticker.getChildCount()>0){
            showAlert();
        }else {
            super.onBackPressed();
        }
    }
    private void showAlert() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setTitle("Your creation will be erased");
        mBuilder.setMessage("Do want to erase your creation?");
        mBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).setNegativeButton("No", null).create().show();
    }
    /**
     * Called when a bar hides, so the tool strip drops its highlight.
     */
    @Override
    public void onHidden() {
        mAdapter.mSelectedTool = Tool.NONE;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onApplyDone(boolean changed) {
        // The picture is committed only when the bar reports a change.
        if(changed)mSizeView.applyPic();
    }

    @Override
    protected void onDestroy() {
        if(mSizeView!=null){
            // Null-checked because onDestroy can run before onCreate has found the view.
            mSizeView.resetClear();
        }
        mFilterBar.destory();
        mTextBar.destory();
        mBlurBar.destory();
        mBgColorBar.destory();
        mFitBar.destory();
        // The bars and the shared image loader are released before the superclass teardown.
        AsyncImageLoader.getInstance().destory();
        super.onDestroy();
        System.gc();
    }
    /**
     * Supplies the eight tools in a fixed display order. The entry equal to mSelectedTool is drawn
     * with the selected colour and a tinted icon.
     */
    private static class ToolAdapter extends BaseAdapter {
        private List<Tool> mTools;
        private LayoutInflater mInflater;
        private Activity activity;
        /**
         * Package-private so the activity can set it directly before calling notifyDataSetChanged.
         */
        Tool   mSelectedTool = Tool.NONE;

        ToolAdapter(Activity activity) {
            this.activity = activity;
            mInflater = activity.getLayoutInflater();
            mTools = new ArrayList<>();
            mTools.add(Tool.BLUR);
            mTools.add(Tool.FIT);
            mTools.add(Tool.BGCOLOR);
            mTools.add(Tool.FILTER);
            mTools.add(Tool.ADJUST);
            mTools.add(Tool.TEXT);
            mTools.add(Tool.CROP);
            mTools.add(Tool.STICKER);
        }

        @Override
        public int getCount() {
            return mTools.size();
        }

        @Override
        public Tool getItem(int index) {
            return mTools.get(index);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            View row = contentView;
            FilterHolder holder = null;

            if (row != null) {
                holder = (FilterHolder) row.getTag();
            } else {
                row = mInflater.inflate(R.layout.adapter_tool_row, parent, false);
                holder = new FilterHolder(row);
                row.setTag(holder);
            }
            Tool tool = mTools.get(position);
            holder.tvName.setText(tool.name);
            holder.imThumb.setImageResource(tool.imgResId);
            // Rows are recycled, so the non-selected branch clears the tint; otherwise a reused
            // row would keep it.
            if(tool==mSelectedTool){
                holder.tvName.setTextColor(ContextCompat.getColor(activity,R.color.color_selected));
                holder.imThumb.setColorFilter(ContextCompat.getColor(activity,R.color.color_selected), PorterDuff.Mode.SRC_ATOP);
            }else {
                holder.tvName.setTextColor(ContextCompat.getColor(activity,R.color.color_text_enabled));
                holder.imThumb.clearColorFilter();
            }
            return row;
        }
        private static class FilterHolder {
            private final TextView tvName;
            private final ImageView imThumb;
            FilterHolder(View v) {
                tvName = (TextView) v.findViewById(R.id.row_tv_toolname);
                imThumb = (ImageView) v.findViewById(R.id.row_im_toolhumb);
            }
        }
    }
}
