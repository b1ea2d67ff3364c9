package ir.zenrira.cafejomle.Activities;

import ir.zenrira.cafejomle.R;

/** The laws: the about screen's page with the laws' text. */
public class LawsActivity extends AboutActivity {

    @Override
    protected CharSequence text() {
        return getText(R.string.laws_text);
    }
}
