// Stand-in for the Vungle SDK (not to be had here): the web client that shows an ad, the hooked class.
package com.vungle.warren.ui.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.vungle.warren.model.Advertisement;
import com.vungle.warren.model.Placement;

public class VungleWebClient extends WebViewClient {
    private final Advertisement advertisement;
    private final Placement placement;

    public VungleWebClient(Advertisement advertisement, Placement placement) {
        this.advertisement = advertisement;
        this.placement = placement;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }
}
