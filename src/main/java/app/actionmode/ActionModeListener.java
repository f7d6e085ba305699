/*
 * Extends the platform action-mode callback with a hook called whenever a list item's checked
 * state changes.
 */
package app.actionmode;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.ActionMode;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public interface ActionModeListener extends ActionMode.Callback {
    void onItemCheckedStateChanged(ActionMode actionMode, int position, long id, boolean checked);
}
