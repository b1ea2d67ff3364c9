/*
 * Handles taps on a member row's check box. The checked state after the tap chooses FollowTask or
 * UnfollowTask on the owning UserAdapter. Either task receives the saved credentials, the member's
 * userId and the row position, each as a string.
 */
package app.adapter;

import android.view.View;
import android.widget.CheckBox;

import app.model.Member;
import app.util.Prefs;

public class LikeCheckListener implements View.OnClickListener {
    public final UserAdapter owner;
    public final Member item;
    public final int position;

    public LikeCheckListener(UserAdapter outer, Member item, int position) {

        this.owner = outer;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        CheckBox checkBox = (CheckBox) v;
        if (checkBox.isChecked()) {
            owner.new FollowTask().execute(Prefs.userId, Prefs.password, item.userId + "", position + "");
        } else {
            owner.new UnfollowTask().execute(Prefs.userId, Prefs.password, item.userId + "", position + "");
        }
    }
}
