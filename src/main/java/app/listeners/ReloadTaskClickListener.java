/*
 * On click, starts a new FollowUserTask on the activity that owns the given UnfollowUserTask,
 * passing that activity's userId as its only argument.
 */
package app.listeners;

import android.view.View;

import ir.zenrira.cafejomle.Activities.OtherPageActivity;

public class ReloadTaskClickListener implements View.OnClickListener {
    public final OtherPageActivity.UnfollowUserTask host;

    public ReloadTaskClickListener(OtherPageActivity.UnfollowUserTask host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {

        host.outer.new FollowUserTask().execute(new String[]{host.outer.userId});
    }
}
