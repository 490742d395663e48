// Stand-in for Crashlytics Answers (com.crashlytics.android.answers.Answers, not served here): the
// events the app logs go to android.util.Log under the tag "Answers" instead of Fabric's servers.
package com.crashlytics.android.answers;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Answers extends Kit {

    private static final String TAG = "Answers";

    // Used when no Fabric has been set up with an Answers kit: the events still reach the log.
    private static final Answers unregistered = new Answers();

    public static Answers getInstance() {
        final Answers answers = Fabric.getKit(Answers.class);
        return answers != null ? answers : unregistered;
    }

    public void logCustom(CustomEvent event) {
        Log.i(TAG, "logCustom " + event);
    }

    public void logContentView(ContentViewEvent event) {
        Log.i(TAG, "logContentView " + event);
    }
}
