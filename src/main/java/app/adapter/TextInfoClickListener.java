package app.adapter;

import android.view.View;

import app.model.Post;
import app.util.AppUtils;

/**
 * Copies userTitle and postText as "userTitle :\npostText", for example "Ali :\nhello".
 */
public class TextInfoClickListener implements View.OnClickListener {
    public final Post post;

    @Override
    public void onClick(View v) {
            AppUtils.copyToClipboard(post.userTitle + " :\n" + post.postText);
    }

    public TextInfoClickListener(PostAdapter3 adapter, Post post) {
        this.post = post;
    }
}
