/*
 * Gives a GestureDetector the OnGestureListener it needs, with callbacks that react to nothing.
 * Each boolean callback returns false and each void callback is empty.
 */
package ir.zenrira.cafejomle.activities;

import android.view.GestureDetector;
import android.view.MotionEvent;

// Gesture listener that consumes no events.
public final class EmptyGestureListener implements GestureDetector.OnGestureListener {
    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }
}
