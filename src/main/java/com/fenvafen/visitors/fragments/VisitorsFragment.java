/*
 * Runs a background service job that ranks the account's most active users, shows its progress,
 * then lists the ranked users from the local database with coin-gated access to each profile.
 * onCreateView binds the views and then either shows stored results, while the 24-hour wait set by
 * scheduleNotification is still running, or starts or re-attaches to a run through checkTimer. The
 * service reports back through onTaskFinished: code 1 moves the progress ring, and codes -1 and 2
 * end the run and call ended, which rebuilds userList. TinyDB keys (isTaskDone, lastProgress,
 * isLoadingSomething, isTopFiveActive) carry run state across views, and the wake lock acquired in
 * startAnim is released after the results or when the view is destroyed.
 */
package com.fenvafen.visitors.fragments;

import android.app.AlarmManager;
import android.app.FragmentManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.inconnection.ConnectionManager;
import android.models.BaseObject;
import android.models.TopFive;
import android.models.User;
import android.models.adapters.ItemAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.fenvafen.CoinsManager;
import com.fenvafen.SettingsManager;
import com.fenvafen.TimeAlarm;
import com.fenvafen.instaapi.CheckNetworkConnection;
import com.fenvafen.instaapi.CircularProgressBar;
import com.fenvafen.instaapi.Constants;
import com.fenvafen.instaapi.TinyDB;
import com.fenvafen.instaapi.models.UserInfo;
import com.fenvafen.socailanalyzer.db.DatabaseHelper;
import com.fenvafen.socailanalyzer.models.TopLikersSQL;
import com.fenvafen.socailanalyzer.services.CheckNotFollowersService;
import com.fenvafen.socailanalyzer.services.TaskRefreshReceiver;
import com.fenvafen.socailanalyzer.subscription.SubsActivity;
import com.fenvafen.visitors.CoinsScreen;
import com.fenvafen.visitors.MainScreen;
import com.fenvafen.visitors.R;
import com.fenvafen.visitors.ShareActivity;
import com.fenvafen.visitors.models.LikesArray;
import com.wang.avi.AVLoadingIndicatorView;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

/**
 * Implements TaskRefreshReceiver.Receiver so that the service can deliver progress and completion
 * to onTaskFinished.
 */
public class VisitorsFragment extends Fragment implements TaskRefreshReceiver.Receiver {

    @BindView(R.id.btnGoToAnalyzer)
    Button btnGoToAnalyzer;

    @BindView(R.id.analyzerPopup)
    View analyzerPopup;
    protected PowerManager.WakeLock mWakeLock;
    public int JOBS_COUNT = 0;
    /**
     * Rows the adapter shows: User entries in ranked order, plus a TopFive row at index 5 once
     * checkForTop5 inserts it.
     */
    public List<BaseObject> userList = new ArrayList<>(0);
    public List<BaseObject> recentMedias = new ArrayList<>(0);
    private List<BaseObject> visitors;
    DatabaseHelper dbHandler;
    List<MediaRecent> mediaRecentList;
    List<LikesArray> likesArrayList;
    List<MediaRecent> commentsArrayList;
    private View contentView;
    private TextView txtLoading;
    private TextView txtWhileLoading;

    private TinyDB tinyDB;
    private final String urlMain;

    private CircularProgressBar circularProgress;

    private CircularProgressBar circularProgress2;
    private AVLoadingIndicatorView loadingIndicatorView;
    private ListView listView;
    private ItemAdapter adapter;
    /**
     * The database rows in ranked order, still including the signed-in user; item clicks read
     * profile details from this list by index.
     */
    List<TopLikersSQL> usersList = new ArrayList<>();
    List<TopLikersSQL> mostActiveUsersList = new ArrayList<>();
    private boolean isTopFiveActive = false;
    private boolean isTaskInProgress = false;
    private boolean isPaused = false;
    private int totalMediaCountForLikes = 0;
    private int totalCountOfMedia = 0;
    private int totalMediaCountForComments = 0;
    private TopFive topFive;
    private View header;
    private boolean isHeaderView = false;
    /**
     * True once the last-update header has been added to the current list view, which shifts every
     * list position by one.
     */
    private boolean isLastUpdateShown = false;
    private TextView txtLastUpdate;

    private UserInfo userInfo;

    int subTaskIsDone = 0;
    int pagesTotal = 0;
    int leftover = 0;
    int pagesDone = 0;
    int numToStart = 0;
    int numToEnd = 0;

    private double currentProgress = 0;
    /**
     * Set to true when the follow popup is shown and never cleared, so the popup appears at most
     * once per fragment instance.
     */
    private boolean isFollowPopupAlreadyOnScreen = false;

    /**
     * The lists are created here so that they exist before any view or service callback uses them.
     */
    public VisitorsFragment() {
        urlMain = "https://www.instagram.com/query/";
        mediaRecentList = new ArrayList<>();
        likesArrayList = new ArrayList<>();
        commentsArrayList = new ArrayList<>();
    }

    /**
     * Logs the click, then opens SubsActivity in a new task.
     */
    @OnClick(R.id.btnGoToAnalyzer)
    public void analyzerBtnClicked(View view) {
        onKeyMetric("Social Analyzer");

        Intent intent = new Intent(getActivity(), SubsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Sends an Answers custom event carrying the button name, the stored user name and id, and the
     * device country and language. It relies on Fabric having been set up in onCreateView.
     */
    private void onKeyMetric(String type)
    {
        String cCode = Locale.getDefault().getCountry();
        String lCode = Locale.getDefault().getLanguage();

        Answers.getInstance().logCustom(new CustomEvent("ButtonClicked")
                .putCustomAttribute("Name", type)
                .putCustomAttribute("UserName", SettingsManager.sharedManager(getActivity()).getUsername())
                .putCustomAttribute("UserId", SettingsManager.sharedManager(getActivity()).getUserId())
                .putCustomAttribute("CountryCode", cCode)
                .putCustomAttribute("Language", lCode));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.visitor_list, container, false);
        // Must run before changeButton and changeButtonColor, which use the bound btnGoToAnalyzer.
        ButterKnife.bind(this, contentView);

        final Fabric fabric = new Fabric.Builder(getActivity())
                .kits(new Answers())
                .debuggable(true)
                .build();
        Fabric.with(fabric);

        listView = (ListView) contentView.findViewById(R.id.listView);
        // A new list view has no last-update header yet.
        isLastUpdateShown = false;

        circularProgress = (CircularProgressBar) contentView.findViewById(R.id.circularProgress);
        circularProgress2 = (CircularProgressBar) contentView.findViewById(R.id.circularProgress2);

        // The first ring is a full silver track with no text, and circularProgress2 drawn over it
        // shows the run's percentage.
        circularProgress.setProgressColor(getResources().getColor(R.color.fbutton_color_silver));
        circularProgress.setProgressWidth(10);
        circularProgress.setProgress(100);
        circularProgress.showProgressText(false);

        circularProgress2.setProgressColor(getResources().getColor(R.color.colorPrimary));
        circularProgress2.setProgressWidth(10);
        circularProgress2.setTextColor(getResources().getColor(R.color.colorPrimary));

        // Only acquired in startAnim. A SCREEN_DIM lock keeps the screen on, dimmed, while a run
        // is shown. It is not reference counted, so one release lets it go however often a run
        // started, and the view's end releases it too.
        mWakeLock = ((PowerManager) getActivity().getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        mWakeLock.setReferenceCounted(false);

        txtLoading = (TextView) contentView.findViewById(R.id.textView4);
        txtWhileLoading = (TextView) contentView.findViewById(R.id.txtWhileLoading);

        // These helpers must exist before checkTimer or ended run at the end of this method.
        tinyDB = new TinyDB(getActivity());
        userInfo = Constants.takeUserInfo(getActivity());
        dbHandler = new DatabaseHelper(getActivity());

        // Both rings and both texts stay hidden until startAnim shows them.
        circularProgress.setVisibility(View.GONE);
        circularProgress.clearAnimation();

        circularProgress2.setVisibility(View.GONE);
        txtLoading.setVisibility(View.GONE);


        txtWhileLoading.setVisibility(View.GONE);
        listView.setDividerHeight(0);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is a header and is ignored, as are all clicks while the no-media
                // header is shown. With the last-update header, list position p maps to userList
                // index p-1. The second decrement steps over the TopFive row so that the index
                // fits usersList, for example userList index 7 becomes usersList index 6.
                if (position > 0 && !isHeaderView) {
                    if (isLastUpdateShown) {
                        position--;
                    }
                    BaseObject baseObject = userList.get(position);
                    if (isTopFiveActive && position > 5) {
                        position--;
                    }
                    // Classes are compared exactly, so only User and TopFive rows react to a
                    // click.
                    if (baseObject.getClass() == User.class) {
                        User user = (User) baseObject;

                        changeButtonColor();

                        // With unlimited access every tapped user counts as free.
                        if (CoinsManager.getInstance(getActivity()).unlim()) {
                            user.setFree(true);
                        }

                        // Free or already opened users cost nothing, and the first open records
                        // the user name so later taps are free as well.
                        if (user.isFree() || SettingsManager.sharedManager(getActivity()).isUserOpened(user.getUsername())) {
                            try {
                                if (!SettingsManager.sharedManager(getActivity()).isUserOpened(user.getUsername())) {
                                    SettingsManager.sharedManager(getActivity()).addToOpenedUsersJS(user.getUsername());
                                }
                                adapter.notifyDataSetChanged();
                                MainScreen screen = (MainScreen) getActivity();
                                screen.showUserPage(usersList.get(position).getUserName(), usersList.get(position).getLikesNumber(), usersList.get(position).getCommentsNumber(), usersList.get(position).getUserId(), usersList.get(position).getProfilePic());
                            } catch (IndexOutOfBoundsException e) {
                                // If usersList has no entry at this index, no page is shown, but
                                // the user stays recorded as opened.
                                e.printStackTrace();
                            }

                        } else {
                            // A locked user with at least one coin is recorded as opened, costs
                            // one coin, and then opens; with no coins the coins screen is shown
                            // instead.
                            if (CoinsManager.getInstance(getActivity()).getCoins() > 0) {
                                SettingsManager.sharedManager(getActivity()).addToOpenedUsersJS(usersList.get(position).getUserName());
                                adapter.notifyDataSetChanged();
                                revokeCoins();
                                MainScreen screen = (MainScreen) getActivity();
                                screen.showUserPage(usersList.get(position).getUserName(), usersList.get(position).getLikesNumber(), usersList.get(position).getCommentsNumber(), usersList.get(position).getUserId(), usersList.get(position).getProfilePic());
                            } else {
                                Intent intent = new Intent(getActivity(), CoinsScreen.class);
                                startActivity(intent);
                            }

                        }
                        // Each unlock may complete the first five users, so the TopFive row is
                        // checked again.
                        checkForTop5();
                    } else if (baseObject.getClass() == TopFive.class) {
                        // Passes the first five users as serialized JSON strings user1 to user5,
                        // which relies on the TopFive row sitting after five User rows at index 5.
                        Intent intent = new Intent(getActivity(), ShareActivity.class);
                        intent.putExtra("user1", ((User) userList.get(0)).serialize().toString());
                        intent.putExtra("user2", ((User) userList.get(1)).serialize().toString());
                        intent.putExtra("user3", ((User) userList.get(2)).serialize().toString());
                        intent.putExtra("user4", ((User) userList.get(3)).serialize().toString());
                        intent.putExtra("user5", ((User) userList.get(4)).serialize().toString());
                        startActivity(intent);
                    }

                }
            }
        });

        // The button text and colour are changed only when no results are loaded yet, that is on
        // the first view of this fragment instance.
        if (userList.size() == 0) {
            changeButton();
        }

        // futureUpdate is set 24 hours ahead when a run completes. While that time has not yet
        // come, the stored results are shown; otherwise checkTimer starts a run or re-attaches to
        // one.
        long currentTimestamp = System.currentTimeMillis();
        long futureUpdate = SettingsManager.sharedManager(getActivity()).getFutureUpdate();

        if (futureUpdate > 0 && futureUpdate > currentTimestamp && listView.getVisibility() == View.VISIBLE) {
            ended();
        } else {
            checkTimer();
        }

        return contentView;
    }

    //when screen loads
    private void changeButton() {

        // random1 falls in 1 to 5 and picks one of five backgrounds; random2 falls in 50 to 119.
        int random1 = getRandomBetween(1, 6);
        int random2 = getRandomBetween(50, 120);

        switch (random1) {
            case 1:
                btnGoToAnalyzer.setBackgroundResource(R.drawable.button_row1);
                break;
            case 2:
                btnGoToAnalyzer.setBackgroundResource(R.drawable.button_row2);
                break;
            case 3:
                btnGoToAnalyzer.setBackgroundResource(R.drawable.button_row3);
                break;
            case 4:
                btnGoToAnalyzer.setBackgroundResource(R.drawable.button_row4);
                break;
            case 5:
                btnGoToAnalyzer.setBackgroundResource(R.drawable.button_row5);
                break;
        }

        String oldText = btnGoToAnalyzer.getText().toString();
        // Only the literal "100" in the button text is replaced, so text without it stays
        // unchanged.
        btnGoToAnalyzer.setText(oldText.replace("100", String.valueOf(random2)));
    }

    //when clicked on item or resumed
    private void changeButtonColor(){

        int random1 = getRandomBetween(1, 6);

        switch (random1){
            case 1:
                btnGoToAnalyzer.setBackgroundResource(R.drawable.button_row1);
                break;
            case 2:
                btnGoToAnalyzer.setBackgroundResource(R.drawable.button_row2);
                break;
            case 3:
                btnGoToAnalyzer.setBackgroundResource(R.drawable.button_row3);
                break;
            case 4:
                btnGoToAnalyzer.setBackgroundResource(R.drawable.button_row4);
                break;
            case 5:
                btnGoToAnalyzer.setBackgroundResource(R.drawable.button_row5);
                break;
        }
    }

    /**
     * The upper bound is exclusive: (1, 6) gives 1 to 5. max must be greater than min, or nextInt
     * throws IllegalArgumentException.
     */
    private int getRandomBetween(int min, int max){
        Random r = new Random();
        return r.nextInt(max-min) + min;
    }


    /**
     * isTaskDone true means the previous run finished, so a new run starts. False means a run may
     * still be active in the service, so a fresh receiver is attached and the saved progress is
     * restored.
     */
    private void checkTimer() {
        boolean isTaskDone = tinyDB.getBoolean("isTaskDone");
        if (isTaskDone) {
            startChecking();
        } else {
            refreshReceiver();
        }
    }


    /**
     * The receiver posts to a Handler made on this thread and forwards results to onTaskFinished.
     * Without a network only a toast appears and the screen is left as it is.
     */
    private void startChecking() {
        if (CheckNetworkConnection.isNetworkAvailable(getActivity())) {
            startAnim();

            Intent startIntent = new Intent(getActivity(), CheckNotFollowersService.class);
            startIntent.setAction("com.fenvafen.instaprom.action.startforeground");

            TaskRefreshReceiver taskRefreshReceiver = new TaskRefreshReceiver(new Handler());
            taskRefreshReceiver.setReceiver(this);
            startIntent.putExtra("receiver", taskRefreshReceiver);

            getActivity().startService(startIntent);
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.internetIsOff), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same hand-off as startChecking, but with the refresh action, so the service re-attaches the
     * receiver instead of starting a new run.
     */
    private void refreshReceiver() {
        if (CheckNetworkConnection.isNetworkAvailable(getActivity())) {
            startAnim();
            Intent startIntent = new Intent(getActivity(), CheckNotFollowersService.class);
            startIntent.setAction("com.fenvafen.instaprom.action.refreshreceiver");

            TaskRefreshReceiver taskRefreshReceiver = new TaskRefreshReceiver(new Handler());
            taskRefreshReceiver.setReceiver(this);
            startIntent.putExtra("receiver", taskRefreshReceiver);

            getActivity().startService(startIntent);

            // Must come after startAnim, which resets the ring to 0.
            setLoadingPercentage();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.internetIsOff), Toast.LENGTH_SHORT).show();
        }
    }

    private void setLoadingPercentage() {
        int progressExisting = tinyDB.getInt("lastProgress");
        circularProgress2.setProgress(progressExisting);
    }

    /**
     * Code 1 reports progress, -1 ends a run without scheduling, and 2 ends a completed run,
     * clears the saved progress and schedules the next update. The isAdded guard drops callbacks
     * that arrive after the fragment has been detached.
     */
    @Override
    public void onTaskFinished(int resultCode, Bundle resultData) {
        if (!isAdded()) return;

        if (resultCode == 1) {
            Double progress = resultData.getDouble("progress");
            // Example: 99.5 rounds to 100, which fills the ring, clears lastProgress and shows the
            // finishing text. 99.4 rounds to 99 and is drawn and saved. A value of 0 is never
            // saved, so it cannot overwrite earlier progress.
            int roundedProgress = (int) Math.round(progress);

            if (roundedProgress >= 100) {
                circularProgress2.setProgress(100);
                tinyDB.putInt("lastProgress", 0);
            }

            if (roundedProgress > 99) {
                txtWhileLoading.setText(getResources().getString(R.string.finishingTask));
            } else {
                if (circularProgress2.getVisibility() == View.VISIBLE && roundedProgress > 0) {
                    circularProgress2.setProgress(roundedProgress);
                    tinyDB.putInt("lastProgress", roundedProgress);
                }
            }
        } else if (resultCode == -1) {
            // Marking the run done makes the next view start a new run instead of re-attaching.
            tinyDB.putBoolean("isTaskDone", true);
            stopAnim();
            ended();
        } else if (resultCode == 2) {
            tinyDB.putBoolean("isTaskDone", true);
            tinyDB.putInt("lastProgress", 0);
            stopAnim();
            scheduleNotification();
            ended();

        }
    }

    private void revokeCoins() {
        //set new value of coins
        CoinsManager manager = CoinsManager.getInstance(getActivity());
        // The local balance drops right away, and a successful reply then replaces it with the
        // server's rewards value. On an error the local decrement stays.
        int coins = manager.getCoins() - 1;
        manager.setCoins(coins);

        ConnectionManager.sharedManger(getActivity()).revokeCoin(getActivity(), SettingsManager.SAVE_COST, "revoke", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.e("revokeCoin", response.toString());
                JSONObject data = response.optJSONObject("data");
                if (data != null) {
                    CoinsManager.getInstance(getActivity()).setCoins(data.optInt("rewards"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

            }
        });
    }

    private void showNoMediaItem() {
        stopAnim();
        // isHeaderView makes item clicks ignored while the list holds only the no-media header;
        // each call adds one more header.
        isHeaderView = true;
        header = getLayoutInflater(null).inflate(R.layout.no_media_header, null);
        listView.addHeaderView(header);
        adapter = new ItemAdapter(getActivity(), this.userList);
        listView.setAdapter(adapter);

    }

    private void ended() {

        // Results come only from the database, so ended works the same after a finished run and
        // when stored results are shown again.
        usersList = dbHandler.getAllMostActiveSorted();
        isTaskInProgress = false;
        // A refresh rebuilds the list as a first run does, the TopFive row included.
        userList.clear();
        topFive = null;
        isTopFiveActive = false;

        for (int i = 0; i < usersList.size(); i++) {

            User user = new User();
            user.setUsername(usersList.get(i).getUserName());
            user.setFirst_name("");
            user.setLikes(usersList.get(i).getLikesNumber());
            user.setComments(usersList.get(i).getCommentsNumber());
            user.setProfile_picture(usersList.get(i).getProfilePic());
            // The signed-in user is left out, so userList can be shorter than usersList and their
            // indexes can differ.
            if (!userInfo.getUserName().equals(user.getUsername())) {
                userList.add(user);
            }
        }

        // keep at most 101 entries
        if (userList.size() > 101) {
            // Example: 130 entries lose indexes 101 to 129. The copy is taken first because
            // removeAll would otherwise work on a live view of the same list.
            List<BaseObject> remove = new ArrayList<BaseObject>(userList.subList(101, userList.size()));
            userList.removeAll(remove);
        }

        // The third and seventh users are free to open. isTopFiveActive was cleared above, so only
        // the list size decides the second case.
        if (userList.size() >= 3) {
            User user = (User) userList.get(2);
            user.setFree(true);
        }
        if (userList.size() >= 7 && !isTopFiveActive) {
            User user = (User) userList.get(6);
            user.setFree(true);
        }
        if (userList.size() <= 0) {
            showNoMediaItem();
        } else {
            isHeaderView = false;
            adapter = new ItemAdapter(getActivity(), this.userList);
            adapter.addItem(new User());
            adapter.addItem(new TopFive());

            String lastUpdateTime = tinyDB.getString("lastUpdateTimeInstaVisitors");
            // addHeaderView would stack a second header, so the header is added once per list view
            // and its time text is set only then.
            if (!isLastUpdateShown) {
                isLastUpdateShown = true;
                View header = getLayoutInflater(null).inflate(R.layout.last_update_header, null);
                listView.addHeaderView(header);

                txtLastUpdate = (TextView) header.findViewById(R.id.txtLastUpdate);
                ImageView imgRefresh = (ImageView) header.findViewById(R.id.imgRefresh);

                txtLastUpdate.setText(lastUpdateTime);
                imgRefresh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The refresh icon starts a new run at once, even while the 24-hour wait
                        // is still running.
                        startChecking();
                    }
                });
            }

            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // Runs after setAdapter because inserting the TopFive row calls
            // adapter.notifyDataSetChanged.
            checkForTop5();
        }

        stopAnim();

        // The wake lock stays held for 30 seconds after the results appear, unless the view is
        // destroyed first.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mWakeLock.isHeld()) {
                    mWakeLock.release();
                }
            }
        }, 30000);

        // The follow popup is offered after results until isFollowed is set in TinyDB.
        boolean isFollowed = tinyDB.getBoolean("isFollowed");
        if (!isFollowed) {
            if (getActivity() != null && !isFollowPopupAlreadyOnScreen)
                showFollowPopup();
        }
    }

    public void showFollowPopup() {
        // While paused nothing is shown and the flag stays false, so a later ended can still show
        // the popup.
        if (getActivity() != null && !isPaused) {
                FragmentManager fm = getActivity().getFragmentManager();
                FollowPopupDialog alertDialog = new FollowPopupDialog();
                alertDialog.show(fm, "dialog_follow_popup");
                isFollowPopupAlreadyOnScreen = true;
        }
    }

    private void checkForTop5() {
        if (topFive != null) {
            isTopFiveActive = true;
            tinyDB.putBoolean("isTopFiveActive", true);
        } else {
            // Needs more than five rows in both lists, and each of the first five users must be
            // free or opened. Example: users 1 to 5 all unlocked puts TopFive at index 5, and the
            // old sixth user moves to index 6.
            if (userList.size() > 5 && usersList.size() > 5) {
                int top5Ready = 0;
                for (int i = 0; i < 5; i++) {
                    User user = (User) userList.get(i);
                    if (user.isFree() || SettingsManager.sharedManager(getActivity()).isUserOpened(user.getUsername())) {
                        top5Ready++;
                    }
                }
                if (top5Ready == 5) {
                    topFive = new TopFive();
                    userList.add(5, topFive);
                    adapter.notifyDataSetChanged();
                    isTopFiveActive = true;
                    tinyDB.putBoolean("isTopFiveActive", true);
                }
            }
        }
    }

    private void scheduleNotification() {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Stores the time 24 hours from now as futureUpdate, which onCreateView checks before
        // starting a new run.
        calendar.add(Calendar.HOUR, 24);

        SettingsManager.sharedManager(getActivity()).setFutureUpdate(calendar.getTime().getTime());

        Context context = getActivity().getApplicationContext();
        getActivity().getBaseContext();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // The truncated current time gives a request code that normally differs between calls, so
        // FLAG_UPDATE_CURRENT does not replace an earlier alarm's intent.
        int requestID = (int) System.currentTimeMillis();

        Intent alarmIntent = new Intent(getActivity(), TimeAlarm.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity().getApplicationContext(), requestID, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // RTC_WAKEUP fires the TimeAlarm broadcast at that wall-clock time even while the device
        // sleeps.
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    void startAnim() {
        // The loading flag is saved in TinyDB so that code outside this fragment can read it.
        tinyDB.putBoolean("isLoadingSomething", true);
        // This lock is released by the delayed runnable in ended, or when the view is destroyed.
        mWakeLock.acquire();
        txtLoading.setVisibility(View.VISIBLE);
        circularProgress.setVisibility(View.VISIBLE);
        circularProgress2.setVisibility(View.VISIBLE);
        txtWhileLoading.setVisibility(View.VISIBLE);
        // The results list and the analyzer popup are hidden while the rings show, and stopAnim
        // restores both.
        analyzerPopup.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        circularProgress2.setProgress(0);

        if (isAdded()) {
            MainScreen mainScreen = (MainScreen) getActivity();
            if (mainScreen != null) {
                mainScreen.hideToolbarItems();
            }
        }
    }

    void stopAnim() {
        tinyDB.putBoolean("isLoadingSomething", false);
        circularProgress.setVisibility(View.GONE);
        circularProgress2.setVisibility(View.GONE);
        txtLoading.setVisibility(View.GONE);
        txtWhileLoading.setVisibility(View.GONE);
        analyzerPopup.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);

        if (isAdded()) {
            MainScreen mainScreen = (MainScreen) getActivity();
            if (mainScreen != null) {
                mainScreen.showToolbarItems();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared here so showFollowPopup can display again; each resume also picks a new button
        // colour.
        isPaused = false;
        changeButtonColor();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A run that ends after the view is gone never reaches ended; a new view acquires again.
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }
}
