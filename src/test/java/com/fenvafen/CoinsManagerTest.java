/*
 * Checks that CoinsManager reports each coin count only to the listener set last, and that the
 * count survives losing the in-memory singleton, which the test forces by nulling the static
 * "manager" field through reflection before calling getInstance again.
 */
package com.fenvafen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CoinsManagerTest {

    private final List<String> told = new ArrayList<String>();

    private CoinsManager.CoinsChangeListener listener(final String name) {
        return new CoinsManager.CoinsChangeListener() {
            @Override
            public void coinsCountChanged(int coins) {
                told.add(name + coins);
            }
        };
    }

    @Test
    public void theLatestListenerIsToldEachCountAndTheCountOutlivesTheProcess() throws Exception {
        CoinsManager manager = CoinsManager.getInstance(RuntimeEnvironment.getApplication());
        manager.setListener(listener("old"));
        manager.setCoins(3);
        CoinsManager.getInstance(RuntimeEnvironment.getApplication()).setListener(listener("new"));
        // Both getInstance calls return the same object here, so "new" replaced "old": the 3 goes
        // to old, then 3 - 1 = 2 goes only to new, giving [old3, new2].
        manager.setCoins(manager.getCoins() - 1);
        assertEquals("[old3, new2]", told.toString());

        // a new launch starts without the instance held in memory
        Field instance = CoinsManager.class.getDeclaredField("manager");
        instance.setAccessible(true);
        instance.set(null, null);
        // With the static field null, getInstance builds a fresh object, and reading 2 shows it
        // picks up the count written by the earlier setCoins(2).
        assertEquals(2, CoinsManager.getInstance(RuntimeEnvironment.getApplication()).getCoins());
    }
}
