/*
 * Keeps a button's enabled state in step with a checkbox: each check change enables the button
 * when checked and disables it when unchecked.
 */
package ir.zenrira.cafejomle.activities;

import android.widget.Button;
import android.widget.CompoundButton;

public final class LawsCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final Button button;

    public LawsCheckListener(Button button) {
        this.button = button;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        button.setEnabled(isChecked);
    }
}
