/*
 * Turns a long press on a post's text into the same action as tapping the post menu button, by
 * calling the shared PostMenuClickListener with a null view. Every other gesture callback ignores
 * the event and returns false.
 */
package app.adapter;

import android.view.GestureDetector;
import android.view.MotionEvent;

import app.ui.listeners.PostMenuClickListener;

public class PostGestureListener implements GestureDetector.OnGestureListener {
    public final PostMenuClickListener postActions;

    public PostGestureListener(PostAdapter3 adapter, PostMenuClickListener postActions) {
        this.postActions = postActions;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning false here does not stop the detector from reporting long presses.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        postActions.onClick(null);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
