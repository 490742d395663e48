package com.fenvafen.instaapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenvafen.SettingsManager;
import com.fenvafen.instaapi.models.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * Logs in to Instagram on a background thread and answers the listener on the main thread: "error"
 * for a wrong login, "connection_error" when Instagram can't be reached, otherwise the account's
 * info JSON ({"user": {...}}). A successful login is stored with Constants.saveUserInfo.
 */
public class InstaConn {

    private static final String INSTAGRAM = "https://www.instagram.com";

    private InstaConnListener listener;

    public interface InstaConnListener {
        void onTaskFinished(String str, int responseCode);
    }

    public void setInstaConnListener(InstaConnListener listener) {
        this.listener = listener;
    }

    public void loginWithResource(final Context context, final String username, final String password) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                try {
                    result = login(context, username, password);
                } catch (IOException | JSONException e) {
                    result = "connection_error";
                }
                final String str = result;
                // Posted to the main thread, so the listener set right after this call gets it.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onTaskFinished(str, 0);
                    }
                });
            }
        }).start();
    }

    private String login(Context context, String username, String password) throws IOException, JSONException {
        HttpURLConnection connection = open(INSTAGRAM + "/accounts/login/ajax/");
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(("username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
        out.close();
        JSONObject response = new JSONObject(read(connection));
        if (!response.optBoolean("authenticated")) {
            return "error";
        }
        StringBuilder cookie = new StringBuilder();
        for (int i = 1; connection.getHeaderFieldKey(i) != null; i++) {
            if (connection.getHeaderFieldKey(i).equalsIgnoreCase("Set-Cookie")) {
                cookie.append(cookie.length() > 0 ? "; " : "").append(connection.getHeaderField(i).split(";")[0]);
            }
        }
        UserInfo userInfo = new UserInfo();
        userInfo.setCookie(cookie.toString());
        userInfo.setUserId(response.getString("userId"));
        userInfo.setUserName(username);
        userInfo.setUserPass(password);
        Constants.saveUserInfo(userInfo, context);
        // "user_info" holds the same identity for CoinsScreen's offerwall and the Answers events.
        SettingsManager.sharedManager(context).setUsername(username);
        SettingsManager.sharedManager(context).setUserId(userInfo.getUserId());

        connection = open(INSTAGRAM + "/api/v1/users/" + userInfo.getUserId() + "/info/");
        connection.setRequestProperty("Cookie", userInfo.getCookie());
        return read(connection);
    }

    /**
     * Opens an Instagram URL on the host of the setting "visitors.instagram" (Instagram itself by
     * default).
     */
    public static HttpURLConnection open(String url) throws IOException {
        return (HttpURLConnection) new URL(url.replace(INSTAGRAM, System.getProperty("visitors.instagram", INSTAGRAM)))
                .openConnection();
    }

    /**
     * The answer's body; a failed request throws.
     */
    public static String read(HttpURLConnection connection) throws IOException {
        try {
            return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        } finally {
            connection.disconnect();
        }
    }
}
