// Stand-in for the Mintegral SDK (not to be had here): a campaign.
package com.mbridge.msdk.foundation.entity;

public class CampaignEx {
    private final String endScreenUrl;

    public CampaignEx(String endScreenUrl) {
        this.endScreenUrl = endScreenUrl;
    }

    public String getEndScreenUrl() {
        return endScreenUrl;
    }
}
