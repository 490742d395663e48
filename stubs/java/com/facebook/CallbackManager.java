/* Stands in for the Facebook SDK (com.facebook:facebook-android-sdk 4.x): CallbackManager. */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /**
     * The stand-in's login starts no activity (LoginButton signs in directly), so no result of its
     * own ever comes back here: returns false, leaving the result to the caller.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
