/*
 * Passes each result the ResultReceiver gets on to one Receiver set through setReceiver, on the
 * Handler given at construction.
 */
package com.fenvafen.socailanalyzer.services;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Carries CheckNotFollowersService's progress and result codes to the screen that started it.
 */
public class TaskRefreshReceiver extends ResultReceiver {

    /**
     * Must be set before the first result arrives; calling setReceiver again swaps the target.
     */
    private Receiver mReceiver;

    public TaskRefreshReceiver(Handler handler) {
        super(handler);
    }

    public interface Receiver {
        void onTaskFinished(int resultCode, Bundle resultData);
    }

    public void setReceiver(Receiver receiver) {
        mReceiver = receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // Runs on the constructor's handler, so the screen gets codes on that thread.
        mReceiver.onTaskFinished(resultCode, resultData);
    }
}
