/*
 * Stands in for the Facebook SDK (com.facebook:facebook-android-sdk 4.x): LoginButton. A tap signs
 * in through LoginManager with the read permissions given.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LoginButton extends Button {

    private List<String> permissions = Collections.emptyList();

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.getInstance().logInWithReadPermissions(permissions);
            }
        });
    }

    /** The stand-in has one plain way to sign in, whatever the behaviour asked. */
    public void setLoginBehavior(LoginBehavior loginBehavior) {
    }

    public void setReadPermissions(String... permissions) {
        this.permissions = Arrays.asList(permissions);
    }
}
