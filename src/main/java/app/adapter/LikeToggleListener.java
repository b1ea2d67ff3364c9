/*
 * Reacts to a tap on a checkbox by reading its new checked state and starting either
 * UserAdapter2's FollowTask when checked or its UnfollowTask when unchecked. Both tasks get the
 * same four strings: the saved user id, the saved password, the member's id and the row position.
 */
package app.adapter;

import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;

import app.model.Member;
import app.util.Prefs;

public class LikeToggleListener implements View.OnClickListener {
    public final UserAdapter2 manager;
    public final Member item;
    public final int position;

    public LikeToggleListener(UserAdapter2 manager, Member item, int position) {
        this.manager = manager;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // The view must be a CheckBox, or the cast throws.
        if (((CheckBox) view).isChecked()) {
            final AsyncTask task = this.manager.new FollowTask(null);
            task.execute(new String[]{Prefs.userId, Prefs.password, this.item.userId + "", this.position + ""});
        } else {
            final AsyncTask task = this.manager.new UnfollowTask(null);
            task.execute(new String[]{Prefs.userId, Prefs.password, this.item.userId + "", this.position + ""});
        }
    }
}
