/*
 * Submits a lyric request for a song to the server configured under LYRIC_REQUEST_URL and reports
 * the outcome in a LyricResult. fetch stores the hash and file name on the instance and checks the
 * network. It sends only when this pair differs from the last pair the server accepted.
 * LyricRequest supplies a POST body built from those fields. LyricResponseCallback parses the
 * reply and, on status 1, records the pair in static fields shared by all instances. No network or
 * any failure gives error true, a skipped request gives both flags false, and a parsed reply gives
 * success true.
 */
package com.zaltatro.android.app.player.lyric;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.DisplayUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class LyricFetcher {
    /**
     * hash and fileName are set by each fetch and read later by buildRequestBody and the response
     * callback, so one instance must not run two fetches at once.
     */
    private String hash;
    private String fileName;
    /**
     * Static, so a pair accepted through any instance suppresses that same pair on all instances
     * for the life of the process.
     */
    private static String lastHash; // 上次提交过的歌曲hash值
    private static String lastFileName; // 上次提交过的fileName
    private Context context;

    public LyricFetcher(Context context) {
        this.context = context;
    }

    public LyricResult fetch(String hash, String fileName) {
        this.hash = hash;
        this.fileName = fileName;

        LyricResult result = new LyricResult();
        // Checked before anything else, so with no network even a repeated pair reports an error
        // rather than a skip.
        if (!MusicStoreUtils.isNetworkAvailable(context)) { // 未联网
            result.setSuccess(false);
            result.setError(true);
            return result;
        }
        // Example: after ("A", "x.mp3") was accepted, fetch("A", "x.mp3") sends nothing, while
        // fetch("A", "y.mp3") or fetch("B", "x.mp3") sends again.
        if (isRequestNeeded()) {
            LyricRequest lyricRequest = new LyricRequest();
            ResponseHandler handler = new LyricResponseCallback();
            try {
                NetworkManager.getInstance().request(lyricRequest, handler);
                // Called right after request returns, so it parses whatever response text the
                // handler holds at that point. An exception from either call marks the result as
                // an error.
                handler.getResponseData(result);
            } catch (Exception e) {
                result.setSuccess(false);
                result.setError(true);
            }
        } else {
            if (DebugLog.isDebug) {
                DebugLog.debug("xyLyrc", "same hash,return directly");
            }
            // Both flags false tells the caller that nothing was sent; an empty hash also ends
            // here.
            result.setSuccess(false);
            result.setError(false);
        }

        return result;
    }

    /**
     * The top level holds appid, clientver, clienttime in seconds, and key, which is the lowercase
     * MD5 of appId + key + version + time. The song fields go under data. Example: at
     * 1234567890123 ms the time is "1234567890", used as clienttime, as addtime and inside the
     * MD5.
     */
    private HttpEntity buildRequestBody() {
        String appId = String.valueOf(ConfigManager.getInstance().getInt(ConfigKeys.APP_ID));
        String key = ConfigManager.getInstance().getString(ConfigKeys.APP_KEY);
        String version = String.valueOf(DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
        String time = String.valueOf(System.currentTimeMillis() / 1000);

        JSONObject entity = new JSONObject();
        JSONObject data = new JSONObject();
        Md5Utils mu = new Md5Utils();
        try {
            entity.put("appid", appId);
            entity.put("clientver", version);
            entity.put("clienttime", time);
            entity.put("key", mu.getMd5(appId + key + version + time).toLowerCase());
            data.put("filename", fileName);
            data.put("hash", hash);
            data.put("duration", 0);
            data.put("krcid", 0);
            data.put("errtype", 5);
            data.put("addtime", time);
            data.put("userid", UserPrefs.getValidUserId());
            data.put("username", UserPrefs.getUserName());
            data.put("platform", 5);
            data.put("version", version);
            data.put("explain", "");
            entity.put("data", data);

        } catch (JSONException e) {
            // A JSONException is only logged; the body is still sent with whatever fields were put
            // before it.
            DebugLog.printException(e);
        }

        try {
            if (DebugLog.isDebug)
                DebugLog.debug("xyLyrc", "求歌词" + entity.toString());
            return new StringEntity(entity.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            if (DebugLog.isDebug)
                DebugLog.log(e.getMessage());
        }

        // Reached only when UTF-8 encoding is reported unsupported.
        return null;
    }

    private boolean isRequestNeeded() {
        // A null or empty hash never sends; otherwise a change in either the hash or the file name
        // does.
        return !TextUtils.isEmpty(hash) && (!hash.equals(lastHash) || !fileName.equals(lastFileName));
    }

    /**
     * An inner class, so the body can read the enclosing fetcher's hash and fileName. The body is
     * rebuilt each time getPostRequestEntity is called.
     */
    private class LyricRequest extends AbstractNetRequest {

        @Override
        public String getRequestModuleName() {
            return "Playback";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConstants.LYRIC_REQUEST_URL;
        }

        /**
         * No query string and no extra headers; everything goes in the POST body.
         */
        @Override
        public String getGetRequestParams() {
            return null;
        }

        @Override
        public Header[] getHttpHeaders() {
            return null;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return buildRequestBody();
        }
    }

    private class LyricResponseCallback extends BaseHttpCallback {

        @Override
        public void getResponseData(Object responseObject) {
            // fetch passes its LyricResult here, and any other object would throw
            // ClassCastException, which fetch catches as an error.
            handleResponse((LyricResult) responseObject);

        }

        /**
         * Any reply that parses as JSON with an int status counts as success. Only status 1 also
         * records the pair, so after any other status the next identical fetch sends again. A
         * missing status or invalid JSON throws and sets the error flags.
         */
        public void handleResponse(LyricResult result) {

            try {
                JSONObject jsonObject = new JSONObject(responseString);
                if (jsonObject.getInt("status") == 1) {// 成功
                    lastHash = hash;
                    lastFileName = fileName;
                }

                result.setError(false);
                result.setSuccess(true);
            } catch (Exception ex) {
                result.setError(true);
                result.setSuccess(false);
            }
        }
    }

}
