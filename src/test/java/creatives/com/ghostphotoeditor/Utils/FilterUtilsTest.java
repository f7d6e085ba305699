/*
 * For every FilterType, createFilter must return the GPUImage filter class that the type's name
 * implies, and every ACV_ type must be a tone curve filter whose curves differ from a default one.
 * curves reads the filter's four private control-point arrays by reflection and joins them into
 * one string, so two filters' curves compare as plain text.
 */
package creatives.com.ghostphotoeditor.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;

@RunWith(RobolectricTestRunner.class)
public class FilterUtilsTest {

    private static String curves(GPUImageFilter filter) {
        String[] curves = new String[4];
        String[] fields = {"rgbCompositeControlPoints", "redControlPoints", "greenControlPoints", "blueControlPoints"};
        for (int i = 0; i < 4; i++) {
            // These names must match the tone curve filter's private fields exactly, or getField
            // fails.
            PointF[] points = ReflectionHelpers.getField(filter, fields[i]);
            curves[i] = Arrays.toString(points);
        }
        return String.join(" ", curves);
    }

    @Test
    public void eachTypeGetsTheFilterOfItsName() {
        Context context = RuntimeEnvironment.getApplication();
        // A filter built with no curve file gives the default curves to compare against.
        String identity = curves(new GPUImageToneCurveFilter());
        for (FilterUtils.FilterType type : FilterUtils.FilterType.values()) {
            GPUImageFilter filter = FilterUtils.createFilter(context, type);
            String expected;
            if (type.name().startsWith("ACV_")) {
                expected = "GPUImageToneCurveFilter";
                // The curve came from the type's own .acv file, not the identity default.
                assertFalse(type.name(), identity.equals(curves(filter)));
            } else if (type == FilterUtils.FilterType.INVERT) {
                expected = "GPUImageColorInvertFilter";
            } else {
                // Each underscore-separated word keeps its first letter and lowercases the rest,
                // so a type named COLOR_BALANCE would expect GPUImageColorBalanceFilter.
                StringBuilder camel = new StringBuilder();
                for (String word : type.name().split("_")) {
                    camel.append(word.charAt(0)).append(word.substring(1).toLowerCase(Locale.US));
                }
                expected = "GPUImage" + camel + "Filter";
            }
            assertEquals(expected, filter.getClass().getSimpleName());
        }
        PointF[] lomo = ReflectionHelpers.getField(FilterUtils.createFilter(context, FilterUtils.FilterType.ACV_LOMO),
                "rgbCompositeControlPoints");
        // The points are stored on a 0..1 scale, so a value of 30 on the 0..255 scale reads back
        // as 30 / 255, about 0.118.
        assertEquals(30 / 255f, lomo[1].y, 0.001f);
    }
}
