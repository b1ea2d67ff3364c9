/*
 * Holds the hashtag text view of one row and underlines it by OR-ing the underline flag into its
 * existing paint flags, so the other flags are kept.
 */
package app.ui.holders;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.zenrira.cafejomle.R;

public class HashtagViewHolder extends RecyclerView.ViewHolder {
    public TextView hashtag;

    public HashtagViewHolder(View view){
        super(view);
        hashtag = (TextView) view.findViewById(R.id.tvHashtag);
        hashtag.setPaintFlags(hashtag.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }
}
