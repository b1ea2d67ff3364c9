/*
 * Receives text shared from another app and passes it on for writing a post. It loads Prefs and
 * the font. If the user is logged in, it takes EXTRA_TEXT for text MIME types, or an empty string
 * otherwise, and passes it as extra "st". The target is WritePostActivity, started from
 * MainActivity's static context when that is set, or otherwise a new MainActivity. A user who is
 * not logged in gets a toast instead, and in every case the activity finishes itself at once.
 */
package ir.zenrira.cafejomle.Activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtils;
import app.util.Prefs;

public class ShareMngrActivity extends AppCompatActivity {

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Load preferences and font
        Prefs.loadPreferences(getApplicationContext());
        AppUtils.loadFont(getApplicationContext());
        if (Prefs.isLoggedIn()) {
            Intent intent = getIntent();
            String sharedText = "";
            if (intent.getType().startsWith("text/")) sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);

            //Open WritePostActivity if MainActivity is running, otherwise MainActivity
            if (MainActivity.sharedContext != null) {
                Intent target = new Intent(MainActivity.sharedContext, WritePostActivity.class);
                target.putExtra("st", sharedText);
                MainActivity.sharedContext.startActivity(target);
            } else {
                Intent target = new Intent(getApplicationContext(), MainActivity.class);
                target.putExtra("st", sharedText);
                startActivity(target);
            }
        } else AppUtils.showLongToast(getApplicationContext(), "\u0628\u0627\u06cc\u062f \u0627\u0648\u0644 \u062b\u0628\u062a \u0646\u0627\u0645 \u06a9\u0646\u06cc \u062a\u0627 \u0628\u062a\u0648\u0646\u06cc \u0645\u062a\u0646 \u0627\u0631\u0633\u0627\u0644 \u06a9\u0646\u06cc...");

        //Exit activity before user notice anything!
        finish();
    }
}
