package app.adapter;

import android.content.Intent;
import android.view.View;

import app.model.Post;
import app.util.Prefs;
import ir.zenrira.cafejomle.Activities.MainActivity;
import ir.zenrira.cafejomle.Activities.OtherPageActivity;

/**
 * Sends post.postTitle as "oid" and post.postDate as "ut". It returns early when post.postTitle
 * equals the logged-in user's id.
 */
public class OpenUserPageListener3 implements View.OnClickListener {
    public final Post post;

    @Override
    public void onClick(View v) {
        if (Prefs.isLoggedIn() && post.postTitle.equals(Prefs.userId)) return;

        Intent i = new Intent(MainActivity.sharedContext, OtherPageActivity.class);
        i.putExtra("ut", post.postDate);
        i.putExtra("oid", post.postTitle);
        MainActivity.sharedContext.startActivity(i);
    }

    public OpenUserPageListener3(PostAdapter3 adapter, Post post) {
        this.post = post;
    }
}
