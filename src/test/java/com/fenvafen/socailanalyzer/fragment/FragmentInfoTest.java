package com.fenvafen.socailanalyzer.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.fenvafen.socailanalyzer.db.DatabaseHelper;
import com.fenvafen.visitors.models.LikesHistorySQL;
import com.fenvafen.socailanalyzer.models.TopLikersSQL;
import com.fenvafen.visitors.R;
import com.fenvafen.visitors.WellcomeScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentInfoTest {

    /**
     * JUnit makes a new test instance per method, so each test gets a freshly built activity.
     */
    private final FragmentInfo activity = Robolectric.buildActivity(FragmentInfo.class).setup().get();

    /**
     * Idling the main looper runs whatever the click posted before the test checks the result.
     */
    private void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rateRowsOpenTheMarketOrSayWhyNot() {
        click(activity.findViewById(R.id.relRow1));
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.fenvafen.visitors", rate.getDataString());

        // checkActivities(true) makes the shadow application fail startActivity for intents no
        // activity resolves, which drives the row into its market-missing toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        click(activity.findViewById(R.id.relRow2));
        assertEquals("Could not open Android market, please install the market app.", ShadowToast.getTextOfLatestToast());

        // A null active network means no connection, so row 1 now toasts internetIsOff and starts
        // nothing.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(activity.findViewById(R.id.relRow1));
        assertEquals(activity.getString(R.string.internetIsOff), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void logoutAsksThenClearsTheDataButKeepsTheSubscription() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Seeds both preference stores and one database row so logout has something to clear.
        prefs.edit().putString("userName", "anna.travels").putBoolean("isSubscribed", true).commit();
        activity.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("username", "anna").commit();
        DatabaseHelper db = new DatabaseHelper(activity);
        db.replaceAllData(Arrays.asList(new TopLikersSQL(7, "bob", "", 3, 1)), Collections.<LikesHistorySQL>emptyList());

        click(activity.findViewById(R.id.btnLogOut));
        // The negative button cancels: the name, the row and the screen all stay.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals("anna.travels", prefs.getString("userName", ""));
        assertEquals(1, db.getAllMostActiveSorted().size());
        assertNull(shadowOf(activity).getNextStartedActivity());

        click(activity.findViewById(R.id.btnLogOut));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("", prefs.getString("userName", ""));
        // The subscription flag survives logout while the user name is emptied.
        assertTrue(prefs.getBoolean("isSubscribed", false));
        assertFalse(activity.getSharedPreferences("user_info", Context.MODE_PRIVATE).contains("username"));
        assertEquals(0, db.getAllMostActiveSorted().size());
        assertEquals(WellcomeScreen.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
