/*
 * A settings activity with a toolbar back arrow, two rows that open the app's store listing, and a
 * log-out button. Log-out first asks for confirmation. It then wipes the stored user data and
 * preferences while keeping the subscription flag, and restarts at WellcomeScreen in a fresh task.
 * Store links are tried as a market URI first, then as a web URL, with a toast if neither can be
 * opened or there is no network.
 */
package com.fenvafen.socailanalyzer.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenvafen.SettingsManager;
import com.fenvafen.db.DBHandler;
import com.fenvafen.instaapi.CheckNetworkConnection;
import com.fenvafen.instaapi.Constants;
import com.fenvafen.instaapi.TinyDB;
import com.fenvafen.instaapi.models.UserInfo;
import com.fenvafen.socailanalyzer.db.DatabaseHelper;
import com.fenvafen.visitors.R;
import com.fenvafen.visitors.WellcomeScreen;

public class FragmentInfo extends AppCompatActivity {


    /**
     * Set to this in onCreate and used wherever a Context is needed.
     */
    private Activity activity;
    CharSequence[] likeType;
    private UserInfo userInfo;
    private int selectedType = 0;
    boolean is24HourFormat;
    /**
     * Created in onCreate; logOutFromAccount uses it to read and restore the subscription flag.
     */
    TinyDB tinyDB;
    boolean isAutoResumingTask;
    @BindView(R.id.toolbar)
    Toolbar toolbar;


    @OnClick(R.id.relRow1)
    public void relRow1Clicked(View view) {
        rateApp();
    }

    @OnClick(R.id.relRow2)
    public void relRow2Clicked(View view) {
        rateApp();
    }

    @OnClick(R.id.btnLogOut)
    public void logOutClicked(View view) {
        showDialogAlert();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the views inflated by
        // setContentView.
        setTheme(R.style.AppThemeAnalyzer);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_info_analyzer);

        // Binding must follow setContentView, because the views it looks up exist only after
        // inflation.
        ButterKnife.bind(this);
        activity = this;


        userInfo = Constants.takeUserInfo(activity);
        tinyDB = new TinyDB(activity);

        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        toolbar.setTitle(getResources().getString(R.string.settings));
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here and the up arrow appears on it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    /**
     * this method sends user to rate your app in google play
     */
    public void rateApp() {
        String url = activity.getPackageName();
        if (CheckNetworkConnection.isNetworkAvailable(activity)) {

            url = "market://details?id=" + url;
            Intent rateIntent = new Intent(Intent.ACTION_VIEW);
            rateIntent.setData(Uri.parse(url));

            // If no app handles the market URI, the same intent is retried with the store's web
            // address, which a browser can open.
            if (!MyStartActivity(rateIntent)) {
                rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                if (!MyStartActivity(rateIntent)) {
                    Toast.makeText(activity, "Could not open Android market, please install the market app.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(activity, getResources().getString(R.string.internetIsOff), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Reports false only for ActivityNotFoundException; any other exception from startActivity
     * still propagates.
     */
    private boolean MyStartActivity(Intent aIntent) {
        try {
            startActivity(aIntent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }


    public void showDialogAlert() {

        // One listener serves both buttons, and only the positive button leads to logout.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:

                        logOutFromAccount();

                        //Yes button clicked
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String yes = getResources().getString(R.string.yes);
        String no = getResources().getString(R.string.no);
        String message = getResources().getString(R.string.logout_message);
        String title = getResources().getString(R.string.logout_title);
        builder.setMessage(message)
                .setTitle(title)
                .setPositiveButton(yes, dialogClickListener)
                .setNegativeButton(no, dialogClickListener)
                .show();

    }

    /**
     * The subscription flag is read before any data is cleared, and written back only after every
     * clear step below, including clearApplicationData's TinyDB clear, so it survives the wipe.
     */
    private void logOutFromAccount() {
        // Keep the subscription flag across the data wipe
        boolean isSubscribed = tinyDB.getBoolean("isSubscribed");
        Constants.deleteAll(activity);
        DatabaseHelper helper = new DatabaseHelper(activity);
        helper.clearAllData();

        clearApplicationData();
        SettingsManager.sharedManager(getApplicationContext()).clear();
        tinyDB.putBoolean("isSubscribed", isSubscribed);

        Intent intent = new Intent(activity, WellcomeScreen.class);
        // CLEAR_TOP with NEW_TASK starts the welcome screen at the root of a new task. NO_HISTORY
        // keeps it off the back stack once the user leaves it, and finish closes this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        activity.finish();
    }

    /**
     * Clears the user_info preferences with commit, which writes synchronously so the data is gone
     * before the next step. It then clears a fresh TinyDB and the DBHandler data.
     */
    public void clearApplicationData() {
        SharedPreferences cache = getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        cache.edit().clear().commit();

        TinyDB tinyDB = new TinyDB(this);
        tinyDB.clear();

        DBHandler handler = new DBHandler(this);
        handler.clearAllData();

    }

    /**
     * The status bar colour can only be set on Lollipop and later. Translucent status must be
     * cleared and system-bar drawing enabled, or the colour is ignored. The argument is a colour
     * resource id.
     */
    private void changeStatusBarColor(int color) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(color));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and simply closes this screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
