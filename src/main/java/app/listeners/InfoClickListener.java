/*
 * Shows one fixed short toast on MainActivity.sharedContext whenever the view is clicked. The
 * LoadPageTask passed to the constructor is not kept.
 */
package app.listeners;

import android.view.View;

import ir.zenrira.cafejomle.Activities.MainActivity;
import ir.zenrira.cafejomle.Activities.OtherPageActivity;

import app.util.AppUtils;

public class InfoClickListener implements View.OnClickListener {

    public InfoClickListener(OtherPageActivity.LoadPageTask host) {
    }

    @Override
    public void onClick(View v) {

        AppUtils.showShortToast(MainActivity.sharedContext, "برای این که بتونی مطالب کافه ای ها رو دنبال کنی، باید خودت رو معرفی کنی");
    }
}
