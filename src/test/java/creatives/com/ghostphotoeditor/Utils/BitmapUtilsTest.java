/*
 * Tests BitmapUtils on quadrant pictures: resizing into a box keeps the aspect ratio, decoding
 * from a file URI samples down by powers of two or scales to an exact width, and trimming cuts
 * fully transparent borders. The decode tests write real PNG files to the cache folder first, so
 * they read through the same URI path the app uses.
 */
package creatives.com.ghostphotoeditor.Utils;

import static creatives.com.ghostphotoeditor.testing.TestImages.quadrants;
import static creatives.com.ghostphotoeditor.testing.TestImages.writePng;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsTest {

    @Test
    public void resizeKeepsAspectWhetherShrinkingOrGrowing() {
        // 400 by 200 into 100 by 100: the width limits, 100 / 400 = 0.25, giving 100 by 50.
        Bitmap wide = BitmapUtils.resizeBitmap(quadrants(400, 200), 100, 100);
        assertEquals(100, wide.getWidth());
        assertEquals(50, wide.getHeight());
        // 20 by 40 into 300 by 100: the height limits, 100 / 40 = 2.5, giving 50 by 100, so small
        // pictures are enlarged too.
        Bitmap tall = BitmapUtils.resizeBitmap(quadrants(20, 40), 300, 100);
        assertEquals(50, tall.getWidth());
        assertEquals(100, tall.getHeight());
    }

    @Test
    public void decodeSamplesByPowersOfTwoAndLoadScaledHitsTheWidth() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Uri uri = writePng(context, quadrants(800, 400), "big.png");
        // 800 wide with target 150: 800 / 4 = 200 is still at least 150 but 800 / 8 = 100 is not,
        // so 200. With target 500, halving gives 400, below 500, so no sampling and 800.
        assertEquals(200, BitmapUtils.decodeSampledBitmap(uri, context, 150).getWidth());
        assertEquals(800, BitmapUtils.decodeSampledBitmap(uri, context, 500).getWidth());
        // Unlike sampling, this hits the width exactly, 300, and keeps 2:1 for a height of 150.
        Bitmap scaled = BitmapUtils.loadScaledBitmap(uri, context, 300);
        assertEquals(300, scaled.getWidth());
        assertEquals(150, scaled.getHeight());
        // A missing file gives null rather than an exception.
        assertNull(BitmapUtils.decodeSampledBitmap(Uri.parse("file:///no/such.png"), context, 100));
    }

    @Test
    public void trimCutsTransparentBordersOnly() {
        Bitmap bitmap = Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(10, 5, Color.RED);
        // Alpha 1 still counts as content, so the bounds run x 10..30 and y 5..25, that is 21 by
        // 21, with the red pixel at the new origin.
        bitmap.setPixel(30, 25, Color.argb(1, 0, 0, 0));
        Bitmap trimmed = BitmapUtils.trim(bitmap);
        assertEquals(21, trimmed.getWidth());
        assertEquals(21, trimmed.getHeight());
        assertEquals(Color.RED, trimmed.getPixel(0, 0));
        Bitmap empty = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
        // A wholly transparent bitmap comes back as the same object, uncut.
        assertSame(empty, BitmapUtils.trim(empty));
    }
}
