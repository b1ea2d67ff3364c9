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
            intent.putExtra("ut", this.comment.postDate);
            intent.putExtra("uid", this.comment.postTitle);
            intent.putExtra("pid", this.comment.authorName);
            intent.putExtra("s", this.comment.pinned);
            intent.putExtra("sc", this.comment.content);
            intent.putExtra("cc", this.comment.authorAvatar);
            intent.putExtra("pt",  this.comment.authorId);
            intent.putExtra("t", this.comment.imageHash);
            intent.putExtra("un",  this.comment.postId);
            MainActivity.sharedContext.startActivity(intent);
        }
    }
}
