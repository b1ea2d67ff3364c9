/*
 * Shows hashtags in a RecyclerView as tappable "#tag" labels, and tapping one inserts that tag
 * into the EditText held by the adapter through InsertHashtagListener. The hashtags and selected
 * lists are read together by position. The selected flag picks the view type, and the view type
 * decides whether the ivNew marker is shown.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.holders.HashtagViewHolder;
import app.util.HttpUtils;
import ir.zenrira.cafejomle.R;

import java.util.List;

public class InsertHashtagAdapter extends RecyclerView.Adapter {

    public List<String> hashtags;
    /**
     * Indexed by the same position as hashtags, so it must be at least as long, since only
     * hashtags sets the item count; a null element throws on unboxing.
     */
    public List<Boolean> selected;
    public EditText input;

    public InsertHashtagAdapter(Context context, List<String> hashtags, List<Boolean> selected, EditText input) {
        this.hashtags = hashtags;
        this.selected = selected;
        this.input = input;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = HttpUtils.inflate(parent, R.layout.item_hashtag2, parent, false);
        // Visibility is set only when a holder is created. That is enough because RecyclerView
        // reuses holders only within the same view type. Type 0 uses GONE, so the marker takes no
        // space.
        if (viewType == 1) {
            view.findViewById(R.id.ivNew).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.ivNew).setVisibility(View.GONE);
        }
        return new HashtagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HashtagViewHolder hashtagViewHolder = (HashtagViewHolder) holder;
        String hashtag = hashtags.get(position);
        hashtagViewHolder.hashtag.setText("#" + hashtag);
        // A new listener on each bind captures this row's tag, so a recycled holder never inserts
        // the tag it showed before.
        hashtagViewHolder.hashtag.setOnClickListener(new InsertHashtagListener(this, hashtag));
    }

    @Override
    public int getItemViewType(int position) {
        if (selected.get(position)) return 0;
        else return 1;
    }

    @Override
    public int getItemCount() {
        return hashtags.size();
    }
}
