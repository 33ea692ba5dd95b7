package app.notify.support;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OutcomeDbHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "notify_support.db";
    public static final int DATABASE_VERSION = 1;

    public OutcomeDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // notification_ids holds a JSON array as text; session the lower-case SessionType name.
        db.execSQL("CREATE TABLE outcome (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "notification_ids TEXT," +
                "session TEXT," +
                "name TEXT," +
                "timestamp INTEGER," +
                "weight FLOAT)");
        db.execSQL("CREATE TABLE cached_unique_outcome_notification (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "notification_id TEXT," +
                "name TEXT)");
        // One row per notification shown. The flags are 0 or 1, and group_id is NULL outside a
        // group.
        db.execSQL("CREATE TABLE notification (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "android_notification_id INTEGER," +
                "group_id TEXT," +
                "is_summary INTEGER DEFAULT 0," +
                "opened INTEGER DEFAULT 0," +
                "dismissed INTEGER DEFAULT 0," +
                "created_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is only version 1 so far; a later version starts from empty tables.
        db.execSQL("DROP TABLE IF EXISTS outcome");
        db.execSQL("DROP TABLE IF EXISTS cached_unique_outcome_notification");
        db.execSQL("DROP TABLE IF EXISTS notification");
        onCreate(db);
    }
}
