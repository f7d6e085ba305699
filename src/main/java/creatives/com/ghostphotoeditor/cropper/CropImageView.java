/*
 * Shows a bitmap and lets the user set a crop window on it, then writes the cropped region out.
 * setImageUriAsync decodes on a worker thread and posts the bitmap back through mainHandler into
 * setImageBitmap, which resets the window with resetCropRect. Before each draw or touch,
 * updateMatrix recomputes the image-to-view matrix. onDraw maps the window into view space.
 * onTouchEvent maps the finger back into image space and either moves the window or hands it to
 * resizeWindow, based on the edges findTarget picked at touch-down. saveCroppedImageAsync takes
 * the bitmap and window on the calling thread, crops and compresses them on a worker, and reports
 * on the UI thread.
 */
package creatives.com.ghostphotoeditor.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import creatives.com.ghostphotoeditor.Utils.BitmapUtils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Shows an image fitted to the view with a crop window over it. A finger moves the window or drags
 * its edges and corners; with a fixed aspect ratio the window keeps that ratio. The window is kept
 * in image pixels, so the crop does not depend on the view's size.
 */
public class CropImageView extends View {

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropImageResult result);
    }

    /**
     * NONE keeps the crop's own size; RESIZE_INSIDE scales a larger crop down to fit the
     * requested width and height.
     */
    public enum RequestSizeOptions {
        NONE, RESIZE_INSIDE
    }

    public static class CropImageResult {
        private final Uri uri;
        private final Exception error;

        CropImageResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        /** Why the crop could not be saved, or null when it was. */
        public Exception getError() {
            return error;
        }
    }

    private static final int MAX_DECODE_SIDE = 2048;
    /**
     * Bit flags for touchTarget: a corner is two of them ORed, for example LEFT | TOP = 3.
     * findTarget sets MOVE only when no edge was hit, so it never combines with an edge. A value
     * of 0 means the touch took nothing.
     */
    private static final int LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8, MOVE = 16;

    /**
     * Worker threads post here so that the view and the listeners are touched only on the UI
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * imageMatrix maps image pixels to view pixels, and inverseMatrix maps them back. updateMatrix
     * rebuilds both from the current view size, so they follow layout changes without an
     * onSizeChanged override.
     */
    private final Matrix imageMatrix = new Matrix();
    private final Matrix inverseMatrix = new Matrix();
    /** The crop window in image pixels. */
    private final RectF cropRect = new RectF();
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint();
    /**
     * A touch tolerance in view pixels around each edge. The drawn corner handles extend a third
     * of it on each side of the corner.
     */
    private final float handleRadius;
    private Bitmap bitmap;
    private boolean fixAspectRatio;
    private float aspectRatio = 1f;
    /**
     * Kept in the range 0 to 359 by rotateImage.
     */
    private int rotatedDegrees;
    private int touchTarget;
    /**
     * The previous touch point in image pixels. It is updated after every event, including
     * touch-down, so the first move's delta starts at the down point.
     */
    private float lastX, lastY;
    private OnSetImageUriCompleteListener onSetImageUriCompleteListener;
    private OnCropImageCompleteListener onCropImageCompleteListener;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(0x99000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(BitmapUtils.dpToPx(context, 2));
        handlePaint.setColor(Color.WHITE);
        handleRadius = BitmapUtils.dpToPx(context, 24);
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        onSetImageUriCompleteListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        onCropImageCompleteListener = listener;
    }

    /**
     * Decodes the image off the UI thread, then shows it and reports to the listener on the UI
     * thread; an image that cannot be read is reported as the error.
     */
    public void setImageUriAsync(final Uri uri) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null result is treated as an image that cannot be read.
                final Bitmap decoded = BitmapUtils.decodeSampledBitmap(uri, getContext(), MAX_DECODE_SIDE);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the current bitmap and window stay as they were, and only the
                        // listener learns of the error.
                        Exception error = decoded == null ? new IOException("Cannot read image " + uri) : null;
                        if (decoded != null) {
                            setImageBitmap(decoded);
                        }
                        if (onSetImageUriCompleteListener != null) {
                            onSetImageUriCompleteListener.onSetImageUriComplete(CropImageView.this, uri, error);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * A bitmap of another size than the current one gets a new crop window; one of the same size
     * keeps the window where it is.
     */
    public void setImageBitmap(Bitmap newBitmap) {
        // If newBitmap is null, sameSize is false and resetCropRect returns early, so cropRect
        // keeps its old values until a new bitmap arrives.
        boolean sameSize = bitmap != null && newBitmap != null
                && bitmap.getWidth() == newBitmap.getWidth() && bitmap.getHeight() == newBitmap.getHeight();
        bitmap = newBitmap;
        if (!sameSize) {
            resetCropRect();
        }
        invalidate();
    }

    public Bitmap getImageBitmap() {
        return bitmap;
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        aspectRatio = (float) aspectRatioX / aspectRatioY;
        fixAspectRatio = true;
        // resetCropRect calls invalidate, so the redraw needs no separate call here.
        resetCropRect();
    }

    public boolean isFixAspectRatio() {
        return fixAspectRatio;
    }

    public void clearAspectRatio() {
        // The current window is kept; only the ratio stops being enforced on later resizes.
        fixAspectRatio = false;
        invalidate();
    }

    public void rotateImage(int degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // This creates a new rotated bitmap, and a 90-degree turn swaps the width and height. The
        // old window coordinates no longer match the image, so the window is reset.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The double modulo keeps negative sums in range: 0 + (-90) gives (-90 % 360 + 360) % 360
        // = 270, and 270 + 180 gives 90.
        rotatedDegrees = ((rotatedDegrees + degrees) % 360 + 360) % 360;
        resetCropRect();
    }

    public int getRotatedDegrees() {
        return rotatedDegrees;
    }

    public void setRotatedDegrees(int degrees) {
        // Rotates by the difference. For example, with the image at 90, setting 0 rotates it by
        // -90.
        rotateImage(degrees - rotatedDegrees);
    }

    /**
     * The crop window in image pixels, or null when there is no image.
     */
    public Rect getCropRect() {
        if (bitmap == null) {
            return null;
        }
        // Each edge is rounded on its own into a new Rect, so callers get a copy they can change
        // freely.
        return new Rect(Math.round(cropRect.left), Math.round(cropRect.top),
                Math.round(cropRect.right), Math.round(cropRect.bottom));
    }

    public void setCropRect(Rect rect) {
        if (bitmap == null) {
            return;
        }
        cropRect.set(rect.left, rect.top, rect.right, rect.bottom);
        // The window is clipped to the image bounds. The fixed aspect ratio is not applied to a
        // rect set this way.
        cropRect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        invalidate();
    }

    /**
     * The window's corners in image pixels, clockwise from the top left, or null when there is
     * no image.
     */
    public float[] getCropPoints() {
        if (bitmap == null) {
            return null;
        }
        return new float[]{cropRect.left, cropRect.top, cropRect.right, cropRect.top,
                cropRect.right, cropRect.bottom, cropRect.left, cropRect.bottom};
    }

    /**
     * Crops off the UI thread, writes the crop to uri and reports it on the UI thread, with the
     * error when it could not be written.
     */
    public void saveCroppedImageAsync(final Uri uri, final Bitmap.CompressFormat format, final int quality,
                                      final int reqWidth, final int reqHeight, final RequestSizeOptions options) {
        // The bitmap and window are captured on the calling thread, so changes the user makes
        // while the worker runs do not affect this crop. With no image, rect is null, and the
        // exception that follows inside the try is reported as the error.
        final Bitmap source = bitmap;
        final Rect rect = getCropRect();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                // The try-with-resources block closes the stream whether the crop succeeds or
                // throws.
                try (OutputStream out = getContext().getContentResolver().openOutputStream(uri)) {
                    Bitmap cropped = Bitmap.createBitmap(source, rect.left, rect.top, rect.width(), rect.height());
                    // The crop is scaled down only when both requested sides are positive and the
                    // crop exceeds one of them. At 1000×1000 requested, a 3000×1000 crop goes to
                    // BitmapUtils.resizeBitmap, while an 800×600 crop is written at its own size.
                    if (options == RequestSizeOptions.RESIZE_INSIDE && reqWidth > 0 && reqHeight > 0
                            && (cropped.getWidth() > reqWidth || cropped.getHeight() > reqHeight)) {
                        cropped = BitmapUtils.resizeBitmap(cropped, reqWidth, reqHeight);
                    }
                    cropped.compress(format, quality, out);
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                    error = e;
                }
                final CropImageResult result = new CropImageResult(uri, error);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onCropImageCompleteListener != null) {
                            onCropImageCompleteListener.onCropImageComplete(CropImageView.this, result);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The largest window that the ratio allows, centred on the image.
     */
    private void resetCropRect() {
        if (bitmap == null) {
            return;
        }
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        if (fixAspectRatio) {
            // Example: with ratio 16:9 (about 1.78) on a 1000×1000 image, 1 is not above 1.78, so
            // the height becomes 1000 / 1.78 = 562.5. The window is then (0, 218.75, 1000,
            // 781.25).
            if (width / height > aspectRatio) {
                width = height * aspectRatio;
            } else {
                height = width / aspectRatio;
            }
        }
        cropRect.set((bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2,
                (bitmap.getWidth() + width) / 2, (bitmap.getHeight() + height) / 2);
        invalidate();
    }

    /**
     * Fits the image into the view, centred.
     */
    private void updateMatrix() {
        // The smaller scale fits the whole image. For example, a 2000×1000 image in a 1080×1920
        // view takes min(0.54, 1.92) = 0.54, drawing 1080×540 shifted down by (1920 − 540) / 2 =
        // 690.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2,
                (getHeight() - bitmap.getHeight() * scale) / 2);
        imageMatrix.invert(inverseMatrix);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A view of size zero would give a scale of 0 and a matrix that cannot be inverted, so
        // nothing is drawn until the view has been laid out.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        updateMatrix();
        canvas.drawBitmap(bitmap, imageMatrix, null);
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF window = new RectF(cropRect);
        imageMatrix.mapRect(image);
        imageMatrix.mapRect(window);
        // Four strips without overlap: full-width strips above and below the window, then side
        // strips only between its top and bottom. This way no area is dimmed twice.
        canvas.drawRect(image.left, image.top, image.right, window.top, dimPaint);
        canvas.drawRect(image.left, window.bottom, image.right, image.bottom, dimPaint);
        canvas.drawRect(image.left, window.top, window.left, window.bottom, dimPaint);
        canvas.drawRect(window.right, window.top, image.right, window.bottom, dimPaint);
        canvas.drawRect(window, borderPaint);
        float size = handleRadius / 3;
        for (float x : new float[]{window.left, window.right}) {
            for (float y : new float[]{window.top, window.bottom}) {
                canvas.drawRect(x - size, y - size, x + size, y + size, handlePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        // Touch can arrive before any draw, so the matrices are rebuilt here as well.
        updateMatrix();
        float[] point = {event.getX(), event.getY()};
        inverseMatrix.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // findTarget gets raw view coordinates because its tolerance is in view pixels.
                // The image-space point is only used for movement.
                touchTarget = findTarget(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchTarget == MOVE) {
                    // dx is clamped so the window cannot leave the image. For example, with left
                    // at 10 and the finger moving 30 to the left, dx = max(-10, -30) = -10.
                    float dx = Math.max(-cropRect.left, Math.min(point[0] - lastX, bitmap.getWidth() - cropRect.right));
                    float dy = Math.max(-cropRect.top, Math.min(point[1] - lastY, bitmap.getHeight() - cropRect.bottom));
                    cropRect.offset(dx, dy);
                } else if (touchTarget != 0) {
                    resizeWindow(point[0], point[1]);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchTarget = 0;
                break;
        }
        lastX = point[0];
        lastY = point[1];
        // Returning true for every event keeps this view receiving the rest of the gesture.
        return true;
    }

    /**
     * Which edges a finger at (x, y) in view coordinates takes: one edge, a corner's two, or the
     * whole window from inside it.
     */
    private int findTarget(float x, float y) {
        RectF window = new RectF(cropRect);
        imageMatrix.mapRect(window);
        // An edge counts only within the window's span along that edge, padded by handleRadius, so
        // a touch far along the line of an edge does not take it.
        boolean inX = x > window.left - handleRadius && x < window.right + handleRadius;
        boolean inY = y > window.top - handleRadius && y < window.bottom + handleRadius;
        int target = 0;
        // When the window is narrower than the tolerance, both sides are in range, and the else-if
        // gives LEFT priority over RIGHT and TOP over BOTTOM.
        if (inY && Math.abs(x - window.left) < handleRadius) {
            target |= LEFT;
        } else if (inY && Math.abs(x - window.right) < handleRadius) {
            target |= RIGHT;
        }
        if (inX && Math.abs(y - window.top) < handleRadius) {
            target |= TOP;
        } else if (inX && Math.abs(y - window.bottom) < handleRadius) {
            target |= BOTTOM;
        }
        if (target == 0 && window.contains(x, y)) {
            target = MOVE;
        }
        return target;
    }

    /**
     * Drags the taken edges to the image point (x, y). The opposite edges stay; a side that is
     * not taken stays centred where it was. The window stays on the image, at least a tenth of
     * its smaller side, and at the fixed ratio when there is one.
     */
    private void resizeWindow(float x, float y) {
        boolean movesX = (touchTarget & (LEFT | RIGHT)) != 0;
        boolean movesY = (touchTarget & (TOP | BOTTOM)) != 0;
        float minSize = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 10f;
        // The anchor is the edge opposite the one being dragged. When no horizontal edge is taken,
        // anchorX is unused and the centre is used instead.
        float anchorX = (touchTarget & LEFT) != 0 ? cropRect.right : cropRect.left;
        float anchorY = (touchTarget & TOP) != 0 ? cropRect.bottom : cropRect.top;
        float centerX = cropRect.centerX();
        float centerY = cropRect.centerY();
        // For a dragged side, the room is the distance from the anchor to the image edge it faces.
        // For an untaken side, it is twice the distance from the centre to the nearer image edge,
        // so growing around the centre stays inside the image.
        float availWidth = movesX ? ((touchTarget & LEFT) != 0 ? anchorX : bitmap.getWidth() - anchorX)
                : 2 * Math.min(centerX, bitmap.getWidth() - centerX);
        float availHeight = movesY ? ((touchTarget & TOP) != 0 ? anchorY : bitmap.getHeight() - anchorY)
                : 2 * Math.min(centerY, bitmap.getHeight() - centerY);
        // A finger dragged past the anchor gives a negative distance, which is raised to minSize
        // instead of flipping the window.
        float width = movesX ? Math.max(minSize, (touchTarget & LEFT) != 0 ? anchorX - x : x - anchorX) : cropRect.width();
        float height = movesY ? Math.max(minSize, (touchTarget & TOP) != 0 ? anchorY - y : y - anchorY) : cropRect.height();
        if (fixAspectRatio) {
            // With one side dragged, the other follows it. At a corner, whichever side would be
            // too large for the ratio is derived from the other one, so the window fits the finger
            // instead of overshooting it.
            if (movesX && (!movesY || width / height < aspectRatio)) {
                height = width / aspectRatio;
            } else {
                width = height * aspectRatio;
            }
            // The window is scaled as a whole so the ratio holds. Example: a 1000×800 image at
            // ratio 1, with the window spanning x 100 to 500 and y 200 to 600. Dragging the right
            // edge to x = 1000 gives 900×900, availWidth 900 and availHeight 2 × 400 = 800. The
            // scale is min(1, 1, 0.889), so the result is 800×800 with top = 400 − 400 = 0.
            float scale = Math.min(1f, Math.min(availWidth / width, availHeight / height));
            width *= scale;
            height *= scale;
        } else {
            width = Math.min(width, availWidth);
            height = Math.min(height, availHeight);
        }
        float left = movesX ? ((touchTarget & LEFT) != 0 ? anchorX - width : anchorX) : centerX - width / 2;
        float top = movesY ? ((touchTarget & TOP) != 0 ? anchorY - height : anchorY) : centerY - height / 2;
        cropRect.set(left, top, left + width, top + height);
    }
}
