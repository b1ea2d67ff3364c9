/*
 * Feeds a RecyclerView with one page owner's posts, followed by a single load-more footer. Each
 * post row is filled from a Post, with the avatar and an optional preview image fetched by
 * Picasso. Each row also gets listeners for liking, copying, the menu, comments, opening the
 * author's page and tap gestures on the text. Pressing the footer runs PageLoadTask, which asks
 * the server for posts after the last one held, appends them to the shared posts list and calls
 * notifyDataSetChanged. Rows and the footer index therefore always follow that list's size.
 */
package app.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import app.ui.holders.PostViewHolder;
import app.ui.listeners.CommentReplyClickListener;
import app.ui.listeners.LikeClickListener;
import app.ui.listeners.PostMenuClickListener;
import app.model.Post;
import app.util.AppUtils;
import app.util.LinkHandler;
import app.util.Prefs;
import ir.zenrira.cafejomle.Activities.MainActivity;
import ir.zenrira.cafejomle.Activities.OtherPageActivity;
import ir.zenrira.cafejomle.R;
import app.theme.Theme;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows 0 to size-1 map one-to-one onto this list, and PageLoadTask only appends to its end.
     */
    public final List<Post> posts = new ArrayList<>();
    public Context context;
    public String pageOwnerId;
    /**
     * viewType keeps whatever getItemViewType last returned; hiddenPosition is the adapter index
     * whose footer is bound as GONE.
     */
    public int viewType, hiddenPosition;

    public PostAdapter2(Context context, String pageOwnerId) {
        this.context = context;
        this.pageOwnerId = pageOwnerId;
    }

    @Override
    public int getItemCount() {
        // An empty list shows nothing, not even the footer. Otherwise one extra slot is added for
        // the footer, e.g. 3 posts give 4 items with the footer at index 3.
        if (posts.isEmpty())
            return 0;
        return posts.size() + 1;
    }


    @Override
    public int getItemViewType(int position) {

        // Only the last slot is the footer: with 3 posts getItemCount is 4, so position 3 gives
        // type 1 and positions 0 to 2 give type 0. The result is also stored in the viewType
        // field.
        if (position >= getItemCount() - 1) {
            viewType = 1;
            return viewType;
        } else {
            viewType = 0;
            return viewType;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Type 0 gets a post row; every other type gets the footer holder.
        if (viewType == 0) {
            View postView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post, parent, false);
            return new PostViewHolder(postView);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_items_more, parent, false);
            return new LoadMoreHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {

        final int position = pos;

        // Dispatches on the holder's own type, which matches what onCreateViewHolder built for it.
        if (holder.getItemViewType() == 0) {

            final PostViewHolder postHolder = (PostViewHolder) holder;

            final Post post = posts.get(position);

            postHolder.menuButton.setColorFilter(Theme.iconColor);
            // On API 19 and below, the star checkbox gets its selector drawable set here in code.
            if (Build.VERSION.SDK_INT <= 19) {
                postHolder.starBox.setButtonDrawable(R.drawable.selector_like);
            }

            postHolder.text.setText(post.postText);
            postHolder.userTitle.setText(post.userTitle);
            postHolder.starBox.setChecked(post.liked);
            postHolder.commentCount.setText(AppUtils.toPersianDigits(post.commentCount));
            postHolder.postTime.setText(AppUtils.formatTimeAgo(post.postTime));
            postHolder.username.setText("@" + post.username);
            postHolder.likeCount.setText(AppUtils.toPersianDigits(post.likeCount));

            // A null id or the id "0" means there is no uploaded picture. Otherwise the URL is
            // built as uploads/<userId>.<imageId>.jpg.
            if (post.userImageId != null && !post.userImageId.equals("0")) {

                Picasso vImageLoader = Picasso.get();
                RequestCreator request = vImageLoader.load("http://server.example/app/uploads/" + post.userId + "." + post.userImageId + ".jpg");
                request.fit();
                request.centerCrop();
                request.noFade();
                request.into(postHolder.avatar, null);

            } else {
                // Cancelling first stops an avatar request, started for an earlier post bound to
                // this recycled view, from landing after the default icon is set.
                Picasso.get().cancelRequest(postHolder.avatar);
                postHolder.avatar.setImageResource(R.drawable.ic_user_48);
            }

            // first image link inside the post text
            final Matcher matcher = Pattern.compile("\\b((https?)://)?(\\S+)[.](com|ir|net|org)[(\\S)]*[.](jpg|jpeg|bmp|png)").matcher(post.postText);
            // The pattern wants an optional http or https scheme, a host part ending in .com, .ir,
            // .net or .org, any further non-space characters and a lowercase image extension. In
            // "see example.com/a/b.png here" it matches "example.com/a/b.png". find() runs only
            // when previews are on, since && short-circuits, and a successful find leaves the
            // matcher's groups ready for AppUtils.imageLink here and in the click listener below.
            if (Prefs.showPreviewImages && matcher.find()) {
                postHolder.postImage.setVisibility(View.VISIBLE);

                Picasso imageLoader = Picasso.get();
                // Uri.encode leaves the listed characters untouched, so the URL's separators and
                // any existing %xx escapes survive, while other characters are escaped, e.g. a
                // space becomes %20.
                RequestCreator request = imageLoader.load(Uri.encode(AppUtils.imageLink(matcher), "@#&=*+-_.,:!?()/~'%"));
                request.placeholder(R.drawable.progress_animation);
                request.error(R.drawable.broken_file);
                request.fit();
                request.centerCrop();
                request.noFade();
                request.into(postHolder.postImage, null);

                // replaceFirst applies the same pattern from the start of the text, so it removes
                // exactly the link whose image is shown.
                if (Prefs.hideImagesLink)
                    postHolder.text.setText(post.postText.replaceFirst("\\b((https?)://)?(\\S+)[.](com|ir|net|org)[(\\S)]*[.](jpg|jpeg|bmp|png)", ""));

                postHolder.postImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog's image skips fit and centerCrop, so it keeps its own
                        // proportions instead of being cropped to the row's box.
                        Dialog d = new Dialog(context, Theme.dialogTheme());
                        d.setContentView(R.layout.dialog_preview_image);
                        ImageView ivPreview = (ImageView)d.findViewById(R.id.ivPreview);
                        ivPreview.setBackgroundColor(Theme.previewBackground);
                        Picasso vImageLoader = Picasso.get();
                        RequestCreator request = vImageLoader.load(Uri.encode(AppUtils.imageLink(matcher), "@#&=*+-_.,:!?()/~'%"));
                        request.placeholder(R.drawable.progress_animation);
                        request.error(R.drawable.broken_file);
                        request.into(ivPreview, null);
                        d.show();
                    }
                });
            } else {
                // Holders are recycled, so a row whose post has no image link would otherwise keep
                // the previous post's image visible.
                postHolder.postImage.setVisibility(View.GONE);
            }

            // These run after the final text is set, including the optional link removal, so the
            // spans cover what is actually shown.
            AppUtils.linkifyUrls(postHolder.text);
            AppUtils.linkifyHashtags(postHolder.text);
            AppUtils.replaceUrlSpans(postHolder.text);
            AppUtils.setCertificateBadge(postHolder.certificateIcon, postHolder.avatar, post.userId);

            // The same LinkHandler instance serves as the movement method and is asked to open a
            // link on a confirmed single tap below.
            final LinkHandler linkHandler = new LinkHandler();
            postHolder.text.setMovementMethod(linkHandler);

            // One listener serves both the star and the like count, and the double-tap gesture
            // below reuses it.
            final LikeClickListener likeClickListener = new LikeClickListener(postHolder, post);
            postHolder.starBox.setOnClickListener(likeClickListener);
            postHolder.likeCount.setOnClickListener(likeClickListener);

            postHolder.copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The copied text is the author's title, a colon, a line break and the post
                    // body.
                    AppUtils.copyToClipboard(post.userTitle + " :\n" + post.postText);
                }
            });

            postHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing opens when the author is the logged-in user or the owner of the page
                    // already shown. Otherwise OtherPageActivity gets the author's title as "ut"
                    // and id as "oid".
                    if ((Prefs.isLoggedIn() && post.userId.equals(Prefs.userId)) || post.userId.equals(pageOwnerId))
                        return;
                    Intent intent = new Intent(MainActivity.sharedContext, OtherPageActivity.class);
                    intent.putExtra("ut", post.userTitle);
                    intent.putExtra("oid", post.userId);
                    MainActivity.sharedContext.startActivity(intent);
                }
            });

            // Title and username taps follow the same rule and pass the same extras as the avatar
            // tap.
            postHolder.userTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((Prefs.isLoggedIn() && post.userId.equals(Prefs.userId)) || post.userId.equals(pageOwnerId))
                        return;
                    Intent intent = new Intent(MainActivity.sharedContext, OtherPageActivity.class);
                    intent.putExtra("ut", post.userTitle);
                    intent.putExtra("oid", post.userId);
                    MainActivity.sharedContext.startActivity(intent);
                }
            });

            postHolder.username.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((Prefs.isLoggedIn() && post.userId.equals(Prefs.userId)) || post.userId.equals(pageOwnerId))
                        return;
                    Intent intent = new Intent(MainActivity.sharedContext, OtherPageActivity.class);
                    intent.putExtra("ut", post.userTitle);
                    intent.putExtra("oid", post.userId);
                    MainActivity.sharedContext.startActivity(intent);
                }
            });

            // Kept in a final variable so the long-press gesture can call it as well as the menu
            // button.
            final PostMenuClickListener menuListener = new PostMenuClickListener(context, post);
            postHolder.menuButton.setOnClickListener(menuListener);

            CommentReplyClickListener commentListener = new CommentReplyClickListener(post);
            postHolder.commentButton.setOnClickListener(commentListener);
            postHolder.commentCount.setOnClickListener(commentListener);

            // Every callback except onLongPress does nothing and returns false. A long press opens
            // the post menu by calling the menu listener with a null view.
            final GestureDetector gesture = new GestureDetector(MainActivity.sharedContext, new GestureDetector.OnGestureListener() {
                public boolean onDown(MotionEvent e) {
                    return false;
                }

                public boolean onSingleTapUp(MotionEvent e) {
                    return false;
                }

                public void onShowPress(MotionEvent e) {
                }

                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return false;
                }

                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    return false;
                }

                public void onLongPress(MotionEvent e) {
                    menuListener.onClick(null);
                }
            });

            // A double tap acts like pressing the star. onSingleTapConfirmed fires only once the
            // double-tap window has passed, so a double tap does not also open a link.
            gesture.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    linkHandler.openLink();
                    return false;
                }

                public boolean onDoubleTap(MotionEvent e) {
                    likeClickListener.onClick(null);
                    return false;
                }

                public boolean onDoubleTapEvent(MotionEvent e) {
                    return false;
                }
            });

            // The detector only watches the touches: returning false leaves each event to the text
            // view, so its movement method and scrolling still receive it.
            postHolder.text.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    gesture.onTouchEvent(event);
                    return false;
                }
            });

        } else { // load-more footer
            // While hiddenPosition keeps its initial 0 this never matches, because the footer sits
            // at index posts.size(), which is at least 1 whenever a footer exists.
            if (position == hiddenPosition) {
                LoadMoreHolder loadMoreHolder = (LoadMoreHolder) holder;
                loadMoreHolder.itemView.setVisibility(View.GONE);
            } else {

                final LoadMoreHolder loadMoreHolder = (LoadMoreHolder) holder;

                loadMoreHolder.loadMoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (AppUtils.isNetworkConnected(context)) {
                            // INVISIBLE keeps the footer's space but hides its button, so it
                            // cannot be pressed again while a page loads; it stays hidden until
                            // notifyDataSetChanged rebinds it.
                            loadMoreHolder.itemView.setVisibility(View.INVISIBLE);
                            AsyncTask ldmt = new PageLoadTask();
                            // The id of the last post held is sent as the point to continue from,
                            // so pages follow one another. The list cannot be empty here, because
                            // the footer only exists when it has posts.
                            ldmt.execute(new String[]{pageOwnerId, posts.get(posts.size() - 1).id});
                        } else
                            AppUtils.showShortToast(context, "\u0644\u0637\u0641\u0627 \u0627\u064a\u0646\u062a\u0631\u0646\u062a \u062e\u0648\u062f \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u064a\u062f.");
                    }
                });
                // A recycled footer may have been left GONE or INVISIBLE, so each bind makes it
                // visible again.
                loadMoreHolder.itemView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs the page request off the main thread and merges the answer into the adapter's posts in
     * onPostExecute on the main thread. Its own pageOwnerId field shadows the adapter's, and
     * params must hold the owner id first and the last post id second.
     */
    public class PageLoadTask extends AsyncTask<String, JSONObject, JSONObject> {

        public String pageName, pageImage, pageUsername, pageOwnerId, lastId;

        @Override
        public JSONObject doInBackground(String[] params) {
            pageOwnerId = params[0];
            lastId = params[1];

            // A logged-in user's id is added as "mid"; both forms send the owner as "oid" and the
            // last post id as "o".
            JSONObject json = Prefs.isLoggedIn() ?
                    Theme.post("http://server.example/app/getOtherPage_v31.php", new String[]{"oid", "mid", "o"}, new String[]{pageOwnerId, Prefs.userId, lastId}) :
                    Theme.post("http://server.example/app/getOtherPage_v31.php", new String[]{"oid", "o"}, new String[]{pageOwnerId, lastId});
            return json;
        }

        @Override
        public void onPostExecute(JSONObject json) {
            super.onPostExecute(json);

            // -1 stays when the answer is null or cannot be read, and it falls to the
            // network-error toast like any code other than 0 or 9.
            int result = -1;

            if (json != null) {
                try {
                    result = json.getInt("r");
                    // 9 is the only code that adds posts. The page name, image and username from
                    // the header are copied into every new Post.
                    if (result == 9) {

                        pageName = AppUtils.base64Decode(json.getString("pn"));
                        pageImage = json.getString("pi");
                        pageUsername = json.getString("un");

                        JSONArray jArray = json.getJSONArray("texts");

                        // Each entry is an array read by position. Item 1 is Base64-decoded text,
                        // item 3 becomes liked only when it reads exactly "true", and items 0, 2,
                        // 4 and 5 are passed through as strings. An empty array adds nothing.
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONArray items = jArray.getJSONArray(i);
                            Post post = new Post(items.get(0).toString(), pageOwnerId, AppUtils.base64Decode(items.get(1).toString()), pageName, items.get(2).toString(), items.get(3).toString().equals("true"), items.get(4).toString(), items.get(5).toString(), pageImage, pageUsername);
                            posts.add(post);
                        }
                    }
                } catch (JSONException e) {
                    // Posts parsed before the failing entry stay in the list, while the toast
                    // reports a network error.
                    e.printStackTrace();
                    result = -1;
                }
            }

            // the footer is bound again whatever the answer, so that a failed load can be tried again
            notifyDataSetChanged();
            switch (result) {
                case 0:
                    AppUtils.showShortToast(context, context.getString(R.string.serv_err));
                    break;
                case 9:
                    break;
                default:
                    AppUtils.showShortToast(context, context.getString(R.string.net_err));
                    break;
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Footer row holding the single load-more button from recyclerview_items_more.
     */
    public class LoadMoreHolder extends RecyclerView.ViewHolder {
        public Button loadMoreButton;

        public LoadMoreHolder(View v) {
            super(v);
            loadMoreButton = (Button) v.findViewById(R.id.button_load_more);
        }
    }


}
