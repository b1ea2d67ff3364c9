/*
 * Shows a context menu for one post and performs the chosen entry. Each tap rebuilds the menuItems
 * field from login state and ownership, and an AlertDialog lists it. The dialog listener turns the
 * chosen label into an action number: share, copy, open the editor, confirm and delete, or pick a
 * report reason. Sharing and copying go through AppUtils, editing starts WritePostActivity, and
 * deletion and reports run as RemovePostTask or ReportPostTask.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import app.model.Post;
import app.net.tasks.RemovePostTask;
import app.net.tasks.ReportPostTask;
import app.ui.dialogs.ReportUserDialog;
import app.ui.dialogs.TwoButtonDialog;
import app.util.AppUtils;
import app.util.Prefs;

import ir.zenrira.cafejomle.Activities.WritePostActivity;
import ir.zenrira.cafejomle.R;

/**
 * Post context menu. Its entries depend on login and on whether the viewer's id equals
 * post.userId.
 */
public class PostMenuClickListener implements View.OnClickListener {

    /**
     * Rebuilt on every click and read again by the dialog listener when an entry is chosen, so the
     * index from the dialog points into the array that was shown.
     */
    public String[] menuItems;
    public Context context;
    public Post post;

    public PostMenuClickListener(Context context, Post post){
        this.post = post;
        this.context = context;
    }

    @Override
    public void onClick(View view) {

        // A logged-out viewer gets only share and copy. A logged-in owner also gets edit and
        // delete, and any other logged-in viewer also gets report.
        if (Prefs.isLoggedIn()) {
            if (Prefs.userId.equals(post.userId))
                menuItems = new String[]{"به اشتراک گذاشتن", "کپی متن", "ویرایش", "حذف"};
            else
                menuItems = new String[]{"به اشتراک گذاشتن", "کپی متن", "گزارش تخلف"};

        } else
            menuItems = new String[]{"به اشتراک گذاشتن", "کپی متن"};


        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.context_menu_item, menuItems);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Labels map to actions by their text, so each case must match the arrays above
                // exactly; an unmatched label keeps -1 and the dialog does nothing.
                String item = menuItems[which];
                int action = -1;
                switch (item) {
                    case "گزارش تخلف":
                        action = 4;
                        break;
                    case "کپی متن":
                        action = 1;
                        break;
                    case "به اشتراک گذاشتن":
                        action = 0;
                        break;
                    case "حذف":
                        action = 3;
                        break;
                    case "ویرایش":
                        action = 2;
                        break;
                    default:
                        break;
                }

                // These action numbers differ from those in the comment menu: here report is 4 and
                // delete is 3.
                switch (action){
                    case 0:
                        // Share and copy both send userTitle, a colon, a newline and postText;
                        // copy adds a space before the colon.
                        AppUtils.shareText(context, post.userTitle + ":\n" + post.postText, "به اشتراک گذاری از طریق...");
                        break;

                    case 1:
                        AppUtils.copyToClipboard(post.userTitle + " :\n" + post.postText);
                        break;

                    case 2:
                        // The editor receives postText as "text" and id as "postId".
                        Intent intent = new Intent(context, WritePostActivity.class);
                        intent.putExtra("text", post.postText);
                        intent.putExtra("postId", post.id);
                        // The editor is started from the listener's context, not from the tapped
                        // view.
                        context.startActivity(intent);
                        break;

                    case 3:

                        // Declining the confirmation does nothing, since onNegative is empty.
                        new TwoButtonDialog(){

                            @Override
                            public void onPositive() {
                                // Delete sends userId, password and the post id, in that order, and
                                // runs only on the confirmation's positive choice.
                                new RemovePostTask().execute(Prefs.userId + "", Prefs.password, post.id + "");
                            }

                            @Override
                            public void onNegative() {

                            }
                        }.show(context, "مطمئنی میخوای این پست رو حذف کنی؟", "آره", "نه");
                        break;

                    case 4:
                        // Unlike the comment menu, the report dialog opens without a fresh login
                        // check; the report entry only appears for viewers who were logged in when
                        // the menu was built.
                        new ReportUserDialog(){

                            @Override
                            public void onAction1() {
                                new ReportPostTask(context).execute(post.id, "1");
                            }

                            @Override
                            public void onAction2() {
                                new ReportPostTask(context).execute(post.id, "2");
                            }

                            @Override
                            public void onAction3() {
                                new ReportPostTask(context).execute(post.id, "3");
                            }

                            @Override
                            public void onAction4() {
                                // The fourth reason sends code "0" and the first three send "1" to
                                // "3"; the fifth choice only dismisses the dialog.
                                new ReportPostTask(context).execute(post.id, "0");
                            }

                            @Override
                            public void onAction5() {

                            }
                        }.show(context, "تخلف؟", "به کار بردن کلمات غیراخلاقی", "توهین و تمسخر", "محتوای آزاردهنده یا افراطی", "سایر", "پشیمون شدم");
                        break;
                }
            }
        };


        builder.setAdapter(adapter, listener);
        builder.show();
    }
}
