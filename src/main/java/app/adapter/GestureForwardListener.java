/*
 * Turns gesture callbacks into menu clicks. Only a long press acts: it calls the stored menu
 * listener's onClick with a null view. Every other callback returns false or does nothing.
 */
package app.adapter;

import android.view.GestureDetector;
import android.view.MotionEvent;

import app.ui.listeners.PostMenuClickListener;

public class GestureForwardListener implements GestureDetector.OnGestureListener {
    public final PostMenuClickListener clickHandler;

    public GestureForwardListener(PostsAdapter host, PostMenuClickListener menuListener) {
        this.clickHandler = menuListener;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // The listener gets no View here, so its onClick must work without one.
        clickHandler.onClick(null);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
}
