// Stand-in for the Supersonic mediation SDK's com.supersonic.mediationsdk.sdk.Supersonic (an ad
// service, not served here): the offerwall agent the app gets from SupersonicFactory.
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;

public interface Supersonic {

    void setOfferwallListener(OfferwallListener listener);

    void initOfferwall(Activity activity, String appKey, String userId);

    boolean isOfferwallAvailable();

    void showOfferwall();

    void onResume(Activity activity);

    void onPause(Activity activity);
}
