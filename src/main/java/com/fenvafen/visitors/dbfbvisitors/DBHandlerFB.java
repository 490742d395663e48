/*
 * Keeps Facebook visitor stats in two SQLite tables: users, one row per user with running like and
 * comment counts, and profile, one row per recorded like with the liked post's picture. Callers
 * insert a user with addUser and then raise its counters with addLikeToUser and addCommentToUser,
 * which match on username, while profile rows are keyed by user id. getAllUsersByCount and
 * getProfile read the tables back, and deleteEveything empties both. Each call opens the database
 * through SQLiteOpenHelper, which runs onCreate to build the tables when the database file does
 * not yet exist.
 */
package com.fenvafen.visitors.dbfbvisitors;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite database "visitorsFB" (its own file, apart from DBHandler's "visitors"): a users table with
 * each Facebook user's likes and comments, and a profile table with a row per like holding the
 * liked post's picture.
 */
public class DBHandlerFB extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "visitorsFB";

    // Table names
    private static final String TABLE_USERS = "users";
    private static final String TABLE_PROFILE = "profile";

    // Table column names
    private static final String KEY_ID = "id";
    /**
     * Both tables hold the user id in this text column, which is how getProfile links pictures
     * back to a user.
     */
    private static final String KEY_USERID = "user_id";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_FULLNAME = "full_name";
    private static final String KEY_PROFILE_PIC = "profile_pic";
    private static final String KEY_LIKES_COUNT = "likes";
    private static final String KEY_COMMENTS_COUNT = "comments";
    private static final String KEY_PICTURE = "picture";

    public DBHandlerFB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is an INTEGER PRIMARY KEY, so SQLite assigns it on each insert; none of the
        // ContentValues below set it.
        db.execSQL("CREATE TABLE " + TABLE_USERS + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_USERID + " TEXT," + KEY_USERNAME + " TEXT," + KEY_FULLNAME + " TEXT,"
                + KEY_PROFILE_PIC + " TEXT," + KEY_LIKES_COUNT + " INTEGER,"
                + KEY_COMMENTS_COUNT + " INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_PROFILE + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_USERID + " TEXT," + KEY_PICTURE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addUser(UsersFacebook users) {
        ContentValues values = new ContentValues();
        values.put(KEY_USERID, users.getUserId());
        values.put(KEY_USERNAME, users.getUsername());
        values.put(KEY_FULLNAME, users.getFullname());
        values.put(KEY_PROFILE_PIC, users.getProfilePic());
        values.put(KEY_LIKES_COUNT, users.getLikesCount());
        values.put(KEY_COMMENTS_COUNT, users.getCommentsCount());
        // Inserts without looking for an existing row, so adding the same user twice gives two
        // rows, both listed by getAllUsersByCount and both raised by a later addLikeToUser.
        getWritableDatabase().insert(TABLE_USERS, null, values);
    }

    // The user's row is found by name, as the caller looks it up
    public void addLikeToUser(String userName) {
        // The counter is raised inside SQL rather than read and rewritten, so each call adds
        // exactly 1; a username with no row changes nothing, and the name is bound as an argument,
        // not concatenated.
        getWritableDatabase().execSQL("UPDATE " + TABLE_USERS + " SET " + KEY_LIKES_COUNT + " = "
                + KEY_LIKES_COUNT + " + 1 WHERE " + KEY_USERNAME + " = ?", new Object[]{userName});
    }

    public void addCommentToUser(String userName) {
        getWritableDatabase().execSQL("UPDATE " + TABLE_USERS + " SET " + KEY_COMMENTS_COUNT + " = "
                + KEY_COMMENTS_COUNT + " + 1 WHERE " + KEY_USERNAME + " = ?", new Object[]{userName});
    }

    // Only the picture is read back (getProfile), so the name and message are not kept
    public void addToProfile(String userId, String userName, String postPictureUrl, String message) {
        ContentValues values = new ContentValues();
        values.put(KEY_USERID, userId);
        values.put(KEY_PICTURE, postPictureUrl);
        getWritableDatabase().insert(TABLE_PROFILE, null, values);
    }

    // Highest likes + comments first
    public List<UsersFacebook> getAllUsersByCount() {
        List<UsersFacebook> usersList = new ArrayList<>();
        // Sorting on the sum puts a user with 3 likes and 4 comments (7) before one with 6 likes
        // and 0 comments (6); ties have no defined order. The cursor indexes 0 to 5 in the loop
        // follow this projection.
        Cursor cursor = getReadableDatabase().query(TABLE_USERS, new String[]{KEY_USERID, KEY_USERNAME,
                        KEY_FULLNAME, KEY_PROFILE_PIC, KEY_LIKES_COUNT, KEY_COMMENTS_COUNT},
                null, null, null, null, "(" + KEY_LIKES_COUNT + " + " + KEY_COMMENTS_COUNT + ") DESC");
        while (cursor.moveToNext()) {
            UsersFacebook users = new UsersFacebook();
            users.setUserId(cursor.getString(0));
            users.setUsername(cursor.getString(1));
            users.setFullname(cursor.getString(2));
            users.setProfilePic(cursor.getString(3));
            users.setLikesCount(cursor.getInt(4));
            users.setCommentsCount(cursor.getInt(5));
            usersList.add(users);
        }
        cursor.close();
        return usersList;
    }

    // The pictures of the posts the user liked, in the order the likes were stored
    public List<Profile> getProfile(String userId) {
        List<Profile> profileList = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_PROFILE, new String[]{KEY_PICTURE},
                KEY_USERID + " = ?", new String[]{userId}, null, null, KEY_ID);
        while (cursor.moveToNext()) {
            profileList.add(new Profile(cursor.getString(0)));
        }
        cursor.close();
        return profileList;
    }

    public void deleteEveything() {
        SQLiteDatabase db = getWritableDatabase();
        // Deletes every row but keeps both tables, so later inserts need no onCreate.
        db.delete(TABLE_USERS, null, null);
        db.delete(TABLE_PROFILE, null, null);
    }
}
