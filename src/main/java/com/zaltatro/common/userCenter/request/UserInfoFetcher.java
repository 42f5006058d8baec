/*
 * Fetches another user's profile by target id and copies the JSON reply into a UserCenterProfile.
 * fetchUserInfo builds a UserInfoRequest whose body names both the logged-in user and the target,
 * and executes it through NetworkManager with a UserInfoResponseHandler. The handler then parses
 * its stored reply into a new profile. Unlike UserDetailFetcher, the target id is also sealed
 * inside the encrypted p field, and the reply status is stored on the profile.
 */
package com.zaltatro.common.userCenter.request;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.userCenter.UserCenterProfile;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class UserInfoFetcher {
	
	/**
	 * 获取用户详细信息
	 */
	public UserCenterProfile fetchUserInfo(long id, int expand, int idType) {
		// Returned even on failure, with default fields and possibly a status already set.
		UserCenterProfile userProfile = new UserCenterProfile();
		BaseUserInfoRequest networkRequest = new UserInfoRequest(id, expand, idType);
		ResponseHandler handler = new UserInfoResponseHandler();
		try{
		    // execute must finish before getResponseData, because the handler parses the text
		    // received during execution.
		    NetworkManager.getInstance().execute(networkRequest, handler);
		    handler.getResponseData(userProfile);
		} catch (Exception e) {
		    DebugLog.e(e);
		}
		return userProfile;
	}


	// The given idType is ignored; id_type 0 is always requested.
	public UserCenterProfile fetchUserInfoById(long userid, int expand, int idType) {
		return fetchUserInfo(userid, expand, 0);
	}

	
	class UserInfoRequest extends BaseUserInfoRequest {
		
		private long targetUserId;
		/**
		 * -1 marks a value as unset. A negative idType omits id_type, and expand is sent only when
		 * it is exactly 1.
		 */
		private int idType = -1;
		private int expand = -1;

        public UserInfoRequest(long userid, int expand, int idType) {
            this.idType = idType;
            this.expand = expand;
            targetUserId = userid;
            
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            StringEntity entity = null;
            try {
                UserInfo2 userInfo = UserPrefs.getLoginUserInfo();
                long userId = userInfo.userId;
                String token = userInfo.token;
                JSONObject object = new JSONObject();
                object.put("userid", userId);
                // The target id is sent in the plain body here and again inside the encrypted p
                // below.
                object.put("t_userid", targetUserId);
                if(idType >= 0)
                    object.put("id_type", idType);
                if(expand == 1) {
                    object.put("expand", expand);
                }
                // 将额外参数也加入到请求体中
                for(Map.Entry<String, Object> entry: dragIcon.entrySet()) {
                    object.put(entry.getKey(), entry.getValue());
                }
                JSONObject paramsJO = new JSONObject();
                paramsJO.put("clienttime", clientTime);
                // The encrypted payload carries clientTime, the target id and the login token, in
                // that order of insertion.
                paramsJO.put("t_userid", targetUserId);
                paramsJO.put("token", token);
                String secret = ParamEncryptor.encrypt(paramsJO.toString(),
                        ConfigManager.getInstance().getConfigValue(ConfigKeys.PARAM_KEY));
                object.put("p", secret);
                String objectText = object.toString();
                entity = new StringEntity(objectText);
            } catch (Exception e) {
                if (DebugLog.isDebug()) {
                    DebugLog.e(e);
                }
            }
            // The entity is null when any step of building failed.
            return entity;
        }


        @Override
        public ConfigKey getConfigKey() {
            return ConfigKeys.USER_INFO_CONFIG;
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
	
	
	/**
	 * Fills the profile handed in: its status always, the rest only when status is 1.
	 */
	class UserInfoResponseHandler extends BaseHttpCallback {
		
		@Override
		public void getResponseData(Object response) {
		    UserCenterProfile userProfile = (UserCenterProfile) response;
		    parseUserInfo(userProfile);
		}

		public void parseUserInfo(UserCenterProfile userProfile) {
			// With no reply text the profile is left untouched, including its status.
			if (responseText == null) {
				return;
			}
			try {
				JSONObject respObj = new JSONObject(responseText);
				int status = respObj.getInt("status");
				// The status is recorded before the check, so callers can read a non-1 status. It
				// stays unset only if the text is not JSON or has no status.
				userProfile.setStatus(status);
				if (status == 1) {
					JSONObject dataObj = respObj.getJSONObject("data");
					userProfile.setUserId(dataObj.optLong("userid"));
					// t_nickname, t_pic, follows, fans and relation are required. A missing one
					// throws and leaves every later field at its default, including the VIP fields
					// at the end.
					userProfile.setTargetNickName(dataObj.getString("t_nickname"));
					userProfile.setTargetPic(dataObj.getString("t_pic"));
					userProfile.setKNickName(dataObj.optString("k_nickname"));
					userProfile.setKPic(dataObj.optString("k_pic"));
					userProfile.setFxNickName(dataObj.optString("fx_nickname"));
					userProfile.setFxPic(dataObj.optString("fx_pic"));
					userProfile.setFollowedNum(dataObj.getInt("follows"));
					userProfile.setFanNum(dataObj.getInt("fans"));
					// The relation value is stored as the user type.
					userProfile.setUserType(dataObj.getInt("relation"));
					userProfile.setRemark(dataObj.optString("servertime"));
					userProfile.setAvatarUrl(dataObj.optString("descri"));
					userProfile.setFriendStatus(dataObj.optInt("gender"));
					userProfile.setFollowStatus(dataObj.optInt("k_star"));
					userProfile.setKuStatus(dataObj.optInt("is_star"));
					userProfile.setPrivacyLevel(dataObj.optInt("show_fx_icon"));
					userProfile.setSortWeight(dataObj.optInt("k_anchor"));
					userProfile.setCoverUrl(dataObj.optString("auth_explain"));
					userProfile.setAccountFlag(dataObj.optInt("constellation"));
					userProfile.setBizInfo(dataObj.optString("birthday"));
					
					userProfile.setVipType(dataObj.optInt("vip_type"));
					userProfile.setMType(dataObj.optInt("m_type"));
					userProfile.setYType(dataObj.optInt("y_type"));
					// On success setGender always receives the constant 1.
					userProfile.setGender(1);
				}
			} catch (Exception e) {
				if (DebugLog.isDebug()) {
					DebugLog.e(e);
				}
			}
		}
	}

}
