/*
 * A shared base for signed playlist requests. Each instance seeds its params table with the client
 * version, app id, platform and area code. Subclasses add their own keys and then call signParams,
 * which hashes the sorted query text wrapped in the configured key and stores the digest as
 * signature. buildExtraParams supplies per-request header values. The static helpers build APM
 * error records and gzip JSON request bodies.
 */
package com.zaltatro.android.netmusic.bills.special.superior.protocol;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.fanxing.util.GzipUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class SpecialRequestBase {
    /**
     * Hashtable rejects null keys and values with NullPointerException, so every value put here,
     * including those in the initializer, must be non-null. Keys live as long as the object:
     * requests add or overwrite them but never clear them.
     */
    protected Hashtable<String, Object> params = new Hashtable<>();
    private String signKey = ConfigManager.getInstance().getConfigValue(AppConstants.SIGN_KEY_CONFIG);
    private String clientVersion = String.valueOf(DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
    private String appId = ConfigManager.getInstance().getConfigValue(AppConstants.APP_ID_CONFIG);
    private String areaCode = UserPrefs.getKey80Value();
    private String platform = DisplayUtils.getPlatformName(KGCommonApplication.getContext());

    {
        // This block runs after the field initializers above it, so these values are already
        // computed.
        params.put("clientver", clientVersion);
        params.put("appid", appId);
        params.put("plat", platform);
        params.put("area_code", areaCode);
    }

    public String buildQueryString() {
        return ApiParams.joinSorted(params);
    }

    /**
     * Wraps content in signKey on both sides, then hashes it with MD5. For example, key K and
     * content a=1 hash the string Ka=1K. The digest replaces any existing signature entry.
     */
    public void sign(String content) {

        if (DebugLog.debugEnabled) {
            DebugLog.logVerbose("wuhqsignature", "before md5:" + content);
        }
        //拼接signkey + params + signkey，然后md5一下
        StringBuilder sb = new StringBuilder();
        sb.append(signKey).append(content).append(signKey);
        String mdContntent = new Md5Utils().md5(sb.toString());
        params.put("signature", mdContntent);
    }

    /**
     * Call this only after every other key is put, because only what is in params now is covered.
     * A second call replaces the earlier signature.
     */
    public void signParams() {
        // Removed first so that an earlier signature is not folded into the new content.
        params.remove("signature");
        String content = buildQueryString();
        sign(content);
    }

    public Map<String, String> buildExtraParams() {

        Map<String, String> extraParams = new HashMap<>();
        // Seconds rather than milliseconds: 12345678 ms becomes "12345". The HashMap also accepts
        // null values for mid and dfid.
        String clientTime = String.valueOf(System.currentTimeMillis() / 1000);
        String mid = DisplayUtils.getMid(KGCommonApplication.getContext());
        String dfid = PreferenceManager2.getInstance().getDfid();
        extraParams.put("clienttime", clientTime);
        extraParams.put("mid", mid);
        extraParams.put("dfid", dfid);
        return extraParams;
    }

    /**
     * Builds a fresh record holding only the error code and the message.
     */
    public static ApmRecord createApmRecord(String errorCode, String errorMessage) {
        ApmRecord record = new ApmRecord();
        record.setErrorCode(errorCode);
        record.setErrorMessage(errorMessage);
        return record;
    }

    /**
     * If gzip throws an IOException, the body falls back to the uncompressed bytes of the text.
     * The media type is the same on both paths.
     */
    public static RequestBody createGzipBody(String body) {
        byte[] bytes;
        try {
            byte[] after = GzipUtil.gzip(body, "UTF-8");
            bytes = after;
        } catch (IOException e) {
            DebugLog.logError(e);
            bytes = body.toString().getBytes();
        }
        return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), bytes);
    }

    /**
     * Keeps the headers in step with the body: Content-Encoding gzip is added only when
     * compression succeeds and removed on fallback. headers must be non-null and mutable.
     */
    public static RequestBody createGzipBodyWithHeaders(String body, Map<String, String> headers) {
        byte[] bytes;
        try {
            bytes = GzipUtil.gzip(body, "UTF-8");
            headers.put("Content-Encoding", "gzip");
        } catch (IOException e) {
            DebugLog.logError(e);
            bytes = body.toString().getBytes();
            headers.remove("Content-Encoding");
        }
        return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), bytes);
    }
}
