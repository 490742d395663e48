package com.fenvafen.visitors;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's own screens (CoinsScreen, MainScreen, ShareActivity); it adds nothing to
 * AppCompatActivity.
 */
public class BaseActivity extends AppCompatActivity {
}
