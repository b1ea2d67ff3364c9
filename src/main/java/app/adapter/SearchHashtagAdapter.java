/*
 * Shows hashtags in a RecyclerView as "#tag" labels on the search screen, and tapping one starts a
 * search for that tag through SearchHashtagListener. The hashtags and selected lists are read
 * together by position, and the selected flag picks the view type that shows or hides the ivNew
 * marker. The context is kept only for the listener, which casts it to SearchActivity, so the
 * adapter must be built with that activity.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.holders.HashtagViewHolder;
import app.util.HttpUtils;
import ir.zenrira.cafejomle.R;

import java.util.List;

public class SearchHashtagAdapter extends RecyclerView.Adapter {

    public List<String> hashtags;
    public List<Boolean> selected;
    /**
     * Must be a SearchActivity, because SearchHashtagListener casts it without checking.
     */
    public Context context;

    public SearchHashtagAdapter(Context context, List<String> hashtags, List<Boolean> selected) {
        this.context = context;
        this.hashtags = hashtags;
        this.selected = selected;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = HttpUtils.inflate(parent, R.layout.item_hashtag, parent, false);
        if (viewType == 1) {
            view.findViewById(R.id.ivNew).setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, unlike GONE, keeps the marker's space so every row lines up. It is set
            // once per holder, which holds because holders are reused only within their view type.
            view.findViewById(R.id.ivNew).setVisibility(View.INVISIBLE);
        }
        return new HashtagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HashtagViewHolder hashtagViewHolder = (HashtagViewHolder) holder;
        String hashtag = hashtags.get(position);
        hashtagViewHolder.hashtag.setText("#" + hashtag);
        hashtagViewHolder.hashtag.setOnClickListener(new SearchHashtagListener(this, hashtag));
    }

    @Override
    public int getItemViewType(int position) {
        // Unselected tags get type 1, which is the type that shows the marker.
        if (selected.get(position)) return 0;
        else return 1;
    }

    @Override
    public int getItemCount() {
        return hashtags.size();
    }
}
