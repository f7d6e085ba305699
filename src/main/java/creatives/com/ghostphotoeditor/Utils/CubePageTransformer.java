/*
 * Turns ViewPager page scrolling into a cube rotation. Pages within one position of center rotate
 * about their shared edge by up to 90 degrees and shrink vertically to no less than 40%. Pages
 * farther away are hidden.
 */
package creatives.com.ghostphotoeditor.Utils;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CubePageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {
        if(position < -1F) {
            view.setAlpha(0F);
        } else if(position <= 0F) {
            view.setAlpha(1F);
            view.setPivotX(view.getWidth());
            // At position -0.5, the page pivots on its right edge, turns -45 degrees, and is
            // scaled to 0.5 height.
            view.setRotationY(-90 * Math.abs(position));
        } else if(position <= 1F) {
            view.setAlpha(1F);
            view.setPivotX(0);
            view.setRotationY(90 * Math.abs(position));
        } else {
            view.setAlpha(0F);
        }
        if(Math.abs(position) <= 0.5) {
            view.setScaleY(Math.max(0.4F, 1 - Math.abs(position)));
        } else if(Math.abs(position) <= 1F) {
            view.setScaleY(Math.max(0.4F, 1 - Math.abs(position)));
        }
    }
}
