/*
 * Describes the request for recommended long-audio albums from the openapi module and parses the
 * album list it returns. getRequestJson fills the inherited url, body, method and module fields
 * and packs them with the headers into one JSONObject. The headers carry a User-Agent tagged
 * REC_RADIO plus a module id from ApiHeaders. After the reply arrives, assembleData stores the
 * parse that AlbumListParser makes of the body on the RadioResponse.
 */
package com.zaltatro.android.app.tabting.protocol;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.tabting.x.feed.data.response.RadioResponse;
import com.zaltatro.android.audiobook.api.ApiHeaders;
import com.zaltatro.android.audiobook.protocol.AlbumListParser;
import com.zaltatro.common.network.NetworkContext;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.network.useragent.UserAgentHelper;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class RecRadioProtocolHelper extends BaseProtocolHelper {
    /**
     * The JSONObject exists before any put, so on a JSONException it is returned with only the
     * keys set before the failure.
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
                DebugLog.d("ProgramProtocolHelper", "getRequestJson: " + requestJson.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (DebugLog.enabled) {
                DebugLog.d("ProgramProtocolHelper", "getRequestJson exception: " +
                        (e != null ? e.getMessage() : ""));
            }
        }

        return requestJson;
    }

    public String getUrl(final int start) {
        // Uses the first configured value for RADIO_RECOMMEND_URL, or the literal address,
        // followed by the query string from AlbumListParser.
        return NetworkUtils.getKeyValuesOrDefault(AppConstants.RADIO_RECOMMEND_URL,
                "http://openapi.musicapp.example/longaudio/v1/album/recommend")[0] + "?" + AlbumListParser.buildQueryString();
    }

    public void assembleData(final int start,
                             final RadioResponse result) {
        // Null input is ignored; otherwise radioProgram is replaced with the parsed list.
        if (result == null) {
            return;
        }

        result.radioProgram = AlbumListParser.parseAlbumList(result.responseBody);
    }

    public String getSourceTag() {
        return "REC_RADIO";
    }

    public String getBody() {
        return "";
    }

    public String getMethod() {
        return "GET";
    }

    public String getModule() {
        return "openapi";
    }

    public JSONObject getHeaders() {
        headers = new JSONObject();
        try {
            headers.put("User-Agent", UserAgentHelper.build(NetworkContext.getBaseUserAgent(),
                    getSourceTag()));
            // Runs after the User-Agent put, so if that put throws, the module id is never added.
            ApiHeaders.putModuleId(headers, ApiHeaders.audioAppConfig.getCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return headers;
    }

}
