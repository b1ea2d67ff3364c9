/*
 * Edit text that sets the shared AppUtils.font typeface once its superclass constructor has
 * finished, whichever constructor is used.
 */
package ir.zenrira.cafejomle.MyViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import app.util.AppUtils;

public class MyEditText extends AppCompatEditText {

    public MyEditText(Context context) {
        super(context);
        applyFont();
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    /**
     * Kept final because constructors invoke it. The font is not set while isInEditMode is true,
     * as in the layout editor preview.
     */
    public final void applyFont() {
        if (!isInEditMode()) {
            this.setTypeface(AppUtils.font);
        }
    }
}
