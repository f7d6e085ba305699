/*
 * Maps each FilterType to a newly built GPUImage filter. Types prefixed ACV_ share one path: a
 * tone-curve filter loaded from an asset named after the rest of the enum name; every other type
 * gets a fixed filter class with fixed parameters. The enum names are therefore part of the
 * contract: renaming an ACV_ constant changes the asset it loads.
 */
package creatives.com.ghostphotoeditor.Utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBalanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSmoothToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * Every call builds a new filter, so no two callers share an instance.
 */
public class FilterUtils {

    public enum FilterType {
        ACV_AIMEI, ACV_DANHUANG, ACV_DANLAN, ACV_FUGU, ACV_GAOLENG, ACV_HUAIJIU, ACV_JIAOPIAN,
        ACV_KEAI, ACV_LOMO, ACV_MORENJIAQIANG, ACV_NUANXIN, ACV_QINGXIN, ACV_RIXI, ACV_WENNUAN,
        COLOR_BALANCE, SATURATION, VIGNETTE, SHARPEN, EMBOSS, EXPOSURE, CONTRAST, GAMMA,
        HIGHLIGHT_SHADOW, HUE, WHITE_BALANCE, SMOOTH_TOON, INVERT
    }

    /**
     * The GPUImage filter of the type's name. ACV_* types are tone curves read from
     * assets/filters/acv/<name>.acv, e.g. ACV_LOMO from filters/acv/lomo.acv.
     */
    public static GPUImageFilter createFilter(Context context, FilterType type) {
        // The prefix test runs before the switch, so no ACV_ constant needs a case there.
        if (type.name().startsWith("ACV_")) {
            GPUImageToneCurveFilter curve = new GPUImageToneCurveFilter();
            // substring(4) drops the four characters of "ACV_", and Locale.US keeps the
            // lower-casing independent of the device locale, where for example Turkish rules would
            // change the letter i.
            String path = "filters/acv/" + type.name().substring(4).toLowerCase(Locale.US) + ".acv";
            try (InputStream in = context.getAssets().open(path)) {
                curve.setFromCurveFileInputStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return curve;
        }
        switch (type) {
            case COLOR_BALANCE:
                GPUImageColorBalanceFilter balance = new GPUImageColorBalanceFilter();
                balance.setMidtones(new float[]{0.3f, 0f, -0.3f});
                return balance;
            case SATURATION:
                return new GPUImageSaturationFilter(1.8f);
            case VIGNETTE:
                return new GPUImageVignetteFilter();
            case SHARPEN:
                return new GPUImageSharpenFilter(2f);
            case EMBOSS:
                return new GPUImageEmbossFilter();
            case EXPOSURE:
                return new GPUImageExposureFilter(0.6f);
            case CONTRAST:
                return new GPUImageContrastFilter(1.8f);
            case GAMMA:
                return new GPUImageGammaFilter(1.8f);
            case HIGHLIGHT_SHADOW:
                return new GPUImageHighlightShadowFilter(0.6f, 0.6f);
            case HUE:
                return new GPUImageHueFilter(120f);
            case WHITE_BALANCE:
                return new GPUImageWhiteBalanceFilter(3500f, 0f);
            case SMOOTH_TOON:
                return new GPUImageSmoothToonFilter();
            case INVERT:
            // Every non-ACV constant has its own case, so the default is reached only by INVERT; a
            // constant added without a case would fall through to the invert filter.
            default:
                return new GPUImageColorInvertFilter();
        }
    }
}
