// Stand-in for play-services-ads' AdSize, written from the project's callers.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
