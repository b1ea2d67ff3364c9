package app.adapter;

import android.content.Intent;
import android.view.View;

import app.model.Post;
import app.util.Prefs;
import ir.zenrira.cafejomle.Activities.MainActivity;
import ir.zenrira.cafejomle.Activities.OtherPageActivity;

/**
 * Opens the page of the user whose id is post.userId, titled with post.userTitle. Nothing
 * happens when that id is the logged-in user's.
 */
public class OpenUserPageListener implements View.OnClickListener {
    public final Post post;

    @Override
    public void onClick(View v) {
        if (Prefs.isLoggedIn() && post.userId.equals(Prefs.userId)) return;

        Intent i = new Intent(MainActivity.sharedContext, OtherPageActivity.class);
        i.putExtra("ut", post.userTitle);
        i.putExtra("oid", post.userId);
        MainActivity.sharedContext.startActivity(i);
    }

    public OpenUserPageListener(PostAdapter3 adapter, Post post) {
        this.post = post;
    }
}
