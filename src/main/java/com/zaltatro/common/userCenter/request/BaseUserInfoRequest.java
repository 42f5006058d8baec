/*
 * Common base for user-service requests. Its constructor fills the inherited dragIcon map with the
 * shared parameters that subclasses copy into their bodies: app id, client version, mid,
 * clienttime, a key built from these, and dfid. It also fixes clientTime so encrypted payloads and
 * the map carry one timestamp. buildCommonParams replaces that key with a signature over the map,
 * while getGetRequestParams returns only a dfid query.
 */
package com.zaltatro.common.userCenter.request;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Hashtable;

public abstract class BaseUserInfoRequest extends AbstractNetRequest {
    protected long clientTime;

    public BaseUserInfoRequest() {
        String appid;

        long lAppId;
        try {
            appid = ConfigManager.getInstance().getString(ConfigKeys.USER_APP_ID);
            // If the configured id is missing or not numeric, Long.valueOf throws and the fallback
            // 1005 is used instead.
            lAppId = Long.valueOf(appid);
        } catch (Exception e) {
            if (DebugLog.debug) {
                DebugLog.logError("AbsUserInfoRequestPackage", "get appid error");
            }
            lAppId = 1005L;
        }
        String secret = ConfigManager.getInstance().getString(ConfigKeys.USER_APP_KEY);
        int clientVersion = UserAccountUtils.getClientVersion(KGCommonApplication.getContext());
        String mid = DisplayUtils.getMid(KGCommonApplication.getContext());
        // Current time in seconds. The same value goes into clienttime and into the key below, so
        // both describe one moment.
        clientTime = (int) (System.currentTimeMillis() / 1000);
        // A fresh Hashtable per request object. Hashtable rejects null values, so a null mid or
        // dfid makes this constructor throw.
        dragIcon = new Hashtable();
        dragIcon.put("appid", lAppId);
        dragIcon.put("clientver", clientVersion);
        dragIcon.put("mid", mid);
        dragIcon.put("clienttime", clientTime);
        dragIcon.put("key", UserAccountUtils.buildKey(lAppId, secret, clientVersion,
                "" + clientTime));
        dragIcon.put("dfid", PreferenceManager2.getInstance().getDfid());
    }

    /**
     * Changes dragIcon in place. The signature covers every entry present at this moment,
     * including uuid, plat and dfid set just before it. An empty dfid is replaced by "-" before
     * signing, and entries added after this call are not signed.
     */
    protected String buildCommonParams() {
        // the signature takes the place of the key
        dragIcon.remove("key");
        dragIcon.put("uuid", PreferenceManager2.getInstance().getUuid());
        dragIcon.put("plat", "1");
        String dfid = PreferenceManager2.getInstance().getDfid();
        if (TextUtils.isEmpty(dfid)) {
            dfid = "-";
        }
        dragIcon.put("dfid", dfid);
        // A non-empty extra sign key switches to the three-argument sign; null or empty uses the
        // app key alone.
        if (TextUtils.isEmpty(getExtraSignKey())) {
            dragIcon.put(
                    "signature",
                    com.zaltatro.common.userinfo.cache.SsaUtils.sign(dragIcon,
                            ConfigManager.getInstance().getString(ConfigKeys.USER_APP_KEY)));
        } else {
            dragIcon.put(
                    "signature",
                    com.zaltatro.common.userinfo.cache.SsaUtils.sign(dragIcon, getExtraSignKey(),
                            ConfigManager.getInstance().getString(ConfigKeys.USER_APP_KEY)));
        }

        return super.getGetRequestParams();
    }

    @Override
    public String getGetRequestParams() {
        String dfid = PreferenceManager2.getInstance().getDfid();
        // dfid is appended as is, so a null dfid yields "?dfid=null".
        String p = "?dfid=" + dfid;
        return p;
    }

    /**
     * Returns the logged-in user's id from UserPrefs, not a request field. UserListRequest
     * compares it with its target.
     */
    public long getUserId() {
        return UserPrefs.getValidUserId();
    }

    /**
     * Subclasses return a non-empty key here to change how buildCommonParams signs.
     */
    protected String getExtraSignKey() {
        return null;
    }
}
