package app.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import b.n.a.a_2;
import b.n.a.b_2;

import com.creative.attitude.photo.editor.R;

/**
 * Pages through four fixed example drawables in array order.
 */
public class PreviewPagerAdapter extends a_2 {
    private Context context;
    private Integer[] imageResIds = new Integer[]{Integer.valueOf(R.drawable.ex1), Integer.valueOf(R.drawable.ex2), Integer.valueOf(R.drawable.ex3), Integer.valueOf(R.drawable.ex4)};

    public PreviewPagerAdapter(Context context) {
        this.context = context;
    }

    public int d() {
        return this.imageResIds.length;
    }

    public boolean h(View view, Object obj) {
        return view == obj;
    }

    public Object g(ViewGroup viewGroup, int i) {
        // Inflated without a parent because g adds the view to the pager itself below.
        View inflate = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.activity_viewpager_sliding, null);
        ((ImageView) inflate.findViewById(R.id.img_slide)).setImageResource(this.imageResIds[i].intValue());
        b_2 pager = (b_2) viewGroup;
        // The returned view is also the page key. h compares it by identity, and a removes it.
        pager.addView(inflate, 0);
        return inflate;
    }

    public void a(ViewGroup viewGroup, int i, Object obj) {
        ((b_2) viewGroup).removeView((View) obj);
    }
}
