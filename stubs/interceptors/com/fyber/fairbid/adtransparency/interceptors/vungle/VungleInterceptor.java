// Stand-in for the app's ad SDK (the maker's, not to be had here): prints what the Vungle hooks hand it.
package com.fyber.fairbid.adtransparency.interceptors.vungle;

public final class VungleInterceptor {
    public static final VungleInterceptor INSTANCE = new VungleInterceptor();

    public void processAd(Object advertisement, Object placement) {
        System.out.println("Vungle processAd " + advertisement + " " + placement);
    }

    public void saveAdJson(String json) {
        System.out.println("Vungle saveAdJson " + json);
    }
}
