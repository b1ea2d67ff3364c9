/*
 * On click, starts a new FollowUserTask on the host task's activity, passing that activity's
 * userId as its only argument.
 */
package app.listeners;

import android.view.View;

import ir.zenrira.cafejomle.Activities.OtherPageActivity;

public class RetryClickListener implements View.OnClickListener {
    public final OtherPageActivity.LoadPageTask host;

    public RetryClickListener(OtherPageActivity.LoadPageTask host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {

        host.outer.new FollowUserTask().execute(new String[]{host.outer.userId});
    }
}
