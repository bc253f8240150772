// Stand-in for the Chartboost SDK (not to be had here): an ad's api, the start of the chain to its load params.
package com.chartboost.sdk.impl;

public class e {
    public final g j;

    public e(String location) {
        j = new g(new h(new i(location)));
    }
}
