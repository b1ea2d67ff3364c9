/*
 * Text watcher for one EditText that clears any error shown on it as soon as an edit begins, in
 * beforeTextChanged; the other two callbacks are empty.
 */
package app.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class ErrorClearWatcher implements TextWatcher {

    public final EditText editText;

    public ErrorClearWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        editText.setError(null);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
