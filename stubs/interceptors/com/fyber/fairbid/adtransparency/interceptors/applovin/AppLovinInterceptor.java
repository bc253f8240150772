// Stand-in for the app's ad SDK (the maker's, not to be had here): prints what the AppLovin hook hands it.
package com.fyber.fairbid.adtransparency.interceptors.applovin;

import org.json.JSONObject;

public final class AppLovinInterceptor {
    public static final AppLovinInterceptor INSTANCE = new AppLovinInterceptor();

    public void processAd(JSONObject fullResponse) {
        System.out.println("AppLovin processAd " + fullResponse);
    }
}
