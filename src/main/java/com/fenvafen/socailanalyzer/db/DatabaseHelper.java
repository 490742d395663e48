/*
 * Stores the result of one analysis run in two SQLite tables and reads it back. replaceAllData
 * swaps the whole content in one step, getAllMostActiveSorted lists users by total activity, and
 * getAllLikedPhotosByUser lists one user's likes. The tables are linked only by the user_id
 * column. likes_history has no key, so it can hold many rows per user and per media. The tables
 * are created by onCreate when SQLiteOpenHelper first opens the database.
 */
package com.fenvafen.socailanalyzer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenvafen.socailanalyzer.models.TopLikersSQL;
import com.fenvafen.visitors.models.LikesHistorySQL;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * SQLite database "socialanalyzer" with the results of CheckNotFollowersService: a top_likers table
 * (one row per user, with likes and comments) and a likes_history table (one row per like, with the
 * liked media's thumbnail).
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "socialanalyzer";

    private static final String TABLE_TOP_LIKERS = "top_likers";
    private static final String TABLE_LIKES_HISTORY = "likes_history";

    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PROFILE_PIC = "profile_pic";
    private static final String KEY_LIKES_COUNT = "likes";
    private static final String KEY_COMMENTS_COUNT = "comments";
    private static final String KEY_MEDIA_ID = "media_id";
    private static final String KEY_THUMB_URL = "thumb_url";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // user_id is the primary key, so the table has one row per user. A second insert with the
        // same id fails, and SQLiteDatabase.insert reports this by returning -1 rather than by
        // throwing.
        db.execSQL("CREATE TABLE " + TABLE_TOP_LIKERS + "(" + KEY_USER_ID + " INTEGER PRIMARY KEY,"
                + KEY_USERNAME + " TEXT," + KEY_PROFILE_PIC + " TEXT," + KEY_LIKES_COUNT + " INTEGER,"
                + KEY_COMMENTS_COUNT + " INTEGER)");
        // No primary key: each like is its own row, and one media id repeats once per user who
        // liked it.
        db.execSQL("CREATE TABLE " + TABLE_LIKES_HISTORY + "(" + KEY_MEDIA_ID + " TEXT," + KEY_USER_ID
                + " INTEGER," + KEY_THUMB_URL + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Replaces the stored results with those of a finished run, in one transaction.
     */
    public void replaceAllData(Collection<TopLikersSQL> users, List<LikesHistorySQL> likes) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            // Both deletes run inside the transaction. If anything throws before
            // setTransactionSuccessful, endTransaction rolls back, and the previous run's rows
            // stay in place instead of leaving empty tables.
            db.delete(TABLE_TOP_LIKERS, null, null);
            db.delete(TABLE_LIKES_HISTORY, null, null);
            // The users come from the service's map keyed by user id, so no id is inserted twice
            // here.
            for (TopLikersSQL user : users) {
                ContentValues values = new ContentValues();
                values.put(KEY_USER_ID, user.getUserId());
                values.put(KEY_USERNAME, user.getUserName());
                values.put(KEY_PROFILE_PIC, user.getProfilePic());
                values.put(KEY_LIKES_COUNT, user.getLikesNumber());
                values.put(KEY_COMMENTS_COUNT, user.getCommentsNumber());
                db.insert(TABLE_TOP_LIKERS, null, values);
            }
            for (LikesHistorySQL like : likes) {
                ContentValues values = new ContentValues();
                values.put(KEY_MEDIA_ID, like.getMediaId());
                values.put(KEY_USER_ID, like.getUserId());
                values.put(KEY_THUMB_URL, like.getThumbUrl());
                db.insert(TABLE_LIKES_HISTORY, null, values);
            }
            // Only after this call does endTransaction commit; without it, every delete and insert
            // above would be rolled back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * All users, the highest likes plus comments first.
     */
    public List<TopLikersSQL> getAllMostActiveSorted() {
        List<TopLikersSQL> usersList = new ArrayList<TopLikersSQL>();
        // Null columns selects every column, which the getColumnIndex lookups below rely on. The
        // sort is on the sum: a user with 3 likes and 1 comment (4) comes before one with 2 likes
        // and 0 comments (2), and SQL leaves the order of equal sums open.
        Cursor c = this.getReadableDatabase().query(TABLE_TOP_LIKERS, null, null, null, null, null,
                "(" + KEY_LIKES_COUNT + " + " + KEY_COMMENTS_COUNT + ") DESC");
        while (c.moveToNext()) {
            usersList.add(new TopLikersSQL(c.getLong(c.getColumnIndex(KEY_USER_ID)),
                    c.getString(c.getColumnIndex(KEY_USERNAME)), c.getString(c.getColumnIndex(KEY_PROFILE_PIC)),
                    c.getInt(c.getColumnIndex(KEY_LIKES_COUNT)), c.getInt(c.getColumnIndex(KEY_COMMENTS_COUNT))));
        }
        // The cursor is closed once every row has been copied into the list.
        c.close();
        return usersList;
    }

    /**
     * One user's likes, in table order. The name and picture arguments are null because
     * likes_history does not store them.
     */
    public List<LikesHistorySQL> getAllLikedPhotosByUser(long userId) {
        List<LikesHistorySQL> likesList = new ArrayList<LikesHistorySQL>();
        // The user id is bound as a selection argument rather than written into the SQL text.
        Cursor c = this.getReadableDatabase().query(TABLE_LIKES_HISTORY, null, KEY_USER_ID + "=?",
                new String[]{String.valueOf(userId)}, null, null, null);
        while (c.moveToNext()) {
            likesList.add(new LikesHistorySQL(c.getString(c.getColumnIndex(KEY_MEDIA_ID)),
                    c.getLong(c.getColumnIndex(KEY_USER_ID)), null, null, c.getString(c.getColumnIndex(KEY_THUMB_URL))));
        }
        c.close();
        return likesList;
    }

    /**
     * Unlike replaceAllData, these deletes run without a transaction, so each one commits on its
     * own.
     */
    public void clearAllData() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_TOP_LIKERS, null, null);
        db.delete(TABLE_LIKES_HISTORY, null, null);
    }
}
