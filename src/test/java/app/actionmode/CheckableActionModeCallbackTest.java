/*
 * Runs CheckableActionModeCallback on an HListView under Robolectric with a delegate listener that
 * logs its calls into calls. The logged checked count at destroy time shows the order of the
 * delegate call and the list reset. delegateAccepts decides whether the delegate accepts the mode
 * and must be set before startActionMode. The tests cover a refused mode, ending the mode when the
 * last checked item is unchecked, and the order of destroy work.
 */
package app.actionmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import it.sephiroth.android.library.widget.HListView;

@RunWith(RobolectricTestRunner.class)
public class CheckableActionModeCallbackTest {
    private final List<String> calls = new ArrayList<>();
    /**
     * Returned from the delegate's onCreateActionMode, so changing it after the mode has started
     * has no effect.
     */
    private boolean delegateAccepts = true;
    private Activity activity;
    private HListView list;
    private CheckableActionModeCallback callback;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new HListView(activity, null);
        // The list starts long-clickable so the tests can see the callback turn this off while the
        // mode is active and back on after.
        list.setLongClickable(true);
        callback = new CheckableActionModeCallback(list);
        callback.setCallback(new ActionModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                calls.add("checked " + position + " " + checked);
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                calls.add("create");
                return delegateAccepts;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                calls.add("destroy with " + list.getCheckedItemCount() + " checked");
            }
        });
    }

    @Test
    public void refusedModeLeavesListLongClickable() {
        delegateAccepts = false;
        // A refused mode comes back as null, and the list must stay long-clickable because no mode
        // took over.
        assertNull(activity.startActionMode(callback));
        assertTrue(list.isLongClickable());
    }

    @Test
    public void uncheckingTheLastItemEndsTheModeAndResetsTheList() {
        ActionMode mode = activity.startActionMode(callback);
        assertNotNull(mode);
        assertFalse(list.isLongClickable());
        // The mode is linked to the list by hand. setItemChecked itself logs nothing here, as the
        // first assertion shows, so each change is reported by calling onItemCheckedStateChanged
        // directly.
        list.mChoiceActionMode = mode;
        list.setItemChecked(0, true);
        list.setItemChecked(1, true);

        // Item 1 is still checked, so unchecking item 0 is only forwarded to the delegate and does
        // not end the mode.
        list.setItemChecked(0, false);
        callback.onItemCheckedStateChanged(mode, 0, 0, false);
        assertEquals(List.of("create", "checked 0 false"), calls);
        // Item 1 is unchecked without a report, and item 2 is then checked, so at least one item
        // stays checked. The only new log entry is "checked 2 true", giving three in all.
        list.setItemChecked(1, false);
        list.setItemChecked(2, true);
        callback.onItemCheckedStateChanged(mode, 2, 2, true);
        assertEquals(3, calls.size());

        // This is now the last checked item. Unchecking it must destroy the mode, unlink it from
        // the list, mark the data as changed and restore long-clicking.
        list.setItemChecked(2, false);
        callback.onItemCheckedStateChanged(mode, 2, 2, false);
        assertEquals("destroy with 0 checked", calls.get(calls.size() - 1));
        assertNull(list.mChoiceActionMode);
        assertTrue(list.mDataChanged);
        assertTrue(list.isLongClickable());
    }

    @Test
    public void destroyRunsDelegateBeforeClearingChoices() {
        ActionMode mode = activity.startActionMode(callback);
        list.setItemChecked(3, true);
        mode.finish();
        // The delegate still saw the one checked item, and the list has none afterwards, so the
        // delegate runs before the choices are cleared.
        assertEquals("destroy with 1 checked", calls.get(calls.size() - 1));
        assertEquals(0, list.getCheckedItemCount());
    }
}
