// Stand-in for the Supersonic mediation SDK's com.supersonic.adapters.supersonicads.SupersonicConfig
// (an ad service, not served here): keeps the app's choice of client-side credit callbacks. The plain
// offerwall never credits, so nothing is ever called back for it.
package com.supersonic.adapters.supersonicads;

public class SupersonicConfig {

    private static final SupersonicConfig configObj = new SupersonicConfig();

    private boolean clientSideCallbacks;

    public static SupersonicConfig getConfigObj() {
        return configObj;
    }

    public void setClientSideCallbacks(boolean clientSideCallbacks) {
        this.clientSideCallbacks = clientSideCallbacks;
    }
}
