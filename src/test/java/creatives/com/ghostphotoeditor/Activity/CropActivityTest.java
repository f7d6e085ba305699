/*
 * Robolectric tests that drive the crop screen end to end with native graphics, so real pixels can
 * be compared. Each test builds the activity from an intent that carries a source Uri and crop
 * options, then waits for the crop view's bitmap to load. It then works the ratio buttons, rotate,
 * flips, touch strokes or done. Results are read from the crop rect, from the file named by the
 * next started activity's data Uri, or from the result code the activity sets when it fails. The
 * static shared text in EditorApplication picks the add-background flow, so it is cleared before
 * every test.
 */
package creatives.com.ghostphotoeditor.Activity;

import static creatives.com.ghostphotoeditor.testing.TestImages.quadrants;
import static creatives.com.ghostphotoeditor.testing.TestImages.sameColor;
import static creatives.com.ghostphotoeditor.testing.TestImages.stroke;
import static creatives.com.ghostphotoeditor.testing.TestImages.waitFor;
import static creatives.com.ghostphotoeditor.testing.TestImages.writePng;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.widget.RadioButton;

import org.robolectric.RuntimeEnvironment;

import com.creative.attitude.photo.editor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.editor.data.EditorApplication;
import creatives.com.ghostphotoeditor.cropper.CropImageOptions;
import creatives.com.ghostphotoeditor.cropper.CropImageView;
import creatives.com.ghostphotoeditor.cropper.CropResult;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {
    /**
     * Both fields are reassigned by every call to open, so they always refer to the activity built
     * last.
     */
    private CropActivity activity;
    private CropImageView cropView;

    @Before
    public void setUp() {
        // The shared text is static and outlives a test, so a value of "Add" left by the
        // add-background test would change the next test's flow.
        EditorApplication.setSharedText(null);
    }

    private void open(Uri source) {
        open(source, new CropImageOptions());
    }

    /**
     * The extra keys must match the ones CropActivity reads; without the options extra the
     * activity would get no CropImageOptions at all.
     */
    private void open(Uri source, CropImageOptions options) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class)
                .putExtra("CROP_IMAGE_EXTRA_SOURCE", source)
                .putExtra("CROP_IMAGE_EXTRA_OPTIONS", options);
        // setup() takes the activity through create, start, resume and visible, so the view is
        // laid out and toView can read a real width and height.
        activity = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        cropView = activity.findViewById(R.id.cropImageView);
    }

    private void openPhoto() throws Exception {
        // A 400x300 picture with four coloured quadrants: red top left, green top right, blue
        // bottom left and yellow bottom right.
        open(writePng(RuntimeEnvironment.getApplication(), quadrants(400, 300), "photo.png"));
        // The picture loads asynchronously, so the crop rect and ratio state are only meaningful
        // once the bitmap is set.
        waitFor(() -> cropView.getImageBitmap() != null);
    }

    /** Presses done and returns the next screen's intent and the decoded crop. */
    private Intent done() {
        activity.findViewById(R.id.imb_done_crop).performClick();
        // A one-slot array lets the lambda store the intent it saw, because getNextStartedActivity
        // removes the intent from the queue and a second call would not find it.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static Bitmap decode(Intent next) {
        // Reads the data Uri's path directly, so this works only for file Uris such as the cache
        // file the activity writes.
        return BitmapFactory.decodeFile(next.getData().getPath());
    }

    /** The crop window's corner in view coordinates, with the image fitted to the view. */
    private float[] toView(float x, float y) {
        // Fit-centre mapping from image to view: in a 1000x600 view the scale is min(2.5, 2) = 2
        // and the image is 800x600 with a 100 px left margin, so image point (350, 300) lands at
        // view (800, 600).
        float scale = Math.min(cropView.getWidth() / 400f, cropView.getHeight() / 300f);
        return new float[]{(cropView.getWidth() - 400 * scale) / 2 + x * scale,
                (cropView.getHeight() - 300 * scale) / 2 + y * scale};
    }

    @Test
    public void loadsPhotoWithSquareWindow() throws Exception {
        openPhoto();
        assertTrue(((RadioButton) activity.findViewById(R.id.rbt_11)).isChecked());
        // A square window on a 400x300 image is 300x300 and centred, so left = (400 - 300) / 2 =
        // 50.
        assertEquals(new Rect(50, 0, 350, 300), cropView.getCropRect());
    }

    @Test
    public void fingerMovesAndResizesWindowAtFixedRatio() throws Exception {
        openPhoto();
        // The window's bottom-right corner starts at image (350, 300).
        float[] corner = toView(350, 300);
        // Dragging that corner up and left shrinks the window while the ratio stays 1:1, so the
        // top-left corner stays at (50, 0).
        stroke(cropView, corner[0], corner[1], corner[0] - 40, corner[1] - 60, corner[0] - 60, corner[1] - 60);
        Rect resized = cropView.getCropRect();
        assertEquals(50, resized.left);
        assertEquals(0, resized.top);
        assertTrue(resized.width() < 300);
        assertEquals(resized.width(), resized.height(), 1);

        // A touch that starts inside the window moves the whole window and keeps its size.
        float[] inside = toView(100, 100);
        stroke(cropView, inside[0], inside[1], inside[0] + 30, inside[1] + 20, inside[0] + 30, inside[1] + 20);
        Rect moved = cropView.getCropRect();
        assertTrue(moved.left > resized.left && moved.top > resized.top);
        assertEquals(resized.width(), moved.width(), 1);

        // With the free ratio, dragging the midpoint of the right edge widens the window and
        // leaves its height unchanged.
        activity.findViewById(R.id.rbt_free).performClick();
        float[] right = toView(moved.right, moved.centerY());
        stroke(cropView, right[0], right[1], right[0] + 30, right[1], right[0] + 40, right[1]);
        assertEquals(moved.height(), cropView.getCropRect().height(), 1);
        assertTrue(cropView.getCropRect().width() > moved.width() + 5);
    }

    @Test
    public void ratioButtonSavesCropAtThatRatioAndOpensEraser() throws Exception {
        openPhoto();
        // At 16:9 the window takes the full width of 400, so its height is 400 * 9 / 16 = 225.
        activity.findViewById(R.id.rbt_169).performClick();
        Intent next = done();
        assertEquals(EraserActivity.class.getName(), next.getComponent().getClassName());
        Bitmap crop = decode(next);
        assertEquals(400, crop.getWidth());
        assertEquals(225, crop.getHeight());
        // The crop is written under the cache directory, and the activity finishes once it starts
        // the eraser screen.
        assertTrue(next.getData().getPath().startsWith(activity.getCacheDir().getPath()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rotateSwapsTheCropsSides() throws Exception {
        openPhoto();
        // Rotating right turns the image into a 300x400 one, which a 3:4 window covers completely,
        // so the saved crop is 300x400.
        activity.findViewById(R.id.rbt_34).performClick();
        activity.findViewById(R.id.imb_rotate_right).performClick();
        Bitmap crop = decode(done());
        assertEquals(300, crop.getWidth());
        assertEquals(400, crop.getHeight());
        // Turned right, the top-left red quadrant is now at the top right.
        assertTrue(sameColor(Color.RED, crop.getPixel(250, 50), 8));
    }

    @Test
    public void flipsMirrorTheCrop() throws Exception {
        openPhoto();
        // The flip changes the loaded bitmap itself, so green from the top right shows at the top
        // left before any save.
        activity.findViewById(R.id.imb_flip_horizontal).performClick();
        Bitmap mirrored = cropView.getImageBitmap();
        assertTrue(sameColor(Color.GREEN, mirrored.getPixel(10, 10), 0));
        activity.findViewById(R.id.imb_flip_vertical).performClick();
        Bitmap crop = decode(done());
        // Mirrored both ways, the yellow bottom-right quadrant is at the top left.
        assertTrue(sameColor(Color.YELLOW, crop.getPixel(10, 10), 8));
        // The default 300x300 square window covers the red quadrant's mirrored position at the
        // bottom right.
        assertTrue(sameColor(Color.RED, crop.getPixel(290, 290), 8));
    }

    @Test
    public void addBackgroundCropHidesRatioBarAndReturnsToAddBackground() throws Exception {
        // Setting "Add" before the activity is created sends the crop on to the add-background
        // screen.
        EditorApplication.setSharedText("Add");
        openPhoto();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rl_ratio_crop).getVisibility());
        Intent next = done();
        assertEquals(AddBackgroundActivity.class.getName(), next.getComponent().getClassName());
        Bitmap crop = decode(next);
        // With the ratio bar hidden, the window stays at its starting 1:1 ratio.
        assertEquals(crop.getWidth(), crop.getHeight());
    }

    @Test
    public void homeLeavesTheScreen() throws Exception {
        openPhoto();
        activity.findViewById(R.id.imb_home_crop).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreadablePhotoEndsWith204() {
        // A file Uri that doesn't exist, so loading fails.
        open(Uri.parse("file:///no/such/photo.png"));
        waitFor(() -> activity.isFinishing());
        assertEquals(204, shadowOf(activity).getResultCode());
        // The error travels as a CropResultBuilder parcelable under the result extra.
        CropResult.CropResultBuilder result = shadowOf(activity).getResultIntent().getParcelableExtra("CROP_IMAGE_EXTRA_RESULT");
        assertNotNull(result.getError());
    }

    @Test
    public void failedSaveEndsWith204AndOpensNoEditor() throws Exception {
        CropImageOptions options = new CropImageOptions();
        // An output Uri inside a folder that doesn't exist makes the save after done fail.
        options.outputUri = Uri.parse("file:///no/such/folder/crop.jpg");
        open(writePng(RuntimeEnvironment.getApplication(), quadrants(400, 300), "photo.png"), options);
        waitFor(() -> cropView.getImageBitmap() != null);
        activity.findViewById(R.id.imb_done_crop).performClick();
        waitFor(() -> activity.isFinishing());
        assertEquals(204, shadowOf(activity).getResultCode());
        // A failed save sets the result code and starts no next screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
