/*
 * On click, starts a new UnfollowUserTask on the host task's activity, passing that activity's
 * userId as its only argument.
 */
package app.listeners;

import android.view.View;

import ir.zenrira.cafejomle.Activities.OtherPageActivity;

public class ReloadClickListener implements View.OnClickListener {
    public final OtherPageActivity.LoadPageTask host;

    public ReloadClickListener(OtherPageActivity.LoadPageTask host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {

        host.outer.new UnfollowUserTask().execute(new String[]{host.outer.userId});
    }
}
