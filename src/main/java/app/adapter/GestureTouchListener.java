/*
 * Feeds every touch on a view to a GestureDetector and returns false, so the view's own touch
 * handling still runs after the detector sees each event.
 */
package app.adapter;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class GestureTouchListener implements View.OnTouchListener {
    public final GestureDetector detector;
    public GestureTouchListener(final PostsAdapter outer, GestureDetector gestureDetector) {

        this.detector = gestureDetector;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        detector.onTouchEvent(event);
        return false;
    }
}
