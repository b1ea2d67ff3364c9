/*
 * Opens a post author's profile page when clicked, passing the author's title and id as the extras
 * "ut" and "oid".
 */
package app.adapter;

import android.content.Intent;
import android.view.View;

import ir.zenrira.cafejomle.Activities.MainActivity;
import ir.zenrira.cafejomle.Activities.OtherPageActivity;

import app.model.Post;
import app.util.Prefs;

public class OpenItemListener implements View.OnClickListener {
    public final Post item;

    public OpenItemListener(PostsAdapter host, Post item) {
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // The login check comes first, so Prefs.userId is compared only during a session. A
        // logged-in user tapping their own post gets no page.
        if(Prefs.isLoggedIn() && item.userId.equals(Prefs.userId)) return;

        // The intent and the launch both use the shared main activity context, not the clicked
        // view's.
        Intent intent = new Intent(MainActivity.sharedContext, OtherPageActivity.class);
        intent.putExtra("ut", item.userTitle);
        intent.putExtra("oid", item.userId);
        MainActivity.sharedContext.startActivity(intent);
    }
}
