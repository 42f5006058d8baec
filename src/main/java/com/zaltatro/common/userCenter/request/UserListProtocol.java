/*
 * Requests a page of a user's list with an encrypted POST body and parses the reply into a
 * FriendListResult with FriendListProtocol's FriendListResponseParser. fetchUserList and
 * fetchUserListFiltered differ only in the optional fields they set. The first sends id_type with
 * the default page size; the second sends a page size and a filter as type. Failures are printed,
 * and an empty or partial result is returned.
 */
package com.zaltatro.common.userCenter.request;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.userCenter.FriendListResult;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class UserListProtocol {

	public FriendListResult fetchUserList(long t_userid, int page, int source, int idType) {
		FriendListResult result = new FriendListResult();

		// pageSize 0 selects the default of 30, and type -1 leaves type out of the body.
		UserListRequest friendListRequest = new UserListRequest(t_userid, source, page, 0, idType, -1);
		// The parser is an inner class of FriendListProtocol, so a fresh outer instance is created
		// just to build it.
		ResponseHandler handler = new FriendListProtocol().new FriendListResponseParser();
		try {
			NetworkManager.getInstance().send(friendListRequest, handler);

			handler.getResponseData(result);

		} catch (Exception pe) {
			DebugLog.printException(pe);
		}

		return result;
	}

	public FriendListResult fetchUserListFiltered(long t_userid, int page, int pageSize, int source, int filter) {
		FriendListResult result = new FriendListResult();

		// idType -1 leaves id_type out, and filter is sent as type when it is 0 or more.
		UserListRequest friendListRequest = new UserListRequest(t_userid, source, page, pageSize, -1, filter);
		ResponseHandler handler = new FriendListProtocol().new FriendListResponseParser();
		try {
			NetworkManager.getInstance().send(friendListRequest, handler);

			handler.getResponseData(result);

		} catch (Exception pe) {
			DebugLog.printException(pe);
		}

		return result;
	}

	class UserListRequest extends BaseUserInfoRequest {
		private int source = 0;
		private int page = 0;
		private long targetUserId = 0;
		private String body;
		private int idType;
		private int type;
		private int pageSize;
		
		public UserListRequest(long userId, int source, int page, int pageSize, int id_type, int type) {
			this.source = source;
			this.page = page;
			this.targetUserId = userId;
			this.idType = id_type;
			this.type = type;
			this.pageSize = pageSize;
		}

		@Override
		protected String getExtraSignKey() {
			try {
				UserInfo2 userInfo = UserPrefs.getLoginUserInfo();
				JSONObject objJSON = new JSONObject();
				objJSON.put("userid", userInfo.userId);
				objJSON.put("t_userid", targetUserId);

				// Optional fields are added only when set: source above 0, id_type and type at 0
				// or more. For example fetchUserList(42, 2, 0, 1) sends t_userid 42, id_type 1,
				// page 2 and pagesize 30, with no source or type.
				if (source > 0) {
					objJSON.put("source", source);
				}

				if (idType >= 0) {
					objJSON.put("id_type", idType);
				}

				if (type >= 0) {
					objJSON.put("type", type);
				}
				objJSON.put("page", page);
				// pageSize 为 0 时使用默认值 30
				if (pageSize == 0) {
					objJSON.put("pagesize", 30);
				} else {
					objJSON.put("pagesize", pageSize);
				}

				// p always carries t_userid here, together with clienttime and the token,
				// encrypted with the PARAM_ENCRYPT_KEY config value.
				JSONObject pObject = new JSONObject();
				pObject.put("clienttime", this.clientTime);
				pObject.put("token", userInfo.token);
				pObject.put("t_userid", targetUserId);
				objJSON.put("p", ParamEncryptor.encrypt(pObject.toString(), ConfigManager.getInstance().getConfigValue(ConfigKeys.PARAM_ENCRYPT_KEY)));
				return objJSON.toString();
			} catch (Exception e) {
				if (DebugLog.isDebug()) {
					DebugLog.printException(e);
				}
			}
			return null;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			// A non-empty body is sent as is; otherwise one is built from getExtraSignKey, and a
			// null from it makes StringEntity throw, so null is returned.
			try {
				if (!TextUtils.isEmpty(body)) {
					StringEntity postBody = new StringEntity(body);
					return postBody;
				}
				StringEntity postBody = new StringEntity(getExtraSignKey());
				return postBody;
			} catch (Exception e) {
				if (DebugLog.isDebug()) {
					DebugLog.printException(e);
				}
			}

			return null;
		}

		@Override
		public ConfigKey getConfigKey() {
			return ConfigKeys.USER_LIST_URL;
		}

		@Override
		public String getGetRequestParams() {
			return buildCommonParams();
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
