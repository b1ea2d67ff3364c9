package support;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Gives Toast.makeText's toast a view holding an android.R.id.message TextView, as Android does for apps that target
 * SDK 29 or lower (the app's toast helpers style that view). Robolectric's own Toast has none.
 */
@Implements(Toast.class)
public class ToastViewShadow extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        LinearLayout layout = new LinearLayout(context);
        TextView message = new TextView(context);
        message.setId(android.R.id.message);
        message.setText(text);
        layout.addView(message);
        toast.setView(layout);
        return toast;
    }
}
