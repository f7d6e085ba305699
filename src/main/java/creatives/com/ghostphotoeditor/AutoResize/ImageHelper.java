package creatives.com.ghostphotoeditor.AutoResize;

import android.widget.ImageView;

/**
 * Helper class to set images into {@link android.widget.ImageView}s
 */
public class ImageHelper {
    /**
     * setImageResource loads the resource on the calling thread, which must be the UI thread.
     */
    public static void applyImageResource(int resId, ImageView view) {
        view.setImageResource(resId);
    }
}
