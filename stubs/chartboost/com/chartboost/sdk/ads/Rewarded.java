// Stand-in for the Chartboost SDK (not to be had here): the rewarded ad, the hooked class.
package com.chartboost.sdk.ads;

import com.chartboost.sdk.impl.e;

public class Rewarded {
    private final e api;

    public Rewarded(String location) {
        api = new e(location);
    }

    public e getApi() {
        return api;
    }

    public void show() {
        api.j.shown = true;
    }
}
