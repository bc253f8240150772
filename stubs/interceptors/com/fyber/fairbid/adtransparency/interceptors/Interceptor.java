// Stand-in for the app's ad SDK (the maker's, not to be had here): the JavaScript bridge that IronSource's hook adds.
package com.fyber.fairbid.adtransparency.interceptors;

public abstract class Interceptor {
    public static class LoadListener {
    }
}
