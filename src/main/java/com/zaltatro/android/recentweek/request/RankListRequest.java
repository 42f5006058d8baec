/*
 * Fetches a rank list for a target user and hands the reply to RankListParser. The body names the
 * target and the area code, and carries a list type taken from the private-list flag and an
 * encrypted p field. The caller's own id is added only when a valid account is logged in. Both a
 * JSON URL and a parameter URL are configured, so the request can run in either base-class mode.
 */
package com.zaltatro.android.recentweek.request;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.recentweek.model.DefaultRankListener;
import com.zaltatro.android.recentweek.util.RankListParser;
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

public class RankListRequest extends RecentWeekRequest<DefaultRankListener> {
    private long targetUserId;
    private long userId;
    private boolean showAll;

    public RankListRequest(long targetUserId, long userId,boolean showAll) {
        super();
        this.targetUserId = targetUserId;
        this.userId = userId;
        this.showAll = showAll;
    }

    @Override
    public void appendFields(JSONObject json) {
        try {
            json.put("t_userid", targetUserId);
            // setPrivateList(true) sends list_type 1 and the default false sends 0; the same flag
            // is also passed on to the parser.
            if (this.isPrivateList()) {
                json.put("list_type", 1);
            } else {
                json.put("list_type", 0);
            }
            UserInfo2 user = UserPrefs.getLoginUserInfo();
            HashMap<String, Object> map = new HashMap<String, Object>();
            // Without a valid account no userid is sent, and the encrypted token is an empty
            // string.
            if (UserPrefs.hasValidUser()) { //有账户
                json.put("userid", user.userId);
                map.put("token", user.token);
            } else {
               map.put("token", "");
            }
            // clienttime is the timestamp the base class set for this request build.
            map.put("clienttime",getTimestamp());
            String params = UserAccountUtils.joinParams(map);
            String result = ParamEncryptor.encrypt(params,
                    ConfigManager.getInstance().getConfigValue(
                            ConfigKeys.paramEncryptKey));
            json.put("p", result);
            json.put("area_code", UserPrefs.getKey80Value());
            
        } catch (JSONException e) {
            DebugLog.logException(e);
        }

    }

    @Override
    public void onResponse(DefaultRankListener resut, String respJson) {
        // An empty reply returns before parsing and leaves the listener untouched.
        if (TextUtils.isEmpty(respJson)) {
            return;
        }
        if (DebugLog.enabled) {
            DebugLog.log("RecentWeek", "rankListDetail: " + respJson);
        }
        // showAll is used only here, by the parser, and never goes into the request body.
        RankListParser.parse(respJson, resut, targetUserId, showAll, isPrivateList());
    }

    @Override
    public String getJsonUrl() {
        return ConfigManager.getInstance().getConfigValue(AppConstants.recentWeekRankListUrl);
    }

    @Override
    public String getParamUrl() {
        return ConfigManager.getInstance()
                .getConfigValue(AppConstants.recentWeekRankListParamUrl);
    }

}
