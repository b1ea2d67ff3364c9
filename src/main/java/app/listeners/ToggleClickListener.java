/*
 * On click, redraws the host activity's title with the task's displayName and bio, passing the
 * inverse of the current multiLine value, so each tap switches that setting.
 */
package app.listeners;

import android.view.View;

import ir.zenrira.cafejomle.Activities.OtherPageActivity;

public class ToggleClickListener implements View.OnClickListener {
    public final OtherPageActivity.LoadPageTask host;

    public ToggleClickListener(OtherPageActivity.LoadPageTask host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        OtherPageActivity activity = host.outer;
        activity.updateTitle(host.displayName, host.bio, !activity.multiLine, false);
    }
}
