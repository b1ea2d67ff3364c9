/*
 * Robolectric tests drive RegisterActivity as a user would: fill the four fields, tick the laws
 * checkbox, press sign-up and answer the confirmation dialog. They then check field errors,
 * toasts, the server's record and the Prefs the activity writes. support.App supplies the running
 * server, picks up each activity a click starts (App.next) and waits on background work. A mail
 * already signed up is refused, so each sign-up uses a fresh address. The helpers startRegister,
 * fill and error keep each test to the steps that differ.
 */
package ir.zenrira.cafejomle.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.util.Prefs;
import ir.zenrira.cafejomle.R;
import support.App;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    // J121 -> J124, J123: from login's sign-up link, accept the laws, sign up, confirm; Main and verification follow
    @Test
    public void signUpFromTheLoginScreen() {
        // Main's footer leads to login, and its sign-up link leads here; App.next takes the
        // activity the previous click started, so this chain of clicks is the path under test.
        App.startMain().get().findViewById(R.id.footer).performClick();
        App.next(LoginActivity.class).get().findViewById(R.id.link_signup).performClick();
        RegisterActivity register = App.next(RegisterActivity.class).get();
        // nanoTime makes the address new on each run; a known mail would be refused, as
        // editOrAlreadySignedUpMail shows.
        String mail = "new" + System.nanoTime() + "@Yahoo.com";
        fill(register, "Neda", mail, "secret1", "secret1");

        CheckBox laws = register.findViewById(R.id.cbLaws);
        // The button follows the checkbox both ways: disabled until the laws are accepted, and
        // disabled again once they are unticked.
        assertFalse(register.findViewById(R.id.btn_signup).isEnabled());
        laws.setChecked(true);
        assertTrue(register.findViewById(R.id.btn_signup).isEnabled());
        laws.setChecked(false);
        assertFalse(register.findViewById(R.id.btn_signup).isEnabled());
        laws.setChecked(true);
        register.findViewById(R.id.btn_signup).performClick();
        // With valid fields the press only opens a confirmation dialog that echoes the name and
        // mail on their own lines; nothing is sent until its btn is pressed.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("مطمئنی مشخصاتت رو برای ثبت نام درست وارد کردی؟\nنام: Neda\nایمیل: " + mail,
                ((TextView) confirm.findViewById(R.id.tv)).getText().toString());
        confirm.findViewById(R.id.btn).performClick();
        // The request runs off the main thread; isFinishing turning true shows the reply was
        // handled and the activity closed itself.
        App.waitUntil(register::isFinishing);

        assertEquals("ثبت نام با موفقیت انجام شد", ShadowToast.getTextOfLatestToast());
        assertNotNull(App.server().verificationCode(mail));
        // userName is built from the id the server gave, e.g. id 42 gives user42.
        assertEquals("Neda", Prefs.userTitle);
        assertEquals(mail, Prefs.email);
        assertEquals("user" + Prefs.userId, Prefs.userName);
        assertEquals(0, Prefs.userState);
        // Robolectric gives the started activities last first
        assertEquals(VerifyAccountActivity.class.getName(),
                shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        // The second pop is MainActivity, which was started before the verification screen and
        // carries hideVerify as true.
        Intent main = shadowOf(register).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("hideVerify", false));
    }

    // J123: the checks before the confirmation: name, a mail of a known provider, password length and repeat
    @Test
    public void checksBeforeTheConfirmation() {
        RegisterActivity register = startRegister();
        // One press with all fields empty flags name, mail and password together, so validation
        // does not stop at the first failure.
        fill(register, "", "", "", "");
        register.findViewById(R.id.btn_signup).performClick();
        assertEquals("اسم پروفایلتو وارد نکردی", error(register, R.id.input_name));
        assertEquals("ایمیل رو وارد نکردی", error(register, R.id.input_mail));
        assertEquals("کلمه عبور رو وارد نکردی", error(register, R.id.input_password));

        // A three-letter password is one short of the minimum of four, and this mail's provider is
        // not accepted, so both fields fail in the same press.
        fill(register, "Neda", "neda@example.com", "abc", "abc");
        register.findViewById(R.id.btn_signup).performClick();
        assertEquals("ایمیل معتبر نیست یا درست واردش نکردی", error(register, R.id.input_mail));
        assertEquals("کلمه عبور باید حداقل 4 کاراکتر باشه", error(register, R.id.input_password));

        // Only the repeat field is flagged here, and no dialog has been shown at any point in this
        // test, so failed validation never reaches the confirmation.
        fill(register, "Neda", "neda@gmail.com", "secret1", "secret2");
        register.findViewById(R.id.btn_signup).performClick();
        assertEquals("کلمه عبورها تطابق ندارن، احتمالا یکیشون رو اشتباه نوشتی", error(register, R.id.input_password2));
        assertNull(ShadowDialog.getLatestDialog());
    }

    // J123: "edit" on the confirmation sends nothing; a mail already signed up is refused
    @Test
    public void editOrAlreadySignedUpMail() throws Exception {
        // newAccount gives an array whose first item is the account's mail, which is used here for
        // a second sign-up.
        String[] account = App.newAccount("Omid");
        RegisterActivity register = startRegister();
        fill(register, "Omid", account[0], "secret1", "secret1");
        register.findViewById(R.id.btn_signup).performClick();
        // btn2 closes the confirmation; once App.settle lets pending work run there is still no
        // toast, so nothing was sent.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
        App.settle();
        assertNull(ShadowToast.getTextOfLatestToast());

        // The fields are still filled, so a second press reopens the dialog, and this time btn
        // sends; the server's refusal comes back as a toast while the activity stays open.
        register.findViewById(R.id.btn_signup).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn).performClick();
        App.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("این ایمیل قبلا ثبت شده است، اگر قبلا ثبت نام کردید نیازی به ثبت نام مجدد نیست، "
                + "کافیه اطلاعات خودتون رو توی صفحه ورود وارد کنید", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
    }

    // J125: the laws link opens LawsActivity, which shows the laws; J129-like up arrow closes it
    @Test
    public void lawsLinkShowsTheLaws() {
        RegisterActivity register = startRegister();
        register.findViewById(R.id.tvLaws).performClick();
        LawsActivity laws = App.next(LawsActivity.class).get();
        assertEquals(laws.getString(R.string.laws_text), ((TextView) laws.findViewById(R.id.tv)).getText().toString());
        shadowOf(laws).clickMenuItem(android.R.id.home);
        assertTrue(laws.isFinishing());
    }

    /**
     * Opens RegisterActivity directly, without going through Main and login; the server is started
     * first so it is there before anything is sent, and the laws box is ticked so sign-up is
     * enabled.
     */
    private static RegisterActivity startRegister() {
        App.server();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((CheckBox) register.findViewById(R.id.cbLaws)).setChecked(true);
        return register;
    }

    /**
     * Each call overwrites all four fields, so one activity can go through several attempts.
     */
    private static void fill(RegisterActivity register, String name, String mail, String password, String repeat) {
        ((EditText) register.findViewById(R.id.input_name)).setText(name);
        ((EditText) register.findViewById(R.id.input_mail)).setText(mail);
        ((EditText) register.findViewById(R.id.input_password)).setText(password);
        ((EditText) register.findViewById(R.id.input_password2)).setText(repeat);
    }

    /**
     * Fails with an assertion instead of a NullPointerException when the field shows no error.
     */
    private static String error(RegisterActivity register, int id) {
        CharSequence error = ((EditText) register.findViewById(id)).getError();
        assertNotNull(error);
        return error.toString();
    }
}
