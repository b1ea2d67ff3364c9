/*
 * Copies a post's author title and text to the clipboard on tap, for rows of PostsAdapter.
 */
package app.adapter;

import android.view.View;

import app.model.Post;
import app.util.AppUtils;

/**
 * Copies text shaped "userTitle :\npostText", for example "Ali :\nhello".
 */
public class TextInfoClickListener2 implements View.OnClickListener {
    public final Post post;

    @Override
    public void onClick(View v) {
            // If either field is null, string concatenation writes it as the text "null".
            AppUtils.copyToClipboard(post.userTitle + " :\n" + post.postText);
    }

    public TextInfoClickListener2(PostsAdapter adapter, Post post) {
        this.post = post;
    }
}
