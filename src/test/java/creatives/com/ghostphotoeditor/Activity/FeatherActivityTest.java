/*
 * Checks the screen that softens a cut-out's edges. setUp builds a quadrant photo, clears all but
 * its centre square to stand as the eraser's output, and hands both bitmap and URI over through
 * EraserActivity's static fields before the activity starts. The tests then drive the real views:
 * the seek bar through release, the image through TestImages' touch gestures, and the save and
 * back buttons. FeatherActivity.resultBitmap is read back as the screen's output, so results pass
 * between screens only through these statics.
 */
package creatives.com.ghostphotoeditor.Activity;

import static creatives.com.ghostphotoeditor.testing.TestImages.pinch;
import static creatives.com.ghostphotoeditor.testing.TestImages.quadrants;
import static creatives.com.ghostphotoeditor.testing.TestImages.sameColor;
import static creatives.com.ghostphotoeditor.testing.TestImages.stroke;
import static creatives.com.ghostphotoeditor.testing.TestImages.writePng;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.creative.attitude.photo.editor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeatherActivityTest {
    /**
     * Kept so a test can walk the activity through pause, stop and restart after setup.
     */
    private ActivityController<FeatherActivity> controller;
    private FeatherActivity activity;

    /** The eraser's result: the quadrant photo with all but its 20..80 square cleared. */
    @Before
    public void setUp() throws Exception {
        Bitmap photo = quadrants(100, 100);
        Uri uri = writePng(RuntimeEnvironment.getApplication(), photo, "photo.png");
        // A new ARGB_8888 bitmap starts fully transparent, so only the copied 60 by 60 square (x
        // and y 20..79) is opaque; it crosses the quadrant split at 50, so it holds part of all
        // four colours.
        Bitmap cut = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        for (int y = 20; y < 80; y++) {
            for (int x = 20; x < 80; x++) {
                cut.setPixel(x, y, photo.getPixel(x, y));
            }
        }
        // Both are set before the activity is built, so they are in place when it is created.
        EraserActivity.finalBitmap = cut;
        EraserActivity.importUri = uri;
        controller = Robolectric.buildActivity(FeatherActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FeatherActivity.class).setData(uri)).setup();
        activity = controller.get();
        // Runs the work the activity posted while starting, so the image is ready before any test
        // touches it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void release(int progress) {
        SeekBar bar = activity.findViewById(R.id.seekbar);
        bar.setProgress(progress);
        // setProgress alone does not call onStopTrackingTouch; calling the listener directly
        // stands for the user lifting a finger off the bar.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void smoothBarSoftensTheEdgeAndZeroUndoesIt() {
        release(10);
        Bitmap feathered = FeatherActivity.resultBitmap;
        // (26, 50) lies six pixels inside the cut's left edge at x = 20, so a feather of 10 should
        // leave it partly transparent: alpha strictly between 20 and 235.
        int edgeAlpha = Color.alpha(feathered.getPixel(26, 50));
        assertTrue(edgeAlpha > 20 && edgeAlpha < 235);
        // Points deep inside the red (40, 40) and yellow (60, 60) quadrants keep their colour
        // within 8 per channel.
        assertTrue(sameColor(Color.RED, feathered.getPixel(40, 40), 8));
        assertTrue(sameColor(Color.YELLOW, feathered.getPixel(60, 60), 8));
        // Back from the next screen, the image still shows the bar's feather.
        controller.pause().stop().restart().start().resume();
        // Runs whatever the resume posted before the shown bitmap is read.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.main_img)).getDrawable()).getBitmap();
        assertEquals(edgeAlpha, Color.alpha(shown.getPixel(26, 50)), 2);
        release(0);
        // Progress 0 must give back the eraser's bitmap object itself, not a copy.
        assertSame(EraserActivity.finalBitmap, FeatherActivity.resultBitmap);
    }

    @Test
    public void imageMovesUnderTheFinger() {
        View image = activity.findViewById(R.id.main_img);
        // The final point is repeated so that a move reaches (80, 70) before the up event; the
        // drag is 30 across and 20 down.
        stroke(image, 50, 50, 80, 70, 80, 70);
        assertEquals(30, image.getTranslationX(), 0.5f);
        assertEquals(20, image.getTranslationY(), 0.5f);
        // The fingers go from 60 to 120 apart, a ratio of 2, so the scale should become 2.
        pinch(image, 60, 120, 6);
        assertEquals(2f, image.getScaleX(), 0.01f);
    }

    @Test
    public void saveOpensAddBackgroundAndBackCloses() {
        activity.findViewById(R.id.save_image_btn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddBackgroundActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(EraserActivity.importUri, next.getData());
        // Saving must leave this screen open; only the back button finishes it.
        assertNotEquals(true, activity.isFinishing());
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
