// Stand-in for the Supersonic mediation SDK's com.supersonic.mediationsdk.logger.SupersonicError (an
// ad service, not served here): an error code with its message, as reported to OfferwallListener.
package com.supersonic.mediationsdk.logger;

public class SupersonicError {

    private final int errorCode;
    private final String errorMessage;

    public SupersonicError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "errorCode:" + errorCode + ", errorMessage:" + errorMessage;
    }
}
