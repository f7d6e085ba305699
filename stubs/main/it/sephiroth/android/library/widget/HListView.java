/*
 * Stand-in for the horizontal list library's HListView (it.sephiroth.android.library.widget),
 * which no registry here serves: the adapter's rows laid out side by side, scrolled by a
 * horizontal drag, bound again when the adapter's data changes; a tap on a row reports it to
 * the item click listener. It keeps the checked state of its rows and the action mode that
 * works on them.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Lays every adapter row out side by side and scrolls them by a horizontal drag past the touch
 * slop. After an adapter change, a new adapter or a check, it binds all rows again on the next
 * measure or layout. A tap reaches the item click through a click listener set on each row view.
 */
public class HListView extends AdapterView<ListAdapter> {

    /**
     * The action mode that works on the checked rows, while one runs.
     */
    public ActionMode mChoiceActionMode;

    private final SparseBooleanArray mCheckStates = new SparseBooleanArray();
    private final int mTouchSlop;
    private ListAdapter mAdapter;
    private float mLastX;
    private boolean mDragging;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        removeAllViews();
        clearChoices();
        mSyncScrollX = 0;
        scrollTo(0, 0);
        mObserver.onChanged();
    }

    public void setItemChecked(int position, boolean value) {
        // Records the check whatever the choice mode, unlike the library's HListView, which
        // ignores this call while the choice mode is none.
        mCheckStates.put(position, value);
        mDataChanged = true;
        requestLayout();
    }

    public int getCheckedItemCount() {
        int count = 0;
        for (int i = 0; i < mCheckStates.size(); i++) {
            if (mCheckStates.valueAt(i)) {
                count++;
            }
        }
        return count;
    }

    public void clearChoices() {
        mCheckStates.clear();
    }

    /**
     * Binds every row from the adapter, handing each row's old view back to it for reuse.
     */
    private void bindRows() {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        // Keeps a child view for every adapter row, visible or not, unlike the library's
        // HListView, which only fills the visible width and recycles views scrolled out of it.
        for (int i = 0; i < count; i++) {
            View old = i < getChildCount() ? getChildAt(i) : null;
            View row = mAdapter.getView(i, old, this);
            if (row != old) {
                if (old != null) {
                    removeViewInLayout(old);
                }
                ViewGroup.LayoutParams params = row.getLayoutParams();
                addViewInLayout(row, i, params != null ? params : generateDefaultLayoutParams(), true);
                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = indexOfChild(v);
                        performItemClick(v, position, mAdapter.getItemId(position));
                    }
                });
            }
            row.setActivated(mCheckStates.get(i));
        }
        while (getChildCount() > count) {
            removeViewInLayout(getChildAt(count));
        }
        mDataChanged = false;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mDataChanged) {
            bindRows();
        }
        int rowWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int contentWidth = 0;
        int contentHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            row.measure(getChildMeasureSpec(rowWidthSpec, 0, row.getLayoutParams().width),
                    getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(),
                            row.getLayoutParams().height));
            contentWidth += row.getMeasuredWidth();
            contentHeight = Math.max(contentHeight, row.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mDataChanged) {
            bindRows();
        }
        int left = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            row.layout(left, getPaddingTop(), left + row.getMeasuredWidth(), getPaddingTop() + row.getMeasuredHeight());
            left += row.getMeasuredWidth();
        }
        scrollTo(clampScroll(mSyncScrollX), 0);
    }

    private int clampScroll(int x) {
        int contentRight = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight() + getPaddingRight();
        return Math.max(0, Math.min(x, contentRight - getWidth()));
    }

    /**
     * A horizontal move past the touch slop becomes a drag that scrolls the rows; anything else
     * stays with the row under the finger, whose click reports the item.
     */
    private boolean trackDrag(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = mLastX - event.getX();
                if (mDragging || Math.abs(dx) > mTouchSlop) {
                    mDragging = true;
                    mLastX = event.getX();
                    scrollTo(clampScroll(getScrollX() + (int) dx), 0);
                    mSyncScrollX = getScrollX();
                }
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return trackDrag(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        trackDrag(event);
        return true;
    }
}
