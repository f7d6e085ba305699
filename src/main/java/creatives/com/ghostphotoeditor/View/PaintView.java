/*
 * Eraser canvas that keeps two bitmaps, the untouched original and an edited copy, and is measured
 * at the bitmap's pixel size so touch coordinates index bitmap pixels directly. Brush modes draw
 * lines into the edited copy with CLEAR or with a shader over the original; auto mode flood-fills
 * from the lifted point; lasso mode builds a path and waits for applyLassoCut. Before each change
 * the edited bitmap is copied onto the undo list; undo and redo swap whole bitmaps between the two
 * lists and report their sizes to UndoRedoListener.
 */
package creatives.com.ghostphotoeditor.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The eraser's canvas. It edits its own copy of the picture in one of five modes: 0 zoom (no
 * drawing), 1 erase brush, 2 auto (a tap clears the touched colour's region within the
 * threshold), 3 lasso (a drawn closed path, then a cut inside or outside it), 4 restore brush
 * (brings back the original pixels). The brush point sits offset pixels above the finger.
 * Every change can be undone and redone.
 */
public class PaintView extends View {

    public interface UndoRedoListener {
        void onUndoStateChanged(boolean enabled, int count);

        void onRedoStateChanged(boolean enabled, int count);
    }

    /**
     * onAction reports a finished action: 1 erase stroke, 2 auto erase, 3 lasso cut, 4 restore
     * stroke, 5 lasso path closed. onTouchStateChanged reports 0 when a finger goes down and 1
     * when it lifts.
     */
    public interface ActionListener {
        void onAction(int action);

        void onTouchStateChanged(int state);
    }

    /**
     * Whole-bitmap snapshots, oldest first; the last entry is the state before the latest change,
     * so memory grows with every change until a new image is set.
     */
    private final ArrayList<Bitmap> undoStates = new ArrayList<>();
    private final ArrayList<Bitmap> redoStates = new ArrayList<>();
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint restorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint clearPaint = new Paint();
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path lassoPath = new Path();
    private Bitmap originalBitmap;
    private Bitmap editedBitmap;
    private Canvas editCanvas;
    private int mode;
    private int radius = 20;
    /**
     * Screen pixels between finger and brush point; onTouchEvent divides it by scale.
     */
    private int offset;
    private int threshold = 30;
    private float scale = 1f;
    private boolean touchEnabled = true;
    private boolean touching;
    private boolean lassoClosed;
    /**
     * True only right after an auto erase; saving a state, undo and redo clear it, so
     * applyThreshold acts only on the newest change.
     */
    private boolean lastChangeAuto;
    /**
     * lastX and lastY hold the previous touch point in bitmap coordinates, already shifted by the
     * offset; autoX and autoY keep the point of the last auto erase for applyThreshold.
     */
    private float lastX, lastY, autoX, autoY;
    private UndoRedoListener undoRedoListener;
    private ActionListener actionListener;

    public PaintView(Context context) {
        super(context);
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // restorePaint copies the stroke settings, then SRC with the original's shader writes the
        // original pixels back under the stroke, alpha included.
        restorePaint.set(erasePaint);
        restorePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setColor(Color.RED);
        guidePaint.setStrokeWidth(3);
    }

    /**
     * Keeps copies of the bitmap, so the caller may recycle it.
     */
    public void setImageBitmap(Bitmap bitmap) {
        originalBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        restorePaint.setShader(new BitmapShader(originalBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        setEditedBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, true));
        // A new image starts with empty history; requestLayout lets onMeasure take the new bitmap
        // size.
        undoStates.clear();
        redoStates.clear();
        notifyUndoRedo();
        requestLayout();
    }

    private void setEditedBitmap(Bitmap bitmap) {
        editedBitmap = bitmap;
        editCanvas = new Canvas(editedBitmap);
        invalidate();
    }

    public void setMODE(int mode) {
        this.mode = mode;
        lassoPath.reset();
        lassoClosed = false;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    /**
     * Redoes the last change with the current threshold, when that change was an auto erase.
     */
    public void applyThreshold() {
        if (!lastChangeAuto) {
            return;
        }
        // Starts again from the snapshot taken before the auto erase and fills from the same
        // point, e.g. lowering the threshold from 30 to 10 clears a smaller region; the undo list
        // is unchanged, so one undo still returns to before the erase.
        setEditedBitmap(undoStates.get(undoStates.size() - 1).copy(Bitmap.Config.ARGB_8888, true));
        eraseRegion(autoX, autoY);
        reportAction(2);
    }

    /**
     * Clears inside the closed lasso path, or outside it.
     */
    public void applyLassoCut(boolean inside) {
        if (!lassoClosed) {
            return;
        }
        saveUndoState();
        Path cut = new Path(lassoPath);
        // WINDING fills the path's inside; INVERSE_WINDING fills everything outside it, clearing
        // the whole bitmap beyond the lasso.
        cut.setFillType(inside ? Path.FillType.WINDING : Path.FillType.INVERSE_WINDING);
        editCanvas.drawPath(cut, clearPaint);
        lassoPath.reset();
        lassoClosed = false;
        notifyUndoRedo();
        invalidate();
        reportAction(3);
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * The scale the view is shown at: brush and offset are divided by it, so they stay the same
     * on screen.
     */
    public void updateScale(float scale) {
        this.scale = scale;
        invalidate();
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public void setUndoRedoListener(UndoRedoListener undoRedoListener) {
        this.undoRedoListener = undoRedoListener;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void undo() {
        stepBack(undoStates, redoStates);
    }

    public void redo() {
        stepBack(redoStates, undoStates);
    }

    /**
     * Shows the last state of from, keeping the current picture on to.
     */
    private void stepBack(ArrayList<Bitmap> from, ArrayList<Bitmap> to) {
        if (from.isEmpty()) {
            return;
        }
        // The current bitmap moves to the other list without copying and the popped one becomes
        // the edited bitmap, so the history lists own these bitmaps.
        to.add(editedBitmap);
        setEditedBitmap(from.remove(from.size() - 1));
        // After undo or redo the last change is no longer a fresh auto erase, so applyThreshold
        // does nothing.
        lastChangeAuto = false;
        notifyUndoRedo();
    }

    /**
     * A copy of the edited picture, the size of the source, cleared pixels transparent.
     */
    public Bitmap getFinalBitmap() {
        return editedBitmap == null ? null : editedBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    private void saveUndoState() {
        undoStates.add(editedBitmap.copy(Bitmap.Config.ARGB_8888, true));
        redoStates.clear();
        lastChangeAuto = false;
    }

    private void notifyUndoRedo() {
        if (undoRedoListener != null) {
            undoRedoListener.onUndoStateChanged(!undoStates.isEmpty(), undoStates.size());
            undoRedoListener.onRedoStateChanged(!redoStates.isEmpty(), redoStates.size());
        }
    }

    private void reportAction(int action) {
        if (actionListener != null) {
            actionListener.onAction(action);
        }
    }

    private void reportTouchState(int state) {
        if (actionListener != null) {
            actionListener.onTouchStateChanged(state);
        }
    }

    private void drawStroke(float fromX, float fromY, float toX, float toY) {
        Paint paint = mode == 1 ? erasePaint : restorePaint;
        // Width is the diameter in bitmap pixels, e.g. radius 20 at scale 2 gives 20, which shows
        // as 40 screen pixels.
        paint.setStrokeWidth(2 * radius / scale);
        editCanvas.drawLine(fromX, fromY, toX, toY, paint);
    }

    /**
     * Clears the 4-connected region of pixels around (x, y) whose red, green and blue each lie
     * within the threshold of the touched pixel's.
     */
    private void eraseRegion(float x, float y) {
        int width = editedBitmap.getWidth();
        int height = editedBitmap.getHeight();
        int startX = (int) x, startY = (int) y;
        if (startX < 0 || startY < 0 || startX >= width || startY >= height) {
            return;
        }
        int[] pixels = new int[width * height];
        editedBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int seed = pixels[startY * width + startX];
        // A transparent seed is left alone, so tapping an already cleared area changes nothing.
        if (Color.alpha(seed) == 0) {
            return;
        }
        // Breadth-first queue of pixel indices. A pixel is cleared when queued and only
        // non-transparent pixels are queued, so each enters at most once and width * height
        // entries always suffice.
        int[] queue = new int[width * height];
        int head = 0, tail = 0;
        queue[tail++] = startY * width + startX;
        pixels[startY * width + startX] = Color.TRANSPARENT;
        while (head < tail) {
            int index = queue[head++];
            int px = index % width, py = index / width;
            // Left, right, up, down; -1 marks a neighbour beyond the edge, so row ends do not wrap
            // into the next row.
            int[] neighbours = {px > 0 ? index - 1 : -1, px < width - 1 ? index + 1 : -1,
                    py > 0 ? index - width : -1, py < height - 1 ? index + width : -1};
            for (int next : neighbours) {
                if (next >= 0 && Color.alpha(pixels[next]) != 0 && matches(pixels[next], seed)) {
                    pixels[next] = Color.TRANSPARENT;
                    queue[tail++] = next;
                }
            }
        }
        editedBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        invalidate();
    }

    private boolean matches(int color, int seed) {
        // Each neighbour is compared with the seed colour, not with the pixel it was reached from,
        // so a gradient stops once it drifts beyond the threshold; e.g. with threshold 30 and seed
        // (200, 100, 50), (220, 120, 80) matches but (231, 100, 50) does not. Alpha is not
        // compared.
        return Math.abs(Color.red(color) - Color.red(seed)) <= threshold
                && Math.abs(Color.green(color) - Color.green(seed)) <= threshold
                && Math.abs(Color.blue(color) - Color.blue(seed)) <= threshold;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (editedBitmap == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Measured at the bitmap's own size regardless of the parent's constraints; any
            // display scaling lies outside this measurement.
            setMeasuredDimension(editedBitmap.getWidth(), editedBitmap.getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (editedBitmap == null) {
            return;
        }
        canvas.drawBitmap(editedBitmap, 0, 0, null);
        if (mode == 3) {
            canvas.drawPath(lassoPath, guidePaint);
        }
        if (touching) {
            // The guide circle sits at the offset brush point: brush modes show the brush size,
            // other modes a 10 px marker, both divided by scale to stay constant on screen.
            canvas.drawCircle(lastX, lastY, mode == 1 || mode == 4 ? radius / scale : 10 / scale, guidePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false in zoom mode, while disabled or before an image is set lets the touch
        // reach other handlers.
        if (!touchEnabled || mode == 0 || editedBitmap == null) {
            return false;
        }
        float x = event.getX();
        // The offset is in screen pixels, so dividing by scale moves the point up the same screen
        // distance at any zoom, e.g. offset 100 at scale 2 is 50 bitmap pixels.
        float y = event.getY() - offset / scale;
        boolean brush = mode == 1 || mode == 4;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                reportTouchState(0);
                if (brush) {
                    // The snapshot is taken before the first dab, so one undo removes the whole
                    // stroke.
                    saveUndoState();
                    drawStroke(x, y, x, y);
                } else if (mode == 3) {
                    lassoPath.reset();
                    lassoPath.moveTo(x, y);
                    lassoClosed = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (brush) {
                    drawStroke(lastX, lastY, x, y);
                } else if (mode == 3) {
                    lassoPath.lineTo(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                if (brush) {
                    drawStroke(lastX, lastY, x, y);
                    notifyUndoRedo();
                    // mode is 1 or 4 here, which are also the action codes for erase and restore
                    // strokes.
                    reportAction(mode);
                } else if (mode == 2) {
                    // Auto erase acts on lift, at the lifted point, not where the finger went
                    // down.
                    saveUndoState();
                    autoX = x;
                    autoY = y;
                    eraseRegion(x, y);
                    lastChangeAuto = true;
                    notifyUndoRedo();
                    reportAction(2);
                } else if (mode == 3) {
                    lassoPath.lineTo(x, y);
                    lassoPath.close();
                    lassoClosed = true;
                    // A closed lasso only reports 5; nothing is cut until applyLassoCut is called.
                    reportAction(5);
                }
                reportTouchState(1);
                break;
        }
        // Stored after the switch, so each segment runs from the previous event's point to this
        // one.
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }
}
