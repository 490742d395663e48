package com.fenvafen.socailanalyzer.subscription;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenvafen.instaapi.TinyDB;
import com.fenvafen.socailanalyzer.ActivityMostActive;
import com.fenvafen.socailanalyzer.dialogs.SubsDialog;
import com.fenvafen.socailanalyzer.fragment.FragmentInfo;
import com.fenvafen.visitors.MainScreen;
import com.fenvafen.visitors.R;

/**
 * Social analyzer start screen. Sets up billing and, unless the user is subscribed, offers the
 * subscriptions in SubsDialog over a blurred copy of this screen.
 */
public class SubsActivity extends IabActivity {

    private View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subs);
        contentView = findViewById(R.id.relSubs);

        setupIabHelper(true, false, contentView, null);

        findViewById(R.id.btnVisitors).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SubsActivity.this, MainScreen.class));
            }
        });
        findViewById(R.id.btnMostActive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SubsActivity.this, ActivityMostActive.class));
            }
        });
        findViewById(R.id.btnSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SubsActivity.this, FragmentInfo.class));
            }
        });

        // On a restart the framework restores the offer itself if it was open
        if (savedInstanceState == null && !new TinyDB(this).getBoolean("isSubscribed")) {
            new SubsDialog().show(getFragmentManager(), "subs");
        }
    }

    /**
     * The view SubsDialog blurs behind itself: this screen's root.
     */
    public View getContentView() {
        return contentView;
    }

    /**
     * Called by SubsDialog's buttons with the product id of the chosen subscription.
     */
    public void onSubscribeButtonClicked(String sku) {
        launchSubscriptionPurchaseFlow(this, sku);
    }
}
