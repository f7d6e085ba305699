/*
 * Stand-in for the GPU under Robolectric (a device the JVM host has not): GPUImage renders with
 * OpenGL ES, so this shadow declares OpenGL ES 2.0 present and answers a render with an
 * unfiltered copy of the input. It remembers the filter that the last render was asked to draw
 * with. The app's build keeps the real GPUImage; robolectric.properties lists this shadow.
 */
package creatives.com.ghostphotoeditor.stubs;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Always reports OpenGL ES 2.0 support and returns an unfiltered copy, unlike GPUImage, which
 * checks the device and draws the filter.
 */
@Implements(GPUImage.class)
public class ShadowGPUImage {
    public static volatile GPUImageFilter lastRenderedFilter;

    @RealObject
    private GPUImage realImage;

    @Implementation
    protected boolean supportsOpenGLES2(Context context) {
        return true;
    }

    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap, boolean recycle) {
        lastRenderedFilter = ReflectionHelpers.getField(realImage, "filter");
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (recycle) {
            bitmap.recycle();
        }
        return copy;
    }
}
