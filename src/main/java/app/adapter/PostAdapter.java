/*
 * Feeds a RecyclerView with the posts followed by one footer row that loads the next page.
 * getItemCount reports one extra position whenever posts exist, getItemViewType marks the last
 * position as type 1, and onCreateViewHolder and onBindViewHolder build and fill either a post row
 * or the footer to match. Binding a post fills its texts, loads the avatar and an optional preview
 * image with Picasso, and wires its click, long-press and double-tap handlers. The footer button
 * starts LoadPostsTask with the last post's id, and its result is appended to posts on the main
 * thread before the whole list is rebound.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Post;
import app.theme.Theme;
import app.ui.holders.PostViewHolder;
import app.ui.listeners.CommentReplyClickListener;
import app.ui.listeners.LikeClickListener;
import app.ui.listeners.PostMenuClickListener;
import app.util.AppUtils;
import app.util.HttpUtils;
import app.util.LinkHandler;
import app.util.Prefs;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import ir.zenrira.cafejomle.Activities.MainActivity;
import ir.zenrira.cafejomle.Activities.OtherPageActivity;
import ir.zenrira.cafejomle.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list in display order: positions 0 to size-1 map straight to it and the footer sits
     * at size. LoadPostsTask appends to its end, and being final it is changed in place rather
     * than replaced.
     */
    public final List<Post> posts = new ArrayList<>();

    /**
     * Footer position that is bound as hidden: when the footer binds at this position its view is
     * set GONE instead of showing the load button.
     */
    public int hiddenPosition;

    // Set by getItemViewType(); a bind reads the type of its own holder
    public int currentViewType;

    /**
     * Set once by the constructor and used for the image dialog, toasts, the network check and the
     * menu listener.
     */
    public Context context;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder rh;

        // Type 0 inflates a post row; any other type, which getItemViewType only ever returns as
        // 1, inflates the load-more footer.
        if (viewType == 0) {
            View view = HttpUtils.inflate(parent, R.layout.item_post, parent, false);
            rh = new PostViewHolder(view);
        } else {
            View view = HttpUtils.inflate(parent, R.layout.recyclerview_items_more, parent, false);
            rh = new LoadMoreViewHolder(view);
        }

        return rh;
    }

    @Override
    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int pos) {

        if (holder.getItemViewType() == 0) {
            final PostViewHolder postViewHolder = (PostViewHolder) holder;
            final Post post = posts.get(pos);

            postViewHolder.menuButton.setColorFilter(Theme.iconColor);

            if (Build.VERSION.SDK_INT <= 19) {
                postViewHolder.starBox.setButtonDrawable(R.drawable.selector_like);
            }

            // Finds an image link in the text: an optional http or https scheme, a host ending in
            // .com, .ir, .net or .org, then any run of non-space characters ending in .jpg, .jpeg,
            // .bmp or .png. For example, "see site.ir/a/b.png now" matches "site.ir/a/b.png". The
            // matcher is only advanced by the find() call below, and the preview click listener
            // passes the same matcher to imageLink later.
            final Matcher imgSrcMatcher = Pattern
                    .compile("\\b((https?)://)?(\\S+)[.](com|ir|net|org)[(\\S)]*[.](jpg|jpeg|bmp|png)")
                    .matcher(post.postText);

            // The full text is set first so that the hideImagesLink step below can overwrite it
            // with the link removed.
            postViewHolder.text.setText(post.postText);
            postViewHolder.userTitle.setText(post.userTitle);
            postViewHolder.starBox.setChecked(post.liked);
            postViewHolder.commentCount.setText(AppUtils.toPersianDigits(post.commentCount));
            postViewHolder.postTime.setText(AppUtils.formatTimeAgo(post.postTime));
            postViewHolder.username.setText(HttpUtils.newBuilder("@").append(post.username).toString());
            postViewHolder.likeCount.setText(AppUtils.toPersianDigits(post.likeCount));

            // An avatar is fetched only for an image id that is neither null nor "0". The file
            // name is userId.imageId.jpg, so user 12 with image 5 loads 12.5.jpg.
            if (post.userImageId != null && !post.userImageId.equals("0")) {
                RequestCreator avatarRequest = Picasso.get()
                        .load(HttpUtils.newBuilder("http://api.example/app/uploads/").append(post.userId).append(".").append(post.userImageId).append(".jpg").toString());
                avatarRequest.fit();
                avatarRequest.centerCrop();
                avatarRequest.noFade();
                avatarRequest.into(postViewHolder.avatar, null);
            } else {
                // Cancels any load still pending for this recycled ImageView, so an earlier post's
                // avatar cannot arrive after the placeholder is set.
                Picasso.get().cancelRequest(postViewHolder.avatar);
                postViewHolder.avatar.setImageResource(R.drawable.ic_user_48);
            }

            // The preview appears only when the preference is on and the text holds a match. This
            // find() is what positions the matcher that imageLink receives.
            if (Prefs.showPreviewImages && imgSrcMatcher.find()) {
                postViewHolder.postImage.setVisibility(View.VISIBLE);
                RequestCreator imageRequest = Picasso.get()
                        .load(Uri.encode(AppUtils.imageLink(imgSrcMatcher), "@#&=*+-_.,:!?()/~'%"));
                imageRequest.fit();
                imageRequest.placeholder(R.drawable.progress_animation);
                imageRequest.error(R.drawable.broken_file);
                imageRequest.centerCrop();
                imageRequest.noFade();
                imageRequest.into(postViewHolder.postImage, null);

                // Removes only the first match, the same link the preview shows, from the
                // displayed text; post.postText itself stays unchanged.
                if (Prefs.hideImagesLink) {
                    postViewHolder.text.setText(post.postText.replaceFirst("\\b((https?)://)?(\\S+)[.](com|ir|net|org)[(\\S)]*[.](jpg|jpeg|bmp|png)", ""));
                }

                // Tapping the preview opens a themed dialog with the full image, loaded without
                // fit or crop so it keeps its own size.
                postViewHolder.postImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Context c = context;
                        String imgSrc = AppUtils.imageLink(imgSrcMatcher);
                        Dialog imgDialog = new Dialog(c, Theme.dialogTheme());
                        imgDialog.setContentView(R.layout.dialog_preview_image);
                        ImageView imgView = (ImageView) imgDialog.findViewById(R.id.ivPreview);
                        imgView.setBackgroundColor(Theme.previewBackground);

                        RequestCreator previewRequest = Picasso.get()
                                .load(Uri.encode(imgSrc, "@#&=*+-_.,:!?()/~'%"));
                        previewRequest.placeholder(R.drawable.progress_animation);
                        previewRequest.error(R.drawable.broken_file);
                        previewRequest.into(imgView, null);

                        imgDialog.show();
                    }
                });
            } else {
                // Hidden explicitly because a recycled holder may still show the image of an
                // earlier post.
                postViewHolder.postImage.setVisibility(View.GONE);
            }

            // These span passes run after the final text is set, so links and hashtags are found
            // in the text that is actually displayed.
            AppUtils.linkifyUrls(postViewHolder.text);
            AppUtils.linkifyHashtags(postViewHolder.text);
            AppUtils.replaceUrlSpans(postViewHolder.text);
            AppUtils.setCertificateBadge(
                postViewHolder.certificateIcon, postViewHolder.avatar, post.userId);

            // The handler is the text's movement method and is also called by the single-tap
            // callback below to open a link.
            final LinkHandler linkHandler = new LinkHandler(); {
                postViewHolder.text.setMovementMethod(linkHandler);
            }

            // One listener serves the star, the like count and the double-tap callback below,
            // which calls it with a null view.
            LikeClickListener likeListener = new LikeClickListener(postViewHolder, post); {
                postViewHolder.starBox.setOnClickListener(likeListener);
                postViewHolder.likeCount.setOnClickListener(likeListener);
            }

            postViewHolder.copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.copyToClipboard(post.userTitle + " :\n" + post.postText);
                }
            });

            // Opens the author's page unless the viewer is logged in and the post is their own.
            // The title and username views repeat the same rule and the same "ut" and "oid"
            // extras.
            postViewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!Prefs.isLoggedIn() || !post.userId.equals(Prefs.userId)) {
                        Intent intent = new Intent(MainActivity.sharedContext, OtherPageActivity.class);
                        intent.putExtra("ut", post.userTitle);
                        intent.putExtra("oid", post.userId);
                        MainActivity.sharedContext.startActivity(intent);
                    }
                }
            });

            postViewHolder.userTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!Prefs.isLoggedIn() || !post.userId.equals(Prefs.userId)) {
                        Intent intent = new Intent(MainActivity.sharedContext, OtherPageActivity.class);
                        intent.putExtra("ut", post.userTitle);
                        intent.putExtra("oid", post.userId);
                        MainActivity.sharedContext.startActivity(intent);
                    }
                }
            });

            postViewHolder.username.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!Prefs.isLoggedIn() || !post.userId.equals(Prefs.userId)) {
                        Intent intent = new Intent(MainActivity.sharedContext, OtherPageActivity.class);
                        intent.putExtra("ut", post.userTitle);
                        intent.putExtra("oid", post.userId);
                        MainActivity.sharedContext.startActivity(intent);
                    }
                }
            });

            // Shared with the long-press callback, which calls it with a null view.
            final PostMenuClickListener menuListener = new PostMenuClickListener(context, post); {
                postViewHolder.menuButton.setOnClickListener(menuListener);
            }

            CommentReplyClickListener commentListener = new CommentReplyClickListener(post); {
                postViewHolder.commentButton.setOnClickListener(commentListener);
                postViewHolder.commentCount.setOnClickListener(commentListener);
            }

            // Only long press acts here; every other callback returns false, so no gesture is
            // consumed by this listener.
            @SuppressLint("ClickableViewAccessibility")
            final GestureDetector gestureDetector = new GestureDetector(MainActivity.sharedContext, new GestureDetector.OnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent e) {

                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return false;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    menuListener.onClick(null);
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    return false;
                }
            });

            // A single tap, confirmed once no second tap follows, asks the link handler to open a
            // link. A double tap toggles the like through the same listener the star uses.
            gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    linkHandler.openLink();
                    return false;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    likeListener.onClick(null);
                    return false;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return false;
                }
            });

            // Returns false so the TextView still handles every touch itself, including its link
            // movement method, while the detector only observes the events.
            postViewHolder.text.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    gestureDetector.onTouchEvent(event);
                    return false;
                }
            });
        } else if (pos == hiddenPosition) {
            // The hidden footer stays GONE and gets no button listener.
            LoadMoreViewHolder holder1 = (LoadMoreViewHolder) holder;
            holder1.itemView.setVisibility(View.GONE);
        } else {
            LoadMoreViewHolder holder1 = (LoadMoreViewHolder) holder;
            holder1.loadMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Loads the next page only when online. The footer turns INVISIBLE while
                    // loading and becomes visible again when onPostExecute rebinds it, and the
                    // last post's id is sent as the page offset.
                    if (AppUtils.isNetworkConnected(context)) {
                        LoadMoreViewHolder holder1 = (LoadMoreViewHolder) holder;
                        holder1.itemView.setVisibility(View.INVISIBLE);
                        LoadPostsTask loadPostsTask = new LoadPostsTask();
                        loadPostsTask.execute(posts.get(posts.size() - 1).id);
                    } else {
                        // Offline: a fixed toast is shown and the footer stays visible so the user
                        // can try again.
                        AppUtils.showShortToast(context, "\u0644\u0637\u0641\u0627 \u0627\u064a\u0646\u062a\u0631\u0646\u062a \u062e\u0648\u062f \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u064a\u062f.");
                    }
                }
            });

            // Restores visibility, since this holder may have been GONE as hiddenPosition or left
            // INVISIBLE by an earlier click.
            holder1.itemView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // No posts gives 0, so not even a footer is shown; otherwise one extra slot holds the
        // footer, so 20 posts give 21 items.
        if (posts.isEmpty()) {
            return 0;
        } else {
            return posts.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {

        // The last position is the footer: with 20 posts the count is 21, so position 20 gives
        // type 1 and positions 0 to 19 give type 0.
        if (position >= getItemCount() - 1) {
            currentViewType = 1;
            return 1;
        } else {
            currentViewType = 0;
            return 0;
        }
    }

    public PostAdapter(final Context context) {
        this.context = context;
    }

    /**
     * Fetches the next page off the main thread and appends it on the main thread. The single
     * argument is the id of the last loaded post.
     */
    public class LoadPostsTask extends AsyncTask<String, Void, JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public JSONObject doInBackground(String... arg0) {
            String o = arg0[0];
            // Sends the current user's id with the offset. A null result falls through to the
            // network-error toast below.
            JSONObject json = Theme.post("http://api.example/app/getMyPage_v31.php", new String[]{"uid", "o"}, new String[]{Prefs.userId, arg0[0]});

            return json;
        }

        @Override
        public void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            // Stays -1 when json is null or the parse fails, and the switch below shows -1 as a
            // network error.
            int state = -1;

            try {
                if (json != null) {
                    state = json.getInt("r");
                    // Code 9 means rows follow. The page name "pn" and each row's text at index 1
                    // are base64 decoded, and index 3 becomes true only for the exact string
                    // "true". The author id, image id and username come from Prefs rather than
                    // from the row.
                    if (state == 9) {
                        String pageName = AppUtils.base64Decode(json.getString("pn"));
                        JSONArray novelTexts = json.getJSONArray("texts");
                        for (int i = 0; i < novelTexts.length(); i++) {
                            JSONArray rowArr = novelTexts.getJSONArray(i);
                            posts.add(new Post(
                                    rowArr.get(0).toString(),
                                    Prefs.userId,
                                    AppUtils.base64Decode(rowArr.get(1).toString()),
                                    pageName,
                                    rowArr.get(2).toString(),
                                    rowArr.get(3).toString().equals("true") ? true : false,
                                    rowArr.get(4).toString(),
                                    rowArr.get(5).toString(),
                                    Prefs.profileImageId,
                                    Prefs.userName
                            ));
                        }
                    }
                }
            } catch (JSONException e) {
                // A malformed reply resets the state, but rows parsed before the failure stay in
                // posts and the network error is shown.
                Log.e("GetMyPageError", e.getMessage());
                state = -1;
            }

            // the footer is bound again whatever the answer, so that a failed load can be tried again
            notifyDataSetChanged();
            // 0 shows a server error and 9 shows nothing; any other value, -1 included, shows the
            // network error.
            switch (state) {
                case 0:
                    AppUtils.showShortToast(context, context.getString(R.string.serv_err));
                    break;
                case 9:
                    break;
                default:
                    AppUtils.showShortToast(context, context.getString(R.string.net_err));
            }
        }
    }

    public class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public Button loadMoreButton;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);

            loadMoreButton = (Button) itemView.findViewById(R.id.button_load_more);
        }
    }
}
