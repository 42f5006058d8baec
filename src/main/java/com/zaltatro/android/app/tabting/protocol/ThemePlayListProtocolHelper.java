/*
 * Builds the POST request description for the everydayrec module from theme playlist parameters
 * supplied by the caller. getRequestJson first resets the request field through initRequest, then
 * takes the URL and the sent JSON body from the passed params rather than from that field.
 */
package com.zaltatro.android.app.tabting.protocol;

import com.zaltatro.android.recommend.scene.protocol.ThemePlaylistFetcher;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemePlayListProtocolHelper extends BaseProtocolHelper {
    /**
     * Null until initRequest runs, and getBody dereferences it, so initRequest must come first.
     */
    ThemePlaylistFetcher.ThemeRequestParams request;
    String logTag = "ThemePlayList";

    public String getBody() {

        return request.toJsonString();
    }

    public void initRequest() {
        request = new ThemePlaylistFetcher.ThemeRequestParams(8);
    }


    public JSONObject getRequestJson(ThemePlaylistFetcher.ThemeRequestParams params) {
        JSONObject requestJson = null;
        try {
            initRequest();
            requestJson = new JSONObject();
            url = params.getThemeListUrl();
            body = getBody();
            method = getMethod();
            module = getModule();
            requestJson.put("url", this.url);
            // The body field holds the JSON of the request made by initRequest via getBody, while
            // the body sent here is the caller's params.
            requestJson.put("body", params.toJsonString());
            requestJson.put("method", this.method);
            requestJson.put("module", this.module);
            // putOpt adds a non-null empty string, so the headers key is present but empty.
            requestJson.putOpt("headers", "");
            if (DebugLog.enabled) {
                DebugLog.d(logTag, "getRequestJson: " + requestJson.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (DebugLog.enabled) {
                DebugLog.d(logTag, "getRequestJson exception: " +
                        (e != null ? e.getMessage() : ""));
            }
        }

        return requestJson;
    }

    public String getModule() {
        return "everydayrec";
    }

    public String getMethod() {
        return "POST";
    }


}
