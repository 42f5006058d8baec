/*
 * Prepares the GET request for the hwstore module and parses its reply into the StoreResultHolder.
 * getRequestJson sets the inherited url, body, method and module fields, then writes them and the
 * User-Agent headers into one JSONObject. After the reply arrives, assembleData stores the result
 * of StoreApi.parseResponse on the body as the holder's response.
 */
package com.zaltatro.android.app.tabting.protocol;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.store.api.StoreApi;
import com.zaltatro.android.store.result.StoreResultHolder;
import com.zaltatro.common.network.NetworkContext;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.network.useragent.UserAgentHelper;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class RecStoreProtocolHelper extends BaseProtocolHelper {
    /**
     * Created before the first put, the JSONObject is returned even when a put fails, then lacking
     * the keys after that point.
     */
    public JSONObject getRequestJson(int costtime) {
        JSONObject requestJson = null;
        try {
            requestJson = new JSONObject();
            url = getUrl(costtime);
            body = getBody();
            method = getMethod();
            module = getModule();
            requestJson.put("url", this.url);
            requestJson.put("body", this.body);
            requestJson.put("method", this.method);
            requestJson.put("module", this.module);
            requestJson.putOpt("headers", getHeaders());
            if (DebugLog.enabled) {
                DebugLog.print("RecKugouStoreProtocolHelper", "getRequestJson: " + requestJson.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (DebugLog.enabled) {
                DebugLog.print("RecKugouStoreProtocolHelper", "getRequestJson exception: " +
                        (e != null ? e.getMessage() : ""));
            }
        }

        return requestJson;
    }

    public String getUrl(final int start) {
        // Uses the first value configured under STORE_URL, or the literal address, plus the query
        // built by StoreApi.
        return NetworkUtils.getKeyValuesOrDefault(AppConstants.STORE_URL,
                "https://hwstore.musicapp.example/v1/get_store_general")[0] + "?" + StoreApi.buildQueryString();
    }

    public void assembleData(final int start,
                             final StoreResultHolder result) {
        // A null holder is skipped; otherwise response is overwritten from responseBody.
        if (result == null) {
            return;
        }

        result.response = StoreApi.parseResponse(result.responseBody);
    }

    public String getSourceTag() {
        return "hwstore";
    }

    public String getBody() {
        return "";
    }

    public String getModule() {
        return "hwstore";
    }

    public String getMethod() {
        return "GET";
    }

    public JSONObject getHeaders() {
        // Each call puts a fresh object into the inherited headers field and returns that same
        // object.
        headers = new JSONObject();
        try {
            headers.put("User-Agent", UserAgentHelper.build(NetworkContext.getBaseUserAgent(),
                    getSourceTag()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return headers;
    }
}
