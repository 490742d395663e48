/*
 * Lists the people who liked or commented on the signed-in user's Facebook posts, ranked by how
 * often, and lets the user open a locked person's details for a coin. When onCreateView finds a
 * login, it either rebuilds the list from the local database or, once the stored update time has
 * passed, runs a full fetch. In a fetch, updateFacebookVisitors reads the user's id from /me and
 * nextPagePosts requests me/posts. Each page then goes through startCountingLikesAndComments,
 * which counts likers and commenters into the database and asks for the next page until paging
 * ends. finishAllTasks turns the counted users into rows, schedules the next fetch seven days
 * ahead and hides the progress views. existingUser, currentProgress and totalCountOfMedia are
 * shared across all pages of one fetch; the first two are reset when a fetch starts.
 */
package com.fenvafen.visitors.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.inconnection.ConnectionManager;
import android.models.BaseObject;
import android.models.TopFive;
import android.models.UserFacebook;
import android.models.adapters.ItemAdapter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.fenvafen.CoinsManager;
import com.fenvafen.SettingsManager;
import com.fenvafen.TimeAlarm;
import com.fenvafen.instaapi.CircularProgressBar;
import com.fenvafen.instaapi.Constants;
import com.fenvafen.instaapi.InstaConn;
import com.fenvafen.instaapi.TinyDB;
import com.fenvafen.instaapi.models.UserInfo;
import com.fenvafen.visitors.CoinsScreen;
import com.fenvafen.visitors.MainScreen;
import com.fenvafen.visitors.R;
import com.fenvafen.visitors.ShareActivity;
import com.fenvafen.visitors.adapters.TimerItem;
import com.fenvafen.visitors.dbfbvisitors.DBHandlerFB;
import com.fenvafen.visitors.dbfbvisitors.UsersFacebook;
import com.wang.avi.AVLoadingIndicatorView;

import io.fabric.sdk.android.Fabric;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitorsFacebookFragment extends Fragment {

    /**
     * Rows handed to the adapter. After a build, index 0 is the timer row and the rest are
     * UserFacebook rows in the order read from the database, at most 100 of them.
     */
    public List<BaseObject> userList = new ArrayList<>(0);
    public List<BaseObject> recentMedias = new ArrayList<>(0);
    /**
     * Users as read from the database in count order. Click handlers index it with the list
     * position minus one, to step over the timer row.
     */
    List<UsersFacebook> ghostList = new ArrayList<>();
    List<MediaRecent> mediaRecentList = new ArrayList<>();
    String UserID;
    LoginButton loginButton;
    DBHandlerFB dbHandler;
    CallbackManager callbackManager;
    private View header;
    private AVLoadingIndicatorView loadingIndicatorView;
    /**
     * Facebook id of the signed-in user; likes and comments from this id are not counted. It
     * starts as the saved id and is replaced by the /me response before any posts are read.
     */
    private String mainUserId;
    private TopFive topFive;
    private ItemAdapter adapter;
    private long timeStart;
    private View contentView;
    private TextView txtLastUpdateTime, txtLoading, txtWhileLoading;
    private TimerItem timerItem;
    private InstaConn instaConn;
    private ListView listView;
    private String nextMaxId = "";
    private TinyDB tinyDB;
    private CircularProgressBar circularProgress, circularProgress2;
    /**
     * Ids already written to the database during the current fetch. It decides between inserting a
     * new user and adding to an existing one, and is cleared when each fetch starts.
     */
    private HashMap<String, String> existingUser = new HashMap<>();
    private int pagesNumberInFollowers = 0;
    private boolean isTopFiveActive = false;
    private boolean isTaskEnded = false;
    private int totalMediaCountForLikes = 0;
    /**
     * Posts read so far across all pages; paging stops once it reaches 200.
     */
    private int totalCountOfMedia = 0;
    private int totalMediaCountForComments = 0;
    private boolean isHeaderView = false;
    private UserInfo userInfo;
    int subTaskIsDone = 0;
    int pagesTotal = 0;
    int leftover = 0;
    int countTotalFollowers = 0;
    int pagesDone = 0;
    /**
     * Id of the first post read, empty until a post has been seen.
     */
    private String firstPostId = "";
    int numberPerPage = 40;
    int numToStart = 0;
    int numToEnd = 0;
    /**
     * Value shown on the second ring, kept between 0 and 100.
     */
    private int currentProgress = 0;
    private String jsonMediasArrayStr = "";
    private JSONArray commentsJsonArray = new JSONArray();
    private int pagesChecked = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The Facebook SDK is set up before AccessToken is read further down. Fabric is started
        // with the Answers kit before onKeyMetric logs to Answers.
        FacebookSdk.sdkInitialize(getActivity());
        Fabric fabric = new Fabric.Builder(getActivity())
                .kits(new Answers())
                .debuggable(true)
                .build();
        Fabric.with(fabric);

        contentView = inflater.inflate(R.layout.visitor_list_facebook, container, false);
        listView = (ListView) contentView.findViewById(R.id.listView);
        circularProgress = (CircularProgressBar) contentView.findViewById(R.id.circularProgress);
        circularProgress2 = (CircularProgressBar) contentView.findViewById(R.id.circularProgress2);

        // The first ring is drawn full in silver with no text. The second ring, in the primary
        // color with its text shown, carries the live progress on top of it.
        circularProgress.setProgressColor(getResources().getColor(R.color.fbutton_color_silver));
        circularProgress.setProgressWidth(10);
        circularProgress.setProgress(100);
        circularProgress.showProgressText(false);

        circularProgress2.setProgressColor(getResources().getColor(R.color.colorPrimary));
        circularProgress2.setProgressWidth(10);
        circularProgress2.setTextColor(getResources().getColor(R.color.colorPrimary));

        txtLoading = (TextView) contentView.findViewById(R.id.textView4);
        txtWhileLoading = (TextView) contentView.findViewById(R.id.txtWhileLoading);
        loadingIndicatorView = (AVLoadingIndicatorView) contentView.findViewById(R.id.avloadingIndicatorView);

        tinyDB = new TinyDB(getActivity());

        userInfo = Constants.takeUserInfo(getActivity());

        mainUserId = SettingsManager.sharedManager(getActivity()).getFBUserId();
        dbHandler = new DBHandlerFB(getActivity());

        // The loading views start hidden; startAnim shows them when a fetch begins.
        circularProgress.setVisibility(View.GONE);
        circularProgress.clearAnimation();
        circularProgress2.setVisibility(View.GONE);
        txtLoading.setVisibility(View.GONE);
        txtWhileLoading.setVisibility(View.GONE);

        listView.setDividerHeight(0);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                // Row 0 is the timer row, so position minus one is the matching index into
                // ghostList.
                BaseObject baseObject = userList.get(position);
                int i = position - 1;

                if (baseObject.getClass() == UserFacebook.class) {
                    final UserFacebook user = (UserFacebook) baseObject;
                    // A locked user who was not opened before costs one coin. With no coins, the
                    // coins screen opens instead and nothing is unlocked.
                    if (!user.isFree() && !SettingsManager.sharedManager(getActivity()).isUserOpened(ghostList.get(i).getUsername())) {
                        if (CoinsManager.getInstance(getActivity()).getCoins() > 0) {
                            // The row is marked free and saved as opened before the coin is taken,
                            // so a later tap on the same row goes through the else branch with no
                            // charge.
                            user.setFree(true);
                            SettingsManager.sharedManager(getActivity()).addToOpenedUsersJS(ghostList.get(i).getUsername());
                            ItemAdapter adapter = (ItemAdapter) listView.getAdapter();
                            adapter.notifyDataSetChanged();

                            // The pro version opens the user without taking a coin.
                            if (!SettingsManager.sharedManager(getActivity()).isProVersion()) {
                                revokeCoins();
                            }
                            MainScreen mainScreen = (MainScreen) getActivity();
                            mainScreen.showUserPageFB(ghostList.get(i).getUsername(), ghostList.get(i).getUserId(), ghostList.get(i).getLikesCount(), ghostList.get(i).getCommentsCount(), ghostList.get(i).getProfilePic());
                        } else {
                            Intent intent = new Intent(getActivity(), CoinsScreen.class);
                            startActivity(intent);
                        }
                    } else {
                        // Free rows and rows opened before are shown with no charge. A free row
                        // that was never opened is still recorded as opened.
                        if (!SettingsManager.sharedManager(getActivity()).isUserOpened(ghostList.get(i).getUsername())) {
                            SettingsManager.sharedManager(getActivity()).addToOpenedUsersJS(ghostList.get(i).getUsername());
                        }
                        ItemAdapter adapter = (ItemAdapter) listView.getAdapter();
                        adapter.notifyDataSetChanged();
                        MainScreen mainScreen = (MainScreen) getActivity();
                        mainScreen.showUserPageFB(ghostList.get(i).getUsername(), ghostList.get(i).getUserId(), ghostList.get(i).getLikesCount(), ghostList.get(i).getCommentsCount(), ghostList.get(i).getProfilePic());
                    }
                } else if (baseObject.getClass() == TopFive.class) {
                    // The share screen gets list rows 1 to 5 and ghostList entries 0 to 4 as the
                    // top five. A TopFive row therefore needs at least five user rows before it.
                    Intent intent = new Intent(getActivity(), ShareActivity.class);
                    intent.putExtra("user1", ((UserFacebook) userList.get(1)).serialize().toString());
                    intent.putExtra("userId1", ghostList.get(0).getUserId());
                    intent.putExtra("user2", ((UserFacebook) userList.get(2)).serialize().toString());
                    intent.putExtra("userId2", ghostList.get(1).getUserId());
                    intent.putExtra("user3", ((UserFacebook) userList.get(3)).serialize().toString());
                    intent.putExtra("userId3", ghostList.get(2).getUserId());
                    intent.putExtra("user4", ((UserFacebook) userList.get(4)).serialize().toString());
                    intent.putExtra("userId4", ghostList.get(3).getUserId());
                    intent.putExtra("user5", ((UserFacebook) userList.get(5)).serialize().toString());
                    intent.putExtra("userId5", ghostList.get(4).getUserId());
                    startActivity(intent);
                }

            }
        });

        // The activity owns the CallbackManager; login results reach the callback registered in
        // setupFbLoginButton only through it.
        callbackManager = ((MainScreen) getActivity()).getCallbackManager();

        loginButton = (LoginButton) contentView.findViewById(R.id.login_button);
        loginButton.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);

        // Login is shown only when there is neither a current token nor a saved Facebook id;
        // either one is enough to go to the list.
        if (AccessToken.getCurrentAccessToken() == null && SettingsManager.sharedManager(getActivity()).getFBUserId().length() == 0) {
            stopAnim();
            listView.setVisibility(View.GONE);
            setupFbLoginButton();
        } else {
            loginButton.setVisibility(View.GONE);

            // futureUpdate is the time scheduleNotification stored, seven days after the last
            // finished fetch. Zero or less means no fetch has finished, so one starts now; a past
            // time also starts a new fetch; a future time shows the saved list. Example: a fetch
            // on day 0 stores day 7, so opening on day 3 reads the database and opening on day 8
            // fetches again.
            long futureUpdate = SettingsManager.sharedManager(getActivity()).getFutureUpdateFB();
            if (futureUpdate > 0) {
                long now = System.currentTimeMillis();
                if (now >= futureUpdate) {
                    dbHandler.deleteEveything();
                    // adapter is only set by finishAllTasks or takeFromHistory, so it may still be
                    // null here.
                    if (adapter != null) {
                        adapter.clear();
                    }
                    updateFacebookVisitors();
                } else {
                    takeFromHistory();
                }
            } else {
                dbHandler.deleteEveything();
                if (adapter != null) {
                    adapter.clear();
                }
                updateFacebookVisitors();
            }

        }
        return contentView;
    }

    /**
     * Asks for the friends and posts read permissions and registers a login callback. On success,
     * the callback reads the user's id from /me, saves it and starts the first fetch.
     */
    private void setupFbLoginButton() {
        loginButton.setReadPermissions("user_friends", "user_posts");

        // Callback registration
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The id is not taken from the login result; a /me request is made with the new
                // token, and its response drives the rest.
                GraphRequest request = GraphRequest.newMeRequest(
                        AccessToken.getCurrentAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                // A failed request has no object; the login button stays for a new try.
                                if (response.getError() != null) return;
                                String id = object.optString("id");
                                onKeyMetric();
                                // Once the id is saved, a later onCreateView goes straight to the
                                // list even when no token is current.
                                SettingsManager.sharedManager(getActivity()).setFBUserId(id);
                                listView.setVisibility(View.VISIBLE);
                                loginButton.setVisibility(View.GONE);
                                updateFacebookVisitors();
                            }
                        });
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // Cancel and error only log, so the login button stays visible for another try.
                Log.e("Cancel", "Cancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.e("error", "error" + error);
            }

        });
    }

    /**
     * Takes one coin locally at once, then reports the spend to the server. A reply that carries
     * data replaces the local count with its rewards value and refreshes the coin display. On a
     * network error only the stack trace is printed, and the local decrement stays.
     */
    private void revokeCoins() {
        CoinsManager manager = CoinsManager.getInstance(getActivity());
        int coins = manager.getCoins();
        coins = coins - 1;
        manager.setCoins(coins);
        ConnectionManager.sharedManger(getActivity()).revokeCoin(getActivity(), SettingsManager.SAVE_COST, "revoke", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                Log.e("revokeCoin", object.toString());
                JSONObject data = object.optJSONObject("data");
                if (data != null) {
                    CoinsManager.getInstance(getActivity()).setCoins(data.optInt("rewards"));
                    ((MainScreen) getActivity()).showCoins();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });
    }

    /**
     * Handles one page of me/posts. Every liker and commenter is counted into the database and
     * progress moves on. The next page is then requested with the same callback gcb until no page
     * is left or 200 posts are read; after that finishAllTasks builds the list. A data field that
     * can't be read leaves postsArray empty, so that page adds no posts.
     */
    public void startCountingLikesAndComments(GraphResponse response, final GraphRequest.Callback gcb) {

        JSONArray postsArray = new JSONArray();
        HashMap<String, String> alreadyAddedToJson = new HashMap<>();
        try {
            postsArray = response.getJSONObject().getJSONArray("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        int postsLength = postsArray.length();
        for (int i = 0; i < postsLength; i++) {

            try {

                // Each post id is compared with the first one seen. A match only prints a line,
                // and the post is still counted.
                if (postsArray.getJSONObject(i).optString("id").equals(firstPostId)) {
                    System.out.println("ERROR");
                }

                // firstPostId is taken from the first post of the first page read and kept for all
                // later pages.
                if (firstPostId.length() == 0) {
                    firstPostId = postsArray.getJSONObject(i).optString("id");
                }

                alreadyAddedToJson = new HashMap<String, String>();

                // opt returns null for a missing key, so a post without a picture or a message
                // gets an empty string.
                String postPictureUrl = "";
                if (postsArray.getJSONObject(i).opt("picture") != null) {
                    postPictureUrl = postsArray.getJSONObject(i).optString("picture");
                }

                String message = "";
                if (postsArray.getJSONObject(i).opt("message") != null) {
                    message = postsArray.getJSONObject(i).optString("message");
                }

                // A liker is counted once per post liked: an unseen id is inserted with one like,
                // and a known id gets one more. addToProfile also records the liker with this
                // post's picture and message. Example: someone who liked three posts ends with
                // three likes and three profile entries.
                if (postsArray.getJSONObject(i).has("likes")) {
                    JSONObject likesObj = postsArray.getJSONObject(i).getJSONObject("likes");

                    int likersLength = likesObj.getJSONArray("data").length();

                    int l = 0;
                    String username = "";
                    String userId = "";
                    String profile_pic_url = "";

                    for (l = 0; l < likersLength; l++) {
                        username = likesObj.getJSONArray("data").getJSONObject(l).optString("name");
                        userId = likesObj.getJSONArray("data").getJSONObject(l).optString("id");
                        // Liker pictures come from the nested picture.data.url requested in
                        // nextPagePosts. A liker without it throws, and the catch below skips the
                        // rest of this post, its comments included.
                        profile_pic_url = likesObj.getJSONArray("data").getJSONObject(l).getJSONObject("picture").getJSONObject("data").optString("url");
                        addToDBLike(userId, username, profile_pic_url);
                        dbHandler.addToProfile(userId, username, postPictureUrl, message);
                        alreadyAddedToJson.put(userId, postPictureUrl);
                    }
                }

                // Commenters are read from each comment's from object. No picture is requested for
                // them, so a user first seen through a comment is stored with an empty picture.
                if (postsArray.getJSONObject(i).has("comments")) {
                    JSONObject comentsObj = postsArray.getJSONObject(i).getJSONObject("comments");

                    int commentsLength = comentsObj.getJSONArray("data").length();
                    int c = 0;
                    String username = "";
                    String userId = "";
                    String profile_pic_url = "";
                    for (c = 0; c < commentsLength; c++) {
                        username = comentsObj.getJSONArray("data").getJSONObject(c).getJSONObject("from").optString("name");
                        userId = comentsObj.getJSONArray("data").getJSONObject(c).getJSONObject("from").optString("id");
                        profile_pic_url = "";
                        addToDBComment(userId, username, profile_pic_url);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Each page adds half its post count on top of the 5 already added in gcb. Example with 50
        // posts per page: 30, 60, 90, then 120, which is capped to 100 on the fourth page. That
        // page also brings totalCountOfMedia to 200 and ends paging.
        currentProgress += postsLength / 2;

        if (currentProgress > 100) {
            currentProgress = 100;
        }

        circularProgress2.setProgress(currentProgress);

        totalCountOfMedia += postsLength;
        // getRequestForPagedResults returns null when the response has no link to a next page.
        GraphRequest nRequest = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);

        if (nRequest != null && totalCountOfMedia < 200) {
            // The paged request is a new GraphRequest, so the callback has to be set on it again.
            nRequest.setCallback(gcb);
            nRequest.executeAsync();
        } else {
            // Progress jumps to 100 when paging ends early. Example: a user with one page of 20
            // posts reaches 5 plus 10, which is 15, and is then set to 100.
            if (currentProgress < 100) {
                currentProgress = 100;
            }
            circularProgress2.setProgress(currentProgress);
            finishAllTasks();
        }

    }

    /**
     * Counts one comment by userId and skips the user's own comments. A new id is inserted with
     * one comment and no likes and added to existingUser. For a known id, addCommentToUser is
     * called with the user's name.
     */
    private void addToDBComment(String userId, String userName, String profile_pic_url) {

        if (userId.equals(mainUserId)) {
            return;
        }

        if (existingUser.containsKey(userId)) {
            dbHandler.addCommentToUser(userName);
        } else {
            UsersFacebook users = new UsersFacebook();
            users.setUsername(userName);
            users.setUserId(userId);
            users.setProfilePic(profile_pic_url);
            users.setFullname("");
            users.setLikesCount(0);
            users.setCommentsCount(1);
            dbHandler.addUser(users);
            existingUser.put(userId, userName);
        }

    }

    /**
     * Counts one like by userId in the same way as addToDBComment. A new id starts with one like
     * and no comments; a known id is passed by name to addLikeToUser.
     */
    private void addToDBLike(String userId, String userName, String profile_pic_url) {

        if (userId.equals(mainUserId)) {
            return;
        }

        if (existingUser.containsKey(userId)) {
            dbHandler.addLikeToUser(userName);
        } else {
            UsersFacebook users = new UsersFacebook();
            users.setUsername(userName);
            users.setUserId(userId);
            users.setProfilePic(profile_pic_url);
            users.setFullname("");
            users.setLikesCount(1);
            users.setCommentsCount(0);
            dbHandler.addUser(users);
            existingUser.put(userId, userName);
        }

    }

    /**
     * Builds the rows after a fetch. Users are read in count order and each becomes a UserFacebook
     * row, except one whose username matches the stored account name. The list keeps the first
     * 100, gets the timer row at index 0 and frees two rows. Then the next update is saved and the
     * loading views are hidden.
     */
    private void finishAllTasks() {
        ghostList = dbHandler.getAllUsersByCount();
        isHeaderView = false;
        isTaskEnded = true;
        int ghostListSize = ghostList.size();

        for (int i = 0; i < ghostListSize; i++) {
            UserFacebook user = new UserFacebook();
            user.setUsername(ghostList.get(i).getUsername());
            user.setFirst_name(ghostList.get(i).getFullname());
            user.setLikes(ghostList.get(i).getLikesCount());
            user.setComments(ghostList.get(i).getCommentsCount());
            user.setProfile_picture(ghostList.get(i).getProfilePic());

            if (!userInfo.getUserName().equals(user.getUsername())) {
                userList.add(user);
            }
        }

        if (userList.size() > 100) {
            List<BaseObject> tail = userList.subList(100, userList.size());
            // The tail is copied first, so the set being removed stays fixed while userList itself
            // changes.
            List<BaseObject> tailCopy = new ArrayList<>(tail);
            userList.removeAll(tailCopy);
        }

        // addItem gets one instance of each row type the list holds.
        adapter = new ItemAdapter<BaseObject>(getActivity(), userList);
        adapter.addItem(new UserFacebook());
        adapter.addItem(new TopFive());
        adapter.addItem(new TimerItem());
        listView.setAdapter(adapter);

        timerItem = new TimerItem();
        // The timer row goes in at index 0 after the adapter is made, so user rows start at index
        // 1.
        userList.add(0, timerItem);

        adapter.notifyDataSetChanged();

        // With the timer at index 0, indexes 3 and 7 are the third and seventh users, and both
        // open without a coin. Index 3 needs at least four rows and index 7 at least eight.
        if (userList.size() >= 4) {
            UserFacebook user = (UserFacebook) userList.get(3);
            user.setFree(true);
        }

        if (userList.size() > 7) {
            UserFacebook user = (UserFacebook) userList.get(7);
            user.setFree(true);
        }

        adapter.notifyDataSetChanged();

        // The next update is scheduled only after a fetch has finished.
        scheduleNotification();
        stopAnim();

    }

    /**
     * Shows the users saved by the last fetch without calling Facebook. The rows are built as in
     * finishAllTasks, but nothing is scheduled and only the small spinner is used.
     */
    private void takeFromHistory() {
        startAnimSimple();
        // A new view of this fragment builds the list again from the database.
        userList.clear();
        ghostList = dbHandler.getAllUsersByCount();
        isHeaderView = false;
        isTaskEnded = true;
        int ghostListSize = ghostList.size();
        for (int i = 0; i < ghostListSize; i++) {
            UserFacebook user = new UserFacebook();
            user.setUsername(ghostList.get(i).getUsername());
            user.setFirst_name(ghostList.get(i).getFullname());
            user.setLikes(ghostList.get(i).getLikesCount());
            user.setComments(ghostList.get(i).getCommentsCount());
            user.setProfile_picture(ghostList.get(i).getProfilePic());

            if (!userInfo.getUserName().equals(user.getUsername())) {
                userList.add(user);
            }
        }

        if (userList.size() > 100) {
            List<BaseObject> tail = userList.subList(100, userList.size());
            List<BaseObject> tailCopy = new ArrayList<>(tail);
            userList.removeAll(tailCopy);
        }

        adapter = new ItemAdapter<BaseObject>(getActivity(), userList);
        adapter.addItem(new TimerItem());
        adapter.addItem(new UserFacebook());
        adapter.addItem(new TopFive());
        listView.setAdapter(adapter);

        timerItem = new TimerItem();
        // The timer row is inserted only when row 0 is a user. On an empty list, get(0) throws
        // IndexOutOfBoundsException, which is caught, so the list stays empty with no timer row.
        try {
            if (userList.get(0).getClass() == UserFacebook.class) {
                userList.add(0, timerItem);
            }
        } catch (IndexOutOfBoundsException e) {

        }

        adapter.notifyDataSetChanged();

        if (userList.size() >= 4) {
            UserFacebook user = (UserFacebook) userList.get(3);
            user.setFree(true);
        }

        if (userList.size() > 7) {
            UserFacebook user = (UserFacebook) userList.get(7);
            user.setFree(true);

        }

        adapter.notifyDataSetChanged();

        stopAnimSimple();

    }

    /**
     * Saves the last update text, then sets a time seven days later both as the next update time
     * and as an alarm for TimeAlarm.
     */
    private void scheduleNotification() {

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());

        // The localized word from R.string.time_at is quoted so SimpleDateFormat prints it as is,
        // between day/month/year and hours:minutes.
        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy '" + getResources().getString(R.string.time_at) + "' HH:mm");
        String lastUpdateTime = formatter.format(cal.getTime());
        tinyDB.putString("lastUpdateTime", lastUpdateTime);

        // 168 hours is seven days. onCreateView compares the stored time with the clock to choose
        // between a new fetch and the saved list.
        cal.add(Calendar.HOUR, 168);

        SettingsManager.sharedManager(getActivity()).setFutureUpdateFB(cal.getTime().getTime());

        Context context = getActivity().getApplicationContext();
        getActivity().getBaseContext();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The request code is the clock cast to int, so each call makes a PendingIntent with a new
        // code rather than updating an earlier one.
        int requestID = (int) System.currentTimeMillis();
        Intent alarmIntent = new Intent(getActivity(), TimeAlarm.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity().getApplicationContext(), requestID, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP fires at the wall-clock time 7 days ahead.
        am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);

    }

    /**
     * Shows the progress rings and loading texts and stores isLoadingSomething as true in TinyDB;
     * stopAnim undoes both.
     */
    void startAnim() {

        tinyDB.putBoolean("isLoadingSomething", true);

        txtLoading.setVisibility(View.VISIBLE);
        circularProgress.setVisibility(View.VISIBLE);
        circularProgress2.setVisibility(View.VISIBLE);
        txtWhileLoading.setVisibility(View.VISIBLE);

    }

    void stopAnim() {

        tinyDB.putBoolean("isLoadingSomething", false);

        circularProgress.setVisibility(View.GONE);
        circularProgress2.setVisibility(View.GONE);
        txtLoading.setVisibility(View.GONE);
        txtWhileLoading.setVisibility(View.GONE);
    }


    /**
     * A separate spinner, used by takeFromHistory while it reads the database.
     */
    void startAnimSimple() {
        loadingIndicatorView.setVisibility(View.VISIBLE);
        loadingIndicatorView.setActivated(true);
    }

    void stopAnimSimple() {
        loadingIndicatorView.setActivated(false);
        loadingIndicatorView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Starts a full fetch. It shows progress, then empties the database and existingUser so counts
     * start from zero. Finally it asks /me for the user's id before any posts are read.
     */
    private void updateFacebookVisitors() {

        startAnim();
        currentProgress = 0;

        dbHandler.deleteEveything();
        existingUser.clear();

        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // Only a successful /me response starts paging through posts. On an error
                        // nothing further is requested, and the list is built from what there is.
                        if (response.getError() == null) {

                            // The id from /me replaces the saved one, so addToDBLike and
                            // addToDBComment skip the user's own likes and comments.
                            mainUserId = object.optString("id");
                            nextPagePosts();
                        } else {
                            finishAllTasks();
                        }
                    }
                });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name");
        request.setParameters(parameters);
        request.executeAsync();

    }

    /**
     * Requests the user's posts page by page; each page is handed to
     * startCountingLikesAndComments, which follows the next page.
     */
    public void nextPagePosts() {

        // gcb is passed on to startCountingLikesAndComments, which sets it on each next-page
        // request, so every page returns here. Inside it, this refers to gcb itself.
        final GraphRequest.Callback gcb = new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                // Progress advances only on successful pages. An error response neither advances
                // progress nor requests another page; the list is built from the pages read.
                if (response.getError() == null) {
                    currentProgress = currentProgress + 5;
                    circularProgress2.setProgress(currentProgress);
                    startCountingLikesAndComments(response, this);
                } else {
                    finishAllTasks();
                }
            }
        };

        Bundle params = new Bundle();
        // Each post brings up to 200 likers with id, name and picture url, up to 50 comments, and
        // the post's picture, message and time. The limit asks for 50 posts per page.
        params.putString("fields", "id,name,likes.limit(200){id,name,picture{url}},comments.limit(50),picture,message,created_time");
        params.putString("limit", "50");
        Bundle postParams = new Bundle();
        postParams.putString("type", "tagged");

        // make request to the me/posts API
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "me/posts",
                postParams,
                HttpMethod.GET,
                gcb
        );
        request.setParameters(params);
        request.executeAsync();

    }

    private void checkForTop5After() {
        if (topFive != null) {
            isTopFiveActive = true;
            tinyDB.putBoolean("isTopFiveActive", true);
        } else {
            if (userList.size() > 5) {
                int top5Ready = 0;
                for (int i = 1; i < 6; i++) {
                    UserFacebook user = (UserFacebook) userList.get(i);
                    if (user.isFree()) {
                        top5Ready++;
                    } else if (SettingsManager.sharedManager(getActivity()).isUserOpened(ghostList.get(i - 1).getUsername())) {
                        top5Ready++;
                    }
                }

                if (top5Ready == 5) {
                    topFive = new TopFive();
                    userList.add(6, topFive);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    isTopFiveActive = true;
                    tinyDB.putBoolean("isTopFiveActive", true);
                }
            }
        }
    }

    /**
     * Logs an FBlogin event to Answers. It carries the stored user name under UserNameInsta, the
     * stored Facebook id, and the device locale's country and language codes.
     */
    private void onKeyMetric(){
        String cCode = Locale.getDefault().getCountry();
        String lCode = Locale.getDefault().getLanguage();
        Answers.getInstance().logCustom(new CustomEvent("FBlogin")
                .putCustomAttribute("UserNameInsta", SettingsManager.sharedManager(getActivity()).getUsername())
                .putCustomAttribute("UserId", SettingsManager.sharedManager(getActivity()).getFBUserId())
                .putCustomAttribute("CountryCode", cCode)
                .putCustomAttribute("Language", lCode));
    }

}
