/*
 * Robolectric tests for the eraser screen, which imports a photo, fits it to 320x320 and lets the
 * user clear pixels with brush, auto colour, lasso and restore tools. Each test writes a PNG,
 * starts the activity with it as data, and waits until main_rel holds a PaintView as its second
 * child. Touch strokes go to the PaintView, where the brush sits OFFSET pixels above the finger,
 * so every y coordinate adds OFFSET. Results are read from the PaintView's final bitmap. A shared
 * preference flag decides whether the first-start tutorial runs, and it replaces the photo with a
 * demo picture.
 */
package creatives.com.ghostphotoeditor.Activity;

import static creatives.com.ghostphotoeditor.testing.TestImages.pinch;
import static creatives.com.ghostphotoeditor.testing.TestImages.quadrants;
import static creatives.com.ghostphotoeditor.testing.TestImages.sameColor;
import static creatives.com.ghostphotoeditor.testing.TestImages.stroke;
import static creatives.com.ghostphotoeditor.testing.TestImages.waitFor;
import static creatives.com.ghostphotoeditor.testing.TestImages.writePng;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.creative.attitude.photo.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import creatives.com.ghostphotoeditor.View.PaintView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraserActivityTest {
    /** The brush sits this far above the finger at the offset bar's start (225 - 150). */
    private static final int OFFSET = 75;
    /**
     * Both fields are reassigned per test; paintView is only set once waitForEditor has found the
     * editor view.
     */
    private EraserActivity activity;
    private PaintView paintView;

    private void open(Uri photo, boolean tutorialDone) {
        Context context = RuntimeEnvironment.getApplication();
        if (tutorialDone) {
            // commit writes at once, so the activity reads the flag as false when it is created
            // and skips the tutorial.
            context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putBoolean("needForTut", false).commit();
        }
        activity = Robolectric.buildActivity(EraserActivity.class, new Intent(context, EraserActivity.class).setData(photo))
                .setup().get();
        // Idling for a second runs delayed startup work that the activity posts to the main
        // looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Opens a 200x200 quadrant photo, which the import fits to 320x320. */
    private void openPhoto() throws Exception {
        open(writePng(RuntimeEnvironment.getApplication(), quadrants(200, 200), "photo.png"), true);
        waitForEditor();
    }

    private void waitForEditor() {
        RelativeLayout main = activity.findViewById(R.id.main_rel);
        // The editor is ready only when the PaintView has been added as main_rel's second child.
        waitFor(() -> main.getChildCount() == 2 && main.getChildAt(1) instanceof PaintView);
        paintView = (PaintView) main.getChildAt(1);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Erases the band around y = 80 from x = 40 to 120. */
    private void eraseBand() {
        click(R.id.erase_btn);
        stroke(paintView, 40, 80 + OFFSET, 120, 80 + OFFSET, 120, 80 + OFFSET);
    }

    private int pixel(int x, int y) {
        // Coordinates are in the 320x320 bitmap, not in view pixels.
        return paintView.getFinalBitmap().getPixel(x, y);
    }

    private int[] pixels() {
        Bitmap bitmap = paintView.getFinalBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // getPixels fills row by row with a stride of the width, so two arrays compare equal only
        // if every pixel matches.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    @Test
    public void importFitsPhotoAndUpButtonOpensToolPanel() throws Exception {
        openPhoto();
        assertEquals(320, paintView.getFinalBitmap().getWidth());
        assertEquals(320, paintView.getFinalBitmap().getHeight());
        // Tolerance 2 allows for colour drift from scaling 200 px up to 320 px.
        assertTrue(sameColor(Color.RED, pixel(10, 10), 2));
        click(R.id.btn_up);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rel_up_btns).getVisibility());
    }

    @Test
    public void unreadablePhotoClosesWithError() {
        open(Uri.parse("file:///no/such/photo.png"), true);
        waitFor(() -> activity.isFinishing());
        assertEquals(activity.getString(R.string.import_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eraseStrokeClearsAlongTheOffsetBrushOnly() throws Exception {
        openPhoto();
        click(R.id.erase_btn_lay1);
        // The seek bars hide while the finger is down and lie over the canvas, which stays put;
        // the point where the finger lifts ends the stroke.
        stroke(paintView, 40, 80 + OFFSET, 60, 80 + OFFSET, 120, 80 + OFFSET);
        // The brush is wide enough to clear 15 px below the stroke line at y = 80, but the stroke
        // does not reach y = 110.
        assertEquals(0, Color.alpha(pixel(80, 80)));
        assertEquals(0, Color.alpha(pixel(115, 80)));
        assertEquals(0, Color.alpha(pixel(80, 95)));
        assertTrue(sameColor(Color.RED, pixel(80, 110), 0));
        // The blue quadrant at y = 255 lies below the offset brush's path and is untouched.
        assertTrue(sameColor(Color.BLUE, pixel(80, 80 + OFFSET + 100), 0));
    }

    @Test
    public void autoTapClearsTouchedColourAndThresholdRedoesIt() throws Exception {
        // The left half is pure red, the right half is a darker red (205) above blue, so only the
        // threshold separates the two reds.
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(255, 0, 0));
        for (int y = 0; y < 200; y++) {
            for (int x = 100; x < 200; x++) {
                photo.setPixel(x, y, y < 100 ? Color.rgb(205, 0, 0) : Color.BLUE);
            }
        }
        open(writePng(RuntimeEnvironment.getApplication(), photo, "reds.png"), true);
        waitForEditor();
        click(R.id.auto_btn_rel);
        // A tap on the left red half clears all of that colour, down to y = 300, but leaves the
        // darker red untouched at the default threshold.
        stroke(paintView, 40, 40 + OFFSET, 40, 40 + OFFSET);
        assertEquals(0, Color.alpha(pixel(40, 300)));
        assertTrue(sameColor(Color.rgb(205, 0, 0), pixel(280, 40), 0));

        SeekBar threshold = activity.findViewById(R.id.threshold_seekbar);
        // Raising the threshold to 60 and ending the drag runs the auto clear again, so the 205
        // red now falls within range while blue stays.
        threshold.setProgress(60);
        shadowOf(threshold).getOnSeekBarChangeListener().onStopTrackingTouch(threshold);
        assertEquals(0, Color.alpha(pixel(280, 40)));
        assertTrue(sameColor(Color.BLUE, pixel(280, 280), 0));
    }

    @Test
    public void lassoCutsInsideOrOutsideTheDrawnPath() throws Exception {
        openPhoto();
        click(R.id.lasso_btn);
        // A square path from (20, 20) to (100, 100); the offset bar is hidden while a lasso path
        // is pending.
        stroke(paintView, 20, 20 + OFFSET, 100, 20 + OFFSET, 100, 100 + OFFSET, 20, 100 + OFFSET);
        assertEquals(View.GONE, activity.findViewById(R.id.offset_seekbar_lay).getVisibility());
        click(R.id.inside_cut_lay);
        assertEquals(0, Color.alpha(pixel(60, 60)));
        assertEquals(0, Color.alpha(pixel(30, 90)));
        // An inside cut clears only pixels within the square, so red at x = 140 stays.
        assertTrue(sameColor(Color.RED, pixel(140, 60), 0));

        // The panel lies over the canvas's bottom, so this path starts at its top.
        stroke(paintView, 200, 150 + OFFSET, 300, 150 + OFFSET, 300, 300 + OFFSET, 200, 300 + OFFSET);
        click(R.id.outside_cut_lay);
        // The outside cut keeps the square from 200 to 300 and clears everything else, including
        // the red left by the first cut.
        assertTrue(sameColor(Color.YELLOW, pixel(250, 250), 0));
        assertEquals(0, Color.alpha(pixel(140, 60)));
        assertEquals(0, Color.alpha(pixel(250, 100)));
    }

    @Test
    public void restoreBringsBackOriginalPixelsAndShowsTint() throws Exception {
        openPhoto();
        eraseBand();
        click(R.id.restore_btn);
        // The tinted view is main_rel's first child and must line up with the picture in position
        // and height so the tint matches the restored pixels.
        View tinted = ((RelativeLayout) activity.findViewById(R.id.main_rel)).getChildAt(0);
        assertEquals(View.VISIBLE, tinted.getVisibility());
        int[] tintedAt = new int[2], pictureAt = new int[2];
        tinted.getLocationInWindow(tintedAt);
        paintView.getLocationInWindow(pictureAt);
        assertArrayEquals(pictureAt, tintedAt);
        assertEquals(paintView.getHeight(), tinted.getHeight());
        // The same band erased by eraseBand is painted back from the original picture.
        stroke(paintView, 40, 80 + OFFSET, 120, 80 + OFFSET, 120, 80 + OFFSET);
        assertTrue(sameColor(Color.RED, pixel(80, 80), 0));
    }

    @Test
    public void zoomStopsDrawingAndScalesThePicture() throws Exception {
        openPhoto();
        click(R.id.zoom_btn);
        int[] before = pixels();
        stroke(paintView, 40, 80 + OFFSET, 120, 80 + OFFSET, 120, 80 + OFFSET);
        // In zoom mode strokes move nothing and draw nothing, so every pixel is unchanged.
        assertArrayEquals(before, pixels());
        View main = activity.findViewById(R.id.main_rel);
        pinch(main, 100, 200, 6);
        // The pinch scales main_rel, not the bitmap, and the test expects it to end at scale 2.
        assertEquals(2f, main.getScaleX(), 0.01f);

        // At 2x the brush keeps its size on screen, so it clears half as much of the picture.
        click(R.id.erase_btn);
        // At 2x the on-screen offset of 75 maps to 37.5 picture pixels, so the finger sits OFFSET
        // / 2 below the line to clear.
        stroke(paintView, 120, 120 + OFFSET / 2f, 150, 120 + OFFSET / 2f, 150, 120 + OFFSET / 2f);
        assertEquals(0, Color.alpha(pixel(140, 125)));
        // The brush's on-screen radius also halves in picture pixels, so y = 135 stays red while y
        // = 125 is cleared.
        assertTrue(sameColor(Color.RED, pixel(140, 135), 0));
    }

    @Test
    public void undoAndRedoRestoreExactPixels() throws Exception {
        openPhoto();
        int[] original = pixels();
        eraseBand();
        int[] erased = pixels();
        TextView undoCount = activity.findViewById(R.id.txt_undo);
        // The undo counter shows how many steps can be undone; one stroke makes it 1.
        assertEquals("1", undoCount.getText().toString());

        click(R.id.btn_undo);
        // Undo works asynchronously, so the test waits for the counter before comparing pixels.
        waitFor(() -> "0".equals(undoCount.getText().toString()));
        assertArrayEquals(original, pixels());
        assertEquals("1", ((TextView) activity.findViewById(R.id.txt_redo)).getText().toString());
        assertTrue(activity.findViewById(R.id.btn_redo).isEnabled());

        click(R.id.btn_redo);
        waitFor(() -> "1".equals(undoCount.getText().toString()));
        assertArrayEquals(erased, pixels());
    }

    @Test
    public void backgroundButtonCyclesSixBackgrounds() throws Exception {
        openPhoto();
        ImageView background = activity.findViewById(R.id.tbg_img);
        // The screen starts on the grey tbg1, so the first tap already shows the next one.
        int[] expected = {Color.rgb(90, 90, 90), Color.rgb(179, 229, 252), Color.rgb(248, 187, 208),
                Color.rgb(200, 230, 201), Color.WHITE, Color.rgb(200, 200, 200), Color.rgb(90, 90, 90)};
        // Seven taps go through all six backgrounds and back to the grey of the first.
        for (int color : expected) {
            click(R.id.btn_bg);
            Bitmap shown = ((BitmapDrawable) background.getDrawable()).getBitmap();
            assertTrue(sameColor(color, shown.getPixel(5, 5), 0));
        }
    }

    @Test
    public void saveHandsEditedBitmapToFeather() throws Exception {
        openPhoto();
        eraseBand();
        click(R.id.save_image_btn);
        // The save click starts FeatherActivity at once, passing on the same data Uri.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeatherActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(activity.getIntent().getData(), next.getData());
        // The edited picture reaches the next screen through the static finalBitmap, keeping the
        // erased band and the blue quadrant.
        assertEquals(320, EraserActivity.finalBitmap.getWidth());
        assertEquals(0, Color.alpha(EraserActivity.finalBitmap.getPixel(80, 80)));
        assertTrue(sameColor(Color.BLUE, EraserActivity.finalBitmap.getPixel(80, 250), 0));
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        openPhoto();
        click(R.id.btn_back);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button only closes the dialog and keeps the screen open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        click(R.id.btn_back);
        // The positive button leaves the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tutorialWalksThroughEveryToolOnFirstStart() throws Exception {
        // Passing false leaves the tutorial flag unset, so the tutorial starts on this first
        // launch.
        open(writePng(RuntimeEnvironment.getApplication(), quadrants(200, 200), "photo.png"), false);
        waitForEditor();
        // The demo picture, not the user's photo: a red circle on blue.
        assertTrue(sameColor(Color.rgb(33, 150, 243), pixel(5, 5), 2));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rel_arrow_up).getVisibility());
        // Until the tutorial reaches a tool, that tool's button stays disabled.
        for (int id : new int[]{R.id.auto_btn, R.id.erase_btn_rel, R.id.restore_btn, R.id.lasso_btn_lay1, R.id.zoom_btn}) {
            assertFalse(activity.findViewById(id).isEnabled());
        }
        click(R.id.btn_up);
        // Idling for a second lets the opening animation finish and hide the arrow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.findViewById(R.id.rel_arrow_up).getVisibility());
        assertTrue(activity.findViewById(R.id.auto_btn).isEnabled());

        click(R.id.auto_btn);
        assertEquals(activity.getString(R.string.targate_drag), ((TextView) activity.findViewById(R.id.txt_desc)).getText().toString());
        // A tap on the demo picture's blue corner clears it and moves the tutorial on to the brush
        // step.
        stroke(paintView, 5, 5 + OFFSET, 5, 5 + OFFSET);
        assertEquals(0, Color.alpha(pixel(5, 5)));
        assertTrue(activity.findViewById(R.id.erase_btn).isEnabled());
        assertFalse(activity.findViewById(R.id.auto_btn).isEnabled());

        click(R.id.erase_btn);
        stroke(paintView, 100, 100 + OFFSET, 150, 100 + OFFSET, 150, 100 + OFFSET);
        assertTrue(activity.findViewById(R.id.restore_btn).isEnabled());
        click(R.id.restore_btn);
        stroke(paintView, 100, 100 + OFFSET, 150, 100 + OFFSET, 150, 100 + OFFSET);
        assertTrue(activity.findViewById(R.id.lasso_btn).isEnabled());
        click(R.id.lasso_btn);
        // The lasso step needs a closed path, after which the instruction panel appears.
        stroke(paintView, 50, 50 + OFFSET, 150, 50 + OFFSET, 150, 150 + OFFSET, 150, 150 + OFFSET);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rel_instr).getVisibility());
        click(R.id.outside_cut_lay);
        assertTrue(activity.findViewById(R.id.zoom_btn).isEnabled());
        click(R.id.zoom_btn);
        // A pinch completes the zoom step, and the tutorial then shows a final dialog.
        pinch(activity.findViewById(R.id.main_rel), 40, 60, 1);

        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertTrue(activity.isFinishing());
        // Confirming the dialog stores needForTut as false, so later starts skip the tutorial.
        assertFalse(activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getBoolean("needForTut", true));
    }

    @Test
    public void backDuringTutorialOffersToSkipIt() throws Exception {
        open(writePng(RuntimeEnvironment.getApplication(), quadrants(200, 200), "photo.png"), false);
        // Back during the tutorial offers a dialog, and the positive button skips the tutorial,
        // stores the flag and leaves the screen.
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertFalse(activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getBoolean("needForTut", true));
    }
}
