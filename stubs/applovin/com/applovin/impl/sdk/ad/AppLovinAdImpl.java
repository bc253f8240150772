// Stand-in for the AppLovin SDK (not to be had here): an ad made from the ad server's response.
package com.applovin.impl.sdk.ad;

import com.applovin.sdk.AppLovinAd;
import org.json.JSONObject;

public class AppLovinAdImpl implements AppLovinAd {
    private final JSONObject fullResponse;

    public AppLovinAdImpl(JSONObject fullResponse) {
        this.fullResponse = fullResponse;
    }

    public JSONObject getOriginalFullResponse() {
        return fullResponse;
    }
}
