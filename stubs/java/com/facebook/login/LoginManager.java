/*
 * Stands in for the Facebook SDK (com.facebook:facebook-android-sdk 4.x): LoginManager. Signing in
 * is plain here: the Graph server's token endpoint gives the account's token at once, which becomes
 * the current AccessToken before the registered callback hears of it.
 */
package com.facebook.login;

import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import java.util.Collection;

public class LoginManager {

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Collection<String> permissions) {
        Bundle parameters = new Bundle();
        parameters.putString("scope", TextUtils.join(",", permissions));
        new GraphRequest(null, "oauth/access_token", parameters, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (response.getError() != null) {
                    callback.onError(new FacebookException(response.getError().toString()));
                    return;
                }
                AccessToken.setCurrentAccessToken(new AccessToken(response.getJSONObject().optString("access_token")));
                callback.onSuccess(new LoginResult());
            }
        }).executeAsync();
    }
}
