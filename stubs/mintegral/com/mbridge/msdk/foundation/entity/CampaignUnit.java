// Stand-in for the Mintegral SDK (not to be had here): a unit of campaigns parsed from the ad server, the hooked class.
package com.mbridge.msdk.foundation.entity;

import org.json.JSONObject;

public class CampaignUnit {
    public String sessionId;

    public static CampaignUnit parseCampaignUnit(JSONObject json, String requestId) {
        CampaignUnit unit = new CampaignUnit();
        unit.sessionId = json.optString("session_id", requestId);
        return unit;
    }
}
