/* Stands in for the Facebook SDK (com.facebook:facebook-android-sdk 4.x): LoginBehavior. */
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK
}
