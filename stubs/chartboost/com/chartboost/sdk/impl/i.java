// Stand-in for the Chartboost SDK (not to be had here): an ad unit's load params.
package com.chartboost.sdk.impl;

public class i {
    public final String a;

    public i(String a) {
        this.a = a;
    }
}
