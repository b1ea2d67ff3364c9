/*
 * Handles the signup confirmation dialog: the positive button starts the activity's SignupTask if
 * the network is up and otherwise shows a toast, while the negative button does nothing.
 */
package ir.zenrira.cafejomle.activities;

import app.ui.dialogs.TwoButtonDialog;

import app.util.AppUtils;

public final class ConfirmCallback extends TwoButtonDialog {
    public final SubmitListener submitListener;

    public ConfirmCallback(SubmitListener submitListener) {
        this.submitListener = submitListener;
    }

    @Override
    public final void onPositive() {
        // Connectivity is checked again here because it can change after the form was checked.
        if (!AppUtils.isNetworkConnected(submitListener.activity.getBaseContext())) {
            AppUtils.showShortToast(submitListener.activity, "لطفا اينترنت خود را بررسی کنيد.");
        } else {
            submitListener.activity.new SignupTask().execute();
        }
    }

    @Override
    public final void onNegative() {
    }
}
