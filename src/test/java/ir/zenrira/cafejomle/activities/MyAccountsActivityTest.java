package ir.zenrira.cafejomle.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import ir.zenrira.cafejomle.Activities.LoginActivity;
import ir.zenrira.cafejomle.R;
import support.App;

@RunWith(RobolectricTestRunner.class)
public class MyAccountsActivityTest {

    /**
     * Nothing in this tree saves more than the current account. The screen comes from a version whose
     * login also kept each account in its own preferences file "acc{id}" (the keys Prefs.saveUser
     * writes) and the ids in a comma-separated list; this saves the logged-in account that way.
     */
    private static void keepAccount(String uid) {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences current = PreferenceManager.getDefaultSharedPreferences(app);
        SharedPreferences.Editor acc = app.getSharedPreferences("acc" + uid, 0).edit();
        for (Map.Entry<String, ?> e : current.getAll().entrySet())
            if (e.getValue() instanceof String) acc.putString(e.getKey(), (String) e.getValue());
        acc.commit();
        String list = current.getString("accountList", "");
        current.edit().putString("accountList", list.isEmpty() ? uid : list + "," + uid).commit();
    }

    // J156, J157: the accounts saved on the device are listed; the add button opens the login screen.
    @Test
    public void listsSavedAccountsAndAddOpensLogin() throws Exception {
        String[] first = App.logIn("Amir");
        keepAccount(first[2]);
        String[] second = App.logIn("Bahar");
        keepAccount(second[2]);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyAccountsActivity.class);
        MyAccountsActivity screen = Robolectric.buildActivity(MyAccountsActivity.class, intent).setup().get();
        List<String> shown = App.texts(screen.findViewById(R.id.rv_accounts));
        assertEquals(List.of("Amir", "@user" + first[2], "Bahar", "@user" + second[2]), shown);

        screen.findViewById(R.id.addAC_BTN).performClick();
        assertTrue(App.next(LoginActivity.class).get() != null);
    }
}
