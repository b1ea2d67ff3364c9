/*
 * Text view that sets the shared AppUtils.font typeface and a fixed text size after each
 * constructor's super call.
 */
package ir.zenrira.cafejomle.MyViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.util.AppUtils;

public class MyTextView extends AppCompatTextView {

    public MyTextView(Context context) {
        super(context);
        applyFont();
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    public final void applyFont() {
        if (!isInEditMode()) {
            this.setTypeface(AppUtils.font);
        }

        // Runs after super and outside the edit-mode check, so it replaces any XML textSize, even
        // in previews. The value is in sp.
        setTextSize(15);
    }

}
