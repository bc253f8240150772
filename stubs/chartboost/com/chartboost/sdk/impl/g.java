// Stand-in for the Chartboost SDK (not to be had here): an ad's state, holding its loaded unit.
package com.chartboost.sdk.impl;

public class g {
    public final Object f;
    public boolean shown;

    public g(Object f) {
        this.f = f;
    }
}
