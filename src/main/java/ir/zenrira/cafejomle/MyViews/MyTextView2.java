/*
 * Text view that applies the shared AppUtils.font typeface after each constructor and, unlike
 * MyTextView, keeps its own text size.
 */
package ir.zenrira.cafejomle.MyViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.util.AppUtils;

public class MyTextView2 extends AppCompatTextView {

    public MyTextView2(Context context) {
        super(context);
        applyFont();
    }

    public MyTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public MyTextView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    /**
     * Final because constructors call it. The font is not applied in the layout editor preview,
     * where isInEditMode is true.
     */
    public final void applyFont() {
        if (!isInEditMode()) {
            this.setTypeface(AppUtils.font);
        }
    }
}
