// Stand-in for the UnityAds SDK (not to be had here): the web app that the SDK sends events to, the hooked class.
package com.unity3d.services.core.webview;

import java.util.Arrays;

public class WebViewApp {
    public boolean sendEvent(Enum<?> eventCategory, Enum<?> eventId, Object... params) {
        System.out.println("event " + eventCategory + " " + eventId + " " + Arrays.toString(params));
        return true;
    }
}
