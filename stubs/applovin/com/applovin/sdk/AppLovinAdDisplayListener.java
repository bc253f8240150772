// Stand-in for the AppLovin SDK (not to be had here): the app's listener for shown ads.
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);
}
