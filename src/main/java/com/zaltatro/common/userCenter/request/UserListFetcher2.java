/*
 * Fetches one page of another user's list into a FriendListResult. The request body is built here
 * with a fixed page size of 30. Parsing is done by the UserListResponseHandler nested in
 * UserListFetcher. Failures are logged and the empty or partly filled result is returned.
 */
package com.zaltatro.common.userCenter.request;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.userCenter.FriendListResult;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.utils.DebugLog;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class UserListFetcher2 {
	
	public FriendListResult fetchUserList(long userId, int page) {
		FriendListResult result = new FriendListResult();
		BaseUserInfoRequest request = new UserListRequest(userId, page);
		// The handler is an inner class of UserListFetcher, so it needs an outer instance, and a
		// new UserListFetcher is created just to provide one.
		ResponseHandler handler = new UserListFetcher().new UserListResponseHandler();
		try {
			NetworkManager.getInstance().execute(request, handler);
			// getResponseData runs only after execute returns. It fills result from what the
			// handler received.
			handler.getResponseData(result);
		} catch (Exception e) {
			DebugLog.e(e);
		}
		return result;
    }
	
	
	class UserListRequest extends BaseUserInfoRequest {
		private int page = 0;
		private long targetUserId = 0L;

		public UserListRequest(long userid, int page) {
			this.page = page;
			targetUserId = userid;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			StringEntity entity = null;
			try {
				JSONObject object = new JSONObject();
				object.put("t_userid", targetUserId);
				object.put("page", page);
				// The page size is fixed at 30. page is passed through unchecked, so callers
				// choose the numbering.
				object.put("pagesize", 30);	
				object.put("dfid", PreferenceManager2.getInstance().getDfid());
				object.put("plat", 1);
				// dragIcon is copied before userid and p are put, so those two always win.
				// t_userid, page, pagesize, dfid and plat can be overwritten by a dragIcon entry
				// with the same key.
				for(Map.Entry<String, Object> entry: dragIcon.entrySet()) {
					object.put(entry.getKey(), entry.getValue());
				}
				UserInfo2 userInfo = UserPrefs.getLoginUserInfo();
				long userId = userInfo.userId;
				String token = userInfo.token;
				object.put("userid", userId);			
				JSONObject paramsJO = new JSONObject();
				paramsJO.put("clienttime", clientTime);
				paramsJO.put("token", token);
				// p encrypts clientTime, the token and the target id, using the PARAM_KEY config
				// value as key.
				paramsJO.put("t_userid", targetUserId);
				String secret = ParamEncryptor.encrypt(paramsJO.toString(), ConfigManager.getInstance().getConfigValue(ConfigKeys.PARAM_KEY));
				object.put("p", secret);
				String objectText = object.toString();
		        entity = new StringEntity(objectText);
			} catch (Exception e) {
				if (DebugLog.isDebug()) {
					DebugLog.e(e);
				}
			}
			// null when building failed.
			return entity;
		}

		@Override
		public ConfigKey getConfigKey() {
			return ConfigKeys.USER_LIST_CONFIG;
		}

		@Override
		public String getRequestModuleName() {
			return "User";
		}

		@Override
		public String getRequestType() {
			return "POST";
		}
	}

}
