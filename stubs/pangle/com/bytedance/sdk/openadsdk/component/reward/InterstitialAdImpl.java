// Stand-in for the Pangle SDK (not to be had here): the interstitial ad, a hooked class.
package com.bytedance.sdk.openadsdk.component.reward;

import android.app.Activity;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;
import com.bytedance.sdk.openadsdk.core.model.AdInfo;

public class InterstitialAdImpl extends PAGInterstitialAd {
    private final AdInfo info;

    public InterstitialAdImpl(AdInfo info) {
        this.info = info;
    }

    @Override
    public void show(Activity activity) {
        activity.setTitle("interstitial ad");
    }
}
