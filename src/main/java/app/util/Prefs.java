/*
 * Holds the signed-in user's profile, password, second token and display settings in static fields
 * mirrored from the default SharedPreferences. loadPreferences copies every stored key into the
 * fields and derives the avatar URL and two integer id arrays. saveTempDraft, saveUser and
 * clearUser each commit and then call loadPreferences, so the fields follow storage. Until
 * loadPreferences first runs, the string fields are null, so it must come before isLoggedIn or any
 * read.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Stores user data
 */

public class Prefs {

    public static int userState = 0,themeId;
    public static String recentMail,password,userTitle, userId, name, profileImageId, avatarUrl, email, tempDraft, bio, userName,cuaList,cubList,secondToken;
    public static int[] cuaIds,cubIds;
    public static boolean canChangeUsername, showBio, showPreviewImages,allowZoom,hideImagesLink,animationsEnabled,extraEmoji,galleryEnabled;
    public static int fontId,coverId,appVersion;
    public static String blockedList;
    public static String[] blockedPackages;

    public static String getSecondToken() {
        return secondToken;
    }

    public static void loadPreferences(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Keys are short names such as ut, pw and uid; renaming one orphans values already saved
        // under the old name.
        userTitle = prefs.getString("ut", "");
        password = prefs.getString("pw", "");
        userId = prefs.getString("uid", "");
        name = prefs.getString("n", "");
        profileImageId = prefs.getString("pi", "0");
        email = prefs.getString("mail","");
        coverId = prefs.getInt("ciid",1);
        bio = prefs.getString("bio","");
        userName = prefs.getString("un","");
        themeId = prefs.getInt("ct",0);
        secondToken = prefs.getString("t2","");
        userState = prefs.getInt("userState",0);
        canChangeUsername = prefs.getBoolean("cu", false);
        recentMail = prefs.getString("recentmail","");
        fontId = prefs.getInt("font",0);
        tempDraft = prefs.getString("tempdraft","");

        // cua and cub hold comma-separated integers and default to "1"; "1,4,7" becomes {1, 4, 7}.
        // Every item must parse as an int, because Integer.parseInt throws NumberFormatException
        // otherwise, an empty stored string included.
        cuaList = prefs.getString("cua","1");
        cubList = prefs.getString("cub","1");
        String[] arrOfStr = cuaList.split(",");
        cuaIds = new int[arrOfStr.length];
        for (int i = 0; i < arrOfStr.length;i++)
            cuaIds[i] = Integer.parseInt( arrOfStr[i] );

        arrOfStr = cubList.split(",");
        cubIds = new int[arrOfStr.length];
        for (int i = 0; i < arrOfStr.length;i++)
            cubIds[i] = Integer.parseInt( arrOfStr[i] );

        // The avatar URL is rebuilt from userId and profileImageId on every load, so it follows
        // any saved change.
        avatarUrl = HttpUtils.appendAndBuild(HttpUtils.newBuilder("http://vendor.example/app/uploads/").append(userId).append("."), profileImageId, ".jpg");

        showBio = prefs.getBoolean("showBio", true);
        showPreviewImages = prefs.getBoolean("showPreviewImages",true);
        hideImagesLink = prefs.getBoolean("hideImagesLink",false);
        allowZoom = prefs.getBoolean("az",true);
        animationsEnabled = prefs.getBoolean("anim",true);
        extraEmoji = prefs.getBoolean("extraEm",false);
        galleryEnabled = prefs.getBoolean("galleryEn",false);

        appVersion = prefs.getInt("iv",0);

        blockedList = prefs.getString("blkPckList","");
        // Splitting an empty list yields one empty string, so blockedPackages has length 1 even
        // when nothing is blocked.
        blockedPackages = blockedList.split(",");
    }

    public static void saveTempDraft(Context context,String temp) {
        SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("tempdraft", temp);
        // commit writes synchronously, and the reload then refreshes every static field from
        // storage.
        editor.commit();
        Prefs.loadPreferences(context);
    }

    public static void saveUser(Context context, String userTitle, String password, String name, String email
            , String userId, String profileImageId,int coverId,String bio,String userName,
                                String secondToken,String cuaList,String cubList,int userState,String blockedList,
                                boolean canChangeUsername, boolean allowZoom) {

        SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        // saveUser leaves theme, font, draft, display toggles and app version untouched, so they
        // keep their earlier values.
        editor.putString("ut", userTitle);
        editor.putString("pw", password);
        editor.putString("mail",email);
        editor.putString("n", name);
        editor.putString("uid", userId);
        editor.putString("pi", profileImageId);
        // The email is also kept under recentmail, which clearUser does not remove.
        editor.putString("recentmail",email);
        editor.putInt("ciid",coverId);
        editor.putString("bio",bio);
        editor.putString("un",userName);
        editor.putString("t2",secondToken);
        editor.putString("cua",cuaList);
        editor.putString("cub",cubList);
        editor.putInt("userState",userState);
        editor.putString("blkPckList",blockedList);
        editor.putBoolean("cu",canChangeUsername);
        editor.putBoolean("az", allowZoom);

        editor.commit();
        Prefs.loadPreferences(context);
    }

    public static int getUserState() {
        return userState;
    }

    public static void clearUser(Context context) {
        SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Removes account keys and the theme ct but keeps recentmail, cua, cub, blkPckList, font,
        // tempdraft and display toggles. After the reload userId is empty, so isLoggedIn returns
        // false.
        editor.remove("ut");
        editor.remove("pw");
        editor.remove("mail");
        editor.remove("n");
        editor.remove("uid");
        editor.remove("pi");
        editor.remove("ciid");
        editor.remove("bio");
        editor.remove("un");
        editor.remove("ct");
        editor.remove("t2");
        editor.remove("userState");
        editor.remove("cu");
        editor.remove("az");

        editor.commit();
        Prefs.loadPreferences(context);
    }

    public static boolean isLoggedIn() {
        // Login status rests only on a non-empty stored user id.
        return !userId.isEmpty();
    }

}
