/*
 * Builds small filter previews in the background and hands them to the edit screen. doInBackground
 * takes the chosen photo, which comes from the URI's path or from the shared bitmap when the URI
 * is null, and shrinks it to a thumbnail. For each FilterItem it then loads a tone-curve file from
 * the assets and renders the thumbnail through that curve. It writes the asset path and the
 * rendered bitmap back into that same item. onPostExecute casts the activity to EditActivity,
 * passes the list to setFilterItems, and clears the Cache folder.
 */
package creatives.com.ghostphotoeditor.View;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import app.editor.data.EditorApplication;
import app.editor.data.FilterItem;
import creatives.com.ghostphotoeditor.Activity.EditActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;

@SuppressLint("StaticFieldLeak")
public class ThumbnailFilterTask extends AsyncTask<Void, Void, ArrayList<FilterItem>> {

    private Context context;
    private ArrayList<FilterItem> filterList;
    private Uri imageUri;
    private Activity activity;

    public ThumbnailFilterTask(Context context, Activity activity, Uri imageUri, ArrayList<FilterItem> filterList) {
        this.context = context;
        this.activity = activity;
        this.imageUri = imageUri;
        this.filterList = filterList;
    }


    private void clearCache() {
        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Cache");

        if (dir.exists() && dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                new File(dir, child).delete();
            }
        }
    }

    @Override
    protected ArrayList<FilterItem> doInBackground(Void... voids) {
        Bitmap selectedBitmap = (imageUri != null)
                ? BitmapFactory.decodeFile(imageUri.getPath())
                : EditorApplication.getSharedBitmap();
        // Scales and centre-crops to 256 by 256, so each filter pass works on a small image; a
        // 4000 by 3000 photo is scaled to about 341 by 256 and its middle kept.
        selectedBitmap = ThumbnailUtils.extractThumbnail(selectedBitmap, 256, 256);
        // Items are changed in place, so the list the caller passed in is filled too.
        for (int i = 0; i < filterList.size(); i++) {
            FilterItem filterItem = filterList.get(i);
            GPUImage gpuImage = new GPUImage(context);

            GPUImageToneCurveFilter curve = new GPUImageToneCurveFilter();
            try {
                // Each filter is a tone curve file in the assets, named after the item
                String path = "filters/cat_01/" + filterItem.getName() + ".acv";
                curve.setFromCurveFileInputStream(context.getAssets().open(path));
                gpuImage.setFilter(curve);
                Bitmap result = gpuImage.getBitmapWithFilterApplied(selectedBitmap);
                filterList.get(i).setDescription(path);
                filterList.get(i).setBitmap(result);
            } catch (IOException e) {
                e.printStackTrace();
                // A missing or unreadable curve file stops the loop; items already processed keep
                // their bitmaps.
                return null;
            }
        }
        return filterList;
    }

    @Override
    protected void onPostExecute(ArrayList<FilterItem> result) {
        super.onPostExecute(result);
        ((EditActivity) activity).setFilterItems(filterList);
        clearCache();
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
