/*
 * Wraps another ActionModeListener and ties an action mode to an HListView's checked items. Every
 * callback goes first to the listener given to setCallback, so one must be set before the mode
 * starts; hasCallback lets callers check. Around that, it disables long-click while the mode runs
 * and ends the mode once nothing stays checked.
 */
package app.actionmode;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

public class CheckableActionModeCallback implements ActionModeListener {
    private ActionModeListener callback;
    private HListView listView;

    public CheckableActionModeCallback(HListView listView) {
        this.listView = listView;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onItemCheckedStateChanged(ActionMode actionMode, int position, long id, boolean checked) {
        this.callback.onItemCheckedStateChanged(actionMode, position, id, checked);
        // Unchecking the last item, for example checking one item and then unchecking it, gives a
        // count of 0 and finishes the mode, which in turn leads to onDestroyActionMode.
        if (this.listView.getCheckedItemCount() == 0) {
            actionMode.finish();
        }
    }

    public boolean hasCallback() {
        return this.callback != null;
    }

    public void setCallback(ActionModeListener actionModeListener) {
        this.callback = actionModeListener;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        return this.callback.onActionItemClicked(actionMode, menuItem);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        if (!this.callback.onCreateActionMode(actionMode, menu)) {
            return false;
        }
        // Long-click is disabled only if the wrapped listener accepted creation;
        // onDestroyActionMode turns it back on.
        this.listView.setLongClickable(false);
        return true;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onDestroyActionMode(ActionMode actionMode) {
        this.callback.onDestroyActionMode(actionMode);
        // Leave choice mode and bring the list back to its normal state
        this.listView.mChoiceActionMode = null;
        this.listView.clearChoices();
        AdapterView<?> baseWidget = this.listView;
        // Flagging the data as changed and saving the sync state before requestLayout makes the
        // next layout redraw the rows with their choices cleared.
        baseWidget.mDataChanged = true;
        baseWidget.rememberSyncState();
        this.listView.requestLayout();
        this.listView.setLongClickable(true);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return this.callback.onPrepareActionMode(actionMode, menu);
    }
}
