/*
 * Shows a floating action button while the list scrolls up beyond its first few items, and hides
 * it on any other scroll. The position is read from the RecyclerView's LinearLayoutManager.
 */
package ir.zenrira.cafejomle.activities;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class FabScrollListener extends RecyclerView.OnScrollListener {
    public final FloatingActionButton floatingActionButton;

    public FabScrollListener(FloatingActionButton floatingActionButton) {
        this.floatingActionButton = floatingActionButton;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // The cast expects a LinearLayoutManager, and another manager type would throw
        // ClassCastException. With no manager set, the button keeps its current state.
        final LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (manager != null) {
            // A negative dy means the list scrolled toward the top. For example, scrolling up with
            // first visible index 5 shows the button, while index 3, or any downward scroll, hides
            // it.
            if (dy < 0 && manager.findFirstVisibleItemPosition() > 3) floatingActionButton.show();
            else floatingActionButton.hide();
        }
    }
}
