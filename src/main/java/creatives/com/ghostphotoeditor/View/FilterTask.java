/*
 * Applies one GPUImage filter to a photo in the background and hands the result to the edit
 * screen. doInBackground decodes the file at the URI's path, or takes the application's shared
 * bitmap when the URI is null, then renders it through the filter. onPostExecute runs on the main
 * thread: it passes the bitmap to showResultImage and then empties the Cache folder on external
 * storage.
 */
package creatives.com.ghostphotoeditor.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import app.editor.data.EditorApplication;
import creatives.com.ghostphotoeditor.Activity.EditActivity;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

@SuppressLint("StaticFieldLeak")
public class FilterTask extends AsyncTask<Void, Void, Bitmap> {

    private Context context;
    private Uri imageUri;
    private GPUImageFilter filter;

    private EditActivity editActivity;

    public FilterTask(Context context, EditActivity editActivity, Uri imageUri, GPUImageFilter filter) {
        this.context = context;
        this.editActivity = editActivity;
        this.imageUri = imageUri;
        this.filter = filter;
    }

    /**
     * Removes only the entries directly inside the Cache folder; it does not go into subfolders,
     * and each delete result is ignored.
     */
    private void clearCache() {
        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Cache");
        if(dir.exists() && dir.isDirectory()) {
            String[] children = dir.list();
            // list gives null when the folder cannot be read; then nothing is deleted.
            if (children == null) return;
            for (String child : children) {
                new File(dir, child).delete();
            }
        }
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        // Falls back to the shared bitmap when no image file was given
        Bitmap selectedBitmap = (imageUri != null)
                ? BitmapFactory.decodeFile(imageUri.getPath())
                : EditorApplication.getSharedBitmap();
        GPUImage gpuImage = new GPUImage(context);
        gpuImage.setFilter(filter);
        // decodeFile returns null for a path it cannot decode, and that null is passed to GPUImage
        // unchanged.
        return gpuImage.getBitmapWithFilterApplied(selectedBitmap);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        editActivity.showResultImage(result);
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
