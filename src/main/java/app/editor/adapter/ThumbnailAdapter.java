/*
 * Binds filter thumbnails to RecyclerView rows and reports taps back to the editing activity. Each
 * row shows a bitmap and a status view whose background marks whether its FilterItem is selected.
 * Tapping the status view passes the row's position and the list size to onFilterPositionChosen.
 * Row 0 differs only in showing the bitmap shared through EditorApplication instead of its own
 * item bitmap. Selection is read from the items, so changing which row looks chosen means updating
 * the FilterItem flags and rebinding.
 */
package app.editor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.creative.attitude.photo.editor.R;

import app.editor.data.EditorApplication;
import app.editor.data.FilterItem;

import creatives.com.ghostphotoeditor.Activity.EditActivity;

import java.util.ArrayList;

public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailHolder> {

    private Context context;

    private LayoutInflater inflater;

    private ArrayList<FilterItem> items;

    private EditActivity editActivity;

    /**
     * Holds the row's image and the status view, which shows the selection background and takes
     * the taps.
     */
    public class ThumbnailHolder extends RecyclerView.ViewHolder {

        private ImageView image;

        private View statusView;

        public ThumbnailHolder(View view) {
            super(view);
            this.image = (ImageView) view.findViewById(R.id.imv_list);
            this.statusView = view.findViewById(R.id.v_status_choose);
        }

        public ImageView getImage() {
            return this.image;
        }

        public View getStatusView() {
            return this.statusView;
        }
    }

    public ThumbnailAdapter(Context context, EditActivity editActivity, ArrayList<FilterItem> arrayList) {
        this.context = context;
        this.editActivity = editActivity;
        this.items = arrayList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public void onBindViewHolder(ThumbnailHolder thumbnailHolder, @SuppressLint("RecyclerView") final int position) {
        FilterItem filterItem = this.items.get(position);
        // Rows other than 0 show their own item bitmap; row 0 takes the else branch below.
        if (position != 0) {
            if (filterItem.isSelected()) {
                thumbnailHolder.getStatusView().setBackgroundResource(R.drawable.item_list_choose);
            } else {
                thumbnailHolder.getStatusView().setBackgroundResource(R.color.text_swag_transparent);
            }
            thumbnailHolder.getImage().setImageBitmap(filterItem.getBitmap());
            // The handler reports the position captured when this row was bound. Afterwards it
            // advances the ad counter only when the context given to the constructor is an
            // EditActivity.
            thumbnailHolder.getStatusView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ThumbnailAdapter.this.editActivity.onFilterPositionChosen(position, ThumbnailAdapter.this.items.size());
                    Context context = ThumbnailAdapter.this.context;
                    if (context instanceof EditActivity) {
                        ((EditActivity) context).tickAdCounter();
                    }
                }
            });
        } else {
            if (filterItem.isSelected()) {
                thumbnailHolder.getStatusView().setBackgroundResource(R.drawable.item_list_choose);
            } else {
                thumbnailHolder.getStatusView().setBackgroundResource(R.color.text_swag_transparent);
            }
            // The first entry shows the shared application bitmap
            thumbnailHolder.getImage().setImageBitmap(EditorApplication.getSharedBitmap());
            thumbnailHolder.getStatusView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ThumbnailAdapter.this.editActivity.onFilterPositionChosen(position, ThumbnailAdapter.this.items.size());
                    Context context = ThumbnailAdapter.this.context;
                    if (context instanceof EditActivity) {
                        ((EditActivity) context).tickAdCounter();
                    }
                }
            });
        }
    }

    @Override
    public ThumbnailHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating against the parent with attach set to false gives the row the RecyclerView's
        // layout params and leaves attaching it to the RecyclerView.
        return new ThumbnailHolder(this.inflater.inflate(R.layout.item_list, viewGroup, false));
    }

}
