/*
 * Drives the account-verification screen end to end under Robolectric. Each test signs an account
 * up on the test server, logs it in through LoginActivity and takes the VerifyAccountActivity that
 * the login starts. The submit and resend helpers type or tap, then block until a toast appears
 * and return its text, so each assertion checks the screen's answer to exactly one action. Checks
 * that reject input before any request are read from the code field's error or from the latest
 * toast, with no waiting.
 */
package ir.zenrira.cafejomle.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.util.Prefs;
import ir.zenrira.cafejomle.R;
import support.App;

@RunWith(RobolectricTestRunner.class)
public class VerifyAccountActivityTest {

    // J127: a wrong code is refused; the mailed code verifies the account and closes the screen
    @Test
    public void verifyWithTheMailedCode() throws Exception {
        // signUpOnServer returns the account as an array: index 0 keys verificationCode, and index
        // 1 goes to logIn as the second credential.
        String[] account = LoginActivityTest.signUpOnServer("Lili");
        VerifyAccountActivity verify = openAfterLogin(account);

        // Six zeros pass the length check, so the request reaches the server and is refused; the
        // user state must stay 0.
        assertEquals("کد وارد شده صحیح نیست و یا تاریخ اعتبار آن به پایان رسیده است", submit(verify, "000000"));
        assertEquals(0, Prefs.userState);

        // The code is read from the server at the moment of submitting, so it is the one issued at
        // sign-up.
        assertEquals("فعال سازی با موفقیت انجام شد", submit(verify, App.server().verificationCode(account[0])));
        assertEquals(2, Prefs.userState);
        // Success finishes the screen as well as moving the state to 2.
        assertTrue(verify.isFinishing());
    }

    // J128: resend mails a new code, which verifies; once verified, resend answers that the account is active
    @Test
    public void resendTheCode() throws Exception {
        String[] account = LoginActivityTest.signUpOnServer("Babak");
        VerifyAccountActivity verify = openAfterLogin(account);
        // The first code is kept so the test can prove that resend issues a different one.
        String first = App.server().verificationCode(account[0]);

        assertEquals("کد فعال سازی با موفقیت برای ایمیل شما ارسال شد.", resend(verify));
        String second = App.server().verificationCode(account[0]);
        assertNotEquals(first, second);
        assertEquals("فعال سازی با موفقیت انجام شد", submit(verify, second));

        // The account is verified now, so a further resend gets a different answer instead of a
        // new code.
        assertEquals("حساب شما از قبل فعال بود", resend(verify));
    }

    // J127, J128: the code's checks, no network, and J129 closing the screen
    @Test
    public void checksBeforeTheRequestAndClosing() throws Exception {
        VerifyAccountActivity verify = openAfterLogin(LoginActivityTest.signUpOnServer("Sima"));
        EditText code = verify.findViewById(R.id.input_code);
        // With the field empty, the click only sets an error on the field; no toast is involved.
        verify.findViewById(R.id.btn_verify).performClick();
        assertEquals("کد فعال سازی رو وارد نکردی", String.valueOf(code.getError()));
        // The raw text is seven characters and the digits are five, so the length error shows
        // whichever of the two the check measures.
        code.setText(" 12345 ");
        verify.findViewById(R.id.btn_verify).performClick();
        assertEquals("کد فعال سازی باید حتما 6 رقم باشه", String.valueOf(code.getError()));

        // Clearing the active network makes both buttons stop at the connectivity check with an
        // immediate toast, so no wait is needed.
        shadowOf((ConnectivityManager) verify.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        code.setText("123456");
        verify.findViewById(R.id.btn_verify).performClick();
        assertEquals("لطفا اينترنت خود را بررسی کنيد.", ShadowToast.getTextOfLatestToast());
        // The reset means the next assertion proves that resend showed its own toast, not the one
        // left by verify.
        ShadowToast.reset();
        verify.findViewById(R.id.btn_resend).performClick();
        assertEquals("لطفا اينترنت خود را بررسی کنيد.", ShadowToast.getTextOfLatestToast());

        assertFalse(verify.isFinishing());
        shadowOf(verify).clickMenuItem(android.R.id.home);
        assertTrue(verify.isFinishing());
    }

    /** Logs the unverified account in on LoginActivity and opens the verification the login starts. */
    private static VerifyAccountActivity openAfterLogin(String[] account) {
        LoginActivity login = LoginActivityTest.startLogin();
        LoginActivityTest.logIn(login, account[0], account[1]);
        // Waiting until the login is finishing ensures the verification screen it starts is there
        // for App.next to return.
        App.waitUntil(login::isFinishing);
        VerifyAccountActivity verify = App.next(VerifyAccountActivity.class).get();
        // Confirms the started activity has its layout before callers use its views.
        assertNotNull(verify.findViewById(R.id.input_code));
        return verify;
    }

    private static String submit(VerifyAccountActivity verify, String code) {
        // Clearing first makes the wait below end only on the toast this submission produces, not
        // one left from before.
        ShadowToast.reset();
        ((EditText) verify.findViewById(R.id.input_code)).setText(code);
        verify.findViewById(R.id.btn_verify).performClick();
        // The request runs asynchronously; a non-null latest toast is how the helper knows the
        // answer arrived.
        App.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String resend(VerifyAccountActivity verify) {
        ShadowToast.reset();
        verify.findViewById(R.id.btn_resend).performClick();
        App.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }
}
