// Stand-in for Audience Network's AdError, written from the project's callers.
package com.facebook.ads;

public class AdError {
    /** The error every load reports here: no ad was returned. */
    public static final AdError NO_FILL = new AdError(1001, "No fill");

    private final int errorCode;
    private final String errorMessage;

    private AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return errorCode + ": " + errorMessage;
    }
}
