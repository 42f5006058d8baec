package com.zaltatro.android.app.tabting.x.feed.data.response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One module's answer inside the listen tab's batched request: which module (type) it is, the
 * HTTP status and body it got, and the request's messages, url and headers. The subclasses hold
 * what the module's body parses to.
 */
public class BaseResponse {

    public String type;
    public int statusCode;
    public String responseBody;
    public String url;
    public JSONArray msg;
    public JSONObject headers;
}
