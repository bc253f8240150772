// Stand-in for the Pangle SDK (not to be had here): the public PAGInterstitialAd type.
package com.bytedance.sdk.openadsdk.api.interstitial;

import android.app.Activity;

public abstract class PAGInterstitialAd {
    public abstract void show(Activity activity);
}
