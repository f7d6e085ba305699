/*
 * Plain holder for one filter entry: its preview bitmap, name, description and a selected flag.
 * The flag starts false and drives the selection background in ThumbnailAdapter.
 */
package app.editor.data;

import android.graphics.Bitmap;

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

    /**
     * setTitle and setSubtitle keep no state, so getName and getDescription return only what
     * setName and setDescription stored.
     */
    public void setTitle(String title) {
    }

    public void setSubtitle(String subtitle) {
    }

    public String getDescription() {
        return this.description;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
