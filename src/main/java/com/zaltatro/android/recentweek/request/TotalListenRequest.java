/*
 * Fetches a user's total listen count and cover, storing them in a ListenCountResult. The body
 * names the target user and the area code, and carries a list type from the private-list flag and
 * an encrypted p field holding the token and client time; the caller's id is added only with a
 * valid account. A reply counts as success only when status is 1 and a data object is present.
 */
package com.zaltatro.android.recentweek.request;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.recentweek.model.ListenCountResult;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.utils.DebugLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TotalListenRequest extends RecentWeekRequest<ListenCountResult> {
    private long userId;

    public TotalListenRequest(long userId) {
        super();
        this.userId = userId;
    }

    @Override
    public void appendFields(JSONObject json) {
        try {
            json.put("t_userid", userId);
            UserInfo2 user = UserPrefs.getLoginUserInfo();
            HashMap<String, Object> map = new HashMap<String, Object>();
            // Without a valid account no userid is sent, and the token inside p is an empty
            // string.
            if (UserPrefs.hasValidUser()) { // 有账户
                json.put("userid", user.userId);
                map.put("token", user.token);
            } else {
                map.put("token", "");
            }
            map.put("clienttime", getTimestamp());
            String params = UserAccountUtils.joinParams(map);
            String result = ParamEncryptor.encrypt(params,
                    ConfigManager.getInstance().getConfigValue(
                            ConfigKeys.paramEncryptKey));
            json.put("p", result);
            json.put("area_code", UserPrefs.getKey80Value());
            // list_type is 1 after setPrivateList(true), otherwise 0.
            if(isPrivateList()){
                json.put("list_type", 1);
            }else{
                json.put("list_type", 0);
            }
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
    }

    @Override
    public void onResponse(ListenCountResult enity, String json) {
        // An empty reply returns and leaves the result unchanged.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        if (DebugLog.enabled) {
            DebugLog.log("RecentWeek", "total listen count: " + json);
        }

        try {
            JSONObject response = new JSONObject(json);
            int status = response.optInt("status");
            if (status == 1) { // 返回成功
                JSONObject data = response.optJSONObject("data");
                if (data != null) {
                    enity.setStatus(1);
                    int listenTotal = data.optInt("listen_total");
                    // Negative totals are clamped, so -5 is stored as 0; a missing key also yields
                    // 0 through optInt.
                    listenTotal = listenTotal < 0 ? 0 : listenTotal;
                    enity.setListenTotal(listenTotal);
                    // optString reads a missing cover as an empty string.
                    enity.setCover(data.optString("cover"));
                }else{
                    // Status 1 without data is a failure, with error_code 0 when the reply has
                    // none.
                    enity.setStatus(0);
                    enity.setErrorCode(response.optInt("error_code"));
                }
            }else{
                enity.setStatus(0);
                enity.setErrorCode(response.optInt("error_code"));
            }
        } catch (JSONException e) {
            DebugLog.logException(e);
            enity.setStatus(0);
            // 10000 marks unreadable JSON, as in the other requests here.
            enity.setErrorCode(10000);
        }
    }

    @Override
    public String getJsonUrl() {
        return ConfigManager.getInstance().getConfigValue(AppConstants.recentWeekListenTotalUrl);
    }

    @Override
    public String getParamUrl() {
        // A parameter URL is configured, so this request can also run in signed parameter mode.
        return ConfigManager.getInstance()
                .getConfigValue(AppConstants.recentWeekListenTotalParamUrl);
    }

}
