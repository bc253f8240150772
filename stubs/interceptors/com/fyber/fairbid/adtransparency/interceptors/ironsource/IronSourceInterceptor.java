// Stand-in for the app's ad SDK (the maker's, not to be had here): prints what the IronSource hooks hand it.
package com.fyber.fairbid.adtransparency.interceptors.ironsource;

public final class IronSourceInterceptor {
    public static final IronSourceInterceptor INSTANCE = new IronSourceInterceptor();

    public void onPageFinished(String className, String methodName, Object webView, String url) {
        System.out.println("IronSource " + className + "." + methodName + " " + webView + " " + url);
    }

    public void javascriptInterface(String className, String methodName, Object params, Object a) {
        System.out.println("IronSource " + className + "." + methodName + " " + params + " " + a);
    }

    public void injectJavascript(String className, String methodName, String url) {
        System.out.println("IronSource " + className + "." + methodName + " " + url);
    }

    public void javascriptMessage(String className, String methodName, Object command, Object params) {
        System.out.println("IronSource " + className + "." + methodName + " " + command + " " + params);
    }
}
