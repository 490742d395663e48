package com.fenvafen.visitors;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's own screens (MainScreen, CoinsScreen). It leaves onCreate, onActivityResult,
 * onResume and onPause to AppCompatActivity, protected as there.
 */
public class BaseActivity extends AppCompatActivity {
}
