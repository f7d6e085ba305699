/*
 * Touch listener that edits a view's translation and scale directly: one finger moves it by raw
 * screen deltas, and a second finger switches to a pinch whose scale is the starting scale times
 * the ratio of current to starting finger spacing. mode carries the running gesture between
 * events, and ZoomCallback hears when a pinch starts and ends.
 */
package creatives.com.ghostphotoeditor.Utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the touched view with one finger and pinch-zooms it with two. It starts enabled.
 */
public class ImageTouchHandler implements View.OnTouchListener {

    public interface ZoomCallback {
        void onZoomStart(View v);

        void onZoomEnd(View v);
    }

    private static final int NONE = 0, DRAG = 1, ZOOM = 2;

    /**
     * When false, onTouch returns false so touches go to the view's own handling; a gesture in
     * progress keeps its mode.
     */
    private boolean enabled = true;
    private ZoomCallback zoomCallback;
    private int mode = NONE;
    private float lastX, lastY;
    /**
     * Spacing and scale captured when the pinch starts; each move scales from these rather than
     * from the previous move, so rounding does not accumulate.
     */
    private float startSpacing, startScale;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setZoomCallback(ZoomCallback zoomCallback) {
        this.zoomCallback = zoomCallback;
    }

    /**
     * The fingers' distance on screen: the event's points are in the view's own coordinates,
     * which shrink as the view grows.
     */
    private static float spacing(View view, MotionEvent event) {
        return view.getScaleX() * (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!enabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = DRAG;
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch; a third is ignored. A zero spacing is
                // rejected because startSpacing later divides the scale.
                if (event.getPointerCount() == 2 && spacing(view, event) > 0) {
                    mode = ZOOM;
                    startSpacing = spacing(view, event);
                    startScale = view.getScaleX();
                    if (zoomCallback != null) {
                        zoomCallback.onZoomStart(view);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // Raw coordinates do not move with the view, so the drag does not feed back.
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                } else if (mode == ZOOM && event.getPointerCount() >= 2) {
                    // E.g. fingers 200 px apart at scale 1 that spread to 300 px give 1 * 300 /
                    // 200 = 1.5; no lower or upper bound is applied.
                    float scale = startScale * spacing(view, event) / startSpacing;
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The pinch ends here; the finger left on the view does not drag until it lifts.
                if (mode == ZOOM && zoomCallback != null) {
                    zoomCallback.onZoomEnd(view);
                }
                mode = NONE;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        // Returning true keeps the rest of the gesture coming to this listener.
        return true;
    }
}
