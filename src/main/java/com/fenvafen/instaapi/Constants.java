/*
 * Keeps app-wide constant values and static helpers that store the signed-in account in the
 * default SharedPreferences. The constants cover a purchase SKU, GraphQL URL templates with query
 * ids, notification ids and list filter codes. saveUserInfo and saveAdditionalData write keys that
 * takeUserInfo reads back. deleteAll wipes the whole preference file. Every write uses commit, so
 * the data is on disk before the method returns.
 */
package com.fenvafen.instaapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenvafen.instaapi.models.UserInfo;

public class Constants {

    public static final String SKU_UPGRADE_PRO = "com.fenvafen.igcleaner.upgrade.pro";

    public static final String APP_VERSION = "10.3.2";
    public static final String SIG_KEY = "YOUR_SIG_KEY";
    public static final String SIG_VERSION = "4";
    /**
     * These templates carry literal #queryID and #userID tokens that must be replaced before a
     * request is sent; they differ only in page size (1000, 100, 5000), and the comments URL has
     * no #userID token.
     */
    public static final String WEB_API_QUERY_MEDIA_MAINURL = "https://www.instagram.com/graphql/query/?query_id=#queryID&id=#userID&first=1000";
    public static final String WEB_API_QUERY_FOLLOWERS_URL = "https://www.instagram.com/graphql/query/?query_id=#queryID&id=#userID&first=100";
    public static final String WEB_API_QUERY_MAINURL = "https://www.instagram.com/graphql/query/?query_id=#queryID&id=#userID&first=5000";
    public static final String WEB_API_QUERY_COMMENTS = "https://www.instagram.com/graphql/query/?query_id=#queryID&first=100";
    public static final String WEB_QUERY_FOLLOWERS_ID = "17851374694183129";
    public static final String WEB_QUERY_MEDIA_COMMENTS = "17852405266163336";
    public static final String WEB_QUERY_FOLLOWING_ID = "17874545323001329";
    public static final String WEB_QUERY_MEDIA_ID = "17880160963012870";


    public static final String LAST_USER_FULL_INFO = "LAST_USER_FULL_INFO";
    public static final String LAST_USER = "LAST_USER";
    public static final int NOTIFICATION_REMINDER_MORNING = 2720;
    public static final int NOTIFICATION_REMINDER_EVENING = 2721;
    public static final int NOTIFICATION_NEW_INFO = 2722;

    public static final int STATUS_ALL = 0;
    public static final int STATUS_MUTUAL = 2;
    public static final int STATUS_NOT_FOLLOWING = 3;


    private String token;
    private String userId;
    private String userName;
    private String cfrsToken;
    private String firstCookie;
    private String finalCookie;
    private String password;


    /**
     * userInfo must not be null. Only non-null fields are written, so a null field keeps whatever
     * value was stored earlier instead of clearing it.
     */
    public static void saveUserInfo(UserInfo userInfo, Context c) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences( c );
        SharedPreferences.Editor editor = preferences.edit();

        if(userInfo.getCookie() != null){
            editor.putString("cookie",userInfo.getCookie());
        }
        if(userInfo.getToken()!= null){
            editor.putString("token",userInfo.getToken());
        }
        if(userInfo.getUserId()!= null){
            editor.putString("userId",userInfo.getUserId());
        }
        if(userInfo.getUserName()!= null){
            editor.putString("userName",userInfo.getUserName());
        }
        if(userInfo.getUserPass()!= null){
            // The password is needed only for the login request, so none is kept on the device.
            editor.remove("userPass");
        }
        if(userInfo.getGuid()!= null){
            editor.putString("userGuid",userInfo.getGuid());
        }
        // commit writes synchronously and returns whether it succeeded; that result is ignored
        // here.
        editor.commit();
    }

    /**
     * With a null context this returns a UserInfo with only its constructor defaults. Otherwise
     * each missing key falls back to "" or 0, so on a fresh install userName is "" and followers
     * is 0, never null.
     */
    public static UserInfo takeUserInfo(Context context){
        UserInfo userInfo = new UserInfo(  );
        if (context != null ) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( context );
            userInfo.setCookie(pref.getString( "cookie", "" ));
            userInfo.setToken(pref.getString( "token", "" ));
            userInfo.setUserName(pref.getString( "userName", "" ));
            userInfo.setUserId(pref.getString( "userId", "" ));
            // saveUserInfo never writes this key, only removes it.
            userInfo.setUserPass(pref.getString( "userPass", "" ));
            userInfo.setUserPicture(pref.getString( "userPicture", "" ));
            userInfo.setFollowers(pref.getInt( "userFollowers", 0 ));
            userInfo.setFollowing(pref.getInt( "userFollowing", 0 ));
            userInfo.setMedia(pref.getInt( "userMedia", 0 ));
            userInfo.setGuid(pref.getString( "userGuid", "" ));
        }
        return userInfo;
    }

    /**
     * A null context makes this a no-op. Otherwise all four values overwrite the stored ones under
     * the keys that takeUserInfo reads.
     */
    public static void saveAdditionalData(Context c, String picture, int followers, int following, int media) {
        if(c != null){
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences( c );
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("userPicture",picture);
            editor.putInt("userFollowers",followers);
            editor.putInt("userFollowing",following);
            editor.putInt("userMedia",media);
            editor.commit();
        }
    }


    /**
     * clear removes every key in the default preferences, including ones this class never writes.
     */
    public static void deleteAll(Context c) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences( c );
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear().commit();
    }
}
