/*
 * Shows a themed dialog with a message and five buttons, and hands each press to an abstract
 * callback. A subclass supplies the five actions, and the caller supplies the text and labels.
 * Each call to show builds a new Dialog, so no state carries over between showings.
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

public abstract class ReportUserDialog {
    /**
     * Called for the first button, R.id.btn. onAction2 through onAction5 map to btn2 through btn5
     * in the same order.
     */
    public abstract void onAction1();

    public abstract void onAction2();

    public abstract void onAction3();

    public abstract void onAction4();

    public abstract void onAction5();

    /**
     * Labels follow parameter order: btn1 labels R.id.btn, and btn2 to btn5 label the buttons with
     * matching ids. All five buttons get the app font. The dialog is not returned, so the caller
     * gets no handle to close it.
     */
    public void show(Context context, String text, String btn1, String btn2, String btn3, String btn4, String btn5) {
        final Dialog dialog = new Dialog(context, Theme.dialogTheme());
        dialog.setContentView(R.layout.dialog_report_user);
        TextView tv = (TextView) dialog.findViewById(R.id.tv);
        Button btnO1 = (Button) dialog.findViewById(R.id.btn);
        Button btnO2 = (Button) dialog.findViewById(R.id.btn2);
        Button btnO3 = (Button) dialog.findViewById(R.id.btn3);
        Button btnO4 = (Button) dialog.findViewById(R.id.btn4);
        Button btnO5 = (Button) dialog.findViewById(R.id.btn5);

        btnO1.setTypeface(AppUtils.font);
        btnO2.setTypeface(AppUtils.font);
        btnO3.setTypeface(AppUtils.font);
        btnO4.setTypeface(AppUtils.font);
        btnO5.setTypeface(AppUtils.font);
        btnO1.setText(btn1);
        btnO2.setText(btn2);
        btnO3.setText(btn3);
        btnO4.setText(btn4);
        btnO5.setText(btn5);
        tv.setText(text);

        btnO1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAction1();
                // Dismissal comes after the action, so if the action throws, the dialog stays
                // open.
                dialog.dismiss();
            }
        });
        btnO2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAction2();
                dialog.dismiss();
            }
        });
        btnO3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAction3();
                dialog.dismiss();
            }
        });
        btnO4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAction4();
                dialog.dismiss();
            }
        });
        btnO5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAction5();
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
