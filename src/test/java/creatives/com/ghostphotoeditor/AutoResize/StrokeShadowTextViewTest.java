/*
 * Draws StrokeShadowTextView into a bitmap with native graphics and scans the pixels for the
 * stroke colour, then checks that the foreground falls back to the text colour and that
 * ImageHelper loads a resource. A MainActivity is started only to supply a themed context for
 * views built in code.
 */
package creatives.com.ghostphotoeditor.AutoResize;

import static creatives.com.ghostphotoeditor.testing.TestImages.sameColor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.creative.attitude.photo.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import creatives.com.ghostphotoeditor.Activity.MainActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StrokeShadowTextViewTest {

    /**
     * Draws black "HH" at size 40 at the view's own natural size and reports whether any pixel
     * comes within 30 of the colour; since the text is black, red can only come from a stroke.
     */
    private static boolean shows(StrokeShadowTextView view, int color) {
        view.setText("HH");
        view.setTextSize(40);
        view.setTextColor(Color.BLACK);
        // UNSPECIFIED lets the view choose its own size, and layout must follow measure so that
        // getWidth and getHeight are non-zero for createBitmap.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Tolerance 30 per channel, alpha included, so a pixel must be close to opaque
                // red; faint anti-aliased fringes mixed with the black text do not count.
                if (sameColor(color, bitmap.getPixel(x, y), 30)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void strokeColourShowsAroundTheGlyphsOnlyWhenSet() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A null AttributeSet builds the view as code would, with no XML attributes.
        StrokeShadowTextView plain = new StrokeShadowTextView(activity, null);
        assertFalse(shows(plain, Color.RED));
        StrokeShadowTextView stroked = new StrokeShadowTextView(activity, null);
        // Width 4 in red; without this call the same drawing must show no red at all.
        stroked.setStroke(4, Color.RED);
        assertTrue(shows(stroked, Color.RED));
    }

    @Test
    public void foregroundIsTheSetDrawableElseTheTextColour() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StrokeShadowTextView view = new StrokeShadowTextView(activity, null);
        view.setTextColor(Color.BLUE);
        // With no drawable set, the foreground should be a ColorDrawable of the text colour.
        assertEquals(Color.BLUE, ((ColorDrawable) view.getForeground()).getColor());
        Drawable set = new ColorDrawable(Color.RED);
        view.setForegroundDrawable(set);
        // A set drawable is returned as the same object.
        assertSame(set, view.getForeground());
    }

    @Test
    public void imageHelperSetsTheDrawable() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView view = new ImageView(activity);
        ImageHelper.applyImageResource(R.drawable.ex2, view);
        // Robolectric's drawable shadow records the resource id it was created from, which
        // identifies what was loaded.
        assertEquals(R.drawable.ex2, shadowOf(view.getDrawable()).getCreatedFromResId());
    }
}
