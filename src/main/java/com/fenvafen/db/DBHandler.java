/*
 * SQLite helper for the "visitors" database, with two tables: users, which holds per-user like and
 * comment counts, and likes_history, which holds liked media keyed by media id. Each method opens
 * the database itself through getWritableDatabase or getReadableDatabase. Rows travel in and out
 * as Users and LikesHistorySQL objects, and reads walk a Cursor column by column to rebuild them.
 * clearAllData empties both tables but keeps their schema.
 */
package com.fenvafen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenvafen.visitors.models.LikesHistorySQL;

import java.util.ArrayList;
import java.util.List;

public class DBHandler extends SQLiteOpenHelper {

	// Database Version
	private static final int DATABASE_VERSION = 2;

	// Database Name
	private static final String DATABASE_NAME = "visitors";

	// Table names
	private static final String TABLE_USERS = "users";
	/**
	 * Keyed by media id, so a second insert with the same mediaId fails instead of adding a row.
	 */
	private static final String TABLE_LIKES_HISTORY = "likes_history";

	// Table column names
	private static final String KEY_ID = "id";
	private static final String KEY_MEDIA_ID = "mediaId";
	private static final String KEY_THUMB_URL = "thumbUrl";
	/**
	 * Column "userId" belongs to likes_history; the users table uses "user_id" below, so the two
	 * constants are not interchangeable.
	 */
	private static final String KEY_USER_ID = "userId";

	private static final String KEY_USERID = "user_id";
	private static final String KEY_USERNAME = "username";
	private static final String KEY_FULLNAME = "full_name";
	/**
	 * Both tables share this column name.
	 */
	private static final String KEY_PROFILE_PIC = "proofile_pic";
	private static final String KEY_LIKES_COUNT = "likes";
	private static final String KEY_COMMENTS_COUNT = "comments";
	private static final String KEY_IS_PRIVATE = "is_private";

	public DBHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is INTEGER PRIMARY KEY, so SQLite assigns it on insert; addUser never sets it.
		String CREATE_USERS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_USERS
				+ "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_USERNAME
				+ " TEXT," + KEY_USERID + " INTEGER," + KEY_FULLNAME + " TEXT,"
				+ KEY_PROFILE_PIC + " TEXT," + KEY_LIKES_COUNT + " INTEGER,"
				+ KEY_COMMENTS_COUNT + " INTEGER," + KEY_IS_PRIVATE
				+ " INTEGER)";

		db.execSQL(CREATE_USERS_TABLE);

		// IF NOT EXISTS makes this safe to rerun, which onUpgrade relies on.
		String CREATETABLE_LIKES_HISTORY = "CREATE TABLE  IF NOT EXISTS "
				+ TABLE_LIKES_HISTORY + "(" + KEY_MEDIA_ID
				+ " STRING PRIMARY KEY," + KEY_USER_ID + " INTEGER,"
				+ KEY_USERNAME + " TEXT," + KEY_PROFILE_PIC + " TEXT,"
				+ KEY_THUMB_URL + " TEXT" + ")";

		db.execSQL(CREATETABLE_LIKES_HISTORY);
	}

	/**
	 * Because onCreate only creates missing tables, an upgrade leaves existing tables with their
	 * old columns and data.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Create tables again
		onCreate(db);
	}

	// Adding new user
	public void addUser(Users users) {
		// Writes every column except id, which SQLite assigns. A duplicate username is not
		// rejected, because username has no unique constraint.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_USERID, users.getUserId());
		values.put(KEY_USERNAME, users.getUsername());
		values.put(KEY_FULLNAME, users.getFullname());
		values.put(KEY_PROFILE_PIC, users.getProfilePic());
		values.put(KEY_LIKES_COUNT, users.getLikesCount());
		values.put(KEY_COMMENTS_COUNT, users.getCommentsCount());
		values.put(KEY_IS_PRIVATE, users.getIsPrivate());

		// Inserting Row
		db.insert(TABLE_USERS, null, values);
		db.close(); // Closing database connection
	}

	// Getting single user
	public Users getUser(String userName) {
		// With no matching username this returns the empty Users built here; with several matches
		// only the first row is used.
		Users users = new Users();
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_USERS, new String[] { KEY_ID, KEY_USERID,
				KEY_USERNAME, KEY_FULLNAME, KEY_PROFILE_PIC, KEY_LIKES_COUNT,
				KEY_COMMENTS_COUNT, KEY_IS_PRIVATE }, KEY_USERNAME + "=?",
				new String[] { userName }, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// Argument order follows the selected column order: id, user_id, username,
				// full_name, pic, likes, comments, private.
				users = new Users(cursor.getInt(0), cursor.getInt(1),
						cursor.getString(2), cursor.getString(3),
						cursor.getString(4), cursor.getInt(5),
						cursor.getInt(6), cursor.getInt(7));
			}
		}
		cursor.close();
		return users;
	}

	// Checking does user exist
	public boolean doesUserExis(String userName) {
		// True when at least one users row has this exact username; the cursor is closed on both
		// branches.
		boolean isExist = false;
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_USERS, new String[] { KEY_ID, KEY_USERID,
				KEY_USERNAME, KEY_FULLNAME, KEY_PROFILE_PIC, KEY_LIKES_COUNT,
				KEY_COMMENTS_COUNT, KEY_IS_PRIVATE }, KEY_USERNAME + "=?",
				new String[] { userName }, null, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.close();
			isExist = true;
		} else {

			cursor.close();
			isExist = false;
		}

		return isExist;
	}

	public void deleteAllUsers() {
		SQLiteDatabase database = this.getReadableDatabase();
		String delete = "DELETE FROM " + TABLE_USERS;
		database.execSQL(delete);
	}

	// Updating single user
	public int updateUser(Users user) {
		// Only the like and comment counts change, matched by row id; the result is the number of
		// rows updated, 0 if that id is absent.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_COMMENTS_COUNT, user.getCommentsCount());
		values.put(KEY_LIKES_COUNT, user.getLikesCount());

		// updating row
		int result = db.update(TABLE_USERS, values, KEY_ID + " = ?",
				new String[] { String.valueOf(user.getId()) });
		db.close();
		return result;
	}

	// Getting All Users
	public List<Users> getAllUsersByCount() {
		List<Users> usersList = new ArrayList<Users>();
		// Select All Query
		String selectQuery = "SELECT " + KEY_ID + ", " + KEY_USERNAME + ", "
				+ KEY_USERID + ", " + KEY_FULLNAME + ", " + KEY_PROFILE_PIC
				+ ", " + KEY_LIKES_COUNT + ", " + KEY_COMMENTS_COUNT + ", "
				+ KEY_IS_PRIVATE + ", (" + KEY_LIKES_COUNT + "+"
				+ KEY_COMMENTS_COUNT + ") AS total_count FROM " + TABLE_USERS
				+ " ORDER BY " + "total_count" + " DESC";

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				Users users = new Users();
				users.setId(cursor.getInt(0));
				users.setUserId(cursor.getInt(2));
				users.setUsername(cursor.getString(1));
				users.setFullname(cursor.getString(3));
				users.setProfilePic(cursor.getString(4));
				users.setLikesCount(cursor.getInt(5));
				users.setCommentsCount(cursor.getInt(6));
				users.setIsPrivate(cursor.getInt(7));
				users.setLikesAndCommentCount(cursor.getInt(8));

				// Adding user to list
				usersList.add(users);
			} while (cursor.moveToNext());
		}
		cursor.close();

		// return users list
		return usersList;
	}

	// Adding new like
	public long addNewLikeHistory(LikesHistorySQL history) {
		// Returns the new rowid, or -1 if the insert fails, as it does for a mediaId already
		// present.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_MEDIA_ID, history.getMediaId());
		values.put(KEY_USER_ID, history.getUserId());
		values.put(KEY_USERNAME, history.getUserName());
		values.put(KEY_PROFILE_PIC, history.getProfilePic());
		values.put(KEY_THUMB_URL, history.getThumbUrl());

		// Inserting Row
		long id = db.insert(TABLE_LIKES_HISTORY, null, values);
		return id;
	}

	// Getting liked photos by userId from history
	public List<LikesHistorySQL> getAllLikedPhotosByUser(long userId) {
		List<LikesHistorySQL> likesList = new ArrayList<LikesHistorySQL>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_LIKES_HISTORY
				+ " WHERE " + KEY_USER_ID + "=" + userId;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);
		if (c.moveToFirst()) {
			do {
				LikesHistorySQL history = new LikesHistorySQL();

				// Columns are looked up by name here, so this read does not depend on column
				// order, unlike getAllUsersByCount.
				history.setUserId(c.getLong(c.getColumnIndex(KEY_USER_ID)));
				history.setUserName(c.getString(c.getColumnIndex(KEY_USERNAME)));
				history.setProfilePic(c.getString(c
						.getColumnIndex(KEY_PROFILE_PIC)));
				history.setMediaId(c.getString(c.getColumnIndex(KEY_MEDIA_ID)));
				history.setThumbUrl(c.getString(c.getColumnIndex(KEY_THUMB_URL)));

				// Adding liked photo to list
				likesList.add(history);
			} while (c.moveToNext());
		}
		c.close();
		// return liked photos list
		return likesList;
	}

	/*
	 * clear likes history and users tables
	 * */
	public void clearAllData() {
		// Deletes every row from both tables but keeps the tables themselves, so later inserts
		// work without recreating them.
		SQLiteDatabase database = this.getWritableDatabase();
		String deleteLikes = "delete from " + TABLE_LIKES_HISTORY;
		database.execSQL(deleteLikes);
		String deleteUsers = "delete from " + TABLE_USERS;
		database.execSQL(deleteUsers);
	}

}
