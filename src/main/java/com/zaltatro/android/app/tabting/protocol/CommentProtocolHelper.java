package com.zaltatro.android.app.tabting.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.tabting.x.feed.data.response.CommentResponse;
import com.zaltatro.common.network.NetworkContext;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.network.useragent.UserAgentHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.allinone.base.common.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the request descriptor of the listen tab's hot-comments card (url, body, method, module
 * and headers) and reads the module's answer: the "data" object of the body, with one page of
 * comments and the number of pages.
 */
public class CommentProtocolHelper extends BaseProtocolHelper {

    /** The request for page (from 1) with pageSize comments; on a JSONException what was built. */
    public JSONObject getRequestJson(int page, int pageSize) {
        JSONObject requestJson = new JSONObject();
        try {
            url = getUrl(page, pageSize);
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

    public String getUrl(int page, int pageSize) {
        return NetworkUtils.getKeyValuesOrDefault(AppConstants.COMMENT_RECOMMEND_LIST_URL,
                "https://comment.musicapp.example/v1/rec_comments")[0]
                + "?page=" + page + "&pagesize=" + pageSize;
    }

    /** Fills response.data from the body; an empty or non-JSON body leaves it null. */
    public void parseResponse(CommentResponse response) {
        if (response == null || TextUtils.isEmpty(response.responseBody)) {
            return;
        }
        try {
            JSONObject root = new JSONObject(response.responseBody);
            JSONObject data = root.optJSONObject("data");
            if (data != null) {
                response.data = JsonUtils.fromJson(data.toString(), CommentResponse.Data.class);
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
        return "comment";
    }

    public JSONObject getHeaders() {
        headers = new JSONObject();
        try {
            headers.put("User-Agent", UserAgentHelper.build(NetworkContext.getBaseUserAgent(), "REC_COMMENT"));
        } catch (JSONException e) {
            DebugLog.printThrowable(e);
        }
        return headers;
    }
}
