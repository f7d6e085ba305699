/*
 * Process-wide static values with no synchronisation; they keep their values until set again.
 */
package creatives.com.ghostphotoeditor.Utils;

/**
 * State shared between the edit screen and its overlay eraser.
 */
public class SharedState {
    /**
     * How much alpha one eraser pass takes from the overlay, 0..255; the eraser bar sets it and
     * starts at full strength.
     */
    public static int eraserOpacity = 255;

    /**
     * ImageTouchView erases only while both flags are true.
     */
    public static class Eraser {
        public static boolean enabled;
        public static boolean active;
    }
}
