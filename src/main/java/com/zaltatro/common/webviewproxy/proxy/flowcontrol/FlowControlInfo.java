package com.zaltatro.common.webviewproxy.proxy.flowcontrol;

import com.google.gson.JsonObject;

/**
 * The flow-control answer as FlowControlFetcher rebuilds it for Gson: the server's status (1 on
 * success) and the decoded data object.
 */
public class FlowControlInfo {
    public int status;
    public JsonObject decodedata;
}
