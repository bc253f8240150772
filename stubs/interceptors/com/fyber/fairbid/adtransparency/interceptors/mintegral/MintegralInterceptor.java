// Stand-in for the app's ad SDK (the maker's, not to be had here): prints what the Mintegral hooks hand it.
package com.fyber.fairbid.adtransparency.interceptors.mintegral;

import org.json.JSONObject;

public final class MintegralInterceptor {
    public static final MintegralInterceptor INSTANCE = new MintegralInterceptor();

    public void parseCampaignUnit(String className, String methodName, JSONObject json, String requestId) {
        System.out.println("Mintegral " + className + "." + methodName + " " + json + " " + requestId);
    }

    public void addInstanceIdToUnitIdMapping(String instanceId, String unitId) {
        System.out.println("Mintegral addInstanceIdToUnitIdMapping " + instanceId + " " + unitId);
    }
}
