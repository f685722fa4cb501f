/*
 * Lets the user pick one photo from the device gallery and returns its Uri as the activity result.
 * Albums load asynchronously into a list, and choosing an album loads its photos into a grid; both
 * use the same adapter class with different row layouts. Tapping a grid thumbnail flies a copy of
 * it onto the preview image. The selection is recorded, and the done button enabled, only when
 * that animation ends. The delete button clears the selection, and lastSelected is the state that
 * the select, delete and done paths share.
 */
package in.amazing.photo.editor;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.knef.stickerview.StickerView;

import in.amazing.photo.editor.utils.AsyncGalleryLoader;
import in.amazing.photo.editor.utils.PhotoItem;

import java.util.ArrayList;
import java.util.List;

public class ActivityPickGallery extends ToolBarAcitivity {
    private GridView mGridView;
    private ListView mListView;
    private TextView tvDone;
    private ImageView image;
    private View frameSelect;
    /**
     * Uri of the chosen photo, or null when nothing is chosen; set only at the end of the fly-in
     * animation and sent back by the done button.
     */
    private Uri lastSelected;
    private AlbumAdapter mAlbumAdapter;
    /**
     * Same adapter class as the album list, inflated with the photo row layout for the grid.
     */
    private AlbumAdapter mPhotoAdapter;
    /**
     * Temporary overlay that carries the thumbnail image during the fly-in animation; it is hidden
     * again when the animation ends.
     */
    private ImageView animatedView;

    @Override
    protected Activity thisActivity() {
        return this;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the gallery loader when the screen goes away.
        AsyncGalleryLoader.destroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_gallery);
        setDisplayHomeAsUpEnabled(true);
        tvDone = (TextView) findViewById(R.id.pick_done);
        image = (ImageView) findViewById(R.id.image);
        animatedView = (ImageView) findViewById(R.id.gallery_animation_image_view);
        mGridView = (GridView) findViewById(R.id.grid_photo);
        mListView = (ListView) findViewById(R.id.list_album);
        mAlbumAdapter = new AlbumAdapter(this,R.layout.adapter_album_row);
        mListView.setAdapter(mAlbumAdapter);

        mPhotoAdapter = new AlbumAdapter(this,R.layout.adapter_photo_row);
        mGridView.setAdapter(mPhotoAdapter);

        frameSelect = findViewById(R.id.frame_select);
        // Starts with no selection: the counter reads 0/1, done is disabled and the preview frame
        // is hidden, matching the state the delete button restores.
        tvDone.setText("0/1");
        tvDone.setEnabled(false);
        frameSelect.setVisibility(View.INVISIBLE);
        findViewById(R.id.image_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(lastSelected!=null){
                    tvDone.setText("0/1");
                    tvDone.setEnabled(false);
                    lastSelected = null;
                    frameSelect.setVisibility(View.INVISIBLE);
                }
            }
        });
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a selection the tap does nothing, so the activity never finishes with
                // empty result data.
                if(lastSelected!=null){
                    Intent intent = new Intent();
                    intent.setData(lastSelected);
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                onAlubumSelect(position);
            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final PhotoItem item = mPhotoAdapter.getItem(position);
                // The thumbnail's size and on-screen corner are packed as {width, height, x, y},
                // the same layout that getAnimatedViewPos returns for the destination.
                final View source = view.findViewById(R.id.row_im_thumb);
                int[] pos = new int[2];
                source.getLocationOnScreen(pos);
                int w = source.getWidth();
                int h = source.getHeight();
                int posX = pos[0];
                int posY = pos[1];
                onItemSelect(item.getPath(), new int[] { w, h, posX, posY });
            }
        });
        AsyncGalleryLoader.initLoadAlbumAsync(this, new AsyncGalleryLoader.ILoadItemListener() {
            @Override
            public void onLoadGallery(List<PhotoItem> images) {
                mAlbumAdapter.setItems(images);
                // The first album is opened automatically so the grid is not empty; the count
                // check avoids getItem(0) on an empty list.
                if (mAlbumAdapter.getCount() > 0) {
                    onAlubumSelect(0);
                }
            }
            @Override
            public void updateLoading(boolean show) {
            }
        });
    }
    /**
     * Opens the album at pos by highlighting it through its id and loading its photos into the
     * grid, with the loading bar driven by updateLoading. An album with id 0 is ignored, because 0
     * is also the adapter's "nothing highlighted" id. setId runs after the album list's setItems,
     * which resets the id, so the highlight is kept.
     */
    public void onAlubumSelect(int pos){
        PhotoItem item = mAlbumAdapter.getItem(pos);
        if(item.getId()!=0) {
            mAlbumAdapter.setId(item.getId());
            AsyncGalleryLoader.initLoadGalleryAsync(this, item.getId(), new AsyncGalleryLoader.ILoadItemListener() {
                @Override
                public void onLoadGallery(List<PhotoItem> images) {
                    mPhotoAdapter.setItems(images);
                }

                @Override
                public void updateLoading(boolean show) {
                    findViewById(R.id.loading_bar).setVisibility(show?View.VISIBLE:View.GONE);
                }
            });
        }
    }
    /**
     * Returns the preview image's bounds as {width, height, x, y}, with the status bar height
     * subtracted from the on-screen y.
     */
    public int[] getAnimatedViewPos() {
        final View view = image;
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new int[] { view.getWidth(), view.getHeight(), location[0], location[1] - getStatusBarHeight() };
    }
    @SuppressLint("NewApi")
    private void onItemSelect(final Uri uri, int[] positions) {
        Glide.with(this).load(uri).into(animatedView);
        ViewGroup.LayoutParams param = animatedView.getLayoutParams();
        param.width = positions[0];
        param.height = positions[1];
        animatedView.setVisibility(View.VISIBLE);
        animatedView.setLayoutParams(param);
        animatedView.setX(positions[2]);
        animatedView.setY(positions[3]);
        int[] destPos = getAnimatedViewPos();
        // The duration comes from the straight-line pixel distance between the start and
        // destination corners. It is raised to at least 600 and then divided by 3, for example 900
        // px gives 300 ms and 300 px gives 200 ms.
        double duration = Math.sqrt(Math.pow(Math.abs(animatedView.getX() - destPos[2]), 2)
                + Math.pow(Math.abs(animatedView.getY() - destPos[3]), 2));
        // Scale factor from thumbnail width to preview width, for example 400 / 200 = 2; the same
        // factor is used for both axes.
        float scale = destPos[0] * 1.0f / positions[0];
        if (duration < 600) {
            duration = 600;
        }
        // Scaling pivots on the view's centre by default, so the target x and y are shifted by
        // size*(1-scale)/2. For width 200 and scale 2, x = dest+100 and the scaled left edge lands
        // exactly at dest.
        animatedView
                .animate()
                .x((float) (destPos[2] - positions[0] * (1.0f - scale) * 0.5))
                .y((float) (destPos[3] - positions[1] * (1.0f - scale) * 0.5))
                .scaleX(scale)
                .scaleY(scale).setDuration((long) (duration / 3))
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }
                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Only here does the pick take effect: the preview shows the photo, the
                        // overlay is hidden, lastSelected is stored and done becomes enabled.
                        frameSelect.setVisibility(View.VISIBLE);
                        Glide.with(ActivityPickGallery.this).load(uri).centerCrop().into(image);
                        animatedView.clearAnimation();
                        animatedView.setVisibility(View.GONE);
                        lastSelected = uri;
                        tvDone.setText("1/1");
                        tvDone.setEnabled(true);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                }).start();
    }
    /**
     * Adapter shared by the album list and the photo grid. The row layout is passed in, and the
     * row whose item id equals mId gets the selected text colour.
     */
    private static class AlbumAdapter extends BaseAdapter {
        private List<PhotoItem> mTools;
        private LayoutInflater mInflater;
        private Activity activity;
        /**
         * Id of the highlighted item; 0 means none, and every setItems call resets it to 0.
         */
        private long mId = 0;
        private final int mLayoutId;
        private final int size;
        AlbumAdapter(Activity activity,int id) {
            this.activity = activity;
            mLayoutId=id;
            mInflater = activity.getLayoutInflater();
            mTools = new ArrayList<>();
            // 80 dp converted to pixels, the size that thumbnails are requested at.
            size = StickerView.convertDpToPixel(80, activity);
        }
        public void setId(long id){
            mId =id ;
            notifyDataSetChanged();
        }
        public void setItems(List<PhotoItem> items){
            mId = 0;
            mTools.clear();
            mTools.addAll(items);
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            return mTools.size();
        }

        @Override
        public PhotoItem getItem(int index) {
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
                row = mInflater.inflate(mLayoutId, parent, false);
                holder = new FilterHolder(row);
                row.setTag(holder);
            }
            PhotoItem tool = mTools.get(position);
            holder.tvName.setText(tool.getFileName());
            Glide.with(activity).load(tool.getPath()).override(size,size).centerCrop().into(holder.imThumb);
            // Rows are recycled, so the colour is set in both branches; otherwise a reused row
            // would keep a stale highlight.
            if(tool.getId()==mId) holder.tvName.setTextColor(ContextCompat.getColor(activity,R.color.color_selected));
            else holder.tvName.setTextColor(Color.BLACK);
            return row;
        }
        private static class FilterHolder {
            private final TextView tvName;
            private final ImageView imThumb;
            FilterHolder(View v) {
                tvName = (TextView) v.findViewById(R.id.row_tv_name);
                imThumb = (ImageView) v.findViewById(R.id.row_im_thumb);
            }
        }
    }
}
