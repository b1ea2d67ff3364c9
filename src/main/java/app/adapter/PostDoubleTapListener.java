package app.adapter;

import android.view.GestureDetector;
import android.view.MotionEvent;

import app.ui.listeners.LikeClickListener;
import app.util.LinkHandler;

/**
 * A double tap calls the like listener, held as likeListener, with a null view. Links open only
 * on a confirmed single tap, so the first tap of a double tap opens nothing.
 */
public class PostDoubleTapListener implements GestureDetector.OnDoubleTapListener {
    public final LinkHandler linkHandler;
    public final LikeClickListener likeListener;

    public PostDoubleTapListener(PostAdapter3 adapter, LikeClickListener likeListener, LinkHandler linkHandler) {
        this.likeListener = likeListener;
        this.linkHandler = linkHandler;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        linkHandler.openLink();
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        likeListener.onClick(null);
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }
}
