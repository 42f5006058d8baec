/*
 * Fetches the logged-in user's own profile synchronously and copies the JSON reply into a
 * UserCenterProfile. fetchUserDetail builds a UserDetailRequest, which assembles the POST body
 * from the stored login info, and runs it through NetworkManager with a UserDetailResponseHandler.
 * The handler then parses the text it received into a new profile. Errors are logged and the
 * profile is returned with whatever fields were set before the failure.
 */
package com.zaltatro.common.userCenter.request;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.useraccount.entity.LoginRequiredEvent;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.useraccount.utils.UserAccountCleaner;
import com.zaltatro.common.userCenter.UserCenterProfile;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;

import de.greenrobot.event.EventBus;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class UserDetailFetcher {
	
	/**
	 * 获取当前登录用户的详细信息
	 */
	public UserCenterProfile fetchUserDetail(int expand,int idType) {
		// The profile is created up front so callers always get an object. Fields the reply did
		// not fill keep their defaults.
		UserCenterProfile info = new UserCenterProfile();
		BaseUserInfoRequest request = new UserDetailRequest(idType, expand);
		ResponseHandler handler = new UserDetailResponseHandler();
		try {
		    // execute must complete before getResponseData, because parsing reads the handler's
		    // responseText. Swapping the two calls would parse nothing.
		    NetworkManager.getInstance().execute(request, handler);
		    handler.getResponseData(info);
		} catch(Exception e) {
		    DebugLog.e(e);
		}
		return info;
	}

	// The given idType is ignored; id_type 0 is always requested.
	public UserCenterProfile fetchUserDetailById(int expand,int idType) {
		return fetchUserDetail(expand, 0);
	}
	
	class UserDetailRequest extends BaseUserInfoRequest {
	    
	    /**
	     * -1 marks a value as unset. A negative idType leaves id_type out of the body, and expand
	     * is sent only when it equals 1.
	     */
	    private int idType = -1;
	    private int expand = -1;
	    
	    public UserDetailRequest(int idType, int expand) {
	        this.idType = idType;
	        this.expand = expand;
        }
        
        @Override
        public HttpEntity getPostRequestEntity() {
            // Any exception while building the body, from the login lookup, JSON or encryption, is
            // caught, and the entity stays null.
            StringEntity entity = null;
            try {
                UserInfo2 user = UserPrefs.getLoginUserInfo();
                long userId = user.userId;
                String token = user.token;
                JSONObject object = new JSONObject();
                object.put("userid", userId);
                if (idType >= 0)
                    object.put("id_type", idType);
                if (expand == 1) {
                    object.put("expand", expand);
                }
                // 将额外参数也加入到请求体中
                for(Map.Entry<String, Object> entry: dragIcon.entrySet()) {
                    object.put(entry.getKey(), entry.getValue());
                }
                JSONObject paramsJO = new JSONObject();
                // p encrypts the JSON of the inherited clientTime and the login token, using the
                // PARAM_KEY config value as key.
                paramsJO.put("clienttime", clientTime);
                paramsJO.put("token", token);
                String secret = ParamEncryptor.encrypt(paramsJO.toString(), ConfigManager.getInstance().getConfigValue(ConfigKeys.PARAM_KEY));
                object.put("p", secret);
                String objectText = object.toString();
                entity = new StringEntity(objectText);
            } catch (Exception e) {
                if (DebugLog.isDebug()) {
                    DebugLog.e(e);
                }
            }
            return entity;
        }
        
        @Override
        public ConfigKey getConfigKey() {
            return ConfigKeys.USER_DETAIL_CONFIG;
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
	
	class UserDetailResponseHandler extends BaseHttpCallback {

		@Override
		public void getResponseData(Object response) {
		    UserCenterProfile userProfile = (UserCenterProfile) response;
		    parseUserDetail(userProfile);
		}
		
		public void parseUserDetail(UserCenterProfile userProfile) {
		    // With no response text there is nothing to parse, and the profile keeps its defaults.
		    if (responseText == null) {
                return;
            }
            try {
                JSONObject respObj = new JSONObject(responseText);
                int status = respObj.getInt("status");
                if (status == 1) {
                    JSONObject dataObj = respObj.getJSONObject("data");
                    userProfile.setUserId(dataObj.optLong("userid"));
                    // t_nickname, t_pic, friends, follows, fans and groups are read with getString
                    // or getInt and are required. A missing one throws, leaving fields set before
                    // it in place and all later fields at defaults.
                    userProfile.setTargetNickName(dataObj.getString("t_nickname"));
                    userProfile.setTargetPic(dataObj.getString("t_pic"));
                    
                    userProfile.setKNickName(dataObj.optString("k_nickname"));
                    userProfile.setKPic(dataObj.optString("k_pic"));
                    userProfile.setFxNickName(dataObj.optString("fx_nickname"));
                    userProfile.setFxPic(dataObj.optString("fx_pic"));
                    
                    userProfile.setVipType(dataObj.optInt("vip_type"));
					userProfile.setMType(dataObj.optInt("m_type"));
					userProfile.setYType(dataObj.optInt("y_type"));
					
					userProfile.setVipEndTime(dataObj.optString("vip_end_time"));
					userProfile.setSvipEndTime(dataObj.optString("svip_end_time"));
					userProfile.setMEndTime(dataObj.optString("m_end_time"));
                    
                    // applyExtraFields runs only if every field above parsed. It runs before the
                    // counts, so a missing count does not undo it.
                    UserAccountCleaner.applyExtraFields(userProfile, dataObj);
                    
                    userProfile.setFriendNum(dataObj.getInt("friends"));
                    userProfile.setFollowedNum(dataObj.getInt("follows"));
                    userProfile.setFanNum(dataObj.getInt("fans"));
                    userProfile.setKuGroupNum(dataObj.getInt("groups"));
                    // Keys map to setters by position, not by name: servertime fills the remark,
                    // descri the avatar URL, gender the friend status and constellation the
                    // account flag. UserInfoFetcher uses the same mapping, so a change should be
                    // made in both places.
                    userProfile.setRemark(dataObj.optString("servertime"));
                    userProfile.setNewFriend(dataObj.optInt("new_friend"));
                    userProfile.setAvatarUrl(dataObj.optString("descri"));
                    userProfile.setFriendStatus(dataObj.optInt("gender"));
                    userProfile.setFollowStatus(dataObj.optInt("k_star"));
                    userProfile.setKuStatus(dataObj.optInt("is_star"));
                    userProfile.setPrivacyLevel(dataObj.optInt("show_fx_icon"));
                    userProfile.setSortWeight(dataObj.optInt("k_anchor"));
                    userProfile.setCoverUrl(dataObj.optString("auth_explain"));
                    userProfile.setAccountFlag(dataObj.optInt("constellation"));
                    userProfile.setBizInfo(dataObj.optString("birthday"));
                    
                    // On success setGender always receives the constant 1, whatever the reply
                    // holds.
                    userProfile.setGender(1);
                } else if (status == 0) {
                    // Only error_code 20018 posts LoginRequiredEvent; other codes are dropped. A
                    // status 0 without error_code throws and is only logged.
                    int error_code = respObj.getInt("error_code");
                    if (error_code == 20018) {
                        EventBus.getDefault().post(new LoginRequiredEvent("self_user_center"));
                    }
                }
            } catch (Exception e) {
                if (DebugLog.isDebug()) {
                    DebugLog.e(e);
                }
            }
		}
	}

}
