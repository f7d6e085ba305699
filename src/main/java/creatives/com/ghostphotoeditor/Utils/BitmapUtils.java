/*
 * Stateless bitmap helpers: density conversion, sampled decoding of content uris,
 * aspect-preserving scaling, and cropping away transparent margins.
 */
package creatives.com.ghostphotoeditor.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Static helpers for decoding and sizing bitmaps.
 */
public class BitmapUtils {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Decodes the image at uri, sampled down by powers of two while its longer side stays at
     * least maxSide. Returns null when the uri cannot be read or decoded.
     */
    public static Bitmap decodeSampledBitmap(Uri uri, Context context, int maxSide) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image size into outWidth and outHeight without
            // allocating pixels; the stream is reopened for the real decode because the first one
            // has been consumed.
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int longSide = Math.max(options.outWidth, options.outHeight);
            options.inSampleSize = 1;
            // Doubles the sample size while the next halving still leaves the longer side at least
            // maxSide, e.g. 4000 x 3000 with maxSide 1080: 4000/2 = 2000 passes, 4000/4 = 1000
            // does not, so inSampleSize is 2 and about 2000 x 1500 is decoded. If the size could
            // not be read, outWidth is negative and the size stays 1.
            while (longSide / (options.inSampleSize * 2) >= maxSide) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Scales the bitmap up or down to the largest size that fits maxWidth x maxHeight, keeping
     * its aspect ratio.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        // The smaller ratio is the one that fits, e.g. 400 x 200 into 100 x 100 gives min(0.25,
        // 0.5) = 0.25 and a 100 x 50 result; Math.max keeps each side at least 1 px, which
        // createScaledBitmap requires.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Decodes the image at uri scaled to the given width, keeping its aspect ratio.
     */
    public static Bitmap loadScaledBitmap(Uri uri, Context context, int width) {
        Bitmap bitmap = decodeSampledBitmap(uri, context, width);
        // Height follows the width ratio, e.g. 2000 x 1500 at width 1080 gives 810.
        int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Decodes a drawable resource and stretches it to width x height.
     */
    public static Bitmap getResizedResourceBitmap(Context context, int resId, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Cuts away the fully transparent rows and columns around the picture. A bitmap with no
     * visible pixel is returned as it is.
     */
    public static Bitmap trim(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Bounds start inverted (left = width, right = -1) so any visible pixel narrows them;
        // right still -1 afterwards means no pixel had non-zero alpha.
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if ((pixels[y * width + x] >>> 24) != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) {
            return bitmap;
        }
        // Bounds are inclusive, hence the +1, e.g. visible pixels in columns 3..5 and rows 2..4
        // give a 3 x 3 crop at (3, 2).
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }
}
