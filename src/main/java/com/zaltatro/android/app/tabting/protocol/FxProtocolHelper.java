package com.zaltatro.android.app.tabting.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.tabting.x.feed.data.response.FxResponse;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkContext;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.network.useragent.UserAgentHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.allinone.base.common.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the request descriptor of the listen tab's live-show card (url, body, method, module and
 * headers) and reads the module's answer: the "data" object of the body, with the page of show
 * videos and whether another page follows.
 */
public class FxProtocolHelper extends BaseProtocolHelper {
    private static final ConfigKey FX_SHOW_URL = new ConfigKey("ting_fx_show_url");
    private static final int PAGE_SIZE = 20;

    /** The request for the given page (from 1); on a JSONException the object built so far. */
    public JSONObject getRequestJson(int page) {
        JSONObject requestJson = new JSONObject();
        try {
            url = getUrl(page);
            body = getBody();
            method = getMethod();
            module = getModule();
            requestJson.put("url", url);
            requestJson.put("body", body);
            requestJson.put("method", method);
            requestJson.put("module", module);
            requestJson.putOpt("headers", getHeaders());
        } catch (JSONException e) {
            DebugLog.printThrowable(e);
        }
        return requestJson;
    }

    public String getUrl(int page) {
        return NetworkUtils.getKeyValuesOrDefault(FX_SHOW_URL,
                "https://fx.musicapp.example/tingtab/show/list")[0]
                + "?page=" + page + "&pageSize=" + PAGE_SIZE;
    }

    /**
     * Fills response.data from the body. A body that is empty or not JSON leaves data null, which
     * the loader takes as a failed load. maxSize is the display mode the request was made for.
     */
    public void parseResponse(int maxSize, FxResponse response) {
        if (response == null || TextUtils.isEmpty(response.responseBody)) {
            return;
        }
        try {
            JSONObject root = new JSONObject(response.responseBody);
            JSONObject data = root.optJSONObject("data");
            if (data != null) {
                response.data = JsonUtils.fromJson(data.toString(), FxResponse.Data.class);
            }
        } catch (JSONException e) {
            DebugLog.printThrowable(e);
        }
    }

    public String getBody() {
        return "";
    }

    public String getMethod() {
        return "GET";
    }

    public String getModule() {
        return "fx_show";
    }

    public JSONObject getHeaders() {
        headers = new JSONObject();
        try {
            headers.put("User-Agent", UserAgentHelper.build(NetworkContext.getBaseUserAgent(), "REC_FX_SHOW"));
        } catch (JSONException e) {
            DebugLog.printThrowable(e);
        }
        return headers;
    }
}
