/*
 * Holds the fixed, ordered list of filter types and renders a source bitmap through each one with
 * GPUImage. The static block fills the list once when the class loads. applyFilters walks it in
 * that order, so the returned bitmaps match the filters index by index.
 */
package creatives.com.ghostphotoeditor.Utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class FilterList {
    /**
     * Public and mutable, so changes here change what applyFilters renders and how its results
     * line up by index.
     */
    public static List<FilterItem> filters = new ArrayList<>();

    static {
        filters.clear();
        // Fourteen ACV curve filters come first, then the adjustment filters, 27 entries in all,
        // each named "new".
        filters.add(new FilterItem("new", FilterUtils.FilterType.ACV_AIMEI, 0));
        filters.add(new FilterItem("new", FilterUtils.FilterType.ACV_DANHUANG, 0));
        filters.add(new FilterItem("new", FilterUtils.FilterType.ACV_DANLAN, 0));
        filters.add(new FilterItem("new", FilterUtils.FilterType.ACV_FUGU, 0));
        filters.add(new FilterItem("new", FilterUtils.FilterType.ACV_GAOLENG, 0));
        filters.add(new FilterItem("new", FilterUtils.FilterType.ACV_HUAIJIU, 0));
        filters.add(new FilterItem("new", FilterUtils.FilterType.ACV_JIAOPIAN, 0));
        filters.add(new FilterItem("new", FilterUtils.FilterType.ACV_KEAI, 0));
        filters.add(new FilterItem("new", FilterUtils.FilterType.ACV_LOMO, 0));
        filters.add(new FilterItem("new", FilterUtils.FilterType.ACV_MORENJIAQIANG, 0));
        filters.add(new FilterItem("new", FilterUtils.FilterType.ACV_NUANXIN, 0));
        filters.add(new FilterItem("new", FilterUtils.FilterType.ACV_QINGXIN, 0));
        filters.add(new FilterItem("new", FilterUtils.FilterType.ACV_RIXI, 0));
        filters.add(new FilterItem("new", FilterUtils.FilterType.ACV_WENNUAN, 0));

        filters.add(new FilterItem("new", FilterUtils.FilterType.COLOR_BALANCE, 0));

        filters.add(new FilterItem("new", FilterUtils.FilterType.SATURATION, 0));

        filters.add(new FilterItem("new", FilterUtils.FilterType.VIGNETTE, 0));
        filters.add(new FilterItem("new", FilterUtils.FilterType.SHARPEN, 0));
        filters.add(new FilterItem("new", FilterUtils.FilterType.EMBOSS, 0));
        filters.add(new FilterItem("new", FilterUtils.FilterType.EXPOSURE, 0));
        filters.add(new FilterItem("new", FilterUtils.FilterType.CONTRAST, 0));
        filters.add(new FilterItem("new", FilterUtils.FilterType.GAMMA, 0));
        filters.add(new FilterItem("new", FilterUtils.FilterType.HIGHLIGHT_SHADOW, 0));
        filters.add(new FilterItem("new", FilterUtils.FilterType.HUE, 0));
        filters.add(new FilterItem("new", FilterUtils.FilterType.WHITE_BALANCE, 0));
        filters.add(new FilterItem("new", FilterUtils.FilterType.SMOOTH_TOON, 0));
        filters.add(new FilterItem("new", FilterUtils.FilterType.INVERT, 0));
    }

    /**
     * Returns one new bitmap per filter in list order, so the 27 entries give 27 bitmaps. Memory
     * use grows with the source size times the number of filters.
     */
    public static List<Bitmap> applyFilters(Context context, Bitmap src) {
        List<Bitmap> bitmaps = new ArrayList<>();
        // A single GPUImage instance is reused for every filter.
        GPUImage gpuImage = new GPUImage(context);
        for (FilterItem filter : filters) {
            // The previous image is released and src is set again, so each result comes from the
            // source with only that one filter applied.
            gpuImage.deleteImage();
            gpuImage.setFilter(FilterUtils.createFilter(context, filter.getType()));
            gpuImage.setImage(src);
            Bitmap filteredBitmap = gpuImage.getBitmapWithFilterApplied();
            bitmaps.add(filteredBitmap);
        }

        return bitmaps;

    }
}
