package app.theme;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.util.ActionBarStyle;
import app.util.JsonHttpClient;
import app.util.Prefs;
import ir.zenrira.cafejomle.R;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Applies the theme chosen in the settings (Prefs.themeId, 0-6) to an activity, hands out its colours
 * and its dialog style, and posts forms to the server.
 */
public class Theme {

    // One row a theme: status bar, page background, card, text, sub text, icon, inactive icon, image preview.
    private static final String[][] COLORS = {
            {"#5D4037", "#F5F0EB", "#FFFFFF", "#212121", "#757575", "#795548", "#BDBDBD", "#E6000000"},
            {"#1565C0", "#EEF3FA", "#FFFFFF", "#212121", "#757575", "#1E88E5", "#BDBDBD", "#E6000000"},
            {"#2E7D32", "#EFF6EF", "#FFFFFF", "#212121", "#757575", "#43A047", "#BDBDBD", "#E6000000"},
            {"#000000", "#121212", "#1E1E1E", "#EEEEEE", "#9E9E9E", "#FFB300", "#616161", "#F0000000"},
            {"#AD1457", "#FBEFF4", "#FFFFFF", "#212121", "#757575", "#D81B60", "#BDBDBD", "#E6000000"},
            {"#4527A0", "#F1EEF8", "#FFFFFF", "#212121", "#757575", "#5E35B1", "#BDBDBD", "#E6000000"},
            {"#00695C", "#EDF6F5", "#FFFFFF", "#212121", "#757575", "#00897B", "#BDBDBD", "#E6000000"}};

    public static int statusBarColor, backgroundColor, cardColor, cardColorNew, textColor, subTextColor, iconColor,
            inactiveIconColor, previewBackground;

    public static void apply(Activity activity, ActionBarStyle style) {
        String[] c = COLORS[Prefs.themeId >= 0 && Prefs.themeId < COLORS.length ? Prefs.themeId : 0];
        statusBarColor = Color.parseColor(c[0]);
        backgroundColor = Color.parseColor(c[1]);
        cardColor = Color.parseColor(c[2]);
        textColor = Color.parseColor(c[3]);
        subTextColor = Color.parseColor(c[4]);
        iconColor = Color.parseColor(c[5]);
        inactiveIconColor = Color.parseColor(c[6]);
        previewBackground = Color.parseColor(c[7]);
        cardColorNew = blend(cardColor, iconColor);

        activity.setTheme(style == ActionBarStyle.NoActionbar ? R.style.AppTheme_NoActionBar
                : style == ActionBarStyle.Dialog ? R.style.AppTheme_Dialog : R.style.AppTheme);
        if (style == ActionBarStyle.Actionbar && activity instanceof AppCompatActivity) {
            ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
            if (bar != null) bar.setBackgroundDrawable(new ColorDrawable(statusBarColor));
        }
    }

    // A card tinted a little toward the theme's icon colour, for rows that are new.
    private static int blend(int a, int b) {
        return Color.rgb((Color.red(a) * 4 + Color.red(b)) / 5, (Color.green(a) * 4 + Color.green(b)) / 5,
                (Color.blue(a) * 4 + Color.blue(b)) / 5);
    }

    public static int dialogTheme() {
        return R.style.AppTheme_Dialog;
    }

    /** Posts keys[i]=values[i] as a form and returns the answer, or null when there is none. */
    public static JSONObject post(String url, String[] keys, String[] values) {
        List<NameValuePair> params = new ArrayList<>();
        for (int i = 0; i < keys.length; i++) params.add(new BasicNameValuePair(keys[i], values[i]));
        try {
            return new JsonHttpClient().request(url, "POST", params);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Posts a multipart body with OkHttp, to the server that JsonHttpClient would use, and returns the answer's text. */
    public static String post(OkHttpClient client, String url, RequestBody body) throws IOException {
        Response response = client.newCall(new Request.Builder().url(JsonHttpClient.serverUrl(url)).post(body).build()).execute();
        try {
            return response.body().string();
        } finally {
            response.close();
        }
    }

    /** The avatar upload: the user's id and password hash, and the image file under "image". */
    public static RequestBody buildPart(String userId, String password, String ext, File file) {
        return new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("uid", userId)
                .addFormDataPart("pw", password)
                .addFormDataPart("image", "image." + ext, RequestBody.create(okhttp3.MediaType.parse("image/" + ext), file))
                .build();
    }
}
