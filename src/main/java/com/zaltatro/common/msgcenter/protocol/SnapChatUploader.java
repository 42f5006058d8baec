/*
 * Uploads a list of messages for a tag and key as one signed JSON POST. It returns a SendResult2
 * carrying the server's status and a performance record. uploadSnapChat builds a
 * SnapChatUploadRequest, whose constructor serializes the logged-in user and each message into the
 * body. It reads that body back to sign the common parameters with the app tag and key, executes
 * the request and lets the handler parse the reply. The handler keeps the ApmRecord passed to
 * setRecord, and uploadSnapChat copies it into the result even when sending failed.
 */
package com.zaltatro.common.msgcenter.protocol;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.apm.monitor.ApmResponseHandler;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.badge.RequestSigner;
import com.zaltatro.common.msgcenter.params.CommonParams;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.SendResult2;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.utils.DebugLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SnapChatUploader {

	private static class SnapChatUploadRequest extends AbstractNetRequest {

		private String payload = null;

		/**
		 * Reads the login user once, at construction. Each MsgEntity.message must be JSON object
		 * text because it is embedded as a nested object. A message that is not JSON object text
		 * ends the loop, and the body then has no list.
		 */
		public SnapChatUploadRequest(String tag, String key, List<MsgEntity> list) {
			UserInfo2 loginUserInfo = UserPrefs.getLoginUserInfo();
			JSONObject root = new JSONObject();
			try {
				root.put("uid", loginUserInfo.userId);
				root.put("token", loginUserInfo.token);
				root.put("tag", tag);
				root.put("key", key);

				JSONArray data = new JSONArray();
				JSONObject item = null;
	            for (MsgEntity entity : list) {
	            	item = new JSONObject();
	            	item.put("uid", entity.uid);
	            	// msgid is sent as a string, while uid and addtime keep their own types.
	            	item.put("msgid", String.valueOf(entity.msgid));
	            	item.put("message", new JSONObject(entity.message));
	            	item.put("addtime", entity.addtime);
	            	data.put(item);
	            }

				root.put("list", data);
			} catch (JSONException e) {
				DebugLog.logError(e);
			}
			// payload is set even after a JSON error, so the request still has a body.
			payload = root.toString();
		}

		@Override
		public String getRequestModuleName() {
			return "SnapChatUpload";
		}

		@Override
		public ConfigKey getConfigKey() {
			return AppConstants.snapChatUpload;
		}

		@Override
		public String getRequestType() {
			return "POST";
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			HttpEntity result = null;
			try {
				result = new StringEntity(payload, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				DebugLog.logError(e);
			}
			return result;
		}

	}

	/**
	 * Parses the reply text from the inherited downloadLayout field and stores the ApmRecord it
	 * receives.
	 */
	public class SnapChatUploadResponseHandler extends ApmResponseHandler {

        public ApmRecord responseInfo;

		@Override
		public void getResponseData(Object obj) {
			SendResult2 response = (SendResult2) obj;
			parseResponse(response);
		}

		public void parseResponse(SendResult2 response) {
			// No reply text leaves the response at its defaults.
			if (downloadLayout == null) {
				return;
			}
			try {
			    JSONObject root = new JSONObject(downloadLayout);
				// The strict getters stop at the first missing field, leaving the later fields at
				// their defaults.
				response.status = root.getInt("status");
				response.errcode = root.getInt("errcode");
				response.error = root.getString("error");
			} catch (JSONException e) {
			    e.printStackTrace();
			    DebugLog.logError(e);
			}
		}

        @Override
        public void setRecord(ApmRecord response) {
            responseInfo = response;
        }

	}

	public SendResult2 uploadSnapChat(String tag, String key, List<MsgEntity> list) {
		SnapChatUploadRequest request = new SnapChatUploadRequest(tag, key, list);
		SnapChatUploadResponseHandler handler = new SnapChatUploadResponseHandler();

		// The body is rendered to text so that the signature is computed over the same content
		// that is posted.
		HttpEntity postRequestEntity = request.getPostRequestEntity();
		String payload = null;
		if (postRequestEntity != null) {
			try {
				payload = EntityUtils.toString(postRequestEntity);
			} catch (IOException e) {
				DebugLog.logError(e);
			}
		}

		Hashtable<String, Object> signedParams = new Hashtable<String, Object>();
		String tmpAppTag = ConfigManager.getInstance().getString(ConfigKeys.appTag);
		String tmpAppKey = ConfigManager.getInstance().getString(ConfigKeys.appKey);
		signedParams.putAll(CommonParams.buildCommonParams());

		request.setSignedParams(RequestSigner.signParams(signedParams, tmpAppTag, tmpAppKey, System.currentTimeMillis() / 1000L, payload,
				true));

		// This object is returned even if execute throws, so the caller gets a non-null result.
		SendResult2 obj = new SendResult2();
		try {
			NetworkManager.getInstance().execute(request, (ResponseHandler) handler);
			obj = new SendResult2();
			handler.parseResponse(obj);
		} catch (Exception e) {
			DebugLog.logError(e);
		}

		// responseInfo holds whatever setRecord received, or null if setRecord was never called.
		obj.apmRecord = handler.responseInfo;
		return obj;
	}

}
