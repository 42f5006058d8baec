package com.zaltatro.common.webviewproxy.proxy.event;

/** Posted when the network changed, so that the web pages choose their proxy again. */
public class WebViewProxyEvent {
}
