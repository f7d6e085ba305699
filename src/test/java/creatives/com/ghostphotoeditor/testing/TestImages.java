/*
 * Builds test pictures, saves them as PNG files in the cache folder and returns file URIs that
 * screens can open like user photos. stroke and pinch turn view coordinates into screen
 * coordinates with transformMatrixToGlobal, send each MotionEvent through the root view so parents
 * see it as real input, and advance the main looper 17 ms after every event, about one 60 Hz
 * frame. waitFor polls for work that finishes off the main thread, and sameColor compares colours
 * channel by channel.
 */
package creatives.com.ghostphotoeditor.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test pictures written as real PNG files, and the waits and touches the screens' tests share.
 */
public final class TestImages {

    /**
     * A picture whose four quadrants are red, green, blue and yellow (top left, top right,
     * bottom left, bottom right).
     */
    public static Bitmap quadrants(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int i = 0; i < 4; i++) {
            paint.setColor(colors[i]);
            // i % 2 picks the column and i / 2 the row; for 100 by 100, i = 3 (yellow) starts at
            // (50, 50).
            int left = (i % 2) * width / 2;
            int top = (i / 2) * height / 2;
            // The right and bottom edges use float halves, so an odd size is still covered to its
            // last pixel.
            canvas.drawRect(left, top, left + width / 2f, top + height / 2f, paint);
        }
        return bitmap;
    }

    public static Uri writePng(Context context, Bitmap bitmap, String name) throws IOException {
        // A file of the same name in the cache folder is overwritten.
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Runs the main looper until the condition holds, letting background threads work between
     * rounds; fails after ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time, not the looper's clock, so it counts the sleeps as
        // well.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            // Runs all main-thread work due now; the sleep that follows gives background threads
            // real time before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * A one-finger stroke through the given (x, y) points in the view's coordinates, as they lie
     * on screen when it starts. Each event goes through the window and a frame passes after it.
     */
    public static void stroke(View view, float... points) {
        float[] onScreen = onScreen(view, points);
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i += 2) {
            // The first pair is the down and the last pair the up, so a two-point stroke has no
            // move; a single point sends only a down, since the down test comes first. The float
            // count must be even.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == points.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event times are down + i, so with i stepping by 2 the events land 0, 2, 4 ms after
            // the down.
            MotionEvent event = MotionEvent.obtain(down, down + i, action, onScreen[i], onScreen[i + 1], 0);
            dispatch(view, event);
        }
    }

    /**
     * Two fingers level with the view's centre on screen, from apart to to apart in the given
     * number of moves, then one more move while they hold still.
     */
    public static void pinch(View view, float from, float to, int moves) {
        // The centre is taken once, before the view moves or scales under the gesture.
        float[] centre = onScreen(view, view.getWidth() / 2f, view.getHeight() / 2f);
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        long t = SystemClock.uptimeMillis();
        // Puts pointer index 1 into the action, so the pointer down and up refer to the second
        // finger.
        int pointer1 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // Events run 0..moves + 4: with moves = 6 that is down, pointer down, seven moves (six
        // steps plus the still one), pointer up and up.
        for (int i = 0; i <= moves + 4; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 1 ? MotionEvent.ACTION_POINTER_DOWN | pointer1
                    : i == moves + 3 ? MotionEvent.ACTION_POINTER_UP | pointer1
                    : i == moves + 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The gap stays at from for the first two events, grows by (to - from) / moves per
            // move, then holds at to; from 60 to 120 in 6 moves it widens by 10 each time.
            float apart = from + (to - from) * Math.min(Math.max(i - 1, 0), moves) / moves;
            // The first down and the last up carry only the first finger, whose id stays 0.
            int count = i == 0 || i == moves + 4 ? 1 : 2;
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
            for (int p = 0; p < count; p++) {
                coords[p] = new MotionEvent.PointerCoords();
                // The first finger sits left of centre and the second right, each half the gap
                // away, so the fingers are exactly apart pixels apart.
                coords[p].x = centre[0] + (p == 0 ? -apart : apart) / 2;
                coords[p].y = centre[1];
            }
            dispatch(view, MotionEvent.obtain(t, t + i, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    /** The view's (x, y) points where they lie on screen now. */
    private static float[] onScreen(View view, float... points) {
        // Cloned because mapPoints overwrites the array in place, and the caller's points stay
        // untouched.
        float[] mapped = points.clone();
        Matrix matrix = new Matrix();
        // The matrix includes the translation and scale of the view and all its parents as they
        // are now.
        view.transformMatrixToGlobal(matrix);
        matrix.mapPoints(mapped);
        return mapped;
    }

    private static void dispatch(View view, MotionEvent event) {
        // Dispatching at the root lets every parent intercept or route the event, as with a real
        // touch.
        view.getRootView().dispatchTouchEvent(event);
        // The event goes back to the pool once dispatched, so no receiver may keep it.
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
    }

    /**
     * Each channel, alpha included, may differ by at most tolerance, inclusive; opaque red against
     * (250, 5, 0, 255) with tolerance 8 matches.
     */
    public static boolean sameColor(int expected, int actual, int tolerance) {
        return Math.abs(Color.red(expected) - Color.red(actual)) <= tolerance
                && Math.abs(Color.green(expected) - Color.green(actual)) <= tolerance
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= tolerance
                && Math.abs(Color.alpha(expected) - Color.alpha(actual)) <= tolerance;
    }
}
