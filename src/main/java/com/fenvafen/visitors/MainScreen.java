/*
 * Builds the main screen once in onCreate: four tab buttons paired by index with four fragments
 * that are all added together and then only shown or hidden, a coin label that opens CoinsScreen
 * and follows CoinsManager, and a separate container where at most one user page sits over the
 * tabs. GCManager is registered, asked for a banner and for the last push during onCreate, gets
 * this activity in onResume and null in onPause, so its push callbacks reach the screen only while
 * it is in front. Fragments reach the shared Facebook CallbackManager through getCallbackManager,
 * and onActivityResult forwards every result to it.
 */
package com.fenvafen.visitors;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.fenvafen.CoinsManager;
import com.fenvafen.visitors.fragments.InfoFragment;
import com.fenvafen.visitors.fragments.UserPageFacebookFragment;
import com.fenvafen.visitors.fragments.UserPageFragment;
import com.fenvafen.visitors.fragments.VisitorsFacebookFragment;
import com.fenvafen.visitors.fragments.VisitorsFragment;
import com.fenvafen.visitors.gcm.CGMScreen;
import com.fenvafen.visitors.gcm.GCManager;
import com.fenvafen.visitors.moreapps.MoreAppsFragment;

/**
 * The main screen: four tabs (Instagram visitors, Facebook visitors, more apps, info), the coin
 * count that opens CoinsScreen, the user pages shown over the tabs, and the push screens. While it
 * is in front GCManager holds it as its activity.
 */
public class MainScreen extends BaseActivity {

    private View contentView;
    private View toolbarItems;
    private TextView txtCoins;
    private View userPageContainer;
    private Button[] tabs;
    private Fragment[] fragments;
    private Fragment userPage;
    private CallbackManager callbackManager;
    private GCManager gcManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Created before any fragment can ask for it through getCallbackManager, so every callback
        // registered on this one manager receives the results onActivityResult forwards.
        callbackManager = CallbackManager.Factory.create();

        contentView = findViewById(R.id.main_content);
        toolbarItems = findViewById(R.id.toolbar_items);
        userPageContainer = findViewById(R.id.user_page);
        txtCoins = (TextView) findViewById(R.id.txtCoins);
        txtCoins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainScreen.this, CoinsScreen.class));
            }
        });

        // All four tabs are created at once and only shown or hidden, so each keeps its view and
        // the more-apps count is known before that tab is opened.
        tabs = new Button[]{(Button) findViewById(R.id.tab_visitors), (Button) findViewById(R.id.tab_facebook),
                (Button) findViewById(R.id.tab_moreapps), (Button) findViewById(R.id.tab_info)};
        // Index i of fragments pairs with tabs[i], and setupTabNumber relies on index 2 being the
        // more-apps tab, so both arrays must keep the same order and length.
        fragments = new Fragment[]{new VisitorsFragment(), new VisitorsFacebookFragment(),
                new MoreAppsFragment(), new InfoFragment()};
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            transaction.add(R.id.container, fragments[i]);
            // A final copy of i is needed because the anonymous listener can only capture
            // effectively final locals.
            final int tab = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(tab);
                }
            });
        }
        transaction.commit();
        // Transactions are committed in order, so this show/hide pass runs after the four adds
        // above and leaves only the first tab visible.
        selectTab(0);

        gcManager = GCManager.getInstance(this);
        gcManager.setActivity(this);
        gcManager.registerDevice(this);
        gcManager.getBannerPage(this, this);

        // A push that arrived while the app was away left its id in "gcm"; otherwise the backend
        // answers the device's last push.
        SharedPreferences preferences = getSharedPreferences("gcm", MODE_PRIVATE);
        String pushId = null;
        // Example: flag true with gcm_id "42" gives pushId "42"; flag true with an empty id, or
        // flag false, leaves pushId null.
        if (preferences.getBoolean("gcm", false) && preferences.getString("gcm_id", "").length() > 0) {
            pushId = preferences.getString("gcm_id", "");
        }
        // The flag is cleared on every start, whether an id was found or not, so a stored id is
        // handed on only once; commit writes it synchronously before checkForLastPush runs.
        preferences.edit().putBoolean("gcm", false).commit();
        gcManager.checkForLastPush(this, pushId);
    }

    /**
     * Walks every tab: the chosen one is shown and given the primary colour, all others are hidden
     * and turned black; an index outside 0..3 hides every tab.
     */
    private void selectTab(int tab) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == tab) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
            tabs[i].setTextColor(i == tab ? getResources().getColor(R.color.colorPrimary) : Color.BLACK);
        }
        transaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        gcManager.setActivity(this);
        // Refreshes the label each time the screen returns to the front, for example after buying
        // coins in CoinsScreen.
        showCoins();
    }

    @Override
    protected void onPause() {
        super.onPause();
        gcManager.setActivity(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * Sets the label from the current count, then installs a listener that rewrites it on each
     * change; runOnUiThread posts the update when the listener is called off the main thread and
     * runs it at once when already on it.
     */
    public void showCoins() {
        txtCoins.setText(CoinsManager.getInstance(this).getCoins() + " " + getString(R.string.coins));
        CoinsManager.getInstance(this).setListener(new CoinsManager.CoinsChangeListener() {
            @Override
            public void coinsCountChanged(final int coins) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txtCoins.setText(coins + " " + getString(R.string.coins));
                    }
                });
            }
        });
    }

    public void setupTabNumber(int count) {
        // For example, a count of 3 turns the label into the more-apps text followed by " (3)".
        tabs[2].setText(getString(R.string.tab_moreapps) + " (" + count + ")");
    }

    public void hideToolbarItems() {
        toolbarItems.setVisibility(View.GONE);
    }

    public void showToolbarItems() {
        toolbarItems.setVisibility(View.VISIBLE);
    }

    public void showUserPage(String userName, int likes, int comments, long userId, String profilePic) {
        UserPageFragment fragment = new UserPageFragment();
        fragment.setUserName(userName);
        fragment.setLikesCount(String.valueOf(likes));
        fragment.setCommentsCount(String.valueOf(comments));
        fragment.setUserId(userId);
        fragment.setProfilePic(profilePic);
        showPage(fragment);
    }

    public void hideUserPage() {
        hidePage();
    }

    public void showUserPageFB(String userName, String userId, int likes, int comments, String profilePic) {
        UserPageFacebookFragment fragment = new UserPageFacebookFragment();
        fragment.setUserName(userName);
        fragment.setUserId(userId);
        fragment.setLikesCount(String.valueOf(likes));
        fragment.setCommentsCount(String.valueOf(comments));
        fragment.setProfilePicSmall(profilePic);
        showPage(fragment);
    }

    public void hideUserPageFB() {
        hidePage();
    }

    /**
     * Removes any current page first, so only one user page is ever attached to R.id.user_page,
     * and remembers the new one in userPage so hidePage can remove it later.
     */
    private void showPage(Fragment fragment) {
        hidePage();
        userPage = fragment;
        getSupportFragmentManager().beginTransaction().add(R.id.user_page, fragment).commit();
        userPageContainer.setVisibility(View.VISIBLE);
    }

    /**
     * With no page attached it only hides the container, so hideUserPage and hideUserPageFB can
     * both be called repeatedly and either one removes whichever kind of page is shown.
     */
    private void hidePage() {
        if (userPage != null) {
            getSupportFragmentManager().beginTransaction().remove(userPage).commit();
            userPage = null;
        }
        userPageContainer.setVisibility(View.GONE);
    }

    // Push ads arrive on the GCM worker thread, so the screen is shown on the main thread.
    public void showGCMScreenSimpelAdd(String imageUrl, String linkUrl) {
        showCGMScreen(imageUrl, linkUrl);
    }

    public void showGCMScreenCoinsAdd(String imageUrl, String linkUrl, String d, String c) {
        showCGMScreen(imageUrl, linkUrl);
    }

    /**
     * The dialog gets its image and link as arguments under "url" and "linkUrl" and is shown with
     * the platform fragment manager under the tag "cgm_screen".
     */
    private void showCGMScreen(final String url, final String linkUrl) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CGMScreen screen = new CGMScreen();
                Bundle args = new Bundle();
                args.putString("url", url);
                args.putString("linkUrl", linkUrl);
                screen.setArguments(args);
                screen.show(getFragmentManager(), "cgm_screen");
            }
        });
    }
}
