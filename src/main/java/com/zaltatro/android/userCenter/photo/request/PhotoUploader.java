/*
 * Posts the user's photo list to the update_photos endpoint and reports whether the server
 * accepted it. uploadPhotos builds a PhotoUpdateRequest and runs it synchronously through
 * NetworkManager. PhotoUpdateResponseHandler then copies status and error_code from the reply into
 * a PhotoUpdateResult. The request body and its signature are built once in the constructor.
 * getUrl then sends the default parameters plus that signature as the query string.
 */
package com.zaltatro.android.userCenter.photo.request;

import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.android.musiczone.net.MusicZoneParams;
import com.zaltatro.android.share.countersign.utils.QueryStringBuilder;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.userCenter.request.BaseUserInfoRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.useraccount.utils.EncryptUtils;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoUploader {
	
	/**
	 * Uploads without size data: paths is null, so no extra field is sent, and temp becomes the
	 * sync flag.
	 */
	public PhotoUpdateResult upload(String photos, boolean temp) {
		return uploadPhotos(photos, null, temp);
	}
	
	public PhotoUpdateResult uploadPhotos(String photos,
			ArrayList<ChatImageItem> paths, boolean temp) {
		PhotoUpdateResult ret = new PhotoUpdateResult();
		PhotoUpdateRequest request = new PhotoUpdateRequest(photos, paths, temp);
		ResponseHandler handler = new PhotoUpdateResponseHandler();
		// If the request throws, the exception is logged and the default result is returned, whose
		// isSuccess is false.
		try {
			NetworkManager.getInstance().request(request, handler);
			// Parses only after the request has completed and the handler holds the reply.
			handler.getResponseData(ret);
		} catch (Exception e) {
			DebugLog.e(e);
		}
		return ret;
	}
	
	public class PhotoUpdateRequest extends BaseUserInfoRequest {
		private String photosJson;
		private boolean sync;
		private ArrayList<ChatImageItem> paths;
		
		private String requestBody;
		private Map<String,Object> params;
		
		public PhotoUpdateRequest(
				String photosJson, 
				ArrayList<ChatImageItem> paths,
				boolean sync) {
			this.photosJson = photosJson; 
			this.paths = paths;
			this.sync = sync;
			
			// params must be set before buildSignedBody, which reads clienttime from it and adds
			// the signature to it.
			this.params = MusicZoneParams.getDefaultParams();
			this.buildSignedBody();
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			try {
				// A null requestBody is rejected by StringEntity, so null is returned.
				return new StringEntity(requestBody);
			} catch (Exception e) {
				if(DebugLog.isDebug())
					DebugLog.e(e);
			}
			return null;
		}

		@Override
		public String getUrl() {
			return buildUrl();
		}
		
		private String buildUrl() {
			StringBuilder builder = new StringBuilder();
			builder.append("http://usercenter.example/v3/update_photos");
			// The query string includes the signature that buildSignedBody added to params.
			builder.append(QueryStringBuilder.build(params));
			return builder.toString();
		}
		
		// builds the request body, then signs it and adds the signature to the query params
		private void buildSignedBody() {
			if(params == null) {
				params = MusicZoneParams.getDefaultParams();
			}
			try {
				
	            JSONObject jsonBody = new JSONObject();
	            jsonBody.put("userid", getUserId());
	            jsonBody.put("photos", this.photosJson);
	            // sync is sent as 1 or 0.
	            jsonBody.put("sync", sync ? 1 : 0);
	            
	           // With paths, extra holds a JSON string rather than a nested object, for example
	           // {"photo_size":[{"photo":url,"w":640,"h":480}]} for one 640 by 480 item.
	           if(this.paths != null) {
		   			JSONObject extra = new JSONObject();
		   			JSONArray array = new JSONArray();
		   			for(ChatImageItem item : paths) {
		   				// Called on each item before its measured width and height are read.
		   				item.initMeasureCalculationExif();
		   				JSONObject tmp = new JSONObject();
		   				tmp.put("photo", item.url);
		   				tmp.put("w", item.getMeasuredWidth());
		   				tmp.put("h", item.getMeasuredHeight());
		   				array.put(tmp);
		   			}
		   			extra.put("photo_size", array);
		   			jsonBody.put("extra", extra.toString());
	   		   }
	   		   
	   		   JSONObject p = new JSONObject();
	   		   // clienttime is taken from the same params that are signed and sent in the URL, so
	   		   // the body and the query carry one value.
	   		   p.put("clienttime", params.get("clienttime"));
			    String token =  UserPrefs.getToken();
	           p.put("token", token);
			    jsonBody.put("p", new EncryptUtils().encrypt(p.toString(),
			    		ConfigManager.getInstance().getString(ConfigKeys.PARAM_ENCRYPT_KEY), EncryptUtils.IV));
	           requestBody = jsonBody.toString();
			} catch (Exception e) {
				// A JSON or encryption failure leaves requestBody null.
				if(DebugLog.DEBUG)
					e.printStackTrace();
			}
			// The signature covers params before the signature itself is added, plus the final
			// body text. It is computed even when requestBody is null.
			String signature = MusicZoneParams.getSignature(params, requestBody);
			params.put("signature", signature);
		}
		
		@Override
		public String getRequestModuleName() {
			return "UserPhoto";
		}
		
		@Override
		public String getRequestType() {
			return "POST";
		}
	}
	
	public class PhotoUpdateResponseHandler extends BaseHttpCallback {
		@Override
		public void getResponseData(Object obj) {
			this.parseResult((PhotoUpdateResult)obj);
		}
		
		public void parseResult(PhotoUpdateResult ret) {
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
	
	public class PhotoUpdateResult {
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
