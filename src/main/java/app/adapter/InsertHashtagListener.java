package app.adapter;

import android.view.View;

import app.util.HttpUtils;

/**
 * Click handler for one hashtag row that inserts " #" plus the tag into the adapter's EditText at
 * the cursor.
 */
public class InsertHashtagListener implements View.OnClickListener {

    public final InsertHashtagAdapter adapter;
    public final String hashtag;

    public InsertHashtagListener(InsertHashtagAdapter adapter, String hashtag) {
        this.adapter = adapter;
        this.hashtag = hashtag;
    }

    @Override
    public void onClick(View v) {
        int selStart = adapter.input.getSelectionStart();
        // With tag "food" and the cursor at 3, " #food" goes in at index 3, and the leading space
        // keeps it apart from the word before. Selected text is not replaced.
        adapter.input.getText().insert(selStart,
                HttpUtils.newBuilder(" #").append(hashtag).toString());
    }
}
