// Stand-in for the Pangle SDK (not to be had here): the ad request of a code id.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    private final String codeId;

    public AdSlot(String codeId) {
        this.codeId = codeId;
    }

    public String getCodeId() {
        return codeId;
    }
}
