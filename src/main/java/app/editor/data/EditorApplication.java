/*
 * Process-wide static slots for one text value and one bitmap, set and read without any instance.
 * ThumbnailAdapter reads the bitmap for its first row.
 */
package app.editor.data;

import android.app.Application;
import android.graphics.Bitmap;

public class EditorApplication extends Application {
    public static String sharedText;
    public static Bitmap sharedBitmap;

    public static String getSharedText() {
        return sharedText;
    }

    public static Bitmap getSharedBitmap() {
        return sharedBitmap;
    }

    public static void setSharedText(String text) {
        sharedText = text;
    }

    public static void setSharedBitmap(Bitmap bitmap) {
        sharedBitmap = bitmap;
    }
}
