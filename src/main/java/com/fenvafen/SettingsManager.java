/*
 * Persists the app's per-user settings, account fields and cached visitor list in the private
 * SharedPreferences file "user_info", and keeps a list of opened visitor usernames through TinyDB.
 * Callers get the single instance from sharedManager, which must run before any opened-visitor
 * method because it is what assigns the static tinyDB. Every setter opens an editor, writes one
 * key and commits synchronously, so the value can be read back as soon as the setter returns.
 * Getters supply fixed defaults for keys that were never written. Visitor lists round-trip as a
 * JSON array string through User.serialize and User.deserialize.
 */
package com.fenvafen;

import android.content.Context;
import android.content.SharedPreferences;
import android.models.BaseObject;
import android.models.User;

import com.fenvafen.instaapi.TinyDB;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsManager {

	/**
	 * Lazily created single instance shared by all callers; its preferences come from the Context
	 * passed on the first call only.
	 */
	private static SettingsManager manager;
	private SharedPreferences preferences;
	/**
	 * Static and replaced on every sharedManager call, so it always wraps the most recent Context,
	 * unlike preferences.
	 */
	private static TinyDB tinyDB;
	public static String APP_INSTAGRAM_ID = "YOUR_APP_INSTAGRAM_ID";

	public static int SAVE_COST = 1;

	/**
	 * Not synchronized: two threads racing on the first call could each build an instance, and the
	 * last assignment wins.
	 */
	public static SettingsManager sharedManager(Context context) {
		if (manager == null) {
			manager = new SettingsManager(context);
		}
		tinyDB = new TinyDB(context);
		return manager;
	}

	/**
	 * Private so instances come only from sharedManager; MODE_PRIVATE keeps the file readable by
	 * this app alone.
	 */
	private SettingsManager(Context context) {
		preferences = context.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
	}

	public String getAccessToken() {
		return preferences.getString("access_token", "");
	}

	/**
	 * Returns the same token it stored so a caller can chain the save into an assignment.
	 */
	public String setAccessToken(String token) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("access_token", token);
		editor.commit();
		return token;
	}

	public String getFBUserId() {
		return preferences.getString("userIdFB", "");
	}

	public void setFBUserId(String userIdFB) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("userIdFB", userIdFB);
		editor.commit();
	}

	public String getUserId() {
		return preferences.getString("userId", "");
	}

	public void setUserId(String userId) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("userId", userId);
		editor.commit();
	}

	public String getAmazonUserId() {
		return preferences.getString("amazon_user_id", "");
	}

	public void setAmazonUserId(String userId) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("amazon_user_id", userId);
		editor.commit();
	}

	public String getPicUrl() {
		return preferences.getString("picUrl", "");
	}

	public void setPicUrl(String picUrl) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("picUrl", picUrl);
		editor.commit();
	}

	public String getUsername() {
		return preferences.getString("username", "");
	}

	public void setUsername(String username) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("username", username);
		editor.commit();
	}

	public String getFullName() {
		return preferences.getString("full_name", "");
	}

	public void setFullName(String full_name) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("full_name", full_name);
		editor.commit();
	}

	public String getWebsite() {
		return preferences.getString("website", "");
	}

	public void setWebsite(String website) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("website", website);
		editor.commit();
	}

	public String getBio() {
		return preferences.getString("bio", "");
	}

	public void setBio(String bio) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("bio", bio);
		editor.commit();
	}

	/**
	 * Defaults to true until something stores false, so a fresh install or a clear() reads as a
	 * first start.
	 */
	public boolean isFirstStart() {
		return preferences.getBoolean("isFirstStart", true);
	}

	public void setFirstStart(boolean firstStart) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isFirstStart", firstStart);
		editor.commit();
	}

	public boolean needSaveSound() {
		return preferences.getBoolean("saveSound", true);
	}

	public void setNeedSaveSound(boolean play) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("saveSound", play);
		editor.commit();
	}

	public boolean isProVersion() {
		return preferences.getBoolean("proVersion", false);
	}

	public void setProVersion(boolean proVersion) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("proVersion", proVersion);
		editor.commit();
	}

	/**
	 * Defaults to 1, not 0, when nothing has been stored yet.
	 */
	public int getSaveClicked() {
		return preferences.getInt("saveClicked", 1);
	}

	public void setSaveClicked(int clicked) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("saveClicked", clicked);
		editor.commit();
	}

	public boolean isAppLikeAccepted() {
		return preferences.getBoolean("appLikeAccepted", false);
	}

	public void setAppLikeAccepted(boolean accepted) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("appLikeAccepted", accepted);
		editor.commit();
	}

	public boolean isAppFollowed() {
		return preferences.getBoolean("isAppFollowed", false);
	}

	public void setAppFollowed(boolean followed) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isAppFollowed", followed);
		editor.commit();
	}

	public void setShowSaveAlert(boolean showSaveAlert) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("showSaveAlert", showSaveAlert);
		editor.commit();
	}

	/**
	 * Removes every key in "user_info", including the tokens, flags and cached visitors, but
	 * leaves the TinyDB opened-visitors list untouched.
	 */
	public void clear() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * -1 means no date has been stored yet.
	 */
	public long getLastUpdateDate() {
		return preferences.getLong("lastUpdateDate", -1);
	}

	public void setLastUpdateDate(long date) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("lastUpdateDate", date);
		editor.commit();
	}
	
	/**
	 * store list of opened visitors for avoiding duplicate opening of the
	 * profiles [user1, user2, user3...] through tinyDB class
	 * 
	 */

	public boolean isUserOpened(String userName) {
		// Returns false when TinyDB yields no list; otherwise true if the exact username string is
		// in it.
		boolean isOpened = false;
		if (tinyDB.getListString("openedVisitorsList") != null) {
			ArrayList<String> list = tinyDB.getListString("openedVisitorsList");
			if (list.contains(userName)) {
				isOpened = true;
			}
		}
		return isOpened;
	}

	/**
	 * Appends to the existing list, or starts a new one when TinyDB yields none, then writes the
	 * whole list back.
	 */
	public void addToOpenedUsersJS(String userName) {
		ArrayList<String> list;
		if (tinyDB.getListString("openedVisitorsList") != null) {
			list = tinyDB.getListString("openedVisitorsList");
		} else {
			list = new ArrayList<String>();
		}
		// Adds without checking for duplicates, so calling this twice for one name stores it
		// twice; callers can check isUserOpened first.
		list.add(userName);
		tinyDB.putListString("openedVisitorsList", list);
	}

	/**
	 * Rebuilds each stored JSON object as a User; the list is typed as BaseObject so it pairs
	 * directly with storeVisitors.
	 */
	public List<BaseObject> getVisitors() {
		List<BaseObject> usersList = new ArrayList<BaseObject>();
		try {
			// An empty JSON array string is the default, so with nothing stored the loop never
			// runs and an empty list comes back.
			String strHistory = preferences.getString("visitors",
					new JSONArray().toString());
			JSONArray array = new JSONArray(strHistory);

			for (int i = 0; i < array.length(); i++) {
				JSONObject jObject = array.getJSONObject(i);
				User user = new User();
				user.deserialize(jObject);
				usersList.add(user);
			}

		} catch (JSONException e) {
			// On a parse failure the users already read stay in the list, so the result can be
			// partial rather than empty.
			e.printStackTrace();
		}

		return usersList;
	}

	/**
	 * Replaces the whole "visitors" entry with the given list; an empty list stores "[]".
	 */
	public void storeVisitors(List<BaseObject> users) {
		JSONArray array = new JSONArray();
		Iterator<BaseObject> it = users.iterator();
		while (it.hasNext()) {
			// Every element must actually be a User, or this cast throws ClassCastException before
			// anything is written.
			User user = (User) it.next();
			JSONObject jsObject = user.serialize();
			array.put(jsObject);
		}
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("visitors", array.toString());
		editor.commit();
	}
	
	public String getLastUpdatedId() {
		return preferences.getString("lastUpdatedId", "");
	}

	public void setLastUpdatedId(String id) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("lastUpdatedId", id);
		editor.commit();
	}

	/**
	 * store next update date
	 * */
	public long getFutureUpdate() {
		// Next scheduled update time, or -1 when none has been stored.
		return preferences.getLong("futureUpdateDate", -1);
	}

	public void setFutureUpdate(long date) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("futureUpdateDate", date);
		editor.commit();
	}
	
	/*****
	 * facebook settings
	 * ***/
	public long getFutureUpdateFB() {
		// Separate key from futureUpdateDate, so the Facebook schedule is tracked independently;
		// -1 when unset.
		return preferences.getLong("futureUpdateDateFB", -1);
	}

	public void setFutureUpdateFB(long date) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("futureUpdateDateFB", date);
		editor.commit();
	}

}
