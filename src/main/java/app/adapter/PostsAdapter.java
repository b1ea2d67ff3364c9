/*
 * Binds a list of Post objects to item_post rows in a RecyclerView. onBindViewHolder fills the
 * texts, loads the avatar with Picasso or falls back to a default icon, and shows a preview of the
 * first image link when previews are on. It then linkifies the text and attaches new click
 * listeners built around the current post. A GestureDetector on the text sends double-tap
 * callbacks to TapGestureListener, which gets the like listener and link handler, and other
 * gesture callbacks to GestureForwardListener, which gets the menu listener.
 */
package app.adapter;

import android.net.Uri;
import android.os.Build;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ir.zenrira.cafejomle.Activities.MainActivity;
import ir.zenrira.cafejomle.R;

import app.model.Post;
import app.ui.holders.PostViewHolder;
import app.ui.listeners.CommentReplyClickListener;
import app.ui.listeners.LikeClickListener;
import app.ui.listeners.PostMenuClickListener;
import app.util.AppUtils;
import app.util.LinkHandler;
import app.util.Prefs;

import app.theme.Theme;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostsAdapter extends RecyclerView.Adapter {

    public List<Post> posts;

    public PostsAdapter(List<Post> posts) {
        // The list is kept by reference, and getItemCount reads its size on every call.
        this.posts = posts;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_post, viewGroup, false);
        return new PostViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int pos) {

        final PostViewHolder viewHolder = (PostViewHolder) holder;
        final Post item = posts.get(pos);

        viewHolder.menuButton.setColorFilter(Theme.iconColor);

        // On API level 19 and lower the like box gets selector_like set here; newer versions keep
        // the drawable from the layout.
        if (Build.VERSION.SDK_INT <= 19) {
            viewHolder.starBox.setButtonDrawable(R.drawable.selector_like);
        }

        viewHolder.text.setText(item.postText);
        viewHolder.userTitle.setText(item.userTitle);
        viewHolder.starBox.setChecked(item.liked);
        viewHolder.commentCount.setText(AppUtils.toPersianDigits(item.commentCount));
        viewHolder.postTime.setText(AppUtils.formatTimeAgo(item.postTime));
        viewHolder.username.setText(new StringBuilder("@").append(item.username).toString());
        viewHolder.likeCount.setText(AppUtils.toPersianDigits(item.likeCount));

        String imageId = item.userImageId;
        // A null or "0" image id means the user has no uploaded avatar.
        if (imageId != null && !imageId.equals("0")) {
            // For example, userId 15 and userImageId 3 give .../uploads/15.3.jpg.
            String src = new StringBuilder("http://media.example/uploads/").append(item.userId).append(".").append(item.userImageId).append(".jpg").toString();
            RequestCreator imgRequest = Picasso.get().load(src);
            imgRequest.fit();
            imgRequest.centerCrop();
            imgRequest.noFade();
            imgRequest.into(viewHolder.avatar, null);
        } else {
            // Holders are recycled, so a pending load started for an earlier post is cancelled;
            // otherwise it could finish later and replace the default icon.
            Picasso.get().cancelRequest(viewHolder.avatar);
            viewHolder.avatar.setImageResource(R.drawable.ic_user_48);
        }

        // first image link in the post text, shown as a preview
        Matcher matcher = Pattern.compile("\\b((https?)://)?(\\S+)[.](com|ir|net|org)[(\\S)]*[.](jpg|jpeg|bmp|png)").matcher(item.postText);
        // Because of short-circuit evaluation, find() runs only when previews are enabled.
        // AppUtils.imageLink and the click listener rely on the matcher already holding a match.
        if (Prefs.showPreviewImages && matcher.find()) {
            viewHolder.postImage.setVisibility(View.VISIBLE);

            // Characters in the allowed set, such as slash, colon, ampersand and percent, stay as
            // they are so the URL keeps its structure and existing escapes. Other characters, such
            // as spaces or non-ASCII letters, are percent-encoded.
            String encodedUrl = Uri.encode(AppUtils.imageLink(matcher), "@#&=*+-_.,:!?()/~'%");
            RequestCreator imgRequest = Picasso.get().load(encodedUrl);
            imgRequest.placeholder(R.drawable.progress_animation);
            imgRequest.error(R.drawable.broken_file);
            imgRequest.fit();
            imgRequest.centerCrop();
            imgRequest.noFade();
            imgRequest.into(viewHolder.postImage, null);

            // This overwrites the text set earlier with the first image link removed. It has to
            // happen before the linkify calls below, which work on whatever text the view holds at
            // that point.
            if (Prefs.hideImagesLink) {
                viewHolder.text.setText(item.postText.replaceFirst("\\b((https?)://)?(\\S+)[.](com|ir|net|org)[(\\S)]*[.](jpg|jpeg|bmp|png)", ""));
            }

            viewHolder.postImage.setOnClickListener(new ImagePreviewClickListener2(this, matcher));
        } else {
            // A recycled row may still show a preview from another post, so it is hidden
            // explicitly.
            viewHolder.postImage.setVisibility(View.GONE);
        }

        // This one LinkHandler is both the text's movement method and an argument to
        // TapGestureListener, so both work with the same instance.
        LinkHandler linkHandler = new LinkHandler();
        viewHolder.text.setMovementMethod(linkHandler);
        AppUtils.linkifyUrls(viewHolder.text);
        AppUtils.linkifyHashtags(viewHolder.text);
        AppUtils.replaceUrlSpans(viewHolder.text);
        AppUtils.setCertificateBadge(viewHolder.certificateIcon, viewHolder.avatar, item.userId);

        // One listener serves the star box, the like count and the double-tap path, so all three
        // act on the same post and view holder.
        LikeClickListener likeListener = new LikeClickListener(viewHolder, item);
        viewHolder.starBox.setOnClickListener(likeListener);
        viewHolder.likeCount.setOnClickListener(likeListener);
        viewHolder.copyButton.setOnClickListener(new TextInfoClickListener2(this, item));
        viewHolder.avatar.setOnClickListener(new OpenUserPageListener4(this, item));
        viewHolder.userTitle.setOnClickListener(new OpenItemListener(this, item));
        viewHolder.username.setOnClickListener(new OpenNotifListener(this, item));
        PostMenuClickListener menuListener = new PostMenuClickListener(MainActivity.sharedContext, item);
        viewHolder.menuButton.setOnClickListener(menuListener);

        CommentReplyClickListener commentListener = new CommentReplyClickListener(item);
        viewHolder.commentButton.setOnClickListener(commentListener);
        viewHolder.commentCount.setOnClickListener(commentListener);

        GestureForwardListener forwardListener = new GestureForwardListener(this, menuListener);
        final GestureDetector gestureDetector = new GestureDetector(MainActivity.sharedContext, forwardListener);
        gestureDetector.setOnDoubleTapListener(new TapGestureListener(this, likeListener, linkHandler));
        // The detector needs the touch listener to receive events. Since that listener returns
        // false, the LinkHandler movement method still gets every touch.
        viewHolder.text.setOnTouchListener(new GestureTouchListener(this, gestureDetector));
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }
}
