// Stand-in for the Pangle SDK (not to be had here): the rewarded ad, a hooked class.
package com.bytedance.sdk.openadsdk.component.reward;

import android.app.Activity;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.bytedance.sdk.openadsdk.core.model.AdInfo;

public class RewardedAdImpl extends PAGRewardedAd {
    private boolean shown;
    private final AdInfo info;

    public RewardedAdImpl(AdInfo info) {
        this.info = info;
    }

    @Override
    public void show(Activity activity) {
        shown = true;
        activity.setTitle("rewarded ad");
    }
}
