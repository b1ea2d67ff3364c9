/*
 * Exercises the login screen under Robolectric by filling the mail and password fields, pressing
 * login, and then checking field errors, toasts, the stored Prefs values and the activities
 * started afterwards. Accounts come from support.App or from signUpOnServer, which posts straight
 * to the sign-up endpoint. Server-side states such as a blocked account, a blocked device or a
 * minimum version are switched through App.server(). The refusal and reset helpers clear
 * ShadowToast before acting and then wait for a new toast, so each text they return belongs to the
 * action just taken. Tests that change server state put it back in finally blocks, so later tests
 * see the defaults.
 */
package ir.zenrira.cafejomle.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.theme.Theme;
import app.util.AppUtils;
import app.util.Prefs;
import ir.zenrira.cafejomle.R;
import support.App;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    // J11 -> J120: the guest footer opens login; a verified account logs in and Main starts again
    @Test
    public void logInFromTheMainFooter() throws Exception {
        // The account array is read as {mail, password, user id}: index 2 is later compared with
        // Prefs.userId.
        String[] account = App.newAccount("Sara");
        MainActivity main = App.startMain().get();
        // The footer is tapped as a guest, and App.next picks up the LoginActivity that this click
        // started.
        main.findViewById(R.id.footer).performClick();
        LoginActivity login = App.next(LoginActivity.class).get();

        logIn(login, account[0], account[1]);
        // The login answer arrives asynchronously, so Prefs and the started intents are read only
        // after the activity finishes.
        App.waitUntil(login::isFinishing);

        assertEquals("به کافه جمله خوش اومدی", ShadowToast.getTextOfLatestToast());
        assertEquals(account[2], Prefs.userId);
        assertEquals("Sara", Prefs.userTitle);
        // A verified account stores state 2, while the unverified account in another test stores
        // 0.
        assertEquals(2, Prefs.userState);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A verified login starts Main without the hideVerify extra, unlike the unverified path.
        assertFalse(next.hasExtra("hideVerify"));
    }

    // J120: the mail and password checks run before any request
    @Test
    public void checksBeforeTheRequest() {
        LoginActivity login = startLogin();
        // With both fields empty, both errors are set together, so the checks do not stop at the
        // first failing field.
        logIn(login, "", "");
        assertEquals("ایمیل رو وارد نکردی", error(login, R.id.input_mail));
        assertEquals("کلمه عبور رو وارد نکردی", error(login, R.id.input_password));

        // "abc" is 3 characters, one below the 4-character minimum the password error names.
        logIn(login, "not-a-mail", "abc");
        assertEquals("ایمیل رو درست وارد نکردی", error(login, R.id.input_mail));
        assertEquals("کلمه عبور باید حداقل 4 کاراکتر باشه", error(login, R.id.input_password));

        // This password is 31 characters, one past the 30-character limit, and the mail is valid.
        logIn(login, "a@gmail.com", "1234567890123456789012345678901");
        assertEquals("کلمه عبور نمی تونه از 30 کاراکتر بیش تر باشه", error(login, R.id.input_password));
        // No dialog has appeared yet, so none of the invalid inputs above got past the local
        // checks.
        assertNull(ShadowDialog.getLatestDialog());

        // With no active network, valid input still stops at the connectivity check with a toast
        // and no dialog.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        logIn(login, "a@gmail.com", "secret");
        assertEquals("لطفا اينترنت خود را بررسی کنيد.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    // J120: the server's refusals: wrong password, blocked account, blocked device, old version
    @Test
    public void serverRefusalsAreShown() throws Exception {
        String[] account = App.newAccount("Reza");
        LoginActivity login = startLogin();
        assertEquals("ایمیل یا کلمه عبور رو درست وارد نکردی", refusal(login, account[0], "wrong-password"));

        // The block reason "spam" is expected after a newline in the refusal toast.
        App.server().blockAccount(account[0], "spam");
        assertEquals("حساب کاربری شما مسدود شده است.\nspam", refusal(login, account[0], account[1]));

        // A nanoTime-based ANDROID_ID keeps this device block separate from other runs, and it is
        // written into the shadowed secure settings so the app reads it.
        String device = "device-" + System.nanoTime();
        Settings.Secure.putString(login.getContentResolver(), Settings.Secure.ANDROID_ID, device);
        App.server().blockDevice(device, true);
        try {
            assertEquals("دستگاه شما مسدود شده است.", refusal(login, account[0], account[1]));
        } finally {
            // The device is unblocked even if the assertion fails, so the following refusals and
            // tests can log in from this device.
            App.server().blockDevice(device, false);
        }

        // The expected text for a minimum version of 33 is read from the app's own string
        // resource.
        App.server().setMinVersion(33);
        try {
            assertEquals(login.getString(R.string.mess_ver_deprecated_error), refusal(login, account[0], account[1]));
        } finally {
            // A minimum version of 0 is put back in finally, for the same reason as the device
            // unblock.
            App.server().setMinVersion(0);
        }
        // None of the four refusals closes the login screen.
        assertFalse(login.isFinishing());
    }

    // J120: an account not yet verified goes to Main (hideVerify) and to VerifyAccountActivity
    @Test
    public void unverifiedAccountIsSentToVerification() throws Exception {
        // The account is created through the sign-up request alone, so it stays unverified.
        String[] account = signUpOnServer("Mina");
        LoginActivity login = startLogin();
        logIn(login, account[0], account[1]);
        App.waitUntil(login::isFinishing);

        assertEquals(0, Prefs.userState);
        // Robolectric gives the started activities last first
        assertEquals(VerifyAccountActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The second intent popped is Main, which carries hideVerify=true.
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("hideVerify", false));
    }

    // J121, J126: the links between login and sign-up; J129: the up arrow closes login and sign-up
    @Test
    public void linksBetweenLoginAndSignUpAndClosing() {
        LoginActivity login = startLogin();
        // Tapping the sign-up link both finishes login and starts RegisterActivity, and the login
        // link does the same in reverse.
        login.findViewById(R.id.link_signup).performClick();
        assertTrue(login.isFinishing());
        RegisterActivity register = App.next(RegisterActivity.class).get();

        register.findViewById(R.id.link_login).performClick();
        assertTrue(register.isFinishing());
        LoginActivity again = App.next(LoginActivity.class).get();

        // clickMenuItem with android.R.id.home acts as the up arrow.
        shadowOf(again).clickMenuItem(android.R.id.home);
        assertTrue(again.isFinishing());
        // Register is built on its own here, not reached from login, to check its up arrow
        // separately.
        RegisterActivity register2 = startRegister();
        shadowOf(register2).clickMenuItem(android.R.id.home);
        assertTrue(register2.isFinishing());
    }

    // J122: reset a forgotten password: the mail must be valid, the user confirms, the server mails a new one
    @Test
    public void resetForgottenPassword() throws Exception {
        String[] account = App.newAccount("Ali");
        LoginActivity login = startLogin();
        // Only the mail field is filled; the reset link reads the mail alone.
        text(login, R.id.input_mail, "not-a-mail");
        login.findViewById(R.id.link_resetPass).performClick();
        assertEquals("اول ایمیلتو درست وارد کن بعد دوباره این لینک رو بزن", ShadowToast.getTextOfLatestToast());
        // An invalid mail gives a toast and no confirmation dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // A nanoTime-based address is never registered, so the server's not-found answer is
        // expected.
        text(login, R.id.input_mail, "nobody" + System.nanoTime() + "@gmail.com");
        assertEquals("این ایمیل توی کافه ثبت نشده! شاید اشتباه نوشتیش؟!", reset(login));

        text(login, R.id.input_mail, account[0]);
        // After a successful reset, the account's original password is refused at the next line.
        assertEquals("کلمه ی عبور برای ایمیل اکانتت ارسال شده، لطفا ایمیلت رو چک کن", reset(login));
        // the old password no longer opens the account
        assertEquals("ایمیل یا کلمه عبور رو درست وارد نکردی", refusal(login, account[0], account[1]));
    }

    /** Taps "forgot password", confirms, and gives the toast that follows. */
    private static String reset(LoginActivity login) {
        // Clearing toasts first makes the wait below end only on the toast this reset produces.
        ShadowToast.reset();
        login.findViewById(R.id.link_resetPass).performClick();
        // The dialog's btn is the confirming button; tapping it sends the reset request.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn).performClick();
        App.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in and gives the toast of the refusal. */
    private static String refusal(LoginActivity login, String mail, String password) {
        // The toast is cleared first so an older refusal toast cannot satisfy the wait.
        ShadowToast.reset();
        logIn(login, mail, password);
        App.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** LoginActivity as Main's footer starts it. */
    static LoginActivity startLogin() {
        // App.server() is called only for its effect on access, and its result is discarded.
        App.server();
        // setup() takes the activity through create, start and resume, so its views are ready for
        // clicks.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static RegisterActivity startRegister() {
        return Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    /**
     * This helper is shared with other test classes in the package; it overwrites both fields
     * before each click, so earlier text never lingers.
     */
    static void logIn(LoginActivity login, String mail, String password) {
        text(login, R.id.input_mail, mail);
        text(login, R.id.input_password, password);
        login.findViewById(R.id.btn_login).performClick();
    }

    static void text(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The error is asserted non-null so a missing error fails here rather than with a
     * NullPointerException.
     */
    private static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        assertNotNull(error);
        return error.toString();
    }

    /** An account signed up on the stand-in and not verified: {mail, password, uid}. */
    static String[] signUpOnServer(String name) throws Exception {
        App.server();
        // nanoTime makes the mail unique, so repeated sign-ups never hit an existing account.
        String mail = "new" + System.nanoTime() + "@gmail.com";
        // The name is sent base64-encoded and the password as its MD5 hash; the uid is read from
        // the JSON reply.
        JSONObject r = Theme.post("http://backend.example/app/signup_v31.php",
                new String[]{"pn", "pw", "m", "mca", "iv", "rpv", "rd"},
                new String[]{AppUtils.base64Encode(name), AppUtils.md5("secret1"), mail, "test", "32", "35", "test"});
        // The plain password is returned so tests can type it into the login form.
        return new String[]{mail, "secret1", r.getString("uid")};
    }
}
