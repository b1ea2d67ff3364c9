package ir.zenrira.cafejomle.activities;

import dialog.ConfirmDialogListener;

import util.AppUtils;

public final class ConfirmCallback extends ConfirmDialogListener {
    public final SubmitListener submitListener;

    public ConfirmCallback(SubmitListener submitListener) {
        this.submitListener = submitListener;
    }

    @Override
    public final void onConfirm() {
        if (!AppUtils.isNetworkAvailable(submitListener.activity.getBaseContext())) {
            AppUtils.showToast(submitListener.activity, "لطفا اينترنت خود را بررسی کنيد.");
        } else {
            submitListener.activity.new SignUpTask().execute(new String[]{});
        }
    }

    @Override
    public final void onCancel() {
    }
}
