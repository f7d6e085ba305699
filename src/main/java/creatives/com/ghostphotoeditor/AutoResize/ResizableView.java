/*
 * A FrameLayout whose only added behaviour is deselect, which clears its selected state.
 */
package creatives.com.ghostphotoeditor.AutoResize;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A view on the edit canvas that can be selected; tapping the canvas deselects it.
 */
public class ResizableView extends FrameLayout {

    public ResizableView(Context context) {
        super(context);
    }

    public void deselect() {
        setSelected(false);
    }
}
