/*
 * Opens the author's page in OtherPageActivity for rows of PostsAdapter, started from
 * MainActivity.sharedContext.
 */
package app.adapter;

import android.content.Intent;
import android.view.View;

import app.model.Post;
import app.util.Prefs;
import ir.zenrira.cafejomle.Activities.MainActivity;
import ir.zenrira.cafejomle.Activities.OtherPageActivity;

/**
 * Same user-page behavior, built from a PostsAdapter. The logged-in user's own id opens
 * nothing.
 */
public class OpenUserPageListener4 implements View.OnClickListener {
    public final Post post;

    @Override
    public void onClick(View v) {
        // The own-id check applies only while logged in. When nobody is logged in, every tap opens
        // a page.
        if (Prefs.isLoggedIn() && post.userId.equals(Prefs.userId)) return;

        Intent i = new Intent(MainActivity.sharedContext, OtherPageActivity.class);
        i.putExtra("ut", post.userTitle);
        i.putExtra("oid", post.userId);
        MainActivity.sharedContext.startActivity(i);
    }

    public OpenUserPageListener4(PostsAdapter adapter, Post post) {
        this.post = post;
    }
}
