package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import app.theme.Theme;
import app.util.AppUtils;
import app.util.Prefs;
import ir.zenrira.cafejomle.Activities.LoginActivity;
import ir.zenrira.cafejomle.Activities.MainActivity;
import ir.zenrira.cafejomle.R;
import standin.StandInServer;

/** Test helpers: the stand-in server, waiting for the app's background tasks, and accounts made through the app. */
public final class App {

    private static StandInServer server;
    private static final AtomicInteger users = new AtomicInteger();

    /** Starts the stand-in server once and points the app's HTTP helpers and image loads at it. */
    public static StandInServer server() {
        if (server == null) {
            server = StandInServer.start(0);
            System.setProperty("cafejomle.server", "http://127.0.0.1:" + server.port());
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
        return server;
    }

    /** Runs the main looper, moving its clock on, until the condition holds (the app's AsyncTasks work on other threads). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets the background tasks that are under way finish. */
    public static void settle() {
        long end = System.currentTimeMillis() + 400;
        while (System.currentTimeMillis() < end) waitUntil(() -> true);
    }

    /** Gives what the action gives once the background work of the AsyncTasks that it started is done, and before
     *  their answers reach the main thread. */
    public static <T> T backgroundOnly(Supplier<T> action) {
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        try {
            T result = action.get();
            tasks.runAll();
            return result;
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }

    /** A finished pull-to-refresh gesture: Robolectric runs no animation, so the listener the app set is called here. */
    public static void pull(SwipeRefreshLayout layout) {
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
    }

    /** A new verified account on the stand-in: {mail, password, user id}. */
    public static String[] newAccount(String name) throws Exception {
        server();
        String mail = "user" + users.incrementAndGet() + "x" + System.nanoTime() % 100000 + "@gmail.com";
        String password = "secret" + users.get();
        JSONObject signup = Theme.post("http://backend.example/app/signup_v31.php",
                new String[]{"pn", "pw", "m", "mca", "iv", "rpv", "rd"},
                new String[]{AppUtils.base64Encode(name), AppUtils.md5(password), mail, "test", "32", "35", "test"});
        String uid = signup.getString("uid");
        Theme.post("http://api.example/cafejomle/accVerificationCheck_v31.php", new String[]{"uid", "hsh", "iv"},
                new String[]{uid, server.verificationCode(mail), "32"});
        return new String[]{mail, password, uid};
    }

    /** Logs in on LoginActivity as a user would, and gives the account. */
    public static String[] logIn(String name) throws Exception {
        String[] account = newAccount(name);
        logIn(account);
        return account;
    }

    public static void logIn(String[] account) {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        ((EditText) login.get().findViewById(R.id.input_mail)).setText(account[0]);
        ((EditText) login.get().findViewById(R.id.input_password)).setText(account[1]);
        login.get().findViewById(R.id.btn_login).performClick();
        waitUntil(() -> account[2].equals(Prefs.userId));
        login.destroy();
    }

    /** Starts MainActivity as the launcher does. */
    public static ActivityController<MainActivity> startMain() {
        server();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** The next activity the app started, built and shown. */
    public static <T extends Activity> ActivityController<T> next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (intent != null && !intent.getComponent().getClassName().equals(type.getName()))
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) throw new AssertionError("not started: " + type.getSimpleName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The texts of the shown TextViews under a view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }
}
