/*
 * Collects the common signed query parameters for a request: app id, client version, time in
 * seconds, machine id, user id and dfid. It then adds a signature computed over those parameters
 * and the request body. fillSignedParams replaces params on each call, so subclasses must call it
 * before reading params. The first call per instance also creates a six-character random key, and
 * aesKey and aesIv are derived from its MD5 digest.
 */
package com.zaltatro.android.mymusic.playlist.postrecord.network;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.mymusic.cloudlist.BaseCloudRequest;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class SignedParams {
    public static final String TAG = SignedParams.class.getSimpleName();

    /**
     * Hashtable accepts no null values, so every value put into it must be non-null or put throws.
     */
    protected Hashtable<String, Object> params;
    private String appId;
    private String clientVersion;
    private long timestamp;
    private String machineId;
    private String uuid;
    private String dfid;

    private String randomKey = "";
    public String aesKey = null;
    public String aesIv = null;

    /**
     * Call once per request with the exact body text that will be sent. If signing throws, params
     * is left without a signature and the error is only logged.
     */
    public void fillSignedParams(String requestStr) {
        params = new Hashtable<>();

        // 添加签名参数
        clientVersion = String.valueOf(DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
        appId = ConfigManager.getInstance().getString(AppConstants.POST_RECORD_APPID);
        // Seconds, not milliseconds: for example 12,345 ms becomes 12 through integer division.
        timestamp = System.currentTimeMillis() / 1000;
        machineId = StringUtils.toMid(DisplayUtils.getDeviceId(KGCommonApplication.getContext()));
        uuid = String.valueOf(UserPrefs.getValidUserId());
        dfid = PreferenceManager2.getInstance().getDfid();

        params.put("appid", appId);
        params.put("clientver", clientVersion);
        params.put("clienttime", timestamp);
        params.put("mid", machineId);
        params.put("uuid", uuid);
        params.put("dfid", dfid);

        // Creates the key and the AES fields only on the first call per instance; later calls
        // return the stored key.
        randomKey = getOrCreateRandomKey();

        try {
            // The signature covers both the parameters collected above and the body string, so it
            // must be computed after all parameters are in place.
            String signature = com.zaltatro.common.network.ApiParams.signMap(params, requestStr);
            params.put("signature", signature);
        } catch (Exception e) {
            e.printStackTrace();

            if (DebugLog.isDebug()) {
                DebugLog.logException(e);
            }
        }
    }

    /**
     * Returns a new map holding only the JSON content type.
     */
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();

        headers.put("Content-Type", "application/json;charset=utf-8");

        return headers;
    }

    /**
     * Returns the stored key if there is one. Otherwise it draws six characters from the 62
     * letters and digits, then sets aesKey to the first 16 and aesIv to the next 16 characters of
     * the key's MD5 text. This needs a digest of at least 32 characters, or substring throws.
     */
    protected String getOrCreateRandomKey() {
        if (!TextUtils.isEmpty(randomKey))
            return randomKey;

        char[] str = new char[6];
        String dic = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < str.length; i++) {
            str[i] = dic.charAt(random.nextInt(62));
        }

        randomKey = new String(str);
        aesKey = new Md5Utils().getMd5(randomKey).substring(0, 16);
        aesIv = new Md5Utils().getMd5(randomKey).substring(16, 32);
        if (DebugLog.DEBUG)
            DebugLog.debug("getRandomAesStr", "random key created");

        return randomKey;
    }
}
