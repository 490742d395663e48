/*
 * Login screen that checks the username and password, sends them through InstaConn and, on
 * success, saves profile counts and the picture URL and opens SubsActivity. Both the button and
 * the keyboard's Done action go through tryToLogin. tryToLogin checks the network, the isLoading
 * flag and non-blank fields. isLoading is set when a request starts and cleared in the callback,
 * so taps while waiting are ignored without a message.
 */
package com.fenvafen.socailanalyzer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenvafen.instaapi.CheckNetworkConnection;
import com.fenvafen.instaapi.Constants;
import com.fenvafen.instaapi.InstaConn;
import com.fenvafen.instaapi.TinyDB;
import com.fenvafen.instaapi.mapper.ConvertJSON;
import com.fenvafen.socailanalyzer.subscription.SubsActivity;
import com.fenvafen.visitors.R;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    @BindView(R.id.etLogin) EditText etLogin;
    @BindView(R.id.etPass) EditText etPass;
    @BindView(R.id.avloadingIndicatorView) AVLoadingIndicatorView avLoadingIndicatorView;
    @BindString(R.string.internetIsOff) String noInternetMessage;
    private TinyDB tinyDB;
    private boolean isLoading = false;

    @OnClick(R.id.loginBtn)
    void login() {
        tryToLogin();
    }

    private void tryToLogin() {
        // The keyboard is hidden only when a request actually starts.
        if (checkFieldsIsOK()) {
            signInToAccount();
            hideKeyboard();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        // These flags lay the content out behind the status bar while keeping stable insets.
        getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE );
        setContentView( R.layout.activity_login );
        ButterKnife.bind( this );
        tinyDB = new TinyDB( getApplicationContext() );

        etPass.setOnEditorActionListener( new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the Done action unconsumed, so the keyboard's default
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    tryToLogin();
                }
                return false;
            }
        } );
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }


    /**
     * The network check comes first, so the no-internet toast shows even during loading. While
     * loading it returns false with no toast. Fields are trimmed, so a login of "  " counts as
     * empty and shows fillAllFields.
     */
    private boolean checkFieldsIsOK() {
        boolean isOK = false;
        if (!CheckNetworkConnection.isNetworkAvailable( getApplicationContext() )) {
            showToast( noInternetMessage );
        } else {
            if (!isLoading) {
                if (etLogin.getText().toString().trim().length() > 0 && etPass.getText().toString().trim().length() > 0) {
                    isOK = true;
                } else {
                    showToast( getResources().getString( R.string.fillAllFields ) );
                }
            }
        }
        return isOK;
    }


    private void showToast(String string) {
        Toast.makeText( this.getApplicationContext(), string, Toast.LENGTH_SHORT ).show();
    }

    public void signInToAccount() {
        avLoadingIndicatorView.setVisibility( View.VISIBLE );
        // The flag is raised before the request so a second tap cannot start another one.
        isLoading = true;
        final InstaConn con = new InstaConn();
        con.loginWithResource( this.getApplicationContext(), etLogin.getText().toString().trim(), etPass.getText().toString().trim() );

        con.setInstaConnListener( new InstaConn.InstaConnListener() {
            // str is "error", "connection_error" or the response body; responseCode is not used
            // here.
            public void onTaskFinished(String str, int responseCode) {
                avLoadingIndicatorView.setVisibility( View.INVISIBLE );
                isLoading = false;
                // Any string other than the two error markers is treated as a successful JSON
                // response.
                if (!str.equals( "error" ) && !str.equals( "connection_error" )) {
                    JSONObject obj = ConvertJSON.convertStringToJson( str );
                    try {
                        // A missing "user" object throws and only prints the trace; the flow still
                        // goes on to save the flag and open SubsActivity.
                        JSONObject data = obj.getJSONObject( "user" );
                        // The optInt calls give 0 for absent fields and optString gives "", so
                        // partial user data stores zeros and an empty picture.
                        int followers = data.optInt( "follower_count" );
                        int following = data.optInt( "following_count" );
                        int posts = data.optInt( "media_count" );
                        String userPicture = data.optString( "profile_pic_url" );
                        Constants.saveAdditionalData( getApplicationContext(), userPicture, followers, following, posts );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    TinyDB tinyDB = new TinyDB( getApplicationContext() );
                    tinyDB.putInt( "LikesMethod", 1 );
                    Intent intent = new Intent( LoginActivity.this, SubsActivity.class );
                    startActivity( intent );
                    // Finishing removes the login screen, so Back from SubsActivity does not
                    // return here.
                    finish();
                } else if(str.equals( "connection_error" )){
                    showToast( getResources().getString( R.string.connectionError ) );
                }else {
                    showToast( getResources().getString( R.string.error_login ) );
                }
            }
        } );
    }

    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        // getCurrentFocus is null when no view has focus, and then there is no keyboard to hide.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
            imm.hideSoftInputFromWindow( view.getWindowToken(), 0 );
        }
    }

}
