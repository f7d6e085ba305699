package app.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.creative.attitude.photo.editor.R;

/**
 * Pages through four fixed example drawables in array order.
 */
public class PreviewPagerAdapter extends PagerAdapter {
    private Context context;
    private int[] imageResIds = new int[]{R.drawable.ex1, R.drawable.ex2, R.drawable.ex3, R.drawable.ex4};

    public PreviewPagerAdapter(Context context) {
        this.context = context;
    }

    public int getCount() {
        return this.imageResIds.length;
    }

    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent because instantiateItem adds the view to the pager itself below.
        View page = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_viewpager_sliding, null);
        ((ImageView) page.findViewById(R.id.img_slide)).setImageResource(this.imageResIds[position]);
        ViewPager pager = (ViewPager) container;
        // The returned view is also the page key. isViewFromObject compares it by identity, and destroyItem removes it.
        pager.addView(page, 0);
        return page;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
}
