/*
 * Shows a context menu for one comment when its menu view is tapped, then carries out the chosen
 * entry. The click picks a label set from who the viewer is, and an AlertDialog lists those
 * labels. The dialog listener maps the chosen label back to an action number that copies text,
 * asks for confirmation and deletes, or opens a report dialog. Deletion and reports go out as
 * background tasks keyed by comment.commentId.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import app.model.Comment;
import app.net.tasks.RemoveCommentTask;
import app.net.tasks.ReportCommentTask;
import app.ui.dialogs.ReportUserDialog;
import app.ui.dialogs.TwoButtonDialog;
import app.util.AppUtils;
import app.util.Prefs;

import ir.zenrira.cafejomle.R;

/**
 * Builds a per-comment menu whose entries depend on the viewer: the comment's author, the post
 * owner (postOwnerId), or anyone else.
 */
public class CommentMenuClickListener implements View.OnClickListener {
    public Comment comment;
    public Context context;
    /**
     * Compared with Prefs.userId to decide whether the viewer owns the post this comment belongs
     * to.
     */
    public String postOwnerId;

    public CommentMenuClickListener(Context context, Comment comment, String postOwnerId){
        this.comment = comment;
        this.context = context;
        this.postOwnerId = postOwnerId;
    }


    @Override
    public void onClick(View view) {
        String[] menuItems;

        // 0: own comment, 1: comment on own post, 2: anyone else's comment
        final int stat;
        // The author test runs first, so a viewer who wrote the comment on their own post gets the
        // two-entry author menu, not the four-entry owner menu.
        if (Prefs.userId.equals(this.comment.authorId))
            stat = 0;
        else if (postOwnerId.equals(Prefs.userId))
            stat = 1;
        else
            stat = 2;

        switch (stat){
            case 0 :
                menuItems = new String[]{"کپی متن", "حذف"};
                break;
            case 1 :
                menuItems = new String[]{"کپی متن", "کپی نام کاربری", "حذف", "گزارش تخلف"};
                break;
            default:
                menuItems = new String[]{"کپی متن", "کپی نام کاربری", "گزارش تخلف"};
                break;
        }


        // The dialog listener reads the labels through this reference; it is the same array the
        // adapter was built from, so the index the dialog passes points at the label that was
        // shown.
        final String[] finalMenuItems = menuItems;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.context_menu_item, menuItems);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String item = finalMenuItems[which];
                int action;
                // Actions are chosen by label text, not by position, so each case here must match
                // the menu arrays above exactly; an unmatched label yields -1 and nothing happens.
                switch (item) {
                    case "گزارش تخلف":
                        action = 3;
                        break;
                    case "کپی متن":
                        action = 0;
                        break;
                    case "کپی نام کاربری":
                        action = 1;
                        break;
                    case "حذف":
                        action = 2;
                        break;
                    default:
                        action = -1;
                        break;
                }

                switch (action){
                    case 0:
                        // Copies the author name, a space, a colon, a newline and then the comment
                        // text.
                        AppUtils.copyToClipboard(comment.authorName + " :\n" + comment.text);
                        break;

                    case 1:
                        // Copies the username with an @ prefix.
                        AppUtils.copyToClipboard("@" + comment.username);
                        break;

                    case 2:
                        new TwoButtonDialog(){

                            @Override
                            public void onPositive() {
                                // Runs only on the confirmation's positive choice and sends just
                                // the comment id.
                                new RemoveCommentTask().execute(comment.commentId);
                            }

                            @Override
                            public void onNegative() {

                            }
                        }.show(context, "مطمئنی میخوای این کامنت رو حذف کنی؟", "آره", "نه");
                        break;

                    case 3:
                        // When the viewer is not logged in, choosing report does nothing at all.
                        if (Prefs.isLoggedIn())
                            new ReportUserDialog(){

                                @Override
                                public void onAction1() {
                                    new ReportCommentTask(context).execute(comment.commentId, "1");
                                }

                                @Override
                                public void onAction2() {
                                    new ReportCommentTask(context).execute(comment.commentId, "2");
                                }

                                @Override
                                public void onAction3() {
                                    new ReportCommentTask(context).execute(comment.commentId, "3");
                                }

                                @Override
                                public void onAction4() {
                                    // The fourth reason sends code "0" while the first three send
                                    // "1" to "3"; the fifth choice sends nothing and only closes
                                    // the dialog.
                                    new ReportCommentTask(context).execute(comment.commentId, "0");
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
