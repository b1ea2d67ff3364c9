package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import app.model.Post;
import app.util.AppUtils;
import app.util.Prefs;

import ir.zenrira.cafejomle.Activities.MainActivity;
import ir.zenrira.cafejomle.Activities.PostActivity;
import ir.zenrira.cafejomle.R;

/**
 * Opens the comment's post screen only when logged in. Otherwise it shows the login-required
 * message.
 */
public class CommentReplyClickListener implements View.OnClickListener {

    public Post comment;

    public CommentReplyClickListener(Post comment){
        this.comment = comment;
    }

    @Override
    public void onClick(View view) {
        if (!Prefs.isLoggedIn())
            AppUtils.showShortToast(MainActivity.sharedContext, MainActivity.sharedContext.getString(R.string.str_required_login_comment));
        else {
            // The receiving activity reads these extras by key, so the key strings must stay in
            // step with it. Each key carries the field shown beside it.
            Intent intent = new Intent(MainActivity.sharedContext, PostActivity.class);
            intent.putExtra("ut", this.comment.userTitle);
            intent.putExtra("uid", this.comment.userId);
            intent.putExtra("pid", this.comment.id);
            intent.putExtra("s", this.comment.liked);
            intent.putExtra("sc", this.comment.likeCount);
            intent.putExtra("cc", this.comment.commentCount);
            intent.putExtra("pt",  this.comment.postTime);
            intent.putExtra("t", this.comment.postText);
            intent.putExtra("un",  this.comment.username);
            MainActivity.sharedContext.startActivity(intent);
        }
    }
}
