/*
 * Builds the GET request description for the musicphoto module and parses its reply.
 * getRequestJson sets the inherited url, body, method and module fields, then writes them and the
 * headers into a single JSONObject. The headers hold one User-Agent built from the base agent and
 * the REC_MUSIC_PIC tag. After the reply arrives, assembleData turns the AlbumResponse body into
 * an AlbumContentResponse kept on that same response object.
 */
package com.zaltatro.android.app.tabting.protocol;

import com.zaltatro.android.albumsquare.square.content.like.ItemInfo;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentResponse;
import com.zaltatro.android.app.tabting.x.feed.data.response.AlbumResponse;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.network.NetworkContext;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.network.useragent.UserAgentHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.allinone.base.common.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 听界面--音乐相册--推荐数据--协议接口
 */
public class MusicPicProtocolHelper extends BaseProtocolHelper {
    /**
     * Because the JSONObject exists before the first put, a JSONException returns it partly filled
     * rather than null.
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
                DebugLog.d("MusicPicProtocolHelper", "getRequestJson: " + requestJson.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (DebugLog.enabled) {
                DebugLog.d("MusicPicProtocolHelper", "getRequestJson exception: " +
                        (e != null ? e.getMessage() : ""));
            }
        }

        return requestJson;
    }

    public String getUrl(final int start) {
        // Reads the first configured address for MUSIC_PHOTO_URL, falling back to the literal one,
        // and adds the query string from ItemInfo.
        return NetworkUtils.getKeyValuesOrDefault(ConfigKeys.MUSIC_PHOTO_URL,
                "http://musicphoto.musicapp.example/v1/article/app_home_recommend")[0] + "?" + ItemInfo.buildQueryString();
    }

    public void assembleData(final int start,
                             final AlbumResponse result) {
        // Returns early on null; otherwise albumContent is replaced by the parse of responseBody.
        if (result == null) {
            return;
        }

        result.albumContent = JsonUtils.fromJson(result.responseBody, AlbumContentResponse.class);
        DebugLog.print("MusicPicProtocolHelper", " assembleData ");
    }

    public String getSourceTag() {
        return "REC_MUSIC_PIC";
    }

    public String getBody() {
        // The empty object serialises to {}, which becomes the body text of this GET request.
        JSONObject postJson = new JSONObject();
        return postJson.toString();
    }

    public String getMethod() {
        return "GET";
    }

    public String getModule() {
        return "musicphoto";
    }

    public JSONObject getHeaders() {
        // Each call replaces the inherited headers field with a new object and returns it, so
        // field and result are the same instance; a failing put leaves it empty.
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
