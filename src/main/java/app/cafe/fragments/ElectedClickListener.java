/*
 * Click handler for the title logo that ElectedTask sets up: a tap shows ForumCache's forum name
 * in a long toast, and the context comes from the task's fragment.
 */
package app.cafe.fragments;

import android.view.View;

import app.util.AppUtils;
import app.util.ForumCache;

public class ElectedClickListener implements View.OnClickListener {

    public final ElectedFragment.ElectedTask task;

    public ElectedClickListener(ElectedFragment.ElectedTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        AppUtils.showLongToast(task.fragment.getContext(), ForumCache.forumName);
    }
}
