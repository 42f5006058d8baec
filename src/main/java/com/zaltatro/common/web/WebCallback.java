package com.zaltatro.common.web;

/**
 * A web page's host that takes the page's own notices beyond the bridge's calls: text and values
 * the page hands over, a flag or type that it switched, and that it is ready. The page's logic
 * tells only a host that implements it.
 */
public interface WebCallback extends WebViewBridge {

    void notifyText(String text);

    void notifyValue(String value);

    void onFlagChanged(boolean flag);

    void onTypeChanged(int type);

    void notifyReady();
}
