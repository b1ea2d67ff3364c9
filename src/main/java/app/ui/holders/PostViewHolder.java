/*
 * Caches the child views of one post row and applies Theme colors to them once, in the
 * constructor; an adapter later fills these public fields for each item. Theme is read only at
 * construction, so rows made before a theme change keep the old colors.
 */
package app.ui.holders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.theme.Theme;

import ir.zenrira.cafejomle.MyViews.CircleImageView;
import ir.zenrira.cafejomle.MyViews.MyEmojiTextView;
import ir.zenrira.cafejomle.R;

public class PostViewHolder extends RecyclerView.ViewHolder {
    public CircleImageView avatar;
    public TextView commentCount;
    public ImageView commentButton;
    public ImageView certificateIcon;
    public ImageView copyButton;
    public TextView likeCount;
    public ImageView menuButton;
    public ImageView postImage;
    public TextView postTime;
    public CheckBox starBox;
    public MyEmojiTextView text;
    public MyEmojiTextView userTitle;
    public TextView username;

    /**
     * Each id below must exist in the inflated layout with the cast type, or construction fails
     * with a null field or a ClassCastException.
     */
    public PostViewHolder(View view){
        super(view);
        text = (MyEmojiTextView) view.findViewById(R.id.text);
        userTitle = (MyEmojiTextView) view.findViewById(R.id.usertitle);
        starBox = (CheckBox) view.findViewById(R.id.star);
        likeCount = (TextView) view.findViewById(R.id.like_count);
        copyButton = (ImageView) view.findViewById(R.id.copy);
        menuButton = (ImageView) view.findViewById(R.id.mnu);
        postTime = (TextView) view.findViewById(R.id.postTime);
        commentButton = (ImageView) view.findViewById(R.id.comment);
        commentCount = (TextView) view.findViewById(R.id.comment_count);
        avatar = (CircleImageView) view.findViewById(R.id.avatarImage);
        certificateIcon = (ImageView) view.findViewById(R.id.certificate);
        username = (TextView) view.findViewById(R.id.username);
        postImage = (ImageView) view.findViewById(R.id.ivPostImagePreview);

        ((CardView) view.findViewById(R.id.postCard)).setCardBackgroundColor(Theme.cardColor);
        // Body and title use the main text color, while username, time and both counters use the
        // secondary one; the icons and the star box keep their layout styling.
        text.setTextColor(Theme.textColor);
        userTitle.setTextColor(Theme.textColor);
        username.setTextColor(Theme.subTextColor);
        postTime.setTextColor(Theme.subTextColor);
        commentCount.setTextColor(Theme.subTextColor);
        likeCount.setTextColor(Theme.subTextColor);

    }
}
