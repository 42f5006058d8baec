/*
 * Logs the current user into a group chat by POSTing a signed, URL-encoded form, then reads
 * errcode, status and error from the JSON reply into a LoginResult. requestLogin gathers device,
 * user and preference values, signs them and wraps them in a LoginRequest as its body. After
 * NetworkManager.execute returns, it calls LoginHandler with its own result object. Any exception
 * is logged, and the result is still returned with unparsed fields left at 0, 0 and null.
 */
package com.zaltatro.android.kuqun.kuqunchat.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.SecureSignShareUtils;
import com.zaltatro.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class KuqunLoginChatLoader {

	public KuqunLoginChatLoader() {}
	
    
    /**
     * 请求登录聊天
     * @param groupId 要登录聊天的group
     */
    public LoginResult requestLogin(int groupId) {
    	// Created outside the try so a failure anywhere below still returns an object instead of
    	// throwing.
    	final LoginResult result = new LoginResult();
    	try {
    		final Hashtable<String, Object> params = new Hashtable<>();
    		
    		// Base parameters first, so later puts overwrite clashing keys; if any getter below
    		// returns null, Hashtable.put throws, no request is sent and the empty result is
    		// returned.
    		params.putAll(KuqunUtils.getBaseParams());
    		params.put("imei", StringUtils.formatDeviceId(DisplayUtils.getDeviceId(KGCommonApplication.getContext())));
			params.put("groupid", groupId);
			params.put("memberid", UserPrefs.getUserId());
			params.put("nickname", UserPrefs.getNickName());
			params.put("pic", UserPrefs.getUserPic());
			params.put("gender", PreferenceManager2.getInstance().getGender());
			params.put("uuid", PreferenceManager2.getInstance().getUuid());
			params.put("support", 1);
			
			final Hashtable<String, Object> paramsWrapper = SecureSignShareUtils.signPostParams(params, "YOUR_SIGN_KEY", System.currentTimeMillis());
			final List<NameValuePair> nvps = new ArrayList<>();
	    	// Each signed value becomes text through String.valueOf, so groupId 42 is sent as
	    	// "42"; pair order follows Hashtable iteration, which is unspecified.
	    	for (Map.Entry<String, Object> item : paramsWrapper.entrySet()) {
	    		final String key = item.getKey();
	    		final Object value = item.getValue();
	    		nvps.add(new BasicNameValuePair(key, String.valueOf(value)));
	    	}
	    	// UTF-8 encoding keeps non-ASCII nicknames intact in the form body.
	    	final UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps, "UTF-8");
	    	
	    	LoginRequest request = new LoginRequest(entity);
	    	ResponseHandler handler = new LoginHandler();
	    	NetworkManager.getInstance().execute(request, handler);
	    	// Parsing happens only after execute returns and fills the same object that
	    	// requestLogin returns.
	    	handler.getResponseData(result);
    	} catch (Exception e) {
    		DebugLog.e(e);
    	}
    	return result;
    }
    
    private static class LoginHandler extends BaseHttpCallback {

		@Override
		public void getResponseData(Object obj) {
			final LoginResult result = (LoginResult) obj;
			parseResult(result);
		}
		
		public void parseResult(LoginResult loginResult) {
			// Empty response text or a null result leaves the result untouched.
			if (TextUtils.isEmpty(this.indicatorView)) {
				return ;
			}
			if (loginResult == null) {
				return ;
			}
			try {
				final JSONObject response = new JSONObject(indicatorView);
				// Absent keys give errcode 0, status 0 and error ""; if the JSON itself fails to
				// parse, nothing is set and error stays null.
				loginResult.errcode = response.optInt("errcode", 0);
				loginResult.status = response.optInt("status", 0);
				loginResult.error = response.optString("error", "");
			} catch (Exception e) {
				DebugLog.e(e);
			}
		}
		
	};

	private static class LoginRequest extends AbstractNetRequest {

		/**
		 * Built by requestLogin and returned unchanged as the POST body.
		 */
		private HttpEntity entity;
		
		public LoginRequest(HttpEntity entity) {
			this.entity = entity;
		}
		
		@Override
		public ConfigKey getConfigKey() {
			return AppConstants.LOGIN_CHAT_KEY;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return entity;
		}

		@Override
		public String getRequestModuleName() {
			return "KuqunLoginChatProtocol";
		}

		@Override
		public String getRequestType() {
			return "POST";
		}
		
	}
    
    /**
     * Plain holder filled in place by LoginHandler; the caller reads the public fields directly.
     */
    public static class LoginResult {
    	public int errcode;	//返回的错误码
    	public int status;	//返回的状态信息
    	public String error;
    }
}
