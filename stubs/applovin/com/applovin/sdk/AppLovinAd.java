// Stand-in for the AppLovin SDK (not to be had here): an ad.
package com.applovin.sdk;

public interface AppLovinAd {
}
