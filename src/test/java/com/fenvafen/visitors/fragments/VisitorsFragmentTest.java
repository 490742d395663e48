/*
 * Checks the visitors tab of MainScreen, whose scan runs in CheckNotFollowersService. It covers
 * the progress and result list, the refresh path that adds a top-five row, and the release of the
 * screen's wake lock. setUp starts the stub server, clears the manager singletons and saves a user
 * with id 1001 before each test. scan finds the service intent MainScreen started, checks its
 * action, runs the service by hand and waits for the list. rows then flattens the list into one
 * string for comparison.
 */
package com.fenvafen.visitors.fragments;

import android.content.Intent;
import android.models.User;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvafen.SettingsManager;
import com.fenvafen.instaapi.Constants;
import com.fenvafen.instaapi.models.UserInfo;
import com.fenvafen.socailanalyzer.services.CheckNotFollowersService;
import com.fenvafen.visitors.MainScreen;
import com.fenvafen.visitors.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import stubserver.StubServer;

import static com.fenvafen.visitors.MainScreenTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VisitorsFragmentTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        VisitorsFacebookFragmentTest.newProcess();
        UserInfo userInfo = new UserInfo();
        userInfo.setUserId("1001");
        userInfo.setUserName("anna.travels");
        Constants.saveUserInfo(userInfo, RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void scanShowsProgressThenTheMostActiveUsersInOrder() throws Exception {
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        View view = fragment(screen, VisitorsFragment.class);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        // The spinner is visible before any scan result has arrived.
        assertEquals(View.VISIBLE, view.findViewById(R.id.circularProgress2).getVisibility());

        // The first open reattaches ("refreshreceiver"); with no run going the service starts one.
        scan(view, "com.fenvafen.instaprom.action.refreshreceiver");

        assertEquals(View.GONE, view.findViewById(R.id.circularProgress2).getVisibility());
        // After the run the loading text must read the finishing-task string.
        assertEquals(screen.getString(R.string.finishingTask), ((TextView) view.findViewById(R.id.txtWhileLoading)).getText().toString());
        // Must be two digits, slash, two digits, slash, four digits, a space, any text, a space,
        // then a two-digit hour and minute separated by a colon.
        assertTrue(((TextView) listView.findViewById(R.id.txtLastUpdate)).getText().toString().matches("\\d\\d/\\d\\d/\\d{4} .+ \\d\\d:\\d\\d"));
        // Each entry is the username, likes+comments and a free mark, in adapter order.
        assertEquals("leo.runs 4+5, mia.draws 2+6, nora.sails 4+3 free, omar.films 4+2, pia.reads 4+1, raj.codes 4+0, "
                + "sue.bakes 3+0 free, tom.hikes 1+1, uma.sings 1+0, ", rows(listView));
    }

    @Test
    public void refreshListsEachUserOnceWithTheFreeRowsAndTopFiveOfAFirstRun() throws Exception {
        // Records four users as opened in the settings before MainScreen is built, so the scans
        // below run with that state already stored.
        for (String name : new String[]{"leo.runs", "mia.draws", "omar.films", "pia.reads"}) {
            SettingsManager.sharedManager(RuntimeEnvironment.getApplication()).addToOpenedUsersJS(name);
        }
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        View view = fragment(screen, VisitorsFragment.class);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        scan(view, "com.fenvafen.instaprom.action.refreshreceiver");
        // The refresh button is found inside the list; its click must start the service with the
        // startforeground action that the second scan checks.
        listView.findViewById(R.id.imgRefresh).performClick();
        scan(view, "com.fenvafen.instaprom.action.startforeground");

        // The one non-User item, written as "top five", must follow the fifth user row.
        assertEquals("leo.runs 4+5, mia.draws 2+6, nora.sails 4+3 free, omar.films 4+2, pia.reads 4+1, top five, raj.codes 4+0, "
                + "sue.bakes 3+0 free, tom.hikes 1+1, uma.sings 1+0, ", rows(listView));
        // Position 8 is an adapter position, header views included; the opened user's name must
        // show upper-cased in txtUsername.
        listView.performItemClick(null, 8, 8);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SUE.BAKES", ((TextView) screen.findViewById(R.id.txtUsername)).getText().toString());
    }

    @Test
    public void leavingDuringAScanLetsTheScreenWakeLockGo() {
        ActivityController<MainScreen> main = Robolectric.buildActivity(MainScreen.class).setup();
        // The latest wake lock must be held right after setup and released once the activity has
        // gone through pause, stop and destroy.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        main.pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** Runs the service for the next started intent, which must have the given action, until the list shows. */
    private static void scan(View view, String action) throws Exception {
        Intent intent;
        do {
            // Skips started services of other classes; if the queue runs out first,
            // getNextStartedService returns null and the loop throws a NullPointerException.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(CheckNotFollowersService.class.getName()));
        assertEquals(action, intent.getAction());
        // Robolectric only records startService calls, so the service is created and started here
        // by hand.
        Robolectric.buildService(CheckNotFollowersService.class, intent).create().startCommand(0, 1);
        // Polls up to 400 times with 25 ms sleeps, about 10 s, until the list view is visible.
        for (int i = 0; i < 400 && view.findViewById(R.id.listView).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String rows(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        StringBuilder rows = new StringBuilder();
        // Starts after the header views so only the scan's items are written.
        for (int i = listView.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            // Any item that is not a User is written as "top five" without reading its fields.
            if (!(adapter.getItem(i) instanceof User)) {
                rows.append("top five, ");
                continue;
            }
            User user = (User) adapter.getItem(i);
            rows.append(user.getUsername()).append(' ').append(user.getLikes()).append('+').append(user.getComments())
                    .append(user.isFree() ? " free" : "").append(", ");
        }
        return rows.toString();
    }
}
