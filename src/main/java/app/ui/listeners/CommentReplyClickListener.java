/*
 * Handles a tap on a post's reply control: without a login it shows the login-required toast, and
 * otherwise it opens PostActivity for the post. Both paths use MainActivity.sharedContext, not the
 * tapped view's context.
 */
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
 * Opens the post's screen only when logged in. Otherwise it shows the login-required
 * message.
 */
public class CommentReplyClickListener implements View.OnClickListener {

    public Post post;

    public CommentReplyClickListener(Post post){
        this.post = post;
    }

    @Override
    public void onClick(View view) {
        if (!Prefs.isLoggedIn())
            AppUtils.showShortToast(MainActivity.sharedContext, MainActivity.sharedContext.getString(R.string.str_required_login_comment));
        else {
            Intent intent = new Intent(MainActivity.sharedContext, PostActivity.class);
            // The post's fields travel under these short keys, so any reader of the extras must
            // use exactly the same keys; liked, likeCount and commentCount are passed as they are
            // stored on the post.
            intent.putExtra("ut", this.post.userTitle);
            intent.putExtra("uid", this.post.userId);
            intent.putExtra("pid", this.post.id);
            intent.putExtra("s", this.post.liked);
            intent.putExtra("sc", this.post.likeCount);
            intent.putExtra("cc", this.post.commentCount);
            intent.putExtra("pt",  this.post.postTime);
            intent.putExtra("t", this.post.postText);
            intent.putExtra("un",  this.post.username);
            MainActivity.sharedContext.startActivity(intent);
        }
    }
}
