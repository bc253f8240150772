// Stand-in for the Chartboost SDK (not to be had here): the interstitial ad, the hooked class.
package com.chartboost.sdk.ads;

import com.chartboost.sdk.impl.e;

public class Interstitial {
    private final e api;

    public Interstitial(String location) {
        api = new e(location);
    }

    public e getApi() {
        return api;
    }

    public void show() {
        api.j.shown = true;
    }
}
