/*
 * Button that applies the shared AppUtils.font typeface right after each constructor's super call,
 * so every instance, whether inflated from XML or built in code, gets it.
 */
package ir.zenrira.cafejomle.MyViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import app.util.AppUtils;

public class MyButton extends AppCompatButton {

    public MyButton(Context context) {
        super(context);
        applyFont();
    }

    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public MyButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    /**
     * Final because the constructors call it, so a subclass cannot override it. The layout editor
     * preview, where isInEditMode is true, is skipped.
     */
    public final void applyFont(){
        if (!isInEditMode()) {
            this.setTypeface(AppUtils.font);
        }
    }
}
