/*
 * Checkbox that takes the shared AppUtils.font typeface in all three constructors, after the
 * superclass has applied any XML attributes.
 */
package ir.zenrira.cafejomle.MyViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import app.util.AppUtils;

public class MyCheckBox extends AppCompatCheckBox {

    public MyCheckBox(Context context) {
        super(context);
        applyFont();
    }

    public MyCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public MyCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    /**
     * Final since constructors call it. The font is not applied in the layout editor preview,
     * where isInEditMode returns true.
     */
    public final void applyFont(){
        if (!isInEditMode()) {
            this.setTypeface(AppUtils.font);
        }
    }

}
