/*
 * Handles taps on a post's author title by opening that author's page in OtherPageActivity,
 * started from MainActivity.sharedContext.
 */
package app.adapter;

import android.content.Intent;
import android.view.View;

import app.model.Post;
import app.util.Prefs;
import ir.zenrira.cafejomle.Activities.MainActivity;
import ir.zenrira.cafejomle.Activities.OtherPageActivity;

/**
 * Same as OpenUserPageListener. Tapping one's own id, post.userId, opens nothing, and
 * post.userTitle goes as "ut".
 */
public class OpenUserPageListener2 implements View.OnClickListener {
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

    public OpenUserPageListener2(PostAdapter3 adapter, Post post) {
        this.post = post;
    }
}
