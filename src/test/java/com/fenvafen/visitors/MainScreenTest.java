/*
 * Runs MainScreen and the screens it leads to against StubServer, as saved user "mark.cooks" (id
 * 1002), with a finished scan already in DatabaseHelper. The static helpers serve all tests:
 * started() pops the next started intent, click() clicks and idles the main looper, fragment()
 * finds a support fragment's view by type, and waitFor() polls a condition while advancing the
 * looper. The tests cover launcher routing and logout, the more-apps tab, coin-locked visitor rows
 * and CoinsScreen, the top-five share, the follow popup and the news dialog.
 */
package com.fenvafen.visitors;

import android.app.Application;
import android.content.Intent;
import android.models.cell.FenvafenAppCell;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.fenvafen.CoinsManager;
import com.fenvafen.SettingsManager;
import com.fenvafen.instaapi.Constants;
import com.fenvafen.instaapi.TinyDB;
import com.fenvafen.instaapi.models.UserInfo;
import com.fenvafen.socailanalyzer.LoginActivity;
import com.fenvafen.socailanalyzer.db.DatabaseHelper;
import com.fenvafen.visitors.models.LikesHistorySQL;
import com.fenvafen.socailanalyzer.models.TopLikersSQL;
import com.fenvafen.visitors.fragments.FollowPopupDialog;
import com.fenvafen.visitors.fragments.NewsDialogFragment;
import com.fenvafen.visitors.fragments.VisitorsFragment;
import com.fenvafen.visitors.moreapps.MoreAppsFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private StubServer server;
    /**
     * The Robolectric application, used as context for every store in the setup and the checks.
     */
    private Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        UserInfo userInfo = new UserInfo();
        userInfo.setUserId("1002");
        userInfo.setUserName("mark.cooks");
        Constants.saveUserInfo(userInfo, app);
        // A finished scan: seven visitors (the third and seventh free), two photos liked by leo.
        List<TopLikersSQL> users = new ArrayList<>();
        String[] names = {"leo.runs", "mia.draws", "nora.sails", "omar.films", "pia.reads", "raj.codes", "sue.bakes"};
        for (int i = 0; i < names.length; i++) {
            // Ids run 2001 to 2007 and likes fall as 9 - i, so leo.runs has 9 and sue.bakes 3;
            // each user has one comment.
            users.add(new TopLikersSQL(2001 + i, names[i], "", 9 - i, 1));
        }
        // Both liked photos belong to id 2001, leo.runs, and their URLs point at the server's
        // image path.
        new DatabaseHelper(app).replaceAllData(users, Arrays.asList(new LikesHistorySQL("m1", 2001, null, null, server.url() + "api/images/m1.png"),
                new LikesHistorySQL("m2", 2001, null, null, server.url() + "api/images/m2.png")));
        // Schedules the next update one hour (3 600 000 ms) after now.
        SettingsManager.sharedManager(app).setFutureUpdate(System.currentTimeMillis() + 3600000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void launcherOpensMainScreenAndLogoutLeadsBackToLogin() {
        // With user info saved, the launcher WellcomeScreen goes to MainScreen; after logout the
        // same launch goes to LoginActivity instead.
        assertEquals(MainScreen.class.getName(), started(Robolectric.buildActivity(WellcomeScreen.class).setup().get()).getComponent().getClassName());
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        click(screen, R.id.txtCoins);
        assertEquals(CoinsScreen.class.getName(), started(screen).getComponent().getClassName());
        click(screen, R.id.tab_info);
        click(screen, R.id.btn_contact);
        // Contact starts an intent wrapping another in EXTRA_INTENT, and the wrapped one carries
        // the mailto URI.
        assertEquals("mailto", ((Intent) started(screen).getParcelableExtra(Intent.EXTRA_INTENT)).getData().getScheme());
        click(screen, R.id.btn_logout);
        assertEquals(WellcomeScreen.class.getName(), started(screen).getComponent().getClassName());
        // Logout finishes MainScreen as well as starting WellcomeScreen.
        assertTrue(screen.isFinishing());
        assertEquals(LoginActivity.class.getName(), started(Robolectric.buildActivity(WellcomeScreen.class).setup().get()).getComponent().getClassName());
    }

    @Test
    public void moreAppsTabShowsTheBackendsAppsAndItsCount() throws Exception {
        final MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        // The tab label shows the backend's app count once its answer arrives, "More apps (3)" for
        // three apps.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((Button) screen.findViewById(R.id.tab_moreapps)).getText().toString().equals("More apps (3)");
            }
        });
        click(screen, R.id.tab_moreapps);
        ListView list = (ListView) fragment(screen, MoreAppsFragment.class).findViewById(R.id.listView);
        // Position 1 is the second row; its name and price come from the backend's list.
        FenvafenAppCell cell = (FenvafenAppCell) list.getAdapter().getView(1, null, list);
        assertEquals("Likes Analyzer 1.99$", ((TextView) cell.findViewById(R.id.tv_name)).getText() + " " + ((TextView) cell.findViewById(R.id.btn_price)).getText());
        // Clicking the row opens that app's Play Store page.
        list.performItemClick(cell, 1, 1);
        assertEquals("https://play.google.com/store/apps/details?id=com.fenvafen.analyzer", started(screen).getDataString());
    }

    @Test
    public void lockedVisitorNeedsACoinAndTheBackendsBalanceIsShown() throws Exception {
        ActivityController<MainScreen> main = Robolectric.buildActivity(MainScreen.class).setup();
        final MainScreen screen = main.get();
        ListView list = (ListView) fragment(screen, VisitorsFragment.class).findViewById(R.id.listView);
        // Waits until TinyDB holds bannerExists before any row is clicked, so the banner is known
        // by the time CoinsScreen opens.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return new TinyDB(app).getBoolean("bannerExists");
            }
        });

        // No coins: the locked first row leads to CoinsScreen; buying stays unpaid, the rate banner gives 5.
        list.performItemClick(null, 1, 1);
        Intent intent = started(screen);
        assertEquals(CoinsScreen.class.getName(), intent.getComponent().getClassName());
        // MainScreen is paused while CoinsScreen is in front and resumed before the next click on
        // its list.
        main.pause();
        // Built from the intent MainScreen started, so it gets the same extras.
        CoinsScreen coinsScreen = Robolectric.buildActivity(CoinsScreen.class, intent).setup().get();
        assertFalse(coinsScreen.findViewById(R.id.btn_supersonic).isEnabled());
        // Buying 10 coins stays unpaid: the count shown after the banner click is the banner's 5
        // alone.
        click(coinsScreen, R.id.btn_10coins);
        click(coinsScreen, R.id.imgBanner);
        assertEquals(View.GONE, coinsScreen.findViewById(R.id.imgBanner).getVisibility());
        assertEquals("market://details?id=com.fenvafen.cleaner", started(coinsScreen).getDataString());
        assertEquals("You have 5 coins", ((TextView) coinsScreen.findViewById(R.id.txtCoinsCurrent)).getText().toString());
        // Waits for an entry under the log tag "rewardCoin" before going back, so the reward step
        // has finished.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowLog.getLogsForTag("rewardCoin").isEmpty();
            }
        });

        // One coin opens it; the backend had 10 for this user before the banner's 5.
        main.resume();
        list.performItemClick(null, 1, 1);
        // Opening the locked row spends one coin: 5 - 1 = 4 locally.
        assertEquals(4, CoinsManager.getInstance(app).getCoins());
        final TextView coins = (TextView) screen.findViewById(R.id.txtCoins);
        // The header then shows the backend balance, 10 + 5 - 1 = 14, and the local count is 14
        // afterwards too.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return coins.getText().toString().equals("14 coins");
            }
        });
        // The opened page shows leo.runs upper-cased with his 9 likes, and the grid holds his two
        // seeded photos.
        assertEquals("LEO.RUNS 9", ((TextView) screen.findViewById(R.id.txtUsername)).getText() + " " + ((TextView) screen.findViewById(R.id.txtLikesCount)).getText());
        // The grid's adapter is wrapped, so the count is read from the adapter inside it.
        assertEquals(2, ((WrapperListAdapter) ((GridView) screen.findViewById(R.id.grid_view)).getAdapter()).getWrappedAdapter().getCount());

        // Back from the page, a free row opens at no cost.
        click(screen, R.id.btn_back);
        assertEquals(View.GONE, screen.findViewById(R.id.user_page).getVisibility());
        // Position 3 is nora.sails, a free visitor, so no coin is taken and the count stays 14.
        list.performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("NORA.SAILS", ((TextView) screen.findViewById(R.id.txtUsername)).getText());
        assertEquals(14, CoinsManager.getInstance(app).getCoins());
    }

    @Test
    public void topFiveRowSharesTheFiveUsers() {
        // Four of the top five are marked opened through SettingsManager before the screen loads.
        for (String name : new String[]{"leo.runs", "mia.draws", "omar.films", "pia.reads"}) {
            SettingsManager.sharedManager(app).addToOpenedUsersJS(name);
        }
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        ((ListView) fragment(screen, VisitorsFragment.class).findViewById(R.id.listView)).performItemClick(null, 6, 6);
        // ShareActivity is built from the intent the top-five row at position 6 started.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, started(screen)).setup().get();
        ListView list = (ListView) share.findViewById(R.id.listView);
        // Item 4 is the fifth user: pia.reads with 9 - 4 = 5 likes.
        assertEquals("5. pia.reads: 5 likes, 1 comments", list.getAdapter().getItem(4));
        click(share, R.id.btn_share);
        Intent send = started(share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text lists the ranking one user per line, starting with leo.runs.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("1. leo.runs: 9 likes, 1 comments\n2. mia.draws"));
    }

    @Test
    public void followPopupShowsAfterAScanUntilFollowed() {
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        // Idling lets the screen add its follow popup, which appears after a scan.
        shadowOf(Looper.getMainLooper()).idle();
        FollowPopupDialog popup = (FollowPopupDialog) screen.getFragmentManager().findFragmentByTag("dialog_follow_popup");
        popup.getView().findViewById(R.id.btn_follow).performClick();
        // Following stores isFollowed and opens an instagram.com page.
        assertTrue(new TinyDB(app).getBoolean("isFollowed"));
        assertTrue(started(screen).getDataString().startsWith("https://www.instagram.com/"));
        MainScreen again = Robolectric.buildActivity(MainScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A second MainScreen adds no popup once isFollowed is set.
        assertFalse(again.getFragmentManager().findFragmentByTag("dialog_follow_popup") != null);
    }

    @Test
    public void newsDialogShowsItsBannerAndOpensItsUrl() throws Exception {
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        NewsDialogFragment news = new NewsDialogFragment();
        // The banner points at the server's image path and the url at an outside page.
        news.setNews(new JSONObject().put("banner", server.url() + "api/images/n.png").put("url", "https://www.fenvafen.example/news/12"));
        news.show(screen.getSupportFragmentManager(), "news");
        shadowOf(Looper.getMainLooper()).idle();
        final ImageView image = (ImageView) news.getView().findViewById(R.id.imageView);
        // The image is loaded off the main thread, so the test polls until a drawable is set.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return image.getDrawable() != null;
            }
        });
        // Clicking the dialog's root view opens the news url.
        news.getView().performClick();
        assertEquals("https://www.fenvafen.example/news/12", started(screen).getDataString());
    }

    /**
     * Each call removes and returns the oldest started intent not yet read, or null when none is
     * left.
     */
    static Intent started(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static void click(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the view of the first attached support fragment of that type, or null if there is
     * none.
     */
    public static View fragment(MainScreen screen, Class<?> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView();
        }
        return null;
    }

    /**
     * Polls up to 200 times, each time sleeping 25 ms and advancing the main looper 25 ms, about 5
     * seconds in all, then asserts the condition so a timeout fails the test.
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(25, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.call());
    }
}
