/*
 * Builds the request description for the short-video recommendation feed and turns its reply into
 * a RecommendResult. getRequestJson first calls initHelper to create fresh request, helper and
 * handler objects and to capture the user id. It then fills the inherited url, body, method and
 * module fields and packs them, with headers, into one JSONObject. buildUrl and getMethod read the
 * request object, so they only work after initHelper has run. handleResponse parses the reply
 * body, may trigger a follow report, and records one APM event for each non-null response.
 */
package com.zaltatro.android.app.tabting.protocol;

import com.zaltatro.android.app.tabting.follow.TabTingReporter;
import com.zaltatro.android.app.tabting.x.feed.data.response.TingTabResponse;
import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkSync;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.network.useragent.UserAgentUtils;
import com.zaltatro.common.preferences.PreferenceStore;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.fanxing.tingtab.RecommendVideoRequest;
import com.zaltatro.fanxing.tingtab.RecommendVideoRequest.RecommendRequestSpec;
import com.zaltatro.fanxing.tingtab.RecommendVideoRequest.RecommendResponseHandler;
import com.zaltatro.fanxing.tingtab.RecommendVideoRequest.RecommendResult;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短视频推荐 协议
 */
public class DkShortVideoProtocolHelper extends BaseProtocolHelper {

    private RecommendVideoRequest helper;
    private RecommendRequestSpec request;
    private RecommendResponseHandler builder;
    /**
     * Valid user id captured by initHelper. buildUrl sends this captured value, so a change of
     * user takes effect on the next getRequestJson.
     */
    private long userId;

    public void initHelper() {
        helper = new RecommendVideoRequest();
        userId = UserPrefs.getValidUserId();
        request = new RecommendRequestSpec();
        builder = new RecommendResponseHandler<>();
    }

    public JSONObject getRequestJson(int page) {
        JSONObject requestJson = null;
        try {
            // Recreated on every call because buildUrl and getMethod depend on these objects, so
            // this must come before them.
            initHelper();
            requestJson = new JSONObject();
            url = buildUrl(page);
            body = getBody();
            method = getMethod();
            module = getModule();

            requestJson.put("url", url);
            requestJson.put("body", body);
            requestJson.put("method", method);
            requestJson.put("module", module);
            // putOpt leaves out the headers key when getHeaders returns null.
            requestJson.putOpt("headers", getHeaders());

            if (DebugLog.enabled)
                DebugLog.debug("DkSVProtocolHelper", "getRequestJson: " + requestJson.toString());
        } catch (JSONException e) {
            // On a JSON error the partly filled object is returned, not null, so callers can
            // receive a map that is missing some keys.
            e.printStackTrace();
            if (DebugLog.enabled)
                DebugLog.debug("DkSVProtocolHelper", "getRequestJson exception: " + (e != null ? e.getMessage() : ""));
        }

        return requestJson;
    }

    public String buildUrl(int page) {
        StringBuilder url = new StringBuilder();

        String[] configValues = NetworkUtils.getConfigValues(request.getConfigKey());

        // A null config falls back to the request's built-in URL; otherwise the first configured
        // value is the base. The query string is appended after either one.
        if (configValues == null) {
            url.append(request.getUrl());
        } else {
            url.append(configValues[0]);
        }

        // The page is passed through as given, with a fixed page size of 10.
        helper.addQueryParams(userId, page, 10);
        helper.fillBaseParams(request.getUrl(), true);
        Hashtable<String, Object> params = helper.buildParams();
        // The stored recommendation session is encoded and added after buildParams, so it is part
        // of the params set on the request below.
        params.put("session", EncodeUtils.encode(PreferenceStore.getRecSvDataSession()));
        request.setParams(params);
        url.append(request.getGetRequestParams());

        return url.toString();
    }

    public void handleResponse(int stepNum, TingTabResponse response) {
        if (response == null)
            return;

        response.tingTabInfo = new RecommendResult();
        response.tingTabInfo.parseJson(response.responseBody);

        // Only steps 5 and 6 trigger the follow report, while stats are recorded for every
        // non-null response.
        if (stepNum == 5 || stepNum == 6) {
            TabTingReporter.report();
        }
        reportStats(response);
    }

    private void reportStats(TingTabResponse response) {
        RecommendResult result = response.tingTabInfo;
        if (result == null)
            return;
        ApmManager.getInstance().start("41069");
        // Success is HTTP 200 with result code 0. For a 200 with a non-zero code, fs carries that
        // code; for any other status, fs carries the HTTP status, e.g. 503. Both failure paths
        // record te E2.
        if (response.statusCode == 200) {
            if (result.getCode() == 0) {
                ApmManager.getInstance().record("41069", "state", "1");
            } else {
                ApmManager.getInstance().record("41069", "state", "0");
                ApmManager.getInstance().record("41069", "te", "E2");
                ApmManager.getInstance().record("41069", "fs", String.valueOf(result.getCode()));
                ApmManager.getInstance().record("41069", "position", "01");
            }
        } else {
            ApmManager.getInstance().record("41069", "state", "0");
            ApmManager.getInstance().record("41069", "te", "E2");
            ApmManager.getInstance().record("41069", "fs", String.valueOf(response.statusCode));
            ApmManager.getInstance().record("41069", "position", "01");
        }
        ApmManager.getInstance().record("41069", "para", "6");
        ApmManager.getInstance().end("41069");
    }

    public String getMethod() {
        // Read from the request object, so initHelper must have run first.
        return request.getRequestType();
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

    public String getAgentTag() {
        return "REC_DK";
    }

    public String getModule() {
        return "short_video";
    }
}
