// Stand-in for the Chartboost SDK (not to be had here): a loaded ad unit.
package com.chartboost.sdk.impl;

public class h {
    public final i h;

    public h(i h) {
        this.h = h;
    }
}
