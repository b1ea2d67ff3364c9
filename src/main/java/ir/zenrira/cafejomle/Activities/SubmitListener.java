/*
 * Validates the signup form on click and copies the four fields into the RegisterActivity's name,
 * mail, password and passwordRepeat fields. Each failing field gets its own error message. Only a
 * fully valid form with a network connection opens the ConfirmCallback dialog, whose positive
 * button starts the signup.
 */
package ir.zenrira.cafejomle.activities;

import android.view.View;
import android.widget.EditText;

import ir.zenrira.cafejomle.Activities.RegisterActivity;
import ir.zenrira.cafejomle.R;

import app.util.AppUtils;

public final class SubmitListener implements View.OnClickListener {
    public final RegisterActivity activity;

    public SubmitListener(RegisterActivity registerActivity) {
        this.activity = registerActivity;
    }

    @Override
    public final void onClick(View view) {
        // A failed check clears this flag instead of returning early, so all fields get their
        // errors in one click.
        boolean valid = true;
        EditText editTextName = activity.findViewById(R.id.input_name);
        EditText editTextMail = activity.findViewById(R.id.input_mail);
        EditText editTextPass = activity.findViewById(R.id.input_password);
        EditText editTextRepeatPass = activity.findViewById(R.id.input_password2);

        activity.name = editTextName.getText().toString();
        activity.mail = editTextMail.getText().toString();
        activity.password = editTextPass.getText().toString();
        activity.passwordRepeat = editTextRepeatPass.getText().toString();

        if (activity.name.isEmpty()) {
            editTextName.setError("اسم پروفایلتو وارد نکردی");
            valid = false;
        }

        if (activity.mail.isEmpty()) {
            editTextMail.setError("ایمیل رو وارد نکردی");
            valid = false;
        } else if (!AppUtils.isSupportedEmail(activity.mail)) {
            editTextMail.setError("ایمیل معتبر نیست یا درست واردش نکردی");
            valid = false;
        }

        // The repeat is compared only once the password itself is acceptable
        if (activity.password.isEmpty()) {
            editTextPass.setError("کلمه عبور رو وارد نکردی");
            valid = false;
        } else if (activity.password.trim().length() < 4) {
            editTextPass.setError("کلمه عبور باید حداقل 4 کاراکتر باشه");
            valid = false;
        } else if (activity.password.trim().length() > 30) {
            editTextPass.setError("کلمه عبور نمی تونه از 30 کاراکتر بیش تر باشه");
            valid = false;
        } else if (!activity.password.equals(activity.passwordRepeat)) {
            editTextRepeatPass.setError("کلمه عبورها تطابق ندارن، احتمالا یکیشون رو اشتباه نوشتی");
            valid = false;
        }

        if (valid) {
            if (!AppUtils.isNetworkConnected(activity.getBaseContext())) {
                AppUtils.showShortToast(activity, "لطفا اينترنت خود را بررسی کنيد.");
            } else {
                // The dialog shows the entered name and mail for review, and this listener is
                // passed so the callback can reach the activity.
                new ConfirmCallback(this).show(activity, "مطمئنی مشخصاتت رو برای ثبت نام درست وارد کردی؟\nنام: " + activity.name + "\nایمیل: " + activity.mail, "آره", "ویرایش");
            }
        }
    }
}
