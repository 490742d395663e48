package com.fenvafen;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the user's coin count in the private "coins" preferences file, so it lasts across
 * launches. One listener at a time is told of each new count; setListener replaces it.
 */
public class CoinsManager {

    private static CoinsManager manager;
    private SharedPreferences preferences;
    private CoinsChangeListener listener;

    public interface CoinsChangeListener {
        void coinsCountChanged(int coins);
    }

    /**
     * Later contexts keep the instance and its listener, and only renew the preferences.
     */
    public static CoinsManager getInstance(Context context) {
        if (manager == null) {
            manager = new CoinsManager();
        }
        manager.preferences = context.getSharedPreferences("coins", Context.MODE_PRIVATE);
        return manager;
    }

    private CoinsManager() {
    }

    public int getCoins() {
        return preferences.getInt("coins", 0);
    }

    public void setCoins(int coins) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("coins", coins);
        editor.commit();
        if (listener != null) {
            listener.coinsCountChanged(coins);
        }
    }

    /**
     * The unlimited plan; false unless it was stored.
     */
    public boolean unlim() {
        return preferences.getBoolean("unlim", false);
    }

    public void setListener(CoinsChangeListener listener) {
        this.listener = listener;
    }
}
