/*
 * Owns the SQLite database cafe3, version 1, with one notifs table for stored notifications.
 * onCreate and onUpgrade build the same schema, but onUpgrade drops the table first, so any
 * version change discards all stored rows.
 */
package app.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NotifDbHelper extends SQLiteOpenHelper {

    public NotifDbHelper(Context context){
        super(context,"cafe3",null,1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps id values rising, so ids of deleted rows are not reused.
        db.execSQL("CREATE TABLE notifs (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "notifType INTEGER, " +
                "userID INTEGER, " +
                "userTitle TEXT, " +
                "postID INTEGER, " +
                "imgHsh TEXT, " +
                "userName TEXT, " +
                "date TEXT, " +
                "commentID INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS notifs");
        db.execSQL("CREATE TABLE notifs (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "notifType INTEGER, " +
                "userID INTEGER, " +
                "userTitle TEXT, " +
                "postID INTEGER, " +
                "imgHsh TEXT, " +
                "userName TEXT, " +
                "date TEXT, " +
                "commentID INTEGER)");
    }

    // type 0 deletes all notifications
    public void deleteByType(int type) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The clause stays null for type 0, which SQLiteDatabase.delete treats as no filter. Other
        // types match notifType exactly, so type 3 removes only rows of type 3.
        String whereClause = null;
        if (type != 0)
            whereClause = HttpUtils.concat("notifType = ",type);
        db.delete("notifs",whereClause,null);
    }

}
