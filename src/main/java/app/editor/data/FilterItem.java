package app.editor.data;

import android.graphics.Bitmap;

/**
 * Data for one filter: name, description, preview bitmap and a selected flag that starts false.
 */
public class FilterItem {
    private Bitmap bitmap;
    private String description;
    private String name;
    private boolean selected = false;

    public boolean isSelected() {
        return this.selected;
    }

    public String getName() {
        return this.name;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public void setTitle(String str) {
    }

    public void setSubtitle(String str) {
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * ThumbnailAdapter reads this flag for the highlight, so the list must be rebound after
     * changing it.
     */
    public void setSelected(boolean z) {
        this.selected = z;
    }

    public void setName(String str) {
        this.name = str;
    }

    public void setBitmap(Bitmap bitmap2) {
        this.bitmap = bitmap2;
    }

    public void setDescription(String str) {
        this.description = str;
    }
}
