// Stand-in for play-services-ads' AdRequest, written from the project's callers; it carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {
    /** The code every load reports here: no ad was returned. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        /**
         * Device ignored, unlike play-services-ads.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
