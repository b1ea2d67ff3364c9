package app.adapter;

import android.view.View;

import app.model.Post;
import app.util.AppUtils;

/**
 * Copies text shaped "postDate :\nimageHash", for example "5m :\nhello".
 */
public class TextInfoClickListener2 implements View.OnClickListener {
    public final Post post;

    @Override
    public void onClick(View v) {
            AppUtils.copyToClipboard(post.postDate + " :\n" + post.imageHash);
    }

    public TextInfoClickListener2(PostsAdapter adapter, Post post) {
        this.post = post;
    }
}
