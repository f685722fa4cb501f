package com.meetme.android.horizontallistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Stand-in for the HorizontalListView library: a small working replacement written from this
 * project's callers. Every adapter item is a child, laid out left to right at its measured width
 * and the list's full height; a horizontal drag scrolls, a tap performs an item click.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter mAdapter;
    private boolean mDataChanged;
    private boolean mDragging;
    private float mDownX, mLastX;
    private final int mTouchSlop;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        removeAllViewsInLayout();
        scrollTo(0, 0);
        mObserver.onChanged();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /** Rebinds each item, passing the current child at that index as the view to reuse. */
    private void fillChildren() {
        // Every adapter item becomes a child here, on screen or not, and a view is reused only
        // from the same index; the library's HorizontalListView instead adds only the visible
        // items and recycles views that scroll away.
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = i < getChildCount() ? getChildAt(i) : null;
            View v = mAdapter.getView(i, old, this);
            if (v != old) {
                if (old != null) {
                    removeViewInLayout(old);
                }
                LayoutParams lp = v.getLayoutParams();
                addViewInLayout(v, i, lp != null ? lp : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
            }
        }
        while (getChildCount() > count) {
            removeViewInLayout(getChildAt(count));
        }
        mDataChanged = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mDataChanged) {
            fillChildren();
        }
        int padV = getPaddingTop() + getPaddingBottom();
        int contentW = 0;
        int maxH = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            c.measure(childWidthSpec(c), getChildMeasureSpec(heightMeasureSpec, padV, c.getLayoutParams().height));
            contentW += c.getMeasuredWidth();
            maxH = Math.max(maxH, c.getMeasuredHeight());
        }
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : resolveSize(maxH + padV, heightMeasureSpec);
        int inner = Math.max(0, height - padV);
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (c.getMeasuredHeight() != inner) {
                c.measure(childWidthSpec(c), MeasureSpec.makeMeasureSpec(inner, MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(resolveSize(contentW + getPaddingLeft() + getPaddingRight(), widthMeasureSpec), height);
    }

    private static int childWidthSpec(View c) {
        int w = c.getLayoutParams().width;
        return w >= 0 ? MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            c.layout(x, getPaddingTop(), x + c.getMeasuredWidth(), getPaddingTop() + c.getMeasuredHeight());
            x += c.getMeasuredWidth();
        }
        scrollBy(0, 0);
    }

    /** Keeps the scroll within the content, so a shrunk list never shows empty space. */
    @Override
    public void scrollTo(int x, int y) {
        int content = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight() + getPaddingRight();
        super.scrollTo(Math.max(0, Math.min(x, content - getWidth())), 0);
    }

    /** Tracks a horizontal drag; returns whether the touch has become a drag. */
    private boolean track(MotionEvent e) {
        float x = e.getX();
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = x;
            mDragging = false;
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            mDragging |= Math.abs(x - mDownX) > mTouchSlop;
            if (mDragging) {
                scrollBy((int) (mLastX - x), 0);
            }
        }
        mLastX = x;
        return mDragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return track(e);
    }

    /**
     * When the finger lifts, the scroll stops where it is; this stub has no fling, unlike the
     * library, which keeps scrolling with the release speed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        track(e);
        if (e.getActionMasked() == MotionEvent.ACTION_UP && !mDragging) {
            int x = (int) e.getX() + getScrollX();
            for (int i = 0; i < getChildCount(); i++) {
                View c = getChildAt(i);
                if (x >= c.getLeft() && x < c.getRight()) {
                    performItemClick(c, i, mAdapter.getItemId(i));
                    break;
                }
            }
        }
        return true;
    }
}
