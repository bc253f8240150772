// Stand-in for the app's ad SDK (the maker's, not to be had here): prints what the Chartboost hooks hand it.
package com.fyber.fairbid.adtransparency.interceptors.chartboost;

import com.fyber.fairbid.internal.Constants;

public final class ChartboostInterceptor {
    public static final ChartboostInterceptor INSTANCE = new ChartboostInterceptor();

    public void processLoadParamsOnShow(Constants.AdType adType, Object loadParams) {
        System.out.println("Chartboost processLoadParamsOnShow " + adType + " " + loadParams);
    }
}
