/*
 * Sends two tap gestures to two collaborators: a double tap triggers the like action, and a
 * confirmed single tap opens a link. None of the handlers reports the event as consumed, since
 * each returns false.
 */
package ir.zenrira.cafejomle.activities;

import android.view.GestureDetector;
import android.view.MotionEvent;

import app.ui.listeners.LikeClickListener;

import app.util.LinkHandler;

public final class DoubleTapListener implements GestureDetector.OnDoubleTapListener {

    public final LinkHandler movementMethod;
    public final LikeClickListener likeListener;

    public DoubleTapListener(LikeClickListener likeListener, LinkHandler movementMethod) {
        this.likeListener = likeListener;
        this.movementMethod = movementMethod;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        // The like listener gets null in place of a view.
        likeListener.onClick(null);
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        // GestureDetector calls this only after ruling out a second tap, so a double tap does not
        // also open the link.
        movementMethod.openLink();
        return false;
    }

}
