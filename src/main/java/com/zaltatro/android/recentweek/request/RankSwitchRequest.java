/*
 * Either sets or checks the visibility switch of the recent-week rank list, chosen by mode: 0 sets
 * it and any other value checks it. The mode decides the body, the URL and which parser reads the
 * reply, so one instance always sends and parses the same kind of request. Setting sends the
 * visible value with the logged-in id and an encrypted token; checking sends only the given user
 * id and reads back the visible value.
 */
package com.zaltatro.android.recentweek.request;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.recentweek.model.RankSwitchResponse;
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

public class RankSwitchRequest extends RecentWeekRequest<RankSwitchResponse> {

	/**
	 * Stays 0 when the two-argument constructor is used.
	 */
	private int visible;
	private int mode;
	private long userId;

	public RankSwitchRequest(int mode, long userId) {
		super();
		this.mode = mode;
		this.userId = userId;
	}

	/**
	 * Use this constructor for mode 0, where visible is sent.
	 */
	public RankSwitchRequest(int mode, int visible,long userId) {
		this(mode,userId);
		this.visible = visible;
	}

	
	@Override
	public void appendFields(JSONObject json) {
		if (mode == 0) {
			try {
				UserInfo2 user = UserPrefs.getLoginUserInfo();
				json.put("visible", visible);
				json.put("userid", user.userId);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("clienttime", getTimestamp());
				map.put("token", user.token);
				String params = UserAccountUtils.joinParams(map);
				String result = ParamEncryptor.encrypt(params,
						ConfigManager.getInstance().getConfigValue(
								ConfigKeys.paramEncryptKey));
				json.put("p", result);
			} catch (JSONException e) {
				DebugLog.logException(e);
			}
			if (DebugLog.enabled) {
				DebugLog.log("RecentWeek", "Set RecentWeekRankList switch");
			}
		} else {
			// The check mode sends the constructor's userId and no token or encrypted field.
			try {
				json.put("userid", userId);
			} catch (JSONException e) {
				DebugLog.logException(e);
			}
			if (DebugLog.enabled) {
				DebugLog.log("RecentWeek", "Check RecentWeekRankList switch");
			}
		}
	}

	@Override
	public void onResponse(RankSwitchResponse enity, String json) {
		// An empty reply returns before either parser runs.
		if (TextUtils.isEmpty(json)) {
			return;
		}

		if (mode == 0) {
			parseSetResponse(enity, json);
		} else {
			parseCheckResponse(enity, json);
		}
	}

	@Override
	public String getJsonUrl() {
		if (mode == 0) {
			return ConfigManager.getInstance().getConfigValue(AppConstants.recentWeekSetSwitchUrl);
		} else {
			return ConfigManager.getInstance().getConfigValue(AppConstants.recentWeekCheckSwitchUrl);
		}
	}

	@Override
	public String getParamUrl() {
		return null;
	}

	/**
	 * A set reply carries no data, so status 1 alone means success.
	 */
	private void parseSetResponse(RankSwitchResponse entity, String json) {

		try {
			JSONObject response = new JSONObject(json);
			int status = response.optInt("status");
			if (status == 1) { // 返回成功
				entity.setStatus(1);
			} else {
				entity.setStatus(0);
				entity.setErrorCode(response.optInt("error_code"));
			}
		} catch (JSONException e) {
			DebugLog.logException(e);
			entity.setStatus(0);
			entity.setErrorCode(10000);
		}
	}

	private void parseCheckResponse(RankSwitchResponse entity, String json) {
		try {
			JSONObject response = new JSONObject(json);
			int status = response.optInt("status");
			if (status == 1) { // 返回成功
				JSONObject data = response.optJSONObject("data");
				// A check reply with status 1 but no data object is treated as a failure;
				// error_code then comes from optInt and is 0 when the key is absent.
				if (data != null) {
					entity.setStatus(1);
					entity.setVisible(data.optInt("visible"));
				}else{
					entity.setStatus(0);
					entity.setErrorCode(response.optInt("error_code"));
				}
			} else {
				entity.setStatus(0);
				entity.setErrorCode(response.optInt("error_code"));
			}
		} catch (JSONException e) {
			DebugLog.logException(e);
			// Unreadable JSON is recorded as error 10000, as in the set parser.
			entity.setStatus(0);
			entity.setErrorCode(10000);
		}
	}
}
