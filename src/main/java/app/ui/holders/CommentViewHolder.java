/*
 * Caches the child views of one comment row and colors them from Theme once, when the holder is
 * created; a RecyclerView adapter then fills the public fields on each bind. Theme values are read
 * only here, so rows already built keep the colors they had when they were created.
 */
package app.ui.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.theme.Theme;

import ir.zenrira.cafejomle.MyViews.CircleImageView;
import ir.zenrira.cafejomle.MyViews.MyEmojiTextView;
import ir.zenrira.cafejomle.R;

public class CommentViewHolder extends RecyclerView.ViewHolder {
    public CircleImageView avatar;
    public ImageView certificateIcon;
    public TextView commentTime;
    public ImageView menuButton;
    public MyEmojiTextView text;
    public MyEmojiTextView userTitle;
    public TextView username;
    public TextView replyToTitle;
    public MyEmojiTextView replyToText;
    public View replyCard;
    public ImageView replyIcon;

    /**
     * The layout passed in must contain every id looked up below, with the matching view type; a
     * missing id leaves a null field, and the color calls further down then throw.
     */
    public CommentViewHolder(View view){
        super(view);
        text = (MyEmojiTextView) view.findViewById(R.id.text);
        userTitle = (MyEmojiTextView) view.findViewById(R.id.usertitle);
        avatar = (CircleImageView) view.findViewById(R.id.image);
        commentTime = (TextView) view.findViewById(R.id.commentTime);
        menuButton = (ImageView) view.findViewById(R.id.mnu);
        certificateIcon = (ImageView) view.findViewById(R.id.certificate);
        username = (TextView) view.findViewById(R.id.username);
        replyToTitle = (TextView) view.findViewById(R.id.tvReplyToTitle);
        replyToText = (MyEmojiTextView) view.findViewById(R.id.tvReplyToText);
        replyCard = view.findViewById(R.id.replyCard);
        replyIcon = (ImageView) view.findViewById(R.id.reply);

        ((CardView) view.findViewById(R.id.commentCard)).setCardBackgroundColor(Theme.cardColor);
        // The reply title, reply text and reply card get no theme color here and keep whatever the
        // layout gives them.
        text.setTextColor(Theme.textColor);
        userTitle.setTextColor(Theme.textColor);
        username.setTextColor(Theme.subTextColor);
        commentTime.setTextColor(Theme.subTextColor);
        menuButton.setColorFilter(Theme.iconColor);
        replyIcon.setColorFilter(Theme.iconColor);

    }
}
