// Stand-in for the app's ad SDK (the maker's, not to be had here): prints what the Pangle hooks hand it.
package com.fyber.fairbid.adtransparency.interceptors.pangle;

import org.json.JSONObject;

public final class PangleInterceptor {
    public static final PangleInterceptor INSTANCE = new PangleInterceptor();

    public void capture(String codeId, String adType, JSONObject json) {
        System.out.println("Pangle capture " + codeId + " " + adType + " " + json);
    }
}
