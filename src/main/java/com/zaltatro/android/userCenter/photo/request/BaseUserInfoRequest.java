/*
 * Base for the photo requests. Its constructor gathers the common parameters (app id, client
 * version, mid, client time in seconds and a key derived from them) into dragIcon, which
 * subclasses copy into their POST JSON bodies.
 */
package com.zaltatro.android.userCenter.photo.request;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.protocol.BaseRequest;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Hashtable;

public abstract class BaseUserInfoRequest extends BaseRequest {
    protected long timestamp;
    public BaseUserInfoRequest() {
        long appid;
        try {
            // Any failure reading or parsing the configured app id falls back to the fixed default
            // below.
            appid = Long.valueOf(ConfigManager.getInstance().getConfig(ConfigKeys.USERINFO_APPID));
        } catch (Exception e) {
            appid = 1005L;
            if (DebugLog.enabled) {
                DebugLog.log("AbsUserInfoRequestPackage", "get appid error");
            }
        }

        String apiKey = ConfigManager.getInstance().getConfig(ConfigKeys.USERINFO_APPKEY);
        int appVersionCode = UserAccountUtils.getVersionCode(KGCommonApplication.getContext());
        String mid = DisplayUtils.getMid(KGCommonApplication.getContext());
        // Captured once per request object, so clienttime, the key and any subclass reuse of
        // timestamp all carry the same second.
        timestamp = (int) (System.currentTimeMillis() / 1000);

        dragIcon = new Hashtable<>();
        dragIcon.put("appid", appid);
        dragIcon.put("clientver", appVersionCode);
        dragIcon.put("mid", mid);
        dragIcon.put("clienttime", timestamp);
        dragIcon.put("key", UserAccountUtils.getKey(appid, apiKey, appVersionCode, "" + timestamp));
    }

    /**
     * Returns the valid user id from UserPrefs; subclasses send it as the userid field.
     */
    public long getServerTime() {
        return UserPrefs.getValidUserId();
    }

    @Override
    public String getGetRequestParams() {
        return "";
    }
}
