/*
 * Supplies rows for a list of filter previews. Each row shows a precomputed thumbnail, the
 * matching filter's name and the same base bitmap in an overlay. Row views are reused through a
 * FilterHolder kept as the view's tag, and bindHolder fills them in. The selected position is only
 * stored and returned here.
 */
package app.editor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.creative.attitude.photo.editor.R;

import creatives.com.ghostphotoeditor.Utils.FilterItem;
import creatives.com.ghostphotoeditor.Utils.FilterList;

import java.util.List;

public class FilterAdapter extends BaseAdapter {
    Bitmap baseBitmap;
    Context context;
    private int selectedPosition = 0;
    private List<Bitmap> thumbnails;

    /**
     * Caches a row's child views. The constructor tags the layout with itself so getView can fetch
     * it when the view is reused.
     */
    class FilterHolder {
        ImageView thumbnail, overlay;
        TextView nameLabel;

        FilterHolder(View layout) {
            this.thumbnail = (ImageView) layout.findViewById(R.id.small_filter);
            this.nameLabel = (TextView) layout.findViewById(R.id.filter_name);
            this.overlay = (ImageView) layout.findViewById(R.id.image);
            layout.setTag(this);
        }
    }

    public FilterAdapter(Context context, List<Bitmap> bitmaps, Bitmap bitmap) {
        this.context = context;
        this.thumbnails = bitmaps;
        this.baseBitmap = bitmap;
    }

    public int getCount() {
        return this.thumbnails.size();
    }

    public Object getItem(int position) {
        return this.thumbnails.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        FilterHolder holder;
        if (view == null) {
            // A new row is inflated only when no recycled view is passed in. A recycled view must
            // already carry a FilterHolder tag.
            view = LayoutInflater.from(this.context).inflate(R.layout.item_bottom_filter, null);
            holder = new FilterHolder(view);
        } else {
            holder = (FilterHolder) view.getTag();
        }
        bindHolder(holder, position);
        return view;
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public void refresh(int filterIndex) {
        notifyDataSetChanged();
    }

    private void bindHolder(FilterHolder holder, int position) {
        // The name comes from FilterList.filters at the same index as the thumbnail. Both lists
        // must keep the same order, and the filter list needs at least getCount() entries.
        FilterItem item = FilterList.filters.get(position);
        holder.thumbnail.setImageBitmap(this.thumbnails.get(position));
        holder.nameLabel.setText(item.getName());
        holder.overlay.setImageBitmap(this.baseBitmap);
    }
}
