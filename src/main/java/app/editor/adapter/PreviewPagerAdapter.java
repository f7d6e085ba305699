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
    private Integer[] imageResIds = new Integer[]{Integer.valueOf(R.drawable.ex1), Integer.valueOf(R.drawable.ex2), Integer.valueOf(R.drawable.ex3), Integer.valueOf(R.drawable.ex4)};

    public PreviewPagerAdapter(Context context) {
        this.context = context;
    }

    public int getCount() {
        return this.imageResIds.length;
    }

    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    public Object instantiateItem(ViewGroup viewGroup, int i) {
        // Inflated without a parent because instantiateItem adds the view to the pager itself below.
        View inflate = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.activity_viewpager_sliding, null);
        ((ImageView) inflate.findViewById(R.id.img_slide)).setImageResource(this.imageResIds[i].intValue());
        ViewPager pager = (ViewPager) viewGroup;
        // The returned view is also the page key. isViewFromObject compares it by identity, and destroyItem removes it.
        pager.addView(inflate, 0);
        return inflate;
    }

    public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        ((ViewPager) viewGroup).removeView((View) obj);
    }
}
