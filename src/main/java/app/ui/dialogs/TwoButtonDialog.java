/*
 * Shows a themed confirm dialog. show builds a new Dialog from the message layout and labels its
 * two buttons. Each button calls its abstract callback and then dismisses.
 */
package app.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.theme.Theme;

import app.util.AppUtils;

import ir.zenrira.cafejomle.R;

public abstract class TwoButtonDialog {
    public abstract void onPositive();
    public abstract void onNegative();
    
    /**
     * btn1 labels the positive button, R.id.btn, and btn2 the negative one, R.id.btn2. The
     * callbacks run only from these clicks, so closing the dialog any other way calls neither.
     */
    public void show(Context context, String text, String btn1, String btn2 ){
        final Dialog dialog = new Dialog(context, Theme.dialogTheme());
        dialog.setContentView(R.layout.dialog_message);
        TextView tv = (TextView) dialog.findViewById(R.id.tv);
        Button btn = (Button) dialog.findViewById(R.id.btn);
        Button btn_neg = (Button) dialog.findViewById(R.id.btn2);
        btn.setTypeface(AppUtils.font);
        btn_neg.setTypeface(AppUtils.font);
        btn.setText(btn1);
        btn_neg.setText(btn2);
        tv.setText(text);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs first, so if it throws, dismiss is skipped and the dialog
                // stays up.
                onPositive();
                dialog.dismiss();
            }
        });
        btn_neg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNegative();
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
