/*
 * Stands in for the Facebook SDK (com.facebook:facebook-android-sdk 4.x): LoginResult. The app reads
 * nothing from it: the new token is AccessToken.getCurrentAccessToken().
 */
package com.facebook.login;

public class LoginResult {
}
