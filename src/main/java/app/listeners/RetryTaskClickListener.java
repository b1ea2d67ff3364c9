/*
 * On click, starts a new UnfollowUserTask on the activity that owns the given FollowUserTask,
 * passing that activity's userId as its only argument.
 */
package app.listeners;

import android.view.View;

import ir.zenrira.cafejomle.Activities.OtherPageActivity;

public class RetryTaskClickListener implements View.OnClickListener {
    public final OtherPageActivity.FollowUserTask host;

    public RetryTaskClickListener(OtherPageActivity.FollowUserTask host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {

        host.outer.new UnfollowUserTask().execute(new String[]{host.outer.userId});
    }
}
