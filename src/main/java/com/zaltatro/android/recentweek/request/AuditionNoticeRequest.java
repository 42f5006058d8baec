/*
 * Sends a notice request for the logged-in user and records only whether the server answered with
 * status 1. Besides the plain userid, the token, client time and target id are joined and
 * encrypted with the configured key into one p field. The reply is parsed to status 1, or to
 * status 0 with the server's error_code, or to error 10000 when the JSON is unreadable.
 */
package com.zaltatro.android.recentweek.request;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.recentweek.model.BaseResult2;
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

public class AuditionNoticeRequest extends RecentWeekRequest<BaseResult2> {

	private long userId;
	private long targetUserId;

	public AuditionNoticeRequest(long userId, long targetUserId) {
		super();
		this.userId = userId;
		this.targetUserId = targetUserId;
	}

	@Override
	public void appendFields(JSONObject json) {
		try {
			// The userid field and the token both come from the logged-in account.
			UserInfo2 user = UserPrefs.getLoginUserInfo();
			json.put("userid", user.userId);
			HashMap<String, Object> map = new HashMap<String, Object>();
			// In JSON-body mode buildJsonBody has already refreshed the timestamp before this
			// runs, so this clienttime matches the one in the common fields.
			map.put("clienttime", getTimestamp());
			map.put("token", user.token);
			map.put("target_userid", userId);
			String params = UserAccountUtils.joinParams(map);
			String result = ParamEncryptor.encrypt(params,
					ConfigManager.getInstance().getConfigValue(
							ConfigKeys.paramEncryptKey));
			json.put("p", result);
		} catch (JSONException e) {
			DebugLog.logException(e);
		}
	}

	@Override
	public void onResponse(BaseResult2 resut, String respJson) {
		if (TextUtils.isEmpty(respJson)) {
			// An empty reply leaves the result unchanged.
			return;
		}
		if (DebugLog.enabled) {
			DebugLog.log("RecentWeek", "AuditionNotice: " + respJson);
		}

		try {
			JSONObject response = new JSONObject(respJson);
			int status = response.optInt("status");
			if (status == 1) { // 返回成功
				resut.setStatus(1);
			} else {
				resut.setStatus(0);
				resut.setErrorCode(response.optInt("error_code"));
			}
		} catch (JSONException e) {
			DebugLog.logException(e);
			resut.setStatus(0);
			resut.setErrorCode(10000);
		}
	}

	@Override
	public String getJsonUrl() {
		return ConfigManager.getInstance().getConfigValue(AppConstants.recentWeekAuditionNoticeUrl);
	}

	@Override
	public String getParamUrl() {
		return null;
	}
}
