/*
 * Exercises TinyDB's typed getters on keys never written, and the ordered string list that
 * SettingsManager's opened-user calls keep under "openedVisitorsList", which clear() wipes along
 * with other keys.
 */
package com.fenvafen.instaapi;

import com.fenvafen.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TinyDBTest {

    @Test
    public void missingKeysReadAsDefaults() {
        TinyDB tinyDB = new TinyDB(RuntimeEnvironment.getApplication());
        assertFalse(tinyDB.getBoolean("isTaskDone"));
        assertEquals(0, tinyDB.getInt("lastProgress"));
        assertEquals("", tinyDB.getString("bannerPicUrl"));
        // getDouble takes its fallback from the caller, so an absent key yields exactly the 1.99
        // passed in.
        assertEquals(1.99, tinyDB.getDouble("priceWeekly", 1.99), 0);
        assertEquals(0, tinyDB.getListString("openedVisitorsList").size());
    }

    @Test
    public void listsKeepTheirOrderAndClearEmptiesThem() {
        SettingsManager settings = SettingsManager.sharedManager(RuntimeEnvironment.getApplication());
        settings.addToOpenedUsersJS("anna");
        settings.addToOpenedUsersJS("bob smith");
        assertTrue(settings.isUserOpened("bob smith"));
        // Membership is by whole entry: "bob" does not match the stored "bob smith".
        assertFalse(settings.isUserOpened("bob"));

        TinyDB tinyDB = new TinyDB(RuntimeEnvironment.getApplication());
        assertEquals(Arrays.asList("anna", "bob smith"), tinyDB.getListString("openedVisitorsList"));
        tinyDB.putBoolean("isTopFiveActive", true);
        // One clear() resets both the list SettingsManager reads and the boolean written through
        // TinyDB, so both live in the same store.
        tinyDB.clear();
        assertFalse(settings.isUserOpened("anna"));
        assertFalse(tinyDB.getBoolean("isTopFiveActive"));
    }
}
