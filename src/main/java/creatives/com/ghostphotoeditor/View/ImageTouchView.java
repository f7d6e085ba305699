/*
 * Image view for the effect overlay with an alpha eraser. setPlaceholderImageBitmap installs a
 * mutable ARGB copy with a canvas over it; each eraser touch maps its point into bitmap pixels,
 * extends the current stroke path, and repaints the overlay from a snapshot taken at touch down.
 * Touches go to normal ImageView handling when there is no overlay or either shared eraser flag is
 * off.
 */
package creatives.com.ghostphotoeditor.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import creatives.com.ghostphotoeditor.Utils.BitmapUtils;
import creatives.com.ghostphotoeditor.Utils.SharedState;

/**
 * Shows the effect overlay over the picture. While the overlay eraser is enabled and active, a
 * stroke takes SharedState.eraserOpacity of alpha from the overlay once along its whole path.
 */
public class ImageTouchView extends AppCompatImageView {
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap overlay;
    private Canvas overlayCanvas;
    /**
     * Snapshot of the overlay taken at each touch down.
     */
    private Bitmap beforeStroke;
    private final Path stroke = new Path();

    public ImageTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        // DST_OUT removes destination alpha in proportion to the paint's alpha, so eraserOpacity
        // 128 roughly halves the overlay's alpha under the stroke and 255 clears it.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        erasePaint.setStrokeWidth(BitmapUtils.dpToPx(context, 30));
    }

    /**
     * Shows an editable copy of the bitmap as the overlay.
     */
    public void setPlaceholderImageBitmap(Bitmap bitmap) {
        // Copying leaves the caller's bitmap untouched and gives overlayCanvas a mutable bitmap to
        // draw into.
        overlay = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        overlayCanvas = new Canvas(overlay);
        setImageBitmap(overlay);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (overlay == null || !SharedState.Eraser.enabled || !SharedState.Eraser.active) {
            return super.onTouchEvent(event);
        }
        // Touch points are mapped from the view into the overlay's pixels.
        Matrix toBitmap = new Matrix();
        getImageMatrix().invert(toBitmap);
        // Padding is subtracted first because the image matrix maps drawable pixels into the
        // content area inside the padding.
        float[] point = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
        toBitmap.mapPoints(point);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            beforeStroke = overlay.copy(Bitmap.Config.ARGB_8888, false);
            stroke.reset();
            stroke.moveTo(point[0], point[1]);
        }
        stroke.lineTo(point[0], point[1]);
        // The stroke so far is drawn as one path over the overlay as it was at its start.
        overlay.eraseColor(Color.TRANSPARENT);
        overlayCanvas.drawBitmap(beforeStroke, 0, 0, null);
        erasePaint.setAlpha(SharedState.eraserOpacity);
        overlayCanvas.drawPath(stroke, erasePaint);
        invalidate();
        return true;
    }
}
