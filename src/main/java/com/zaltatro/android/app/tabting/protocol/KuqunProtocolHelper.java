/*
 * Builds the GET request for the group discovery tab and parses its reply. getRequestJson fills
 * the inherited url, body, method and module fields in that order. It packs them into one
 * JSONObject together with a User-Agent header tagged REC_KUQUN. handleResponse hands the reply
 * body to KuqunFollowApi for parsing.
 */
package com.zaltatro.android.app.tabting.protocol;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.tabting.x.feed.data.response.KuqunResponse;
import com.zaltatro.android.audiobook.kuqun.KuqunFollowApi;
import com.zaltatro.common.network.NetworkSync;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.network.useragent.UserAgentUtils;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 酷群 协议封装
 */
public class KuqunProtocolHelper extends BaseProtocolHelper {

    public JSONObject getRequestJson(int page) {
        JSONObject requestJson = null;
        try {
            requestJson = new JSONObject();
            url = buildUrl(page);
            body = getBody();
            method = getMethod();
            module = getModule();

            requestJson.put("url", url);
            requestJson.put("body", body);
            requestJson.put("method", method);
            requestJson.put("module", module);
            requestJson.putOpt("headers", getHeaders());

            if (DebugLog.enabled)
                DebugLog.debug("KuqunProtocolHelper", "getRequestJson: " + requestJson.toString());
        } catch (JSONException e) {
            // On a JSON error the partly filled object is returned, not null.
            e.printStackTrace();
            if (DebugLog.enabled)
                DebugLog.debug("KuqunProtocolHelper", "getRequestJson exception: " + (e != null ? e.getMessage() : ""));
        }

        return requestJson;
    }

    public String buildUrl(int page) {
        StringBuilder url = new StringBuilder();
        String[] configValues = NetworkUtils.getKeyValuesOrDefault(
                AppConstants.KUQUN_FIND_TAB_URL, "http://kugroup.mobile.zaltatro.com/api/v2/find/tab");
        // Only the first configured value is used as the base. The query comes from
        // KuqunFollowApi, with the fixed arguments 2 and 10 around the page.
        url.append(configValues[0] + "?");
        url.append(KuqunFollowApi.buildQueryString(2, page, 10));
        return url.toString();
    }


    public void handleResponse(int action, KuqunResponse response) {

        if (response == null)
            return;

        // The parsed result replaces kuqunInfo, and a null response is ignored.
        response.kuqunInfo = KuqunFollowApi.parseFollowResponse(response.responseBody);
    }

    public JSONObject getHeaders() {
        headers = new JSONObject();
        try {
            headers.put("User-Agent",
                    UserAgentUtils.buildUserAgent(NetworkSync.getInstance(), getAgentTag()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return headers;
    }

    public String getBody() {
        return "";
    }

    public String getModule() {
        return "kugroup";
    }

    public String getMethod() {
        return "GET";
    }

    public String getAgentTag() {
        return "REC_KUQUN";
    }
}
