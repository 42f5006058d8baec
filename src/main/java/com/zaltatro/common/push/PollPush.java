/*
 * Builds a signed, URL-encoded GET query for the push poll endpoint from app, device and login
 * details, runs it through NetworkManager and turns the reply into a UserMessage. pullMessages
 * creates a PollRequest, whose constructor does all the parameter work, and a PollResponseHandler.
 * After execute returns, it reads the reply held by the handler into a fresh UserMessage.
 */
package com.zaltatro.common.push;

import android.text.TextUtils;

import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.badge.UserStatusHelper;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.SignatureHelper;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.push.entity.UserMessage;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.EncodeUtils;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class PollPush {
	private class PollRequest extends AbstractNetRequest {

		public PollRequest() {

			Hashtable<String, Object> params = new Hashtable<String, Object>();
			UserInfo2 userInfo = UserPrefs.getLoginUserInfo();
			params.put("appid", ConfigManager.getInstance().getString(ConfigKeys.pushPollAppId));
			params.put("chl", DisplayUtils.getChannel(KGCommonApplication.getContext()));
			params.put("machine", DisplayUtils.getMachineModel());
			params.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));
			params.put("uuid", PreferenceManager2.getInstance().getUuid());
			params.put("ver", DisplayUtils.getVersionName(KGCommonApplication.getContext()));
			long uid = userInfo.userId;
			params.put("uid", uid);
			params.put("utype", UserStatusHelper.getStoredStatus());
			// A uid of 0 sends no token, and any other uid adds the login token; uid and utype are
			// sent in both cases.
			if (uid != 0)
				params.put("token", userInfo.token);
			// The timestamp is in whole seconds, so 5,500 ms becomes "5".
			params.put("_t", String.valueOf(System.currentTimeMillis() / 1000L));

			String appKey = ConfigManager.getInstance().getString(ConfigKeys.pushPollSignKey);

			// The sign is computed over the raw values before the loop below encodes them, so it
			// covers the unencoded values rather than the encoded ones that are sent.
			params.put("sign", SignatureHelper.sign(appKey, params, null));

			// Replacing values under existing keys leaves the key set unchanged, so the loop runs
			// through. Every value, sign included, is turned to a string and then encoded.
			for (String k : params.keySet()) {
				params.put(k, EncodeUtils.encode(String.valueOf(params.get(k))));
			}

			setParams(params);
		}

		@Override
		public ConfigKey getConfigKey() {
			return ConfigKeys.pushPollUrl;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getRequestModuleName() {
			return "websocket-poll";
		}

		@Override
		public String getRequestType() {
			return "GET";
		}
	}

	private class PollResponseHandler extends BaseHttpCallback {

		@Override
		public void getResponseData(Object out) {
			handleResult((UserMessage) out);
		}

		public void handleResult(UserMessage update) {
			// update stays untouched when indicatorView is empty, when its status is not 1, or
			// when parsing throws, so the caller can get back an empty UserMessage.
			if (!TextUtils.isEmpty(indicatorView)) {
				try {
					JSONObject result = new JSONObject(indicatorView);
					int status = result.optInt("status");
					if (status != 1) {
						return;
					}
					UserMessage m = UserMessage.fromJson(result);
					// Only uid and messages are copied from the parsed message into update.
					update.setUid(m.getUid());
					update.setMessages(m.getMessages());
				} catch (Exception e) {

				}
			}

		}
	}

	public UserMessage pullMessages() {
		if (DebugLog.enabled)
			DebugLog.log("PollPush", "request pull");
		PollRequest req = new PollRequest();
		PollResponseHandler handler = new PollResponseHandler();
		NetworkManager nm = NetworkManager.getInstance();
		try {
			// If execute throws, control goes to the catch and the method returns null. A non-1
			// status is different and still returns a UserMessage.
			nm.execute(req, handler);
			UserMessage ret = new UserMessage();
			handler.handleResult(ret);
			return ret;
		} catch (Exception e) {
			DebugLog.logError(e);
		}
		return null;
	}
}
