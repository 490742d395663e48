/*
 * Checks the Facebook visitors tab of MainScreen against the stub server. It covers sign-in, the
 * ranking of other users by likes plus comments, what the database stores per user, tapping free
 * and locked rows, and Graph error handling. Each test starts the stub server and clears the two
 * manager singletons in setUp, and tearDown stops the server. signIn opens the tab, taps login and
 * polls until the list fills. list, rows and freeRows then read the list's adapter, skipping
 * position 0, where the timer row sits.
 */
package com.fenvafen.visitors.fragments;

import android.content.Intent;
import android.models.UserFacebook;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvafen.CoinsManager;
import com.fenvafen.SettingsManager;
import com.fenvafen.visitors.CoinsScreen;
import com.fenvafen.visitors.MainScreen;
import com.fenvafen.visitors.R;
import com.fenvafen.visitors.adapters.TimerItem;
import com.fenvafen.visitors.dbfbvisitors.DBHandlerFB;
import com.fenvafen.visitors.dbfbvisitors.Profile;
import com.fenvafen.visitors.dbfbvisitors.UsersFacebook;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static com.fenvafen.visitors.MainScreenTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VisitorsFacebookFragmentTest {

    // Others' likes + comments over both pages of posts in stubdata/facebook.json, highest first;
    // the account's own (Mia Stone) are left out.
    private static final List<String> RANKED = Arrays.asList("Noah Berg 9", "Emma Lind 8", "Lucas Hale 7",
            "Olivia Moss 6", "Leo Grant 5", "Ava Reed 4", "Max Cole 3", "Zoe Hart 2", "Finn Ward 1");

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        newProcess();
    }

    /** A new process: no singleton left in memory from another test's application. */
    static void newProcess() throws Exception {
        // Nulls the static field named manager in each class by reflection, so no instance built
        // for an earlier test's application is kept; a class without that field makes
        // getDeclaredField throw NoSuchFieldException.
        for (Class<?> type : new Class<?>[]{SettingsManager.class, CoinsManager.class}) {
            Field manager = type.getDeclaredField("manager");
            manager.setAccessible(true);
            manager.set(null, null);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signsInCountsAndListsUsersUnderTheTimerRow() throws Exception {
        MainScreen activity = signIn();
        ListView list = list(activity);

        // Position 0 holds the timer row, which is why rows and freeRows start counting at 1.
        assertEquals(TimerItem.class, list.getAdapter().getItem(0).getClass());
        assertEquals(RANKED, rows(list.getAdapter()));
        // Adapter positions counted with the timer row, so these are the third and seventh user
        // rows.
        assertEquals(Arrays.asList(3, 7), freeRows(list.getAdapter()));
        String next = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtNextUpdate)).getText().toString();
        // Milliseconds left until the stored next Facebook update; it must be seven days,
        // 604,800,000 ms, within 60,000 ms either way.
        long due = SettingsManager.sharedManager(activity).getFutureUpdateFB() - System.currentTimeMillis();
        // The row's own text is the failure message, so a failing check shows what the row said.
        assertTrue(next, next.startsWith("Next update: ") && Math.abs(due - 7 * 24 * 3600 * 1000L) < 60000);

        // A new launch within the seven days keeps the token and rebuilds from the database alone.
        server.stop();
        // Built while the server is stopped, so the same rows can only come from what the database
        // already holds.
        MainScreen again = Robolectric.buildActivity(MainScreen.class).setup().get();
        assertEquals(RANKED, rows(list(again).getAdapter()));
        assertEquals(Arrays.asList(3, 7), freeRows(list(again).getAdapter()));
        // Restarted so tearDown has a running server to stop.
        server = StubServer.start();
    }

    @Test
    public void likesAndCommentsOfOthersAreStoredByUser() throws Exception {
        DBHandlerFB db = new DBHandlerFB(signIn());
        UsersFacebook ava = null;
        // Keeps the last user with that name; the assertions below fail with a
        // NullPointerException if none is stored.
        for (UsersFacebook user : db.getAllUsersByCount()) {
            if (user.getUsername().equals("Ava Reed")) ava = user;
        }
        // Ava is first seen commenting, so her row has no picture; her later likes add to it.
        assertEquals(2, ava.getLikesCount());
        assertEquals(2, ava.getCommentsCount());
        assertEquals("", ava.getProfilePic());
        // A row per like: Noah liked six posts, one of them (a status) without a picture.
        List<Profile> noah = db.getProfile("100201");
        // getProfile takes a user id and returns one entry per liked post; index 3 is the entry
        // stored with an empty picture.
        assertEquals(6, noah.size());
        assertEquals("", noah.get(3).getPicture());
        assertTrue(noah.get(0).getPicture().endsWith("/100100_1/picture"));
    }

    @Test
    public void tapOpensFreeUserAndSendsLockedOneToCoins() throws Exception {
        MainScreen activity = signIn();
        ListView list = list(activity);

        // Position 1 is not among the free positions 3 and 7, so the tap must start CoinsScreen
        // instead of opening a page.
        list.performItemClick(null, 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CoinsScreen.class.getName(), started.getComponent().getClassName());

        list.performItemClick(null, 3, 3);
        // idle(0) runs the fragment transaction the tap posted to the main looper before the page
        // is looked up.
        idle(0);
        View page = fragment(activity, UserPageFacebookFragment.class);
        assertEquals("Lucas Hale", ((TextView) page.findViewById(R.id.txtUserName)).getText().toString());
        // Likes and comments show separately on the page: 6 + 1 = 7, the total of the RANKED entry
        // for position 3.
        assertEquals("6", ((TextView) page.findViewById(R.id.txtLikesCount)).getText().toString());
        assertEquals("1", ((TextView) page.findViewById(R.id.txtCommentsCount)).getText().toString());
        // The pictures of the six posts Lucas liked.
        assertEquals(6, ((GridViewWithHeaderAndFooter) page.findViewById(R.id.grid_view)).getOriginalAdapter().getCount());
    }

    @Test
    public void graphErrorsKeepTheLoginOrEndTheRunWithWhatWasRead() throws Exception {
        // A one-element array so the anonymous handler reads a flag the test flips later.
        final boolean[] meFails = {true};
        HttpServer graph = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        graph.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                // The token exchange always succeeds and /me succeeds once the flag is cleared;
                // every other path, the posts page included, answers HTTP 400 with an
                // expired-session body.
                boolean ok = path.endsWith("/oauth/access_token") || path.endsWith("/me") && !meFails[0];
                byte[] body = (ok ? "{\"access_token\":\"t\",\"id\":\"9\",\"name\":\"Kim\"}"
                        : "{\"error\":{\"message\":\"Session has expired\",\"code\":190}}").getBytes("UTF-8");
                exchange.sendResponseHeaders(ok ? 200 : 400, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        graph.start();
        // Port 0 above lets the system choose a free port, read back here to form the base address
        // set before any activity is built.
        System.setProperty("visitors.graph", "http://127.0.0.1:" + graph.getAddress().getPort());
        try {
            // The /me request after the login fails: the login button stays for a new try.
            View view = fragment(signIn(), VisitorsFacebookFragment.class);
            assertEquals(View.VISIBLE, view.findViewById(R.id.login_button).getVisibility());

            // With the token, a new start counts again; the posts page fails, and the run ends.
            meFails[0] = false;
            view = fragment(Robolectric.buildActivity(MainScreen.class).setup().get(), VisitorsFacebookFragment.class);
            // Polls up to 100 times, about 2.5 s of sleeps plus looper runs, until the progress
            // spinner is no longer visible.
            for (int i = 0; i < 100 && view.findViewById(R.id.circularProgress2).getVisibility() == View.VISIBLE; i++) {
                idle(25);
            }
            assertEquals(View.GONE, view.findViewById(R.id.circularProgress2).getVisibility());
            // A count of one means only the timer row is listed.
            assertEquals(1, ((ListView) view.findViewById(R.id.listView)).getAdapter().getCount());
        } finally {
            // Stopped in finally so a failing assertion does not leave the server running.
            graph.stop(0);
        }
    }

    private MainScreen signIn() throws Exception {
        MainScreen activity = Robolectric.buildActivity(MainScreen.class).setup().get();
        activity.findViewById(R.id.tab_facebook).performClick();
        activity.findViewById(R.id.login_button).performClick();
        ListView list = list(activity);
        // Up to 200 rounds of 50 ms, about 10 s, waiting for an adapter with at least one row; the
        // method returns either way, so a timeout shows up as failed assertions on the rows.
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            idle(50);
        }
        return activity;
    }

    private static void idle(long millis) throws InterruptedException {
        // Runs due main-looper work before sleeping, so results posted during the sleep run on the
        // next call.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(millis);
    }

    private static ListView list(MainScreen activity) {
        return (ListView) fragment(activity, VisitorsFacebookFragment.class).findViewById(R.id.listView);
    }

    /**
     * Formats each user row as name plus the sum of likes and comments, the form the RANKED
     * strings use.
     */
    private static List<String> rows(ListAdapter adapter) {
        List<String> rows = new ArrayList<>();
        for (int i = 1; i < adapter.getCount(); i++) {
            UserFacebook user = (UserFacebook) adapter.getItem(i);
            rows.add(user.getUsername() + " " + (user.getLikes() + user.getComments()));
        }
        return rows;
    }

    private static List<Integer> freeRows(ListAdapter adapter) {
        List<Integer> free = new ArrayList<>();
        for (int i = 1; i < adapter.getCount(); i++) {
            if (((UserFacebook) adapter.getItem(i)).isFree()) free.add(i);
        }
        return free;
    }
}
