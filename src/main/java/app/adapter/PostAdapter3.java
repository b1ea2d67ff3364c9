/*
 * Binds posts to item_post rows: text, author, counts, relative time, avatar, and an optional
 * preview of the first image link in the text. Each bind also turns URLs and hashtags into links
 * and attaches fresh listeners that share per-row objects. One LikeClickListener serves the star,
 * the like count and double taps, and one PostMenuClickListener serves the menu button and long
 * presses. A GestureDetector on the text sends confirmed single taps to the LinkHandler.
 */
package app.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Post;
import app.ui.holders.PostViewHolder;
import app.ui.listeners.CommentReplyClickListener;
import app.ui.listeners.LikeClickListener;
import app.ui.listeners.PostMenuClickListener;
import app.util.AppUtils;
import app.util.LinkHandler;
import app.util.Prefs;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import ir.zenrira.cafejomle.Activities.MainActivity;
import ir.zenrira.cafejomle.R;
import app.theme.Theme;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<Post> posts;
    /**
     * ImagePreviewClickListener uses this context for its dialog, and PostMenuClickListener
     * receives it as well.
     */
    public Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        PostViewHolder postHolder = ((PostViewHolder) holder);
            Post post = posts.get(i);
            postHolder.menuButton.setColorFilter(Theme.iconColor);
            // On API 19 and below the star checkbox gets its selector drawable set explicitly.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
                postHolder.starBox.setButtonDrawable(R.drawable.selector_like);

            // The body comes from postText, the title from userTitle and the username from username.
            postHolder.text.setText(post.postText);
            postHolder.userTitle.setText(post.userTitle);
            postHolder.starBox.setChecked(post.liked);
            postHolder.commentCount.setText(AppUtils.toPersianDigits(post.commentCount));
            postHolder.postTime.setText(AppUtils.formatTimeAgo(post.postTime));
            postHolder.username.setText("@" + post.username);
            postHolder.likeCount.setText(AppUtils.toPersianDigits(post.likeCount));

            // A null or "0" userImageId means the default avatar. Otherwise the path is
            // userId.userImageId.jpg, such as uploads/42.ab12.jpg.
            if (post.userImageId == null || post.userImageId.equals("0")) {
                Picasso.get().cancelRequest(postHolder.avatar);
                postHolder.avatar.setImageResource(R.drawable.ic_user_48);
            } else {
                RequestCreator request = Picasso.get().load("http://app.example/cafejomle/uploads/" + post.userId + "." + post.userImageId + ".jpg");
                request.fit();
                request.centerCrop();
                request.noFade();
                request.into(postHolder.avatar, null);
            }

            // A match needs a name, a dot, and one of the endings com, ir, net or org, then any
            // run of non-space characters up to a dot and a jpg, jpeg, bmp or png extension. The
            // scheme is optional, so a link without http also matches.
            final Pattern linkMatcher = Pattern.compile("\\b((https?)://)?(\\S+)[.](com|ir|net|org)[(\\S)]*[.](jpg|jpeg|bmp|png)");
            final Matcher matcher = linkMatcher.matcher(post.postText);

            // The preview appears only when the setting allows it and the text has a match. find()
            // also leaves the matcher holding the match that ImagePreviewClickListener reads
            // later.
            if (Prefs.showPreviewImages && matcher.find()) {
                postHolder.postImage.setVisibility(View.VISIBLE);

                // Uses the same encoding as the preview dialog, but is scaled to the thumbnail
                // with fit and centerCrop.
                RequestCreator request = Picasso.get().load(Uri.encode(AppUtils.imageLink(matcher), "@#&=*+-_.,:!?()/~'%"));
                request.placeholder(R.drawable.progress_animation);
                request.error(R.drawable.broken_file);
                request.fit();
                request.centerCrop();
                request.noFade();
                request.into(postHolder.postImage, null);

                // replaceFirst applies the same pattern from the start of the text, so it removes
                // the same link the preview shows.
                if (Prefs.hideImagesLink)
                    postHolder.text.setText(post.postText.replaceFirst("\\b((https?)://)?(\\S+)[.](com|ir|net|org)[(\\S)]*[.](jpg|jpeg|bmp|png)", ""));

                postHolder.postImage.setOnClickListener(new ImagePreviewClickListener(this, matcher));

            } else {
                // Hiding the image here as well means a recycled row never keeps an earlier post's
                // picture.
                postHolder.postImage.setVisibility(View.GONE);
            }

            // The same LinkHandler is both the text's movement method and the target of confirmed
            // single taps in PostDoubleTapListener.
            final LinkHandler linkHandler = new LinkHandler();
            postHolder.text.setMovementMethod(linkHandler);

            // These run on the text as it finally stands, after any image link has been removed.
            AppUtils.linkifyUrls(postHolder.text);
            AppUtils.linkifyHashtags(postHolder.text);
            AppUtils.replaceUrlSpans(postHolder.text);

            AppUtils.setCertificateBadge(postHolder.certificateIcon, postHolder.avatar, post.userId);

            postHolder.copyButton.setOnClickListener(new TextInfoClickListener(this, post));

            postHolder.avatar.setOnClickListener(new OpenUserPageListener(this, post));

            postHolder.userTitle.setOnClickListener(new OpenUserPageListener2(this, post));

            postHolder.username.setOnClickListener(new OpenUserPageListener3(this, post));

            // A single listener serves the star, the like count and double taps, so all three act
            // on the same holder and post.
            final LikeClickListener likeListener = new LikeClickListener(postHolder, post);
            postHolder.starBox.setOnClickListener(likeListener);
            postHolder.likeCount.setOnClickListener(likeListener);

            final CommentReplyClickListener commentListener = new CommentReplyClickListener(post);
            postHolder.commentButton.setOnClickListener(commentListener);
            postHolder.commentCount.setOnClickListener(commentListener);

            // Built with the adapter's context. Long presses reach it through PostGestureListener.
            PostMenuClickListener postActions = new PostMenuClickListener(context, post);

            postHolder.menuButton.setOnClickListener(postActions);
            // long press opens the post menu, double tap likes, single tap follows links
            GestureDetector detector = new GestureDetector(MainActivity.sharedContext, new PostGestureListener(this, postActions));
            detector.setOnDoubleTapListener(new PostDoubleTapListener(this, likeListener, linkHandler));
            // PostTouchListener passes every touch to the detector and returns false, so the text
            // view still handles the event itself.
            postHolder.text.setOnTouchListener(new PostTouchListener(this, detector));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_post, viewGroup, false);
        return new PostViewHolder(v);
    }

    public PostAdapter3(Context context, List<Post> posts) {
        this.posts = posts;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }
}
