// Stand-in for the Pangle SDK (not to be had here): the public PAGRewardedAd type.
package com.bytedance.sdk.openadsdk.api.reward;

import android.app.Activity;

public abstract class PAGRewardedAd {
    public abstract void show(Activity activity);
}
