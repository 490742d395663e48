/*
 * Drives LoginActivity's form against StubServer: login() types the name and password, taps the
 * button and idles the main looper until the activity finishes or shows a toast. A good login
 * stores the account fields and session cookie in default SharedPreferences and starts
 * SubsActivity; a wrong password or a stopped server leaves only an error toast and starts
 * nothing.
 */
package com.fenvafen.socailanalyzer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.fenvafen.socailanalyzer.subscription.SubsActivity;
import com.fenvafen.visitors.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Types the account, taps the login button and waits for InstaConn's answer. */
    private LoginActivity login(String name, String password) throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etLogin)).setText(name);
        ((EditText) activity.findViewById(R.id.etPass)).setText(password);
        activity.findViewById(R.id.loginBtn).performClick();
        // Up to 400 polls of 25 ms, about 10 seconds; success shows up as finishing, failure as a
        // toast.
        for (int i = 0; i < 400 && !activity.isFinishing() && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void loginStoresTheAccountAndOpensSubscription() throws Exception {
        LoginActivity activity = login("anna.travels", "sunny123");

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubsActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // None of these values was typed into the form, so they come from the server's answer for
        // the account.
        assertEquals("1001", prefs.getString("userId", ""));
        assertEquals("anna.travels", prefs.getString("userName", ""));
        assertEquals(240, prefs.getInt("userFollowers", 0));
        assertEquals(4, prefs.getInt("userMedia", 0));
        assertTrue(prefs.getString("cookie", "").contains("sessionid="));
        // The session is kept as a cookie; no "userPass" entry is written.
        assertFalse(prefs.contains("userPass"));
    }

    @Test
    public void wrongPasswordAndUnreachableServerShowTheirErrors() throws Exception {
        LoginActivity activity = login("anna.travels", "sunny124");
        assertEquals(activity.getString(R.string.error_login), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A rejected login writes no userId.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(activity).getString("userId", ""));

        // Without this reset the earlier toast would end the next login()'s wait loop at once.
        ShadowToast.reset();
        // With the server gone, the same valid password yields connectionError instead of
        // error_login.
        server.stop();
        activity = login("anna.travels", "sunny123");
        assertEquals(activity.getString(R.string.connectionError), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
