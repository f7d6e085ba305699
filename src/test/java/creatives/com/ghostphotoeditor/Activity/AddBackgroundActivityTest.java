/*
 * Drives AddBackgroundActivity under Robolectric with native graphics, so bitmaps hold real pixels
 * that getPixel can check. setUp puts a cut-out in the static FeatherActivity.resultBitmap and
 * passes a blue background PNG as the intent data before building the activity, since the activity
 * takes both on creation. One test checks the layout, the composed bitmap shared through
 * EditorApplication, and that EditActivity shows that same instance. The other checks that the
 * Background button picks an image and sends it on to CropActivity.
 */
package creatives.com.ghostphotoeditor.Activity;

import static creatives.com.ghostphotoeditor.testing.TestImages.sameColor;
import static creatives.com.ghostphotoeditor.testing.TestImages.writePng;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.creative.attitude.photo.editor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import app.editor.data.EditorApplication;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddBackgroundActivityTest {
    private AddBackgroundActivity activity;

    /** A red square cut-out, transparent around it, over a blue photo. */
    @Before
    public void setUp() throws Exception {
        // A new ARGB_8888 bitmap is fully transparent, so only the 50×50 centre is opaque red and
        // the background shows everywhere else.
        Bitmap cut = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        for (int y = 25; y < 75; y++) {
            for (int x = 25; x < 75; x++) {
                cut.setPixel(x, y, Color.RED);
            }
        }
        // A static field shared with the activity; it must be set before the activity is built.
        FeatherActivity.resultBitmap = cut;
        Bitmap blue = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        Uri background = writePng(RuntimeEnvironment.getApplication(), blue, "background.png");
        activity = Robolectric.buildActivity(AddBackgroundActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddBackgroundActivity.class).setData(background)).setup().get();
    }

    @Test
    public void doneComposesBackgroundAndCutOutForTheEditScreen() {
        // No action bar pushes the square under the Background button.
        View square = activity.findViewById(R.id.main_rel);
        // Positions in window coordinates, where index 1 is the y position.
        int[] squareAt = new int[2], buttonAt = new int[2];
        square.getLocationInWindow(squareAt);
        activity.findViewById(R.id.btn_bg).getLocationInWindow(buttonAt);
        // The bottom of the square may touch the button's top but must not pass it.
        assertTrue(squareAt[1] + square.getHeight() <= buttonAt[1]);
        activity.findViewById(R.id.save_image_btn).performClick();
        Bitmap composed = EditorApplication.getSharedBitmap();
        // The output is square whatever the background's size.
        assertEquals(composed.getWidth(), composed.getHeight());
        // A tolerance of 0 demands exact colours. The centre falls inside the red cut-out, and (5,
        // 5) lies outside it, so it must show the blue background.
        assertTrue(sameColor(Color.RED, composed.getPixel(composed.getWidth() / 2, composed.getHeight() / 2), 0));
        assertTrue(sameColor(Color.BLUE, composed.getPixel(5, 5), 0));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), next.getComponent().getClassName());
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, next).setup().get();
        ImageView shown = edit.findViewById(R.id.zoom_image);
        // assertSame requires EditActivity to show the very bitmap that was shared, not a copy.
        assertSame(composed, ((BitmapDrawable) shown.getDrawable()).getBitmap());
    }

    @Test
    public void backgroundButtonCropsAnotherPhotoSquare() {
        activity.findViewById(R.id.btn_bg).performClick();
        // Clicking the button stores "Add" as the shared text before the picker starts.
        assertEquals("Add", EditorApplication.getSharedText());
        ShadowActivity shadow = shadowOf(activity);
        Intent pick = shadow.getNextStartedActivity();
        assertEquals("image/*", pick.getType());
        // The test checks only that this Uri is passed on unchanged; it is not read.
        Uri photo = Uri.parse("content://media/photo/2");
        // Delivers the Uri to the activity as the picker's successful result, which should start
        // the crop screen.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        Intent crop = shadow.getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(photo, crop.getParcelableExtra("CROP_IMAGE_EXTRA_SOURCE"));
    }
}
