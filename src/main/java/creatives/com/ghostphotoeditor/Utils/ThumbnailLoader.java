/*
 * Subclasses supply onLoaded. execute runs tasks one at a time on AsyncTask's serial executor, so
 * repeated load calls deliver their lists in call order.
 */
package creatives.com.ghostphotoeditor.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.util.List;

/**
 * Renders one thumbnail per entry of FilterList off the UI thread and hands them, in list order,
 * to onLoaded on the UI thread.
 */
public abstract class ThumbnailLoader {
    private final Context context;

    public ThumbnailLoader(Context context) {
        this.context = context;
    }

    @SuppressLint("StaticFieldLeak")
    public void load(final Bitmap source) {
        // The task keeps context and source referenced until applyFilters returns, even if the
        // screen closes meanwhile.
        new AsyncTask<Void, Void, List<Bitmap>>() {
            @Override
            protected List<Bitmap> doInBackground(Void... voids) {
                return FilterList.applyFilters(context, source);
            }

            @Override
            protected void onPostExecute(List<Bitmap> thumbnails) {
                onLoaded(thumbnails);
            }
        }.execute();
    }

    public abstract void onLoaded(List<Bitmap> thumbnails);
}
