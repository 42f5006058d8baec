/*
 * Builds the request for the video and live-room recommendation feed and parses its reply into a
 * FanxingRoomInfo. getRequestJson recreates the API helper and request builder. It then builds the
 * URL from the caller's arguments, the body from the helper's next page, and the method and
 * headers from the same builder. getBody stores that page in a field, and handleResponse later
 * passes it to the parser along with the command's step, so a response should follow its own
 * getRequestJson. Stats are recorded after every parse attempt, whether it succeeds or throws.
 */
package com.zaltatro.android.app.tabting.protocol;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.fanxing.api.FanxingApi;
import com.zaltatro.android.app.fanxing.spv.entity.FanxingRoomInfo;
import com.zaltatro.android.app.tabting.x.queue.data.command.MixCommand;
import com.zaltatro.android.app.tabting.x.feed.data.response.FanxingResponse;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.common.network.NetworkSync;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.network.useragent.UserAgentUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Hashtable;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频/直播
 */
public class VideoProtocolHelper extends BaseProtocolHelper {

    private FanxingApi helper;
    private FanxingApi.RequestBuilder request;
    /**
     * The page chosen by helper.getNextPage in getBody, not the page argument of getRequestJson.
     * It is used again when parsing the reply.
     */
    private int page;

    public void initHelper() {
        helper = new FanxingApi();
        request = new FanxingApi.RequestBuilder();
    }

    public void handleResponse(FanxingResponse response, MixCommand cmd) {
        if (response == null)
            return;

        // Created before parsing so that reportStats always has a non-null result, even if parsing
        // throws.
        response.fanxingInfo = new FanxingRoomInfo();
        try {
            helper.parseResponse(page, response.fanxingInfo, response.responseBody, cmd.getStep(), false);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (FanxingApi.FanxingApiException e) {
            e.printStackTrace();
        } finally {
            // Runs in finally, so a failed parse is still reported, based on whatever state the
            // parser left in the result.
            reportStats(response);
        }
    }

    public String buildUrl(int current, int page, int commandId) {
        StringBuilder url = new StringBuilder();
        // The first configured value is the base URL, and the builder's query string is appended
        // to it.
        url.append(NetworkUtils.getConfigValues(AppConstants.VIDEO_RECOMMEND_URL)[0]);
        // Screen size is read from the app context. The sixth argument is 5 when current is 0 and
        // 1 otherwise, e.g. current 3 passes 1.
        Hashtable<String, Object> requestParams = helper.buildFanxingParams(6,
                DisplayUtils.getScreenWidth(KGCommonApplication.getContext()),
                DisplayUtils.getScreenHeight(KGCommonApplication.getContext()),
                current, 0,
                current == 0 ? 5 : 1,
                page, commandId, 1);
        request.setParams(requestParams);
        url.append(request.getGetRequestParams());
        return url.toString();
    }

    public JSONObject getRequestJson(int current, int page, int commandId) {
        JSONObject requestJson = null;
        try {
            // buildUrl, getBody, getMethod and getHeaders all use these objects, so they are
            // recreated first. buildUrl sets the builder's params before getBody prepares the same
            // builder.
            initHelper();
            requestJson = new JSONObject();
            url = buildUrl(current, page, commandId);
            body = getBody();
            method = getMethod();
            module = getModule();

            requestJson.put("url", url);
            requestJson.put("body", body);
            requestJson.put("method", method);
            requestJson.put("module", module);
            requestJson.putOpt("headers", getHeaders());

            if (DebugLog.enabled)
                DebugLog.debug("VideoProtocolHelper", "getRequestJson: " + requestJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            if (DebugLog.enabled)
                DebugLog.debug("VideoProtocolHelper", "getRequestJson exception: " + (e != null ? e.getMessage() : ""));
        }

        return requestJson;
    }

    public String getBody() {
        // Overwrites the page field, so the page that handleResponse parses with comes from here.
        page = helper.getNextPage();
        helper.prepareRequest(request, page);
        String body = request.buildBody();
        if (DebugLog.enabled)
            DebugLog.debug("VideoProtocolHelper", "getBody: " + body);
        return body;
    }

    public String getMethod() {
        return request.getRequestType();
    }

    public JSONObject getHeaders() {
        headers = new JSONObject();
        Header[] headerArr = request.getHeaders();
        try {
            // Builder headers are copied first and User-Agent last, so the built agent replaces
            // any User-Agent among them.
            for (Header header : headerArr) {
                headers.put(header.getName(), header.getValue());
            }
            headers.put("User-Agent",
                    UserAgentUtils.buildUserAgent(NetworkSync.getInstance(), getAgentTag()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return headers;
    }

    private void reportStats(FanxingResponse response) {
        FanxingRoomInfo result = response.fanxingInfo;
        if (result == null)
            return;
        ApmManager.getInstance().start("41069");
        // Success is HTTP 200 with state 1. A 200 with another state records te E2 and the error
        // code, and any other status records te E3 and that status.
        if (response.statusCode == 200) {
            if (result.getState() == 1) {
                ApmManager.getInstance().record("41069", "state", "1");
            } else {
                ApmManager.getInstance().record("41069", "state", "0");
                ApmManager.getInstance().record("41069", "te", "E2");
                ApmManager.getInstance().record("41069", "fs", String.valueOf(result.getErrorCode()));
                ApmManager.getInstance().record("41069", "position", "01");
            }


        } else {
            ApmManager.getInstance().record("41069", "state", "0");
            ApmManager.getInstance().record("41069", "te", "E3");
            ApmManager.getInstance().record("41069", "fs", String.valueOf(response.statusCode));
            ApmManager.getInstance().record("41069", "position", "01");
        }
        ApmManager.getInstance().record("41069", "para", "2");
        ApmManager.getInstance().end("41069");
    }

    public String getModule() {
        return "video";
    }

    public String getAgentTag() {
        return "REC_VIDEO";
    }
}
