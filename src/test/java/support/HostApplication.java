package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * The app's process as Android starts it: Robolectric creates no content provider, so this one starts Picasso's.
 * When a test ends, the app's background tasks still under way finish in its process, not in the next test's.
 */
public class HostApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Robolectric.setupContentProvider(PicassoProvider.class, "ir.zenrira.cafejomle.com.squareup.picasso");
    }

    @Override
    public void onTerminate() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 15000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while ((tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()) && System.currentTimeMillis() < end
                && sleep());
        shadowOf(Looper.getMainLooper()).idle();
        super.onTerminate();
    }

    private static boolean sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return true;
    }
}
