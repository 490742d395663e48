package com.fenvafen.visitors.fragments;

import android.content.Intent;
import android.models.User;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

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

import stubserver.StubServer;

import static com.fenvafen.visitors.MainScreenTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VisitorsFragmentTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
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
        assertEquals(View.VISIBLE, view.findViewById(R.id.circularProgress2).getVisibility());

        // The first open reattaches ("refreshreceiver"); with no run going the service starts one.
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(CheckNotFollowersService.class.getName()));
        assertEquals("com.fenvafen.instaprom.action.refreshreceiver", intent.getAction());
        Robolectric.buildService(CheckNotFollowersService.class, intent).create().startCommand(0, 1);
        for (int i = 0; i < 400 && listView.getAdapter() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(View.GONE, view.findViewById(R.id.circularProgress2).getVisibility());
        assertEquals(screen.getString(R.string.finishingTask), ((TextView) view.findViewById(R.id.txtWhileLoading)).getText().toString());
        assertTrue(((TextView) listView.findViewById(R.id.txtLastUpdate)).getText().toString().matches("\\d\\d/\\d\\d/\\d{4} .+ \\d\\d:\\d\\d"));
        ListAdapter adapter = listView.getAdapter();
        StringBuilder rows = new StringBuilder();
        for (int i = listView.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            User user = (User) adapter.getItem(i);
            rows.append(user.getUsername()).append(' ').append(user.getLikes()).append('+').append(user.getComments())
                    .append(user.isFree() ? " free" : "").append(", ");
        }
        assertEquals("leo.runs 4+5, mia.draws 2+6, nora.sails 4+3 free, omar.films 4+2, pia.reads 4+1, raj.codes 4+0, "
                + "sue.bakes 3+0 free, tom.hikes 1+1, uma.sings 1+0, ", rows.toString());
    }
}
