package support;

import android.app.Application;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

/** The app's process as Android starts it: Robolectric creates no content provider, so this one starts Picasso's. */
public class HostApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Robolectric.setupContentProvider(PicassoProvider.class, "ir.zenrira.cafejomle.com.squareup.picasso");
    }
}
