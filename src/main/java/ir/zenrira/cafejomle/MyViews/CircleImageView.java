/*
 * Extends the library's round image view with its three standard constructors, each passing
 * straight to the parent, so layouts can name it under this package.
 */
package ir.zenrira.cafejomle.MyViews;

import android.content.Context;
import android.util.AttributeSet;

/** The app's round avatar view. */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
