package ir.zenrira.cafejomle.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import app.theme.Theme;
import app.util.Prefs;
import ir.zenrira.cafejomle.R;
import support.App;

/** What MainActivity does with the account when it starts, and logging out. */
@RunWith(RobolectricTestRunner.class)
public class AccountStartTest {

    // J4: an unverified user is sent to verification when Main starts, not when Main comes with hideVerify
    @Test
    public void unverifiedUserIsSentToVerification() throws Exception {
        String[] account = LoginActivityTest.signUpOnServer("Tara");
        LoginActivity login = LoginActivityTest.startLogin();
        LoginActivityTest.logIn(login, account[0], account[1]);
        App.waitUntil(login::isFinishing);
        App.next(MainActivity.class); // the Main that login starts, with hideVerify
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        App.startMain();
        App.next(VerifyAccountActivity.class);
    }

    // J3: a stored version below 32 is set to 32 and the user is logged in again silently, only once
    @Test
    public void storedVersionBelow32LogsInAgain() throws Exception {
        String[] account = LoginActivityTest.signUpOnServer("Kian");
        LoginActivity login = LoginActivityTest.startLogin();
        LoginActivityTest.logIn(login, account[0], account[1]);
        App.waitUntil(login::isFinishing);
        assertEquals(0, Prefs.userState);
        // verified meanwhile (another device); the new login brings the state
        Theme.post("http://api.example/cafejomle/accVerificationCheck_v31.php", new String[]{"uid", "hsh", "iv"},
                new String[]{account[2], App.server().verificationCode(account[0]), "32"});

        ShadowDialog.reset();
        App.startMain();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        App.waitUntil(() -> Prefs.userState == 2);
        assertEquals(32, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("iv", 0));

        ShadowDialog.reset();
        App.startMain();
        App.settle();
        assertNull(ShadowDialog.getLatestDialog()); // no "please wait" of a second login
    }

    // J2: a package of the login's blocked list installed on the device logs the user out when Main starts
    @Test
    public void blockedPackageInstalledLogsOut() throws Exception {
        App.logIn("Hadi");
        assertTrue(Prefs.blockedList.contains("ir.cheat.autolike"));
        assertFalse(App.startMain().get().isFinishing()); // nothing listed is installed

        install("ir.cheat.autolike");
        MainActivity main = App.startMain().get();
        assertTrue(main.isFinishing());
        assertFalse(Prefs.isLoggedIn());
    }

    // J86: log out from MyPage's menu: confirm, prefs cleared, Main and Login start again
    @Test
    public void logOutFromMyPage() throws Exception {
        String[] account = App.logIn("Nima");
        MainActivity main = App.startMain().get();
        shadowOf(main).clickMenuItem(R.id.menu_mypage);
        MyPageActivity myPage = App.next(MyPageActivity.class).get();

        shadowOf(myPage).clickMenuItem(R.id.action_logout);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn).performClick();

        assertFalse(Prefs.isLoggedIn());
        assertTrue(main.isFinishing());
        assertTrue(myPage.isFinishing());
        // Robolectric gives the started activities last first
        LoginActivity login = App.next(LoginActivity.class).get();
        assertEquals(account[0], ((EditText) login.findViewById(R.id.input_mail)).getText().toString());
        App.next(MainActivity.class);
    }

    /** Installs a package with a launcher activity on the test's device. */
    private static void install(String packageName) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        pm.installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(packageName), launcher);
    }
}
