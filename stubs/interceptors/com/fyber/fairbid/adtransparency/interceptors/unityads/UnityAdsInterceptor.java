// Stand-in for the app's ad SDK (the maker's, not to be had here): prints what the UnityAds hook hands it.
package com.fyber.fairbid.adtransparency.interceptors.unityads;

import java.util.Arrays;

public final class UnityAdsInterceptor {
    public static final UnityAdsInterceptor INSTANCE = new UnityAdsInterceptor();

    public void captureEvent(Enum<?> eventCategory, Enum<?> eventId, Object[] params) {
        System.out.println("UnityAds captureEvent " + eventCategory + " " + eventId + " " + Arrays.toString(params));
    }
}
