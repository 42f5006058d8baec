/*
 * Builds the signed common query parameters and JSON headers for guide requests. addSignature
 * gathers the app id, client version, a seconds timestamp, device id, user id and device
 * fingerprint into a fresh params map. It then adds a signature computed over those values and the
 * request body, and subclasses send params together with getHeaders.
 */
package com.zaltatro.android.mymusic.playlist.postguide.protocol;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.mymusic.cloudlist.BaseCloudRequest;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * 请求基类
 */

public class BaseProtocol {

    public static final String TAG = BaseProtocol.class.getSimpleName();

    /**
     * Replaced on every addSignature call, so it holds only the latest request's values. It is
     * null until the first call.
     */
    protected Hashtable<String, Object> params;
    private String clientVer;
    private String appId;
    private long timestamp;
    private String mid;    //MID
    private String uuid;   //UID
    private String dfid;

    private String prefix = "";
    public String requestUrl = null;
    public String requestBody = null;

    /**
     * The body text passed in feeds signMap, so it must be the same text that is later sent.
     */
    public void addSignature(String requestBody) {
        params = new Hashtable<>();
        //获取客户端版本号
        clientVer = String.valueOf(DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
        //获取AppId
        appId = ConfigManager.getInstance().getConfig(AppConstants.APP_ID_KEY);
        //获取时间戳
        timestamp = System.currentTimeMillis() / 1000;
        // 设备ID
        mid = StringUtils.encode(DisplayUtils.getDeviceId(KGCommonApplication.getContext()));
        // 用户ID
        uuid = String.valueOf(UserPrefs.getValidUserId());
        // 设备指纹
        dfid = PreferenceManager2.getInstance().getDfid();

        // Hashtable rejects null values, so a null from any lookup above makes put throw
        // NullPointerException out of this method before signing.
        params.put("appid", appId);
        params.put("clientver", clientVer);
        params.put("clienttime", timestamp);
        params.put("mid", mid);
        params.put("uuid", uuid);
        params.put("dfid", dfid);

        try {
            params.put("signature", com.zaltatro.common.network.ApiParams.signMap(params, requestBody));
        } catch (Exception e) {
            // A signing failure is only logged, and params then goes out without a signature
            // entry.
            e.printStackTrace();
            if (DebugLog.isDebugEnabled()) {
                DebugLog.logException(e);
            }
        }
    }

    /**
     * Builds a new map on each call; its content type matches the media type of the JSON body.
     */
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json;charset=utf-8");
        return headers;
    }
}
