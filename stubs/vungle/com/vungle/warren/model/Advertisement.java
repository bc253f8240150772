// Stand-in for the Vungle SDK (not to be had here): an ad made from the ad server's JSON, the hooked class.
package com.vungle.warren.model;

import com.google.gson.JsonObject;

public class Advertisement {
    private final String id;

    public Advertisement(JsonObject json) {
        id = json.get("id").getAsString();
    }
}
