/*
 * Draws the text in several passes onto one canvas. The passes are an optional drop shadow from
 * the paint's shadow layer, then either the plain text color or a vertical three-stop gradient,
 * then an outlined stroke line by line, then an inner shadow built in an offscreen bitmap. While
 * onDraw runs, savePadding freezes the compound paddings and makes invalidate, postInvalidate and
 * requestLayout do nothing. This keeps the color, shader and drawable changes made mid-draw from
 * starting a new layout or redraw. restorePadding lifts the freeze at the end. The inner-shadow
 * bitmaps are kept in a per-view cache keyed by the view's size.
 */
package creatives.com.ghostphotoeditor.AutoResize;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * This is textview with stroke label, multicolor gradient, inner shadow and
 * outer shadow support.
 */
public class StrokeShadowTextView extends AppCompatTextView {
	/**
	 * Created empty in init, which reads its size to decide on a software layer.
	 */
	private ArrayList<OuterShadow> outerShadows;
	InnerShadow innerShadow;
	OuterShadow outerShadow;
	Stroke stroke;
	/**
	 * When all three are 0, onDraw takes the plain text-color pass instead of the gradient.
	 */
	int gradientStartColor = 0x00, gradientMiddleColor = 0x00,
			gradientEndColor = 0x00;
	private float strokeWidth;
	private Drawable foregroundDrawable;
	private boolean paddingFixed = false;
	/**
	 * Stored in left, right, top, bottom order, matching the indexes the getCompoundPadding
	 * overrides read.
	 */
	private int[] padding;
	private Bitmap cacheBitmap;
	private Canvas cacheCanvas;
	/**
	 * Maps a "widthxheight" string to a canvas and its bitmap, so a frame at a new size gets its
	 * own pair.
	 */
	private WeakHashMap<String, Pair<Canvas, Bitmap>> bitmapCache;

	public StrokeShadowTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public StrokeShadowTextView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
	}

	/**
	 * Cache mechanism for canvases and bitmaps required to create inner shadow
	 * effect.
	 */
	private void prepareCache() {
		// For example, a 300 by 120 view uses the key "300x120", and later frames at that size
		// reuse that pair instead of allocating a new ARGB_8888 bitmap. Bitmap.createBitmap needs
		// a nonzero width and height, so the view must already be laid out.
		String sizeKey = String.format("%dx%d",
				getWidth(), getHeight());
		Pair<Canvas, Bitmap> entry = bitmapCache.get(sizeKey);
		if (entry != null) {
			cacheCanvas = entry.first;
			cacheBitmap = entry.second;
		} else {
			cacheCanvas = new Canvas();
			cacheBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.ARGB_8888);
			// Binding the canvas to the bitmap makes later drawing through cacheCanvas land in
			// cacheBitmap.
			cacheCanvas.setBitmap(cacheBitmap);

			bitmapCache.put(sizeKey, new Pair<>(cacheCanvas, cacheBitmap));
		}
	}

	/**
	 * Stores an inner shadow with radius 5 and the given offset and color, replacing any earlier
	 * one, then requests a redraw.
	 */
	public void setInnerShadow(float blur, float dx, float dy, int color) {
		innerShadow = new InnerShadow(5, dx, dy,
				color);
		invalidate();
	}

	/**
	 * Stores an outer shadow with radius 10 and the given offset and color, replacing any earlier
	 * one.
	 */
	public void setOuterShadow(float blur, float dx, float dy, int color) {
		outerShadow = new OuterShadow(10, dx, dy,
				color);
		invalidate();
	}

	/**
	 * With this null, onDraw skips the inner-shadow pass.
	 */
	public void clearInnerShadow() {
		innerShadow = null;
		invalidate();
	}

	/**
	 * With no outer shadow, onDraw zeroes the shadow layer before the first text pass.
	 */
	public void clearOuterShadow() {
		outerShadow = null;
		invalidate();
	}

	/**
	 * The paddings are read while paddingFixed is still false, so the overrides return the
	 * superclass values. After the flag is set, they return this snapshot.
	 */
	public void savePadding() {
		padding = new int[] { getCompoundPaddingLeft(),
				getCompoundPaddingRight(), getCompoundPaddingTop(),
				getCompoundPaddingBottom() };
		paddingFixed = true;
	}

	/**
	 * Runs from both constructors, and the cache is only created if it does not exist yet. The
	 * software-layer switch applies only on API 11 and above.
	 */
	public void init(AttributeSet attrs) {
		outerShadows = new ArrayList<>();

		if (bitmapCache == null) {
			bitmapCache = new WeakHashMap<>();
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return;
		}

		if (outerShadows.size() > 0 || foregroundDrawable != null) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	/**
	 * Each of the four getters returns the snapshot entry while paddingFixed is true: 3 is bottom,
	 * 0 left, 1 right, 2 top.
	 */
	@Override
	public int getCompoundPaddingBottom() {
		if (paddingFixed) {
			return padding[3];
		} else {
			return super.getCompoundPaddingBottom();
		}
	}

	@Override
	public int getCompoundPaddingLeft() {
		if (paddingFixed) {
			return padding[0];
		} else {
			return super.getCompoundPaddingLeft();
		}
	}

	@Override
	public int getCompoundPaddingRight() {
		if (paddingFixed) {
			return padding[1];
		} else {
			return super.getCompoundPaddingRight();
		}
	}

	@Override
	public int getCompoundPaddingTop() {
		if (paddingFixed) {
			return padding[2];
		} else {
			return super.getCompoundPaddingTop();
		}
	}

	/**
	 * With no foreground drawable set, each call returns a new ColorDrawable in the current text
	 * color.
	 */
	@Override
	public Drawable getForeground() {
		return foregroundDrawable != null ? foregroundDrawable
				: new ColorDrawable(getCurrentTextColor());
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	/**
	 * Does not invalidate, so the colors take effect on the next draw. Passing 0, 0, 0 returns to
	 * the plain text color.
	 */
	public void setGradientColors(int gradientStartColor,
			int gradientMiddleColor, int gradientEndColor) {
		this.gradientStartColor = gradientStartColor;
		this.gradientMiddleColor = gradientMiddleColor;
		this.gradientEndColor = gradientEndColor;
	}

	/**
	 * applyStroke records only the width. The color goes into a new Stroke that onDraw reads.
	 */
	public void setStroke(float width, int color) {
		applyStroke(width, color, Paint.Join.MITER, 10);
		this.strokeWidth = width;
		stroke = new Stroke(color);
		invalidate();
	}

	/**
	 * Does nothing while paddingFixed is true, which is during onDraw. This stops the color,
	 * shadow and drawable changes made there from scheduling another draw.
	 */
	@Override
	public void invalidate() {
		if (!paddingFixed) {
			super.invalidate();
		}
	}

	public void applyStroke(float width, int color, Paint.Join join, float miter) {

		this.strokeWidth = width;
	}

	/**
	 * Ends the onDraw freeze, so invalidation and the padding getters act normally again.
	 */
	public void restorePadding() {
		paddingFixed = false;
	}

	@SuppressLint("NewApi")
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Freezes the paddings before the compound drawables are removed, so the text keeps its
		// position and no layout is requested.
		savePadding();

		Drawable[] drawables = getCompoundDrawables();
		int currentTextColor = getCurrentTextColor();
		// Drawables are taken off so the passes below draw only text. They are put back near the
		// end of onDraw.
		setCompoundDrawables(null, null, null, null);

		if (outerShadow != null) {
			// On KitKat and newer, the view is moved to a software layer before the shadow layer
			// is set. The shader is cleared so this pass draws plain-colored text with the shadow.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				super.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			setShadowLayer(outerShadow.radius, outerShadow.dx, outerShadow.dy,
					outerShadow.color);
			this.getPaint().setShader(null);
			super.onDraw(canvas);
		} else {
			// A zero radius removes any shadow left from an earlier frame.
			setShadowLayer(0, 0, 0, 0);
			super.onDraw(canvas);
		}

		if (gradientStartColor == 0x00 && gradientMiddleColor == 0x00
				&& gradientEndColor == 0x00) {
			this.setPaintFlags(Paint.DITHER_FLAG);
			this.getPaint().setShader(null);
			this.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
			setTextColor(currentTextColor);
			super.onDraw(canvas);
		} else {
			this.setPaintFlags(Paint.DITHER_FLAG);
			// The gradient runs vertically over one line height and repeats, so every line gets
			// the same bands. With a line height of 40, the start color holds to y 16 and blends
			// to the middle color at y 24. It then reaches the end color at y 40 and starts again.
			Shader textShader = new LinearGradient(0f, 0f, 0f, getLineHeight(),
					new int[] { gradientStartColor, gradientMiddleColor,
							gradientEndColor }, new float[] { 0.4f, 0.6f, 1 },
					Shader.TileMode.REPEAT);
			this.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
			// Clearing the shadow keeps the gradient pass from adding a second shadow.
			this.getPaint().clearShadowLayer();
			this.getPaint().setShader(textShader);

			super.onDraw(canvas);
		}

		// The outline pass draws each layout line's text with a stroke-style paint straight onto
		// the view canvas.
		if (stroke != null) {
			Canvas strokecanvas = new Canvas();
			Paint paintstroke = new Paint();
			paintstroke.setColor(stroke.color);
			paintstroke.setStyle(Paint.Style.STROKE);
			// For example, setStroke(3, color) outlines with an 8-pixel stroke.
			paintstroke.setStrokeWidth(this.strokeWidth + 5.f);
			paintstroke.setFlags(Paint.ANTI_ALIAS_FLAG);
			paintstroke.setTypeface(getTypeface());
			paintstroke.setTextSize(getTextSize());

			for (int i = 0; i < getLineCount(); i++) {
				int lineStart = getLayout().getLineStart(i);
				int lineEnd = getLayout().getLineEnd(i);
				// Takes line i's characters from the full text by the layout's start and end
				// offsets.
				String line = getText().toString()
						.substring(lineStart, lineEnd);
				Rect lineBounds = new Rect();
				getLineBounds(i, lineBounds);
				Paint.FontMetrics fontMetrics = paintstroke.getFontMetrics();

				// Lines above the last put the baseline at bottom + leading - descent. The last
				// line uses the font's bottom in place of descent.
				if (i != (getLineCount() - 1))
					canvas.drawText(line, getLayout().getLineLeft(i),
							lineBounds.bottom + fontMetrics.leading - fontMetrics.descent,
							paintstroke);
				else
					canvas.drawText(line, getLayout().getLineLeft(i),
							lineBounds.bottom + fontMetrics.leading - fontMetrics.bottom,
							paintstroke);
				super.onDraw(strokecanvas);
			}
		}

		// The text is drawn in the shadow color into the cached bitmap. A blurred, offset copy is
		// then cut out of it, so only a band along the glyph edges is left, and that band is drawn
		// over the view.
		if (innerShadow != null) {
			prepareCache();
			TextPaint textPaint = this.getPaint();
			setTextColor(innerShadow.color);
			super.onDraw(cacheCanvas);

			// Black gives the cut-out copy full alpha. DST_OUT removes cached pixels wherever that
			// copy has alpha.
			setTextColor(Color.BLACK);
			textPaint.setXfermode(new PorterDuffXfermode(
					PorterDuff.Mode.DST_OUT));
			textPaint.setMaskFilter(new BlurMaskFilter(innerShadow.radius,
					BlurMaskFilter.Blur.NORMAL));

			// save and restore keep the offset from carrying into the next frame's drawing on the
			// reused canvas.
			cacheCanvas.save();
			cacheCanvas.translate(innerShadow.dx, innerShadow.dy);
			super.onDraw(cacheCanvas);
			cacheCanvas.restore();

			canvas.drawBitmap(cacheBitmap, 0, 0, null);

			// Clears the cached bitmap so the next frame at this size starts empty. The paint's
			// xfermode and mask filter are then reset so later passes draw normally.
			cacheCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
			textPaint.setXfermode(null);
			textPaint.setMaskFilter(null);

			setTextColor(currentTextColor);
			setShadowLayer(0, 0, 0, 0);
		}

		if (drawables != null) {
			setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1],
					drawables[2], drawables[3]);
		}

		// Must come last, since invalidate, requestLayout and the padding getters stay frozen
		// until here.
		restorePadding();

	}

	/**
	 * Uses the same freeze as invalidate.
	 */
	@Override
	public void postInvalidate() {
		if (!paddingFixed) {
			super.postInvalidate();
		}
	}

	@Override
	public void requestLayout() {
		if (!paddingFixed) {
			super.requestLayout();
		}
	}

	public void setForegroundDrawable(Drawable foregroundDrawable) {
		this.foregroundDrawable = foregroundDrawable;
	}

	/**
	 * Each color change also clears the paint's shadow layer, so the shadow from the outer pass
	 * does not leak into later passes.
	 */
	@Override
	public void setTextColor(int color) {
		this.getPaint().clearShadowLayer();
		super.setTextColor(color);
	}

	@Override
	public void invalidate(Rect dirty) {
		if (!paddingFixed) {
			super.invalidate(dirty);
		}
	}

	@Override
	public void postInvalidate(int left, int top, int right, int bottom) {
		if (!paddingFixed) {
			super.postInvalidate(left, top, right, bottom);
		}
	}

	@Override
	public void invalidate(int l, int t, int r, int b) {
		if (!paddingFixed) {
			super.invalidate(l, t, r, b);
		}
	}

	/**
	 * radius, dx and dy go straight to setShadowLayer.
	 */
	public static class OuterShadow {
		float radius, dx, dy;
		int color;

		public OuterShadow(float radius, float dx, float dy, int color) {
			this.radius = radius;
			this.dx = dx;
			this.dy = dy;
			this.color = color;
		}
	}

	/**
	 * radius sets the BlurMaskFilter, and dx and dy shift the cut-out copy.
	 */
	public static class InnerShadow {
		float radius, dx, dy;
		int color;

		public InnerShadow(float radius, float dx, float dy, int color) {
			this.radius = radius;
			this.dx = dx;
			this.dy = dy;
			this.color = color;
		}
	}

	/**
	 * Holds only the color, since the width is kept in strokeWidth.
	 */
	public static class Stroke {
		int color;

		public Stroke(int color) {
			this.color = color;
		}
	}
}
