// Stand-in for the app's ad SDK (the maker's, not to be had here): its constants.
package com.fyber.fairbid.internal;

public final class Constants {
    public enum AdType {
        REWARDED,
        INTERSTITIAL,
    }
}
