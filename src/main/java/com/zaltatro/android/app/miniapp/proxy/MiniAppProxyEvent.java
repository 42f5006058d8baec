package com.zaltatro.android.app.miniapp.proxy;

/**
 * Posted on the default EventBus when the mini-app process asks the host (message 120003) to
 * act for it; it carries nothing.
 */
public class MiniAppProxyEvent {
}
