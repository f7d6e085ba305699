/*
 * Tests the launcher: the example pager's page count, and the pick flow from the pick button
 * through the picker's result to the crop screen. Robolectric's ShadowActivity records each
 * started intent and feeds a result back in place of the picker, so no other app is needed.
 */
package creatives.com.ghostphotoeditor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.viewpager.widget.ViewPager;

import com.creative.attitude.photo.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.editor.data.EditorApplication;
import creatives.com.ghostphotoeditor.cropper.CropImageOptions;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsFourExamplePages() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(4, pager.getAdapter().getCount());
    }

    @Test
    public void pickedPhotoOpensCropWithSourceAndOptions() {
        // Set beforehand so the test can see that opening the crop screen clears it to null.
        EditorApplication.setSharedText("Add");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btn_pick).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The picker is started for a result, and its own intent is passed back to receiveResult
        // so the result matches that request.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals("image/*", pick.intent.getType());

        Uri photo = Uri.parse("content://media/photo/1");
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));

        Intent crop = shadow.getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        // The extras are looked up by their string keys: the crop screen gets the picked URI and
        // options whose outputUri is Uri.EMPTY.
        assertEquals(photo, crop.getParcelableExtra("CROP_IMAGE_EXTRA_SOURCE"));
        CropImageOptions options = crop.getParcelableExtra("CROP_IMAGE_EXTRA_OPTIONS");
        assertEquals(Uri.EMPTY, options.outputUri);
        assertNull(EditorApplication.getSharedText());
    }

    @Test
    public void cancelledPickLeavesTheLauncher() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btn_pick).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // A start for a result is also recorded as a started activity, so this returns the
        // picker's intent.
        Intent pick = shadow.getNextStartedActivity();
        shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
        // A cancelled pick starts nothing further and leaves the launcher open.
        assertNull(shadow.getNextStartedActivity());
        assertEquals(false, activity.isFinishing());
    }
}
