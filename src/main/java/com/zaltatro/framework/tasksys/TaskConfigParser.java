/*
 * Applies two pieces of server config JSON to local state. parseAds copies the string at "ads" →
 * "val2" into PreferenceManager2 when it is non-empty. parseOpenId sets or clears the account open
 * id according to the "openid" and "is_delete" fields. clearOpenId removes the stored preference
 * key directly.
 */
package com.zaltatro.framework.tasksys;

import android.text.TextUtils;

import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.useraccount.AccountManager;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONObject;

public class TaskConfigParser {


    public static void parseAds(JSONObject object) {
        // A null object or a missing "ads" object leaves the saved value unchanged; optString
        // yields an empty string for a missing "val2", which the next check also skips.
        if (object == null)
            return;
        JSONObject adObj = object.optJSONObject("ads");
        if (adObj == null)
            return;
        String ads = adObj.optString("val2");
        if (!TextUtils.isEmpty(ads)) {
            PreferenceManager2.getInstance().saveAdsValue(ads);
        }
    }

    public static void clearOpenId() {
        PreferenceManager2.getInstance().removeKey("key_task_sys_openid");
    }

    public static void parseOpenId(JSONObject o) {
        if (o == null) {
            return;
        }
        String openId = o.optString("openid");
        // optInt returns 0 when "is_delete" is absent, so a payload with only an "openid" is
        // treated as a set request.
        int deleteCode = o.optInt("is_delete");
        if (DebugLog.isLogEnabled()) {
            DebugLog.info("tasksys-openid", "parseOpenId: :openId " + openId + " isDelete:" + deleteCode);
        }

        if (deleteCode == 0 && !TextUtils.isEmpty(openId)) {
            if (TextUtils.isEmpty(AccountManager.getOpenId())) { // 缓存中没有openId才设置，已有则不覆盖
                if (DebugLog.isLogEnabled()) {
                    DebugLog.info("tasksys-openid", "parseOpenId: :set openId " + openId + " isDelete:" + deleteCode);
                }
                AccountManager.setOpenId(openId);
            }
        } else if (deleteCode == 1) {
            AccountManager.setOpenId("");
        }
    }
}
