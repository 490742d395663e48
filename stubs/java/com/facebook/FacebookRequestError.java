/* Stands in for the Facebook SDK (com.facebook:facebook-android-sdk 4.x): FacebookRequestError. */
package com.facebook;

public final class FacebookRequestError {

    /** The code given to a request that got no answer from the server. */
    static final int INVALID_ERROR_CODE = -1;

    private final int errorCode;
    private final String errorMessage;

    FacebookRequestError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "{FacebookRequestError: errorCode: " + errorCode + ", errorMessage: " + errorMessage + "}";
    }
}
