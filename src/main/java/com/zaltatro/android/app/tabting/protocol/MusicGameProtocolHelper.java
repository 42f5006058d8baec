/*
 * Builds the request description for the music game feed and turns its reply into a typed object.
 * getRequestJson fills the inherited url, body, method and module fields from the getters, then
 * copies them, with the User-Agent headers, into one JSONObject under the keys url, body, method,
 * module and headers. After the response arrives, assembleData parses its body into a
 * GameContentResponse stored on the same response object.
 */
package com.zaltatro.android.app.tabting.protocol;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.minigame.api.CommonParams;
import com.zaltatro.android.app.minigame.api.GameContentResponse;
import com.zaltatro.android.app.tabting.x.feed.data.response.GameResponse;
import com.zaltatro.common.network.NetworkContext;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.network.useragent.UserAgentHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.allinone.base.common.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicGameProtocolHelper extends BaseProtocolHelper {
    /**
     * The JSONObject is created before any put, so a JSONException still returns it, holding only
     * the keys added before the failure; costtime is handed on as the start argument of getUrl.
     */
    public JSONObject getRequestJson(final int costtime) {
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
                DebugLog.d("MusicGameProtocolHelper", "getRequestJson: " + requestJson.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (DebugLog.enabled) {
                DebugLog.d("MusicGameProtocolHelper", "getRequestJson exception: " +
                        (e != null ? e.getMessage() : ""));
            }
        }

        return requestJson;
    }

    public String getUrl(final int start) {
        // Takes the first entry of the array returned for the config key, with the literal address
        // as the fallback, and appends the query that CommonParams builds from start.
        return NetworkUtils.getKeyValuesOrDefault(AppConstants.MUSIC_GAME_URL,
                "https://h5activity.musicapp.example/game/v2/music_game")[0] +
                "?" + CommonParams.buildQueryString(start);
    }

    public void assembleData(final int start,
                             final GameResponse result) {
        // A null response is left alone; otherwise gameContent is replaced by the parse of
        // responseBody.
        if (result == null) {
            return;
        }

        result.gameContent =
                JsonUtils.fromJson(result.responseBody,
                        GameContentResponse.class);
        DebugLog.print("MusicGameProtocolHelper", " assembleData ");
    }

    public String getSourceTag() {
        return "music_game";
    }

    public String getBody() {
        // An empty JSONObject serialises to {}, so this GET request carries that text as its body.
        JSONObject postJson = new JSONObject();
        return postJson.toString();
    }

    public String getMethod() {
        return "GET";
    }

    public String getModule() {
        return "music_game";
    }

    public JSONObject getHeaders() {
        // Each call stores a fresh object in the inherited headers field and returns that same
        // instance; if the put fails it stays empty.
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
