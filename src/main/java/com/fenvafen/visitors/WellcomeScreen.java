package com.fenvafen.visitors;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenvafen.instaapi.Constants;
import com.fenvafen.socailanalyzer.LoginActivity;

/**
 * Launcher: with no stored Instagram account it opens the login, otherwise the main screen.
 */
public class WellcomeScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent;
        if (Constants.takeUserInfo(this).getUserName().length() == 0) {
            intent = new Intent(this, LoginActivity.class);
        } else {
            intent = new Intent(this, MainScreen.class);
        }
        startActivity(intent);
        finish();
    }
}
