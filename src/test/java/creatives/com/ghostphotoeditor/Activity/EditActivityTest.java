/*
 * Robolectric tests for the edit screen, which shows a shared bitmap and offers filters, overlay
 * effects, an overlay eraser, text stickers, save and share. setUp puts a 200x200 quadrant picture
 * in EditorApplication before the activity is built, because the activity reads it on create. It
 * also clears ShadowGPUImage's record of the last rendered filter so each test sees only its own
 * renders. Helpers open a panel by clicking its button and then run the main looper, or poll with
 * waitFor until an asynchronously filled list has rows. Private state such as the filter list and
 * tone-curve points is read through ReflectionHelpers.
 */
package creatives.com.ghostphotoeditor.Activity;

import static creatives.com.ghostphotoeditor.testing.TestImages.quadrants;
import static creatives.com.ghostphotoeditor.testing.TestImages.sameColor;
import static creatives.com.ghostphotoeditor.testing.TestImages.stroke;
import static creatives.com.ghostphotoeditor.testing.TestImages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.creative.attitude.photo.editor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import java.util.ArrayList;

import app.editor.data.EditorApplication;
import app.editor.data.FilterItem;
import creatives.com.ghostphotoeditor.AutoResize.StickerView;
import creatives.com.ghostphotoeditor.Utils.FilterList;
import creatives.com.ghostphotoeditor.View.ImageTouchView;
import creatives.com.ghostphotoeditor.stubs.ShadowGPUImage;
import it.sephiroth.android.library.widget.HListView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditActivityTest {
    /**
     * The controller is kept so a test can destroy this activity and build a second one.
     */
    private ActivityController<EditActivity> controller;
    private EditActivity activity;
    private Bitmap picture;

    @Before
    public void setUp() {
        // The quadrants are red top left, green top right, blue bottom left and yellow bottom
        // right.
        picture = quadrants(200, 200);
        EditorApplication.setSharedBitmap(picture);
        // The field is static, so a render from an earlier test would otherwise look like one from
        // this test.
        ShadowGPUImage.lastRenderedFilter = null;
        controller = Robolectric.buildActivity(EditActivity.class).setup();
        activity = controller.get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Clicks often post their work, so idling the main looper runs it before the test checks
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Bitmap shownPicture() {
        // Assumes the zoom image always holds a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.zoom_image)).getDrawable()).getBitmap();
    }

    private RecyclerView filterRows() {
        click(R.id.imb_filter);
        RecyclerView rows = activity.findViewById(R.id.rcv_list);
        // The filter rows and their thumbnails arrive asynchronously, so the wait covers both the
        // adapter and at least one bound row.
        waitFor(() -> rows.getAdapter() != null && rows.getChildCount() > 0);
        return rows;
    }

    // Filters (tone curves from filter.json)

    @Test
    public void filterListHoldsFilterJsonEntriesWithThumbnails() {
        RecyclerView rows = filterRows();
        // Reads the activity's private "filters" list, which the adapter shows.
        ArrayList<FilterItem> items = ReflectionHelpers.getField(activity, "filters");
        String[] ids = {"original", "warm", "cool", "vintage", "bright", "fade"};
        assertEquals(ids.length, rows.getAdapter().getItemCount());
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], items.get(i).getName());
            // The description holds the asset path of the entry's tone-curve file.
            assertEquals("filters/cat_01/" + ids[i] + ".acv", items.get(i).getDescription());
            assertEquals(256, items.get(i).getBitmap().getWidth());
        }
        ImageView first = rows.getChildAt(0).findViewById(R.id.imv_list);
        // Row 0 shows the original picture object itself, not a filtered copy.
        assertSame(picture, ((BitmapDrawable) first.getDrawable()).getBitmap());
    }

    @Test
    public void tappedFilterIsAppliedAndHighlightedAndEntryZeroRestores() {
        RecyclerView rows = filterRows();
        // Row 2 is the "cool" entry.
        rows.getChildAt(2).findViewById(R.id.v_status_choose).performClick();
        // Applying a filter replaces the shown bitmap, so a change of reference means the render
        // has finished.
        waitFor(() -> shownPicture() != picture);
        ArrayList<FilterItem> items = ReflectionHelpers.getField(activity, "filters");
        assertTrue(items.get(2).isSelected());
        GPUImageToneCurveFilter curve = (GPUImageToneCurveFilter) ShadowGPUImage.lastRenderedFilter;
        // cool.acv lowers the red curve's middle point to 98.
        PointF[] red = ReflectionHelpers.getField(curve, "redControlPoints");
        // Curve points are scaled to 0 to 1, so a value of 98 becomes 98 / 255, about 0.384.
        assertEquals(98 / 255f, red[1].y, 0.001f);
        // The highlight is drawn when the row rebinds, which happens on a later looper pass.
        shadowOf(Looper.getMainLooper()).idle();
        View status = rows.getChildAt(2).findViewById(R.id.v_status_choose);
        assertEquals(R.drawable.item_list_choose, shadowOf(status.getBackground()).getCreatedFromResId());

        rows.getChildAt(0).findViewById(R.id.v_status_choose).performClick();
        // Entry 0 puts back the very same bitmap object, at once and without a GPU render.
        assertSame(picture, shownPicture());
    }

    @Test
    public void missingCurveFileStopsTheThumbnailBatch() {
        ArrayList<FilterItem> items = ReflectionHelpers.getField(activity, "filters");
        for (String name : new String[]{"warm", "missing"}) {
            FilterItem item = new FilterItem();
            item.setName(name);
            items.add(item);
        }
        // Entries are appended by hand before loadFilters runs; the test then expects a thumbnail
        // only at index 0 and none at indexes 1 and 2.
        activity.loadFilters();
        RecyclerView rows = activity.findViewById(R.id.rcv_list);
        waitFor(() -> rows.getAdapter() != null);
        assertNotNull(items.get(0).getBitmap());
        assertNull(items.get(1).getBitmap());
        assertNull(items.get(2).getBitmap());
    }

    // Effects (overlay backgrounds and the 27 GPU filters)

    private HListView effectRows() {
        click(R.id.imb_effect);
        HListView rows = activity.findViewById(R.id.list_filter);
        // The effect list is complete only when all 27 rows have been laid out.
        waitFor(() -> rows.getAdapter() != null && rows.getChildCount() == 27);
        return rows;
    }

    @Test
    public void effectListShowsTwentySevenRowsAndTappedRowFiltersTheOverlay() {
        HListView rows = effectRows();
        // The adapter's count comes from the static FilterList.filters.
        assertEquals(FilterList.filters.size(), rows.getAdapter().getCount());
        assertEquals("new", ((TextView) rows.getChildAt(5).findViewById(R.id.filter_name)).getText().toString());
        assertNotNull(((ImageView) rows.getChildAt(26).findViewById(R.id.small_filter)).getDrawable());

        // Tapping row 26 renders a colour-invert filter over the overlay and shows it at alpha
        // 0.65, at the picture's width of 200.
        rows.getChildAt(26).performClick();
        assertTrue(ShadowGPUImage.lastRenderedFilter instanceof GPUImageColorInvertFilter);
        ImageTouchView overlay = activity.findViewById(R.id.back);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(0.65f, overlay.getAlpha(), 0.001f);
        assertEquals(200, ((BitmapDrawable) overlay.getDrawable()).getBitmap().getWidth());

        // Clearing the record shows whether a second tap on the same row renders again; the test
        // expects that it doesn't.
        ShadowGPUImage.lastRenderedFilter = null;
        rows.getChildAt(26).performClick();
        assertNull(ShadowGPUImage.lastRenderedFilter);

        // The next edit of the same run fills its effect list as well.
        controller.destroy();
        activity = Robolectric.buildActivity(EditActivity.class).setup().get();
        // Passing here depends on the effect list filling again even though static state remains
        // from the first activity.
        effectRows();
    }

    @Test
    public void backgroundTapChangesTheOverlay() {
        HListView rows = effectRows();
        RecyclerView backgrounds = activity.findViewById(R.id.rcv_effect);
        // The background list fills asynchronously, so the wait guarantees that row 2 exists.
        waitFor(() -> backgrounds.getChildCount() > 2);
        backgrounds.getChildAt(2).findViewById(R.id.bg_row_image).performClick();
        // The thumbnails are redrawn from the chosen background, so the wait polls until row 0's
        // corner pixel matches the a03 drawable.
        Bitmap a03 = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.a03)).getBitmap();
        waitFor(() -> {
            Bitmap thumb = ((BitmapDrawable) ((ImageView) rows.getChildAt(0).findViewById(R.id.small_filter)).getDrawable()).getBitmap();
            return sameColor(a03.getPixel(1, 1), thumb.getPixel(1, 1), 0);
        });
    }

    @Test
    public void opacityBarSetsOverlayAlpha() {
        effectRows();
        SeekBar opacity = activity.findViewById(R.id.opacity_imageview);
        // setProgress calls the bar's listener, which sets both the back and frame image alpha to
        // the progress value.
        opacity.setProgress(100);
        assertEquals(100, ((ImageView) activity.findViewById(R.id.back)).getImageAlpha());
        assertEquals(100, ((ImageView) activity.findViewById(R.id.frame)).getImageAlpha());
    }

    @Test
    public void overlayEraserClearsUnderTheFingerOnly() {
        // Row 3 puts an effect on the overlay first so the eraser has opaque pixels to clear.
        effectRows().getChildAt(3).performClick();
        click(R.id.imb_eraser);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.opacity_eraseimageview).getVisibility());
        ImageTouchView overlay = activity.findViewById(R.id.back);
        shadowOf(Looper.getMainLooper()).idle();
        // The overlay bitmap is 200 px wide, so this factor turns bitmap coordinates into view
        // coordinates.
        float scale = overlay.getWidth() / 200f;
        stroke(overlay, 100 * scale, 100 * scale, 110 * scale, 100 * scale, 110 * scale, 100 * scale);
        Bitmap erased = ((BitmapDrawable) overlay.getDrawable()).getBitmap();
        // An unsigned shift by 24 takes the alpha byte: 0 where the brush passed and 255 far from
        // it.
        assertEquals(0, erased.getPixel(105, 100) >>> 24);
        assertEquals(255, erased.getPixel(10, 10) >>> 24);

        // At half strength a stroke of many small moves takes half the alpha once along its
        // path, joints included; a second stroke takes half again.
        ((SeekBar) activity.findViewById(R.id.opacity_eraseimageview)).setProgress(128);
        // 31 points one bitmap pixel apart, along y = 150 from x = 20 to 50, so the stroke has
        // many small moves and joints.
        float[] points = new float[62];
        for (int i = 0; i < 31; i++) {
            points[2 * i] = (20 + i) * scale;
            points[2 * i + 1] = 150 * scale;
        }
        stroke(overlay, points);
        // Progress 128 takes about half of alpha 255, leaving about 127; a second pass leaves
        // about 63, each within 2.
        assertEquals(127, erased.getPixel(30, 150) >>> 24, 2);
        stroke(overlay, points);
        assertEquals(63, erased.getPixel(30, 150) >>> 24, 2);
    }

    // Text stickers, save and share

    private StickerView addSticker(RelativeLayout canvas, String text) {
        // The text button appends a new sticker as the canvas's last child.
        click(R.id.image_text);
        StickerView sticker = (StickerView) canvas.getChildAt(canvas.getChildCount() - 1);
        sticker.textField.setText(text);
        return sticker;
    }

    private static View row(RecyclerView list, int position) {
        waitFor(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    @Test
    public void stickersTakeColourAndFontAndEmptyOnesGoOnCanvasTap() {
        RelativeLayout canvas = activity.findViewById(R.id.relative);
        StickerView first = addSticker(canvas, "Hi");
        // Dragging from x = 5 to x = 80 moves the sticker 75 px to the right.
        stroke(first, 5, 5, 40, 5, 80, 5, 80, 5);
        assertEquals(75, first.getTranslationX(), 0.5f);
        // Adding a sticker drops empty ones, so these two are emptied afterwards.
        StickerView second = addSticker(canvas, "Yo");
        addSticker(canvas, "Yo").textField.setText("");
        second.textField.setText("");
        // Stickers get ids 1, 2, 3 in the order they were added, and the lookups below use those
        // ids.
        assertEquals(1, first.getId());
        assertEquals(2, second.getId());

        long now = SystemClock.uptimeMillis();
        // A down event on the first sticker selects it, so the colour and font picks below apply
        // to it.
        first.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        row(activity.findViewById(R.id.recyclerview_color), 4).findViewById(R.id.text_sticker_color).performClick();
        row(activity.findViewById(R.id.recyclerview_background), 1).findViewById(R.id.text_font_style).performClick();
        Typeface font = ((TextView) row(activity.findViewById(R.id.recyclerview_background), 1)
                .findViewById(R.id.text_font_style)).getTypeface();

        // A tap on the canvas removes the empty stickers 2 and 3 and keeps the first one.
        canvas.performClick();
        assertNull(canvas.findViewById(2));
        assertNull(canvas.findViewById(3));
        assertSame(first, canvas.findViewById(1));
        assertEquals("Hi", first.textField.getText().toString());
        assertEquals(Color.parseColor(activity.colors[4]), first.textField.getCurrentTextColor());
        assertSame(font, first.textField.getTypeface());
        // The second sticker was not selected when the colour was picked, so it keeps white text.
        assertEquals(Color.WHITE, second.textField.getCurrentTextColor());
    }

    @Test
    public void saveWritesTheCanvasWithItsSticker() {
        RelativeLayout canvas = activity.findViewById(R.id.relative);
        StickerView sticker = addSticker(canvas, "WWWW");
        sticker.setColorText(Color.MAGENTA);
        // A large magenta text makes the sticker easy to find among the saved pixels.
        sticker.textField.setTextSize(30);
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.imb_save);
        assertEquals("Image Save Successfully", ShadowToast.getTextOfLatestToast());
        // Saved pictures go to the app's folder under the public DCIM directory.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                activity.getString(R.string.app_name));
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("Photo_\\d+\\.png"));
        Bitmap file = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(canvas.getWidth(), file.getWidth());
        // A quarter of the width and three quarters of the height falls in the blue bottom-left
        // quadrant.
        assertTrue(sameColor(Color.BLUE, file.getPixel(file.getWidth() / 4, file.getHeight() * 3 / 4), 0));
        boolean stickerDrawn = false;
        // The sticker sits at the canvas's top left, so the scan covers only its area, and
        // tolerance 40 allows for anti-aliased text edges.
        for (int x = 0; x < sticker.getWidth() && !stickerDrawn; x++) {
            for (int y = 0; y < sticker.getHeight() && !stickerDrawn; y++) {
                stickerDrawn = sameColor(Color.MAGENTA, file.getPixel(x, y), 40);
            }
        }
        assertTrue(stickerDrawn);
    }

    @Test
    public void shareWritesJpegAndOpensChooser() {
        // Share writes the canvas to a file and starts a chooser, which may happen after the click
        // returns, hence the wait.
        click(R.id.imb_share);
        Intent[] chooser = new Intent[1];
        waitFor(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        // The chooser wraps the actual share intent, which carries the file Uri as its stream.
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        Uri file = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(file.getPath().startsWith(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOCUMENTS), activity.getString(R.string.app_name)).getPath()));
        Bitmap written = BitmapFactory.decodeFile(file.getPath());
        assertEquals(activity.findViewById(R.id.relative).getWidth(), written.getWidth());
    }
}
