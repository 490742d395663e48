// Stand-in for the Supersonic mediation SDK's com.supersonic.mediationsdk.sdk.SupersonicFactory (an
// ad service, not served here). A plain offerwall: it reports to the listener whether it could be set
// up, but no offers exist here, so it is never available, showing it fails, and it never credits.
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;
import android.text.TextUtils;

import com.supersonic.mediationsdk.logger.SupersonicError;

public class SupersonicFactory {

    private static final Supersonic instance = new PlainOfferwall();

    public static Supersonic getInstance() {
        return instance;
    }

    private static class PlainOfferwall implements Supersonic {

        private static final int ERROR_INIT_FAILED = 501;
        private static final int ERROR_NO_OFFERS = 509;

        private OfferwallListener listener;
        private boolean initialized;

        @Override
        public void setOfferwallListener(OfferwallListener listener) {
            this.listener = listener;
        }

        @Override
        public void initOfferwall(Activity activity, String appKey, String userId) {
            initialized = !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(userId);
            if (listener == null) {
                return;
            }
            if (initialized) {
                listener.onOfferwallInitSuccess();
            } else {
                listener.onOfferwallInitFail(new SupersonicError(ERROR_INIT_FAILED,
                        TextUtils.isEmpty(appKey) ? "Missing app key" : "Missing user id"));
            }
        }

        @Override
        public boolean isOfferwallAvailable() {
            return false;
        }

        @Override
        public void showOfferwall() {
            if (listener != null) {
                listener.onOfferwallShowFail(initialized
                        ? new SupersonicError(ERROR_NO_OFFERS, "No offers available")
                        : new SupersonicError(ERROR_INIT_FAILED, "Offerwall is not initialized"));
            }
        }

        @Override
        public void onResume(Activity activity) {
            // no offerwall screen to resume
        }

        @Override
        public void onPause(Activity activity) {
            // no offerwall screen to pause
        }
    }
}
