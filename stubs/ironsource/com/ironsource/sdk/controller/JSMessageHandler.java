// Stand-in for the IronSource SDK (not to be had here): the handler of the ad page's messages, a hooked class.
package com.ironsource.sdk.controller;

public class JSMessageHandler {
    public void messageHandler(String command, String params) {
        System.out.println("message " + command + " " + params);
    }
}
