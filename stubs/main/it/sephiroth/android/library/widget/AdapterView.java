/*
 * Stand-in for the horizontal list library's AdapterView (it.sephiroth.android.library.widget),
 * which no registry here serves: a view group whose rows come from an adapter, with the item
 * click callback and the state the list keeps between layouts.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

public abstract class AdapterView<T extends Adapter> extends ViewGroup {

    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    /**
     * Set when the adapter's data changed: the next layout binds every row again.
     */
    public boolean mDataChanged;

    /**
     * The scroll position that the next layout restores.
     */
    protected int mSyncScrollX;

    private OnItemClickListener mOnItemClickListener;

    public AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract T getAdapter();

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public boolean performItemClick(View view, int position, long id) {
        if (mOnItemClickListener == null) {
            return false;
        }
        // Unlike the library's AdapterView, no accessibility click event is sent for the view
        // here.
        playSoundEffect(android.view.SoundEffectConstants.CLICK);
        mOnItemClickListener.onItemClick(this, view, position, id);
        return true;
    }

    /**
     * Remembers where the list stands, so that the next layout keeps the user's place.
     */
    public void rememberSyncState() {
        mSyncScrollX = getScrollX();
    }
}
