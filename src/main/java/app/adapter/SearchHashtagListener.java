package app.adapter;

import android.view.View;

import ir.zenrira.cafejomle.Activities.SearchActivity;

/**
 * Puts the tapped tag, without the '#' shown in the label, into SearchActivity's search field and
 * then starts a search.
 */
public class SearchHashtagListener implements View.OnClickListener {

    public final SearchHashtagAdapter adapter;
    public final String hashtag;

    public SearchHashtagListener(SearchHashtagAdapter adapter, String hashtag) {
        this.adapter = adapter;
        this.hashtag = hashtag;
    }

    @Override
    public void onClick(View v) {
        ((SearchActivity) adapter.context).searchEditText.setText(hashtag);
        ((SearchActivity) adapter.context).performSearch();
    }
}
