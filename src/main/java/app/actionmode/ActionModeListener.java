package app.actionmode;

import android.annotation.TargetApi;
import android.view.ActionMode;

@TargetApi(11)
public interface ActionModeListener extends ActionMode.Callback {
    /**
     * Adds a per-item checked-state callback to the action mode callbacks.
     */
    void onItemCheckedStateChanged(ActionMode actionMode, int i, long j, boolean z);
}
