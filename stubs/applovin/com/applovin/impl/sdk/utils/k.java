// Stand-in for the AppLovin SDK (not to be had here): the dispatcher of ad callbacks, the hooked class.
package com.applovin.impl.sdk.utils;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;

public class k {
    public static void a(AppLovinAdDisplayListener listener, AppLovinAd ad) {
        listener.adDisplayed(ad);
    }
}
