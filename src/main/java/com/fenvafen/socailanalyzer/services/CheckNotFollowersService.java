/*
 * Runs one analysis per service lifetime on a worker thread. It fetches the logged-in user's
 * timeline media, then for each media fetches its likers and commenters, adds them up per user,
 * and reports progress after each media. Only after every media has been handled are the database
 * tables replaced and the last-update time saved. The receiver field is set on the main thread by
 * each start command and read on the main thread by send, so results go to the receiver that is
 * current when they are delivered. After the run ends the service stops itself, and the next start
 * creates a fresh instance with isRunning false.
 */
package com.fenvafen.socailanalyzer.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.app.NotificationCompat;

import com.fenvafen.instaapi.Constants;
import com.fenvafen.instaapi.InstaConn;
import com.fenvafen.instaapi.TinyDB;
import com.fenvafen.instaapi.models.UserInfo;
import com.fenvafen.socailanalyzer.db.DatabaseHelper;
import com.fenvafen.socailanalyzer.models.TopLikersSQL;
import com.fenvafen.visitors.R;
import com.fenvafen.visitors.fragments.MediaRecent;
import com.fenvafen.visitors.models.LikesArray;
import com.fenvafen.visitors.models.LikesHistorySQL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Counts who liked and commented on the logged-in user's recent media, on a background thread, and
 * stores the result in DatabaseHelper. Progress (code 1, "progress" 0 to 100) and the end of a run
 * (2, or -1 when the run failed and no next run is due) go to the "receiver" of the latest start.
 * Either action starts a run when none is going; while one is, it only takes over the new receiver.
 */
public class CheckNotFollowersService extends Service {

    /**
     * Query id for the likes edge, used in place of the #queryID placeholder by getUsers.
     */
    private static final String WEB_QUERY_MEDIA_LIKES = "17864450716183058";

    private TaskRefreshReceiver receiver;
    private boolean isRunning = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Replaced on every start, even during a run, so a screen that starts the service again
        // takes over the remaining progress and the final code.
        receiver = intent.getParcelableExtra("receiver");
        if (!isRunning) {
            isRunning = true;
            // Notification id 1 keeps the service in the foreground while the network run lasts,
            // and stopForeground(true) removes it.
            startForeground(1, new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.launch_logo)
                    .setContentTitle(getString(R.string.app_name))
                    .build());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The final code is posted to the main looper after all progress posts, so the
                    // receiver always gets it last.
                    send(checkMedia(), null);
                    stopForeground(true);
                    stopSelf();
                }
            }).start();
        }
        // START_NOT_STICKY: if the process is killed, the system does not restart the service with
        // a null intent.
        return START_NOT_STICKY;
    }

    /**
     * Returns 2 on success and -1 when any request or JSON lookup fails. Because the database is
     * written only after the loop, a failure on any media leaves the stored results and the
     * last-update time untouched.
     */
    private int checkMedia() {
        UserInfo userInfo = Constants.takeUserInfo(this);
        try {
            // The #queryID and #userID placeholders are filled in the URL template. The media list
            // is read from data.user.edge_owner_to_timeline_media.edges, and any missing key
            // throws a JSONException.
            JSONArray edges = get(Constants.WEB_API_QUERY_MEDIA_MAINURL.replace("#queryID", Constants.WEB_QUERY_MEDIA_ID)
                    .replace("#userID", userInfo.getUserId())).getJSONObject("data").getJSONObject("user")
                    .getJSONObject("edge_owner_to_timeline_media").getJSONArray("edges");
            // Keyed by user id, so one user liking or commenting on several media gets one entry
            // whose counts grow.
            Map<Long, TopLikersSQL> users = new LinkedHashMap<>();
            List<LikesHistorySQL> likes = new ArrayList<>();
            for (int i = 0; i < edges.length(); i++) {
                JSONObject node = edges.getJSONObject(i).getJSONObject("node");
                MediaRecent media = new MediaRecent();
                media.setMediaID(node.getString("id"));
                media.setCode(node.getString("shortcode"));
                // Like nodes are the users themselves, so no user key is passed; comment nodes
                // hold their user under "owner".
                media.setLikesArray(getUsers(WEB_QUERY_MEDIA_LIKES, media.getCode(), "edge_liked_by", null));
                LikesArray[] commenters = getUsers(Constants.WEB_QUERY_MEDIA_COMMENTS, media.getCode(), "edge_media_to_comment", "owner");
                // optString yields an empty string when a media has no thumbnail_src, instead of
                // failing the run.
                countMedia(userInfo.getUserId(), media, node.optString("thumbnail_src"), commenters, users, likes);

                Bundle bundle = new Bundle();
                // 100.0 forces floating-point division: with 4 media, the values sent are 25.0,
                // 50.0, 75.0 and 100.0. With no media, the loop never runs and the tables are
                // simply emptied.
                bundle.putDouble("progress", 100.0 * (i + 1) / edges.length());
                send(1, bundle);
            }
            new DatabaseHelper(this).replaceAllData(users.values(), likes);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return -1;
        }
        // The text from R.string.time_at is wrapped in quotes so SimpleDateFormat prints it
        // literally between the day/month/year date and the 24-hour time.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy '" + getString(R.string.time_at) + "' HH:mm");
        new TinyDB(this).putString("lastUpdateTimeInstaVisitors", formatter.format(new Date()));
        return 2;
    }

    /**
     * Adds one media's likes and comments to users, and a LikesHistorySQL with the media's thumbnail
     * to likes for each like. The logged-in user's own likes and comments are not counted.
     */
    private static void countMedia(String ownId, MediaRecent media, String thumbUrl, LikesArray[] commenters,
                                   Map<Long, TopLikersSQL> users, List<LikesHistorySQL> likes) {
        // Each liker in the media's list adds one like and one history row with this media's
        // thumbnail.
        for (LikesArray liker : media.getLikesArray()) {
            // ownId is a String while the ids are long, so the id is turned into text before
            // comparing: own id "123" skips liker 123.
            if (!String.valueOf(liker.getUserId()).equals(ownId)) {
                TopLikersSQL user = user(users, liker.getUserId(), liker.getUserName(), liker.getProfilePic());
                user.setLikesNumber(user.getLikesNumber() + 1);
                likes.add(new LikesHistorySQL(media.getMediaID(), liker.getUserId(), liker.getUserName(), liker.getProfilePic(), thumbUrl));
            }
        }
        // Commenters only raise the comment count; they get no history row. A user with two
        // comment edges on one media gets two.
        for (LikesArray commenter : commenters) {
            if (!String.valueOf(commenter.getUserId()).equals(ownId)) {
                TopLikersSQL user = user(users, commenter.getUserId(), commenter.getUserName(), commenter.getProfilePic());
                user.setCommentsNumber(user.getCommentsNumber() + 1);
            }
        }
    }

    /**
     * Get-or-create: a new user starts at 0 likes and 0 comments, and the name and picture from
     * their first sighting are kept.
     */
    private static TopLikersSQL user(Map<Long, TopLikersSQL> users, long userId, String userName, String profilePic) {
        if (!users.containsKey(userId)) {
            users.put(userId, new TopLikersSQL(userId, userName, profilePic, 0, 0));
        }
        return users.get(userId);
    }

    /**
     * The users of one media's likes or comments edge (a comment's user is its "owner").
     */
    private LikesArray[] getUsers(String queryId, String code, String edge, String userKey) throws IOException, JSONException {
        // The same URL template serves both likes and comments: the query id replaces #queryID and
        // the media shortcode is appended.
        JSONArray edges = get(Constants.WEB_API_QUERY_COMMENTS.replace("#queryID", queryId) + "&shortcode=" + code)
                .getJSONObject("data").getJSONObject("shortcode_media").getJSONObject(edge).getJSONArray("edges");
        // The array has one slot per edge, and every slot is filled in order.
        LikesArray[] users = new LikesArray[edges.length()];
        for (int i = 0; i < edges.length(); i++) {
            JSONObject user = edges.getJSONObject(i).getJSONObject("node");
            if (userKey != null) {
                user = user.getJSONObject(userKey);
            }
            // id and username are required, and a missing one throws and fails the whole run; a
            // missing profile_pic_url becomes an empty string.
            users[i] = new LikesArray(user.getLong("id"), user.getString("username"), user.optString("profile_pic_url"));
        }
        return users;
    }

    /**
     * Reads the whole response and parses it as one JSON object; a body that is not an object
     * throws a JSONException.
     */
    private static JSONObject get(String url) throws IOException, JSONException {
        return new JSONObject(InstaConn.read(InstaConn.open(url)));
    }

    /**
     * Sent from the main thread, to the receiver of the latest start.
     */
    private void send(final int resultCode, final Bundle bundle) {
        // Posting to the main looper puts results on the thread where onStartCommand sets the
        // receiver field.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                receiver.send(resultCode, bundle);
            }
        });
    }

    /**
     * Start-only service: there is no binding, so callers talk to it only through the receiver.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
