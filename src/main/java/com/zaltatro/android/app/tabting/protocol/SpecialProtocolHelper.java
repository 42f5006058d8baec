/*
 * Builds the POST request for playlist recommendations and parses the reply into a
 * CategorySpecialResult. getRequestJson stores the page and recreates the loader. It then reads
 * the configured URL, builds the JSON body, and merges the loader's headers with a User-Agent.
 * getBody also records in hasNext whether another page exists, and handleResponse reads that
 * later, so a response must belong to the most recent getRequestJson. handleResponse parses using
 * the command's speed and pitch, saves an upload timestamp when the result is valid and more pages
 * remain, then records one APM event.
 */
package com.zaltatro.android.app.tabting.protocol;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.tabting.x.queue.data.command.SpeedCommand;
import com.zaltatro.android.app.tabting.x.feed.data.response.SpecialResponse;
import com.zaltatro.android.mymusic.personalfm.DailyBillsPreference;
import com.zaltatro.android.netmusic.discovery.CategorySpecialResult;
import com.zaltatro.android.recommend.SpecialRecommendLoader;
import com.zaltatro.android.recommend.SpecialRecommendLoader.SpecialListConverterFactory;
import com.zaltatro.android.recommend.SpecialRecommendLoader.SpecialRecommendParams;
import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.common.network.NetworkSync;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.network.useragent.UserAgentUtils;
import com.zaltatro.common.utils.DebugLog;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecialProtocolHelper extends BaseProtocolHelper {

    private SpecialRecommendLoader helper;
    /**
     * Set as a side effect of getBody from prepareClientPlaylist, and read only in handleResponse.
     */
    private boolean hasNext;
    /**
     * Stored by getRequestJson before getBody runs, because getBody puts it into the paging
     * params.
     */
    private int page;

    public void initHelper() {
        helper = new SpecialRecommendLoader();
    }

    public JSONObject getRequestJson(int page) {
        this.page = page;
        JSONObject requestJson = null;
        try {
            // getHeaders reads the loader, so the loader must be recreated before the headers are
            // built.
            initHelper();
            requestJson = new JSONObject();
            url = getUrl();
            body = getBody();
            method = getMethod();
            module = getModule();

            requestJson.put("url", url);
            requestJson.put("body", body);
            requestJson.put("method", method);
            requestJson.put("module", module);
            requestJson.putOpt("headers", getHeaders());

            if (DebugLog.enabled)
                DebugLog.debug("SpecialProtocolHelper", "getRequestJson: " + requestJson.toString());

        } catch (JSONException e) {
            e.printStackTrace();
            if (DebugLog.enabled)
                DebugLog.debug("SpecialProtocolHelper", "getRequestJson exception: " + (e != null ? e.getMessage() : ""));
        }

        return requestJson;
    }

    /**
     * Builds the request URL.
     */
    private String getUrl() {
        StringBuilder builder = new StringBuilder();
        // Only the first configured value is used, with no query string, because paging travels in
        // the POST body.
        builder.append(NetworkUtils.getKeyValuesOrDefault(AppConstants.SPECIAL_RECOMMEND_URL,
                "http://specialrec.service.zaltatro.com/special_recommend")[0]);
        return builder.toString();
    }

    public String getBody() {
        SpecialRecommendParams params = new SpecialRecommendParams();
        params.setCategoryParams(0, 3, 1, 1, 1);
        // The stored page goes in here with the fixed values 8 and 10.
        params.setModuleAndPaging(8, page, 10);
        hasNext = params.prepareClientPlaylist();

        String body = params.buildJsonString();

        if (DebugLog.enabled)
            DebugLog.debug("SpecialProtocolHelper", "getBody: " + body);
        return body;
    }

    public JSONObject getHeaders() {
        Map<String, String> headers = helper.getHeaders();
        this.headers = new JSONObject();
        try {
            // Loader headers are copied first and User-Agent last, so the built agent replaces any
            // User-Agent the loader supplied.
            Set<String> keys = headers.keySet();
            for (String key : keys) {
                this.headers.put(key, headers.get(key));
            }
            this.headers.put("User-Agent",
                    UserAgentUtils.buildUserAgent(NetworkSync.getInstance(), getAgentTag()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this.headers;
    }

    public void handleResponse(SpecialResponse response, SpeedCommand command) {
        if (response == null)
            return;

        response.result = new CategorySpecialResult();
        // The command's speed is passed to the parser and its pitch is copied onto the result, so
        // command must be non-null.
        SpecialListConverterFactory.parseSpecialList(response.responseBody, response.result, command.getSpeed(), false, false);
        response.result.pitch = command.getPitch();

        if (response.result.isValid()) {
            // The timestamp is saved only when the result is valid and the last getBody found
            // another page.
            if (hasNext) {
                DailyBillsPreference.getInstance().savePreUploadGuessSpecialTime();
            }
        }

        //上报统计
        reportStats(response);
    }

    private void reportStats(SpecialResponse response) {
        CategorySpecialResult result = response.result;
        if (result == null)
            return;
        ApmManager.getInstance().start("41069");
        // Success is HTTP 200 with a valid result. A 200 with an invalid result records te E2 and
        // its failState, and any other status records te E3 and that status.
        if (response.statusCode == 200) {
            if (result.isValid()) {
                ApmManager.getInstance().record("41069", "state", "1");
            } else {
                ApmManager.getInstance().record("41069", "state", "0");
                ApmManager.getInstance().record("41069", "te", "E2");
                ApmManager.getInstance().record("41069", "fs", String.valueOf(result.failState));
                ApmManager.getInstance().record("41069", "position", "01");
            }
        } else {
            ApmManager.getInstance().record("41069", "state", "0");
            ApmManager.getInstance().record("41069", "te", "E3");
            ApmManager.getInstance().record("41069", "fs", String.valueOf(response.statusCode));
            ApmManager.getInstance().record("41069", "position", "01");
        }
        ApmManager.getInstance().record("41069", "para", "5");
        ApmManager.getInstance().end("41069");
    }

    public String getMethod() {
        return "POST";
    }


    public String getModule() {
        return "special";
    }

    public String getAgentTag() {
        return "REC_SPECIAL";
    }
}
