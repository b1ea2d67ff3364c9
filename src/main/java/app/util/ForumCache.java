/*
 * Static, process-wide store of one forum's name, members and hashtags, filled from JSON arrays by
 * loadForum and read straight from the public fields.
 */
package app.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import app.model.Member;

public class ForumCache {

    public static List<Member> members = new ArrayList<>();
    public static List<String> hashtags = new ArrayList<>();
    public static String forumName = "";
    public static boolean loaded = false;

    public static void loadForum(String forumName, String fName, JSONArray members, JSONArray hashtags) {
        ForumCache.forumName = forumName;

        List<Member> mems = new ArrayList<>();
        for (int i = 0; i < members.length();i++)
            try {
                JSONArray memInfo = members.getJSONArray(i);
                // Each member row is [id, base64 name, imageId, username]; a literal "null"
                // username becomes "user" plus the id, so id 42 gives user42.
                mems.add(new Member( Integer.parseInt(memInfo.getString(0)),
                        AppUtils.base64Decode(memInfo.getString(1)),
                        memInfo.getString(2),
                        memInfo.getString(3).equals("null")? "user" + memInfo.getString(0):memInfo.getString(3) ));

            } catch (JSONException e) {
                // A row that throws JSONException is logged and skipped, and later rows still
                // load.
                e.printStackTrace();
            }
        // Built lists replace the old ones in a single assignment rather than being edited in
        // place.
        ForumCache.members = mems;

        List<String> tags = new ArrayList<>();
        for (int i = 0; i < hashtags.length();i++)
            try {
                tags.add(hashtags.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        ForumCache.hashtags = tags;

        loaded = true;
    }

    public static String getLoadState() {
        // Returns "0" once loadForum has run, otherwise "1".
        return loaded? "0" : "1";
    }

}
