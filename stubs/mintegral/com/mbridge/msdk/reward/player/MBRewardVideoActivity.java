// Stand-in for the Mintegral SDK (not to be had here): the rewarded video's activity, the hooked class.
package com.mbridge.msdk.reward.player;

import android.app.Activity;
import android.os.Bundle;
import com.mbridge.msdk.foundation.entity.CampaignEx;

public class MBRewardVideoActivity extends Activity {
    private String a;
    private CampaignEx r;
    private String t;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a = getIntent().getStringExtra("instanceId");
        t = getIntent().getStringExtra("unitId");
        String endScreenUrl = getIntent().getStringExtra("endScreenUrl");
        r = endScreenUrl == null ? null : new CampaignEx(endScreenUrl);
    }
}
