package creatives.com.ghostphotoeditor.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import creatives.com.ghostphotoeditor.Utils.BitmapUtils;
import creatives.com.ghostphotoeditor.Utils.SharedState;

/**
 * Shows the effect overlay over the picture. While the overlay eraser is enabled and active, a
 * finger takes SharedState.eraserOpacity of alpha from the overlay where it goes.
 */
public class ImageTouchView extends AppCompatImageView {
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap overlay;
    private Canvas overlayCanvas;
    private float lastX, lastY;

    public ImageTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        erasePaint.setStrokeWidth(BitmapUtils.dpToPx(context, 30));
    }

    /**
     * Shows an editable copy of the bitmap as the overlay.
     */
    public void setPlaceholderImageBitmap(Bitmap bitmap) {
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
        float[] point = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
        toBitmap.mapPoints(point);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = point[0];
            lastY = point[1];
        }
        erasePaint.setAlpha(SharedState.eraserOpacity);
        overlayCanvas.drawLine(lastX, lastY, point[0], point[1], erasePaint);
        lastX = point[0];
        lastY = point[1];
        invalidate();
        return true;
    }
}
