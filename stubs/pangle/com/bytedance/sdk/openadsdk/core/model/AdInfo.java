// Stand-in for the Pangle SDK (not to be had here): a loaded ad's request and material, the class that gains
// getAdSlot() and getJson().
package com.bytedance.sdk.openadsdk.core.model;

import com.bytedance.sdk.openadsdk.AdSlot;
import org.json.JSONObject;

public class AdInfo {
    private final AdSlot slot;
    private final JSONObject material;
    private final JSONObject extra;

    public AdInfo(AdSlot slot, JSONObject material, JSONObject extra) {
        this.slot = slot;
        this.material = material;
        this.extra = extra;
    }

    public JSONObject getExtra() {
        return extra;
    }

    public JSONObject toJson(boolean withMaterial) {
        return withMaterial ? material : extra;
    }
}
