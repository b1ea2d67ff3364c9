/*
 * Routes taps that GestureDetector has told apart. A double tap fires the like listener with a
 * null view. A confirmed single tap opens the link handler's link; it arrives only once the
 * detector sees that no second tap follows.
 */
package app.adapter;

import android.view.GestureDetector;
import android.view.MotionEvent;

import app.ui.listeners.LikeClickListener;
import app.util.LinkHandler;

public class TapGestureListener implements GestureDetector.OnDoubleTapListener {
    public final LikeClickListener clickHandler;
    public final LinkHandler tapCallback;

    public TapGestureListener(PostsAdapter host, LikeClickListener likeListener, LinkHandler linkHandler) {
        this.clickHandler = likeListener;
        this.tapCallback = linkHandler;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        this.clickHandler.onClick(null);
        // Returns false so the event stays unconsumed for the detector's caller.
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        tapCallback.openLink();
        return false;
    }
}
