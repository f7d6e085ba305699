/*
 * Text sticker for the edit canvas: an EditText in a frame with a white 2 dp border. Every touch
 * first passes through onInterceptTouchEvent, which selects this sticker by id through
 * EditActivity, shows the border and records the down point; once the finger moves past the touch
 * slop the frame takes the gesture from the EditText and onTouchEvent drags it. A touch that never
 * passes the slop stays with the EditText, or becomes a click if it reaches the frame.
 */
package creatives.com.ghostphotoeditor.AutoResize;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.FrameLayout;

import creatives.com.ghostphotoeditor.Activity.EditActivity;
import creatives.com.ghostphotoeditor.Utils.BitmapUtils;

/**
 * A text sticker on the edit canvas: an editable text with a border. Touching it makes it the
 * selected sticker and shows its border; a finger drags it.
 */
public class StickerView extends FrameLayout {
    public EditText textField;
    private final int stickerId;
    private final GradientDrawable border = new GradientDrawable();
    /**
     * The system's scaled touch slop in pixels; movement within it still counts as a tap.
     */
    private final int touchSlop;
    private float downX, downY;
    private boolean dragging;

    public StickerView(Context context, int stickerId) {
        super(context);
        this.stickerId = stickerId;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        border.setColor(Color.TRANSPARENT);
        border.setStroke(BitmapUtils.dpToPx(context, 2), Color.WHITE);
        textField = new EditText(context);
        textField.setMinWidth(BitmapUtils.dpToPx(context, 80));
        textField.setTextColor(Color.WHITE);
        textField.setBackgroundColor(Color.TRANSPARENT);
        addView(textField, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setBackground(border);
    }

    public void hideBorder() {
        // Removes the border drawable; the next touch down sets it back.
        setBackground(null);
    }

    public void setColorText(int color) {
        textField.setTextColor(color);
    }

    public void setFont(Typeface typeface) {
        textField.setTypeface(typeface);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                EditActivity.setSelectedStickerId(stickerId);
                setBackground(border);
                downX = event.getRawX();
                downY = event.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once set, dragging stays true until the next down, e.g. with a slop of 24 px a
                // move of 15 px right and 20 px down measures 25 px and starts the drag.
                dragging = dragging || Math.hypot(event.getRawX() - downX, event.getRawY() - downY) > touchSlop;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reuses the intercept logic so selection, down point and drag flag update the same way
        // for events that reach the frame directly.
        onInterceptTouchEvent(event);
        if (dragging && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // The first drag move still measures from the down point, so the sticker catches up
            // the slop distance in one step.
            setTranslationX(getTranslationX() + event.getRawX() - downX);
            setTranslationY(getTranslationY() + event.getRawY() - downY);
            downX = event.getRawX();
            downY = event.getRawY();
        } else if (!dragging && event.getActionMasked() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }
}
