package ir.zenrira.cafejomle.Activities;

import app.util.AppUtils;
import app.util.Prefs;

/** Cafe online: the guide's web page screen on the cafe's page, with the user's id and password hash when logged in. */
public class CafeOnlineActivity extends GuideActivity {

    public static final String URL = "http://cafe-server.example/cafeOnline/cafeOnline.php";

    @Override
    protected String url() {
        if (Prefs.isLoggedIn())
            return URL + "?i=" + Prefs.userId + "&p=" + AppUtils.md5(Prefs.password);
        return URL;
    }
}
