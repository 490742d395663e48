/*
 * Runs CheckNotFollowersService against StubServer as the saved user "anna.travels" (id 1001) and
 * checks what it reports and stores. scan() starts the service with a TaskRefreshReceiver,
 * collects each result on the main looper and returns once the finish code 2 or the failure code
 * -1 arrives. The first test reads the ranked users and liked photos back from DatabaseHelper and
 * from ActivityMostActive's list; the second shows that a failed run leaves the previous run's
 * rows in place.
 */
package com.fenvafen.socailanalyzer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvafen.instaapi.Constants;
import com.fenvafen.instaapi.models.UserInfo;
import com.fenvafen.socailanalyzer.db.DatabaseHelper;
import com.fenvafen.visitors.models.LikesHistorySQL;
import com.fenvafen.socailanalyzer.models.TopLikersSQL;
import com.fenvafen.socailanalyzer.services.CheckNotFollowersService;
import com.fenvafen.socailanalyzer.services.TaskRefreshReceiver;
import com.fenvafen.visitors.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheckNotFollowersServiceTest {

    private StubServer server;
    private final List<String> results = new ArrayList<>();

    /**
     * The user info must be saved before scan(), because the service scans the account held by
     * Constants.
     */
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

    /** Runs the service to its end and returns what it reported: codes, with the progress of 1. */
    private String scan() throws Exception {
        // The receiver's handler is bound to the main looper, so callbacks arrive only when the
        // loop below idles that looper.
        TaskRefreshReceiver receiver = new TaskRefreshReceiver(new Handler(Looper.getMainLooper()));
        receiver.setReceiver(new TaskRefreshReceiver.Receiver() {
            @Override
            public void onTaskFinished(int resultCode, Bundle resultData) {
                // Code 1 carries a "progress" double and is recorded as "1:" plus that value; any
                // other code is recorded as its number alone.
                results.add(resultCode == 1 ? "1:" + resultData.getDouble("progress") : String.valueOf(resultCode));
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckNotFollowersService.class)
                .setAction("com.fenvafen.instaprom.action.startforeground").putExtra("receiver", receiver);
        Robolectric.buildService(CheckNotFollowersService.class, intent).create().startCommand(0, 1);
        // Polls up to 400 times at 25 ms, about 10 seconds, stopping early at code 2 or -1.
        for (int i = 0; i < 400 && !(results.contains("2") || results.contains("-1")); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results.toString();
    }

    @Test
    public void countsOtherUsersByLikesAndCommentsAndKeepsTheirPhotos() throws Exception {
        // Four progress reports in steps of 25 come before the finish code 2.
        assertEquals("[1:25.0, 1:50.0, 1:75.0, 1:100.0, 2]", scan());

        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        StringBuilder users = new StringBuilder();
        // The expected string shows getAllMostActiveSorted ordering by likes plus comments,
        // falling: leo 9, mia 8, nora 7 and so on down to uma 1.
        for (TopLikersSQL user : db.getAllMostActiveSorted()) {
            users.append(user.getUserName()).append(' ').append(user.getLikesNumber()).append('+').append(user.getCommentsNumber()).append(", ");
        }
        // anna.travels' own 4 likes and 6 comments are not counted; mark.cooks' media is not hers.
        assertEquals("leo.runs 4+5, mia.draws 2+6, nora.sails 4+3, omar.films 4+2, pia.reads 4+1, raj.codes 4+0, "
                + "sue.bakes 3+0, tom.hikes 1+1, uma.sings 1+0, ", users.toString());
        StringBuilder photos = new StringBuilder();
        for (LikesHistorySQL like : db.getAllLikedPhotosByUser(2007)) {
            photos.append(like.getThumbUrl().replaceAll(".*/", "")).append(' ');
        }
        assertEquals("m1.png m2.png m3.png ", photos.toString());
        // The scanning account itself has no liked-photo rows.
        assertEquals(0, db.getAllLikedPhotosByUser(1001).size());

        // ActivityMostActive lists the same users: name, likes, comments.
        ActivityMostActive activity = Robolectric.buildActivity(ActivityMostActive.class).setup().get();
        ListView listView = (ListView) activity.findViewById(R.id.listView);
        // Position 1 is the second row, mia.draws, so no header row precedes the first user.
        View row = listView.getAdapter().getView(1, null, listView);
        assertEquals(9, listView.getAdapter().getCount());
        assertEquals("mia.draws", ((TextView) row.findViewById(R.id.txtUsername)).getText().toString());
        assertEquals("Likes: 2", ((TextView) row.findViewById(R.id.txtLikesCount)).getText().toString());
        assertEquals("Comments: 6", ((TextView) row.findViewById(R.id.txtCommentsCount)).getText().toString());
    }

    @Test
    public void runThatCannotReachInstagramEndsWithMinusOneAndKeepsOldResults() throws Exception {
        // The first scan fills the database; results is cleared so the second scan's wait loop
        // does not stop on the earlier 2.
        scan();
        results.clear();
        server.stop();
        // With the server stopped, only -1 is reported, with no progress before it, and the nine
        // users from the first scan remain.
        assertEquals("[-1]", scan());
        assertEquals(9, new DatabaseHelper(RuntimeEnvironment.getApplication()).getAllMostActiveSorted().size());
    }
}
