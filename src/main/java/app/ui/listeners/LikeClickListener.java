package app.ui.listeners;

import android.view.View;

import app.model.Post;
import app.net.tasks.LikeTask;
import app.ui.holders.PostViewHolder;
import app.util.AppUtils;
import app.util.Prefs;

import ir.zenrira.cafejomle.Activities.MainActivity;
import ir.zenrira.cafejomle.R;

public class LikeClickListener implements View.OnClickListener {
    public PostViewHolder holder;
    public Post post;

    public LikeClickListener(PostViewHolder holder, Post post){
        this.holder = holder;
        this.post = post;
    }

    @Override
    public void onClick(View view) {
        // liked marks a post already liked. When it is set, the box is forced back to checked
        // and nothing is sent, so a second tap cannot unlike.
        if (post.liked)
            holder.starBox.setChecked(true);
        else if (!Prefs.isLoggedIn()){
            holder.starBox.setChecked(false);
            AppUtils.showShortToast(MainActivity.sharedContext, MainActivity.sharedContext.getString(R.string.str_required_login_like));
        }else if (!AppUtils.isNetworkConnected(MainActivity.sharedContext)){
            holder.starBox.setChecked(false);
            AppUtils.showShortToast(MainActivity.sharedContext, "\u0644\u0637\u0641\u0627 \u0627\u064a\u0646\u062a\u0631\u0646\u062a \u062e\u0648\u062f \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u064a\u062f.");
        } else {
            // The UI updates before the request finishes. Setting liked makes later taps skip the
            // request.
            holder.starBox.setChecked(true);
            new LikeTask().execute(post.id, Prefs.userId, Prefs.password);
            post.liked = true;
            try {
                // likeCount is read as the current count, so "41" shows 42. A non-numeric value
                // leaves the old text. The new count is not written back to likeCount.
                holder.likeCount.setText(AppUtils.toPersianDigits("" + (Integer.parseInt(post.likeCount) + 1)));
            }catch (Exception ign){}
        }
    }
}
