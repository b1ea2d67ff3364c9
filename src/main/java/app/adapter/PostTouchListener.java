/*
 * Feeds each touch on a post's text to the gesture detector and then returns false, so the text
 * view's own handling, such as link spans, still runs.
 */
package app.adapter;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class PostTouchListener implements View.OnTouchListener {
    public final GestureDetector detector;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        detector.onTouchEvent(event);
        return false;
    }

    public PostTouchListener(PostAdapter3 adapter, GestureDetector detector) {
        this.detector = detector;
    }
}
