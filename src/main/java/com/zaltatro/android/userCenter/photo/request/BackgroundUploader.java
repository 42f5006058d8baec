/*
 * Sends a chosen background picture for the current user to the configured background URL and
 * reports whether the server accepted it. upload builds a BackgroundRequest and runs it
 * synchronously through NetworkManager. BackgroundResponseHandler then copies status and
 * error_code from the JSON reply into an UploadResult. The body is JSON holding the user id, the
 * picture, the entries of dragIcon, and an encrypted p object with the token and an MD5 of the
 * picture string.
 */
package com.zaltatro.android.userCenter.photo.request;

import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.userCenter.request.BaseUserInfoRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.useraccount.utils.EncryptUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Utils;

import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class BackgroundUploader {
	
	/**
	 * If the request throws, the exception is logged and ret is still returned with status 0, so
	 * isSuccess is false.
	 */
	public UploadResult upload(String bgPic) {
		UploadResult ret = new UploadResult();
		BackgroundRequest request = new BackgroundRequest(bgPic);
		ResponseHandler handler = new BackgroundResponseHandler();
		try {
			NetworkManager.getInstance().request(request, handler);
			// Runs only after the request completes, since it parses the response the handler
			// received.
			handler.getResponseData(ret);
		} catch (Exception e) {
			DebugLog.e(e);
		}
		return ret;
	}
	
	public class BackgroundRequest extends BaseUserInfoRequest {
		private String bgPic;

		public BackgroundRequest(String bgPic) {
			this.bgPic = bgPic;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			try {
				String token =  UserPrefs.getToken();
				JSONObject jsonBody = new JSONObject();
   				jsonBody.put("userid", getUserId());
   				jsonBody.put("bg_pic", bgPic);
   				
   				// Each dragIcon entry is copied into the body. Because put replaces, an entry
   				// keyed userid or bg_pic would overwrite the values set above.
   				Set<Entry<String, Object>> ens = dragIcon.entrySet();
   		   		Iterator<Entry<String, Object>> it = ens.iterator();
   		   		while(it.hasNext()) {
   		   			Entry<String, Object> en = it.next();
   		   			jsonBody.put(en.getKey(), en.getValue());
   		   		}
   		   		
   		   		// token and picture hash, sent encrypted as "p"
   		   		JSONObject p = new JSONObject();
   		   		// The hash is taken over the lowercased picture string, so inputs that differ only
   		   		// in case give the same md5.
   		   		p.put("md5", Md5Utils.md5(bgPic.toLowerCase()));
   				p.put("token", token);
   				
   		   		
   		   		jsonBody.put("p", new EncryptUtils().encrypt(p.toString(),
   		   				ConfigManager.getInstance().getString(ConfigKeys.PARAM_ENCRYPT_KEY), EncryptUtils.IV));
   		   		
   		   		String json = jsonBody.toString();
   		   		return new StringEntity(json);
			} catch (Exception e) {
				if(DebugLog.isDebug())
					DebugLog.e(e);
			}
			return null;
		}

		@Override
		public String getUrl() {
			return ConfigManager.getInstance().getString(ConfigKeys.USER_BACKGROUND_URL);
		}
		
		@Override
		public String getRequestModuleName() {
			return "UserBackground";
		}
		
		@Override
		public String getRequestType() {
			return "POST";
		}
	}
	
	public class BackgroundResponseHandler extends BaseHttpCallback {
		@Override
		public void getResponseData(Object obj) {
			this.parseResult((UploadResult)obj);
		}
		
		public void parseResult(UploadResult ret) {
			// With no response body, ret keeps its defaults. optInt gives 0 for a missing key.
			if(responseString != null) {
				try {
					JSONObject jsonObj = new JSONObject(responseString);
					ret.setStatus(jsonObj.optInt("status"));
					ret.setErrorCode(jsonObj.optInt("error_code"));
				} catch (Exception e) {
					if(DebugLog.isDebug())
						DebugLog.e(e);
				}
			}
		}
	}
	
	public class UploadResult {
		private int status;
		private int errorCode;
		
		public void setStatus(int status) {
			this.status = status;
		}
		
		public int getErrorCode() {
			return errorCode;
		}

		public void setErrorCode(int errorCode) {
			this.errorCode = errorCode;
		}

		/**
		 * Only status 1 counts as success; 0, the default, means failure or no reply.
		 */
		public boolean isSuccess() {
			return this.status == 1;
		}
	}

}
