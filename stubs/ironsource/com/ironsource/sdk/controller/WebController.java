// Stand-in for the IronSource SDK (not to be had here): the web view that shows ads, with its web client and
// JavaScript interface; hooked classes.
package com.ironsource.sdk.controller;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebController extends WebView {
    public WebController(Context context) {
        super(context);
        setWebViewClient(new ViewClient());
        addJavascriptInterface(new NativeAPI("controller"), "Android");
    }

    public void load(String url) {
        loadUrl(url);
    }

    class ViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    static class NativeAPI {
        private final String a;

        NativeAPI(String a) {
            this.a = a;
        }

        public void onShowInterstitialSuccess(String params) {
            System.out.println(a + " showed an interstitial: " + params);
        }
    }
}
