/*
 * A radio button that adds no behaviour to AppCompatRadioButton; its only constructor takes XML
 * attributes and calls an empty init hook.
 */
package creatives.com.ghostphotoeditor.View;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

public class MyRadioButton extends AppCompatRadioButton {
    public MyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
    }
}
