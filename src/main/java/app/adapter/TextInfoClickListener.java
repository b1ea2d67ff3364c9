package app.adapter;

import android.view.View;

import app.model.Post;
import app.util.AppUtils;

/**
 * Copies postDate and imageHash as "postDate :\nimageHash", for example "5m :\nhello".
 */
public class TextInfoClickListener implements View.OnClickListener {
    public final Post post;

    @Override
    public void onClick(View v) {
            AppUtils.copyToClipboard(post.postDate + " :\n" + post.imageHash);
    }

    public TextInfoClickListener(PostAdapter3 adapter, Post post) {
        this.post = post;
    }
}
