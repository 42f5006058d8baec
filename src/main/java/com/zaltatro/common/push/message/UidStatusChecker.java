/*
 * Queries the register URL for a device and uid pair with a signed POST whose JSON body carries no
 * push id, and returns the status in the reply. queryStatus builds a StatusRequest, which builds
 * its body before signing it. It then executes the request through NetworkManager and reads the
 * status that StatusResponseHandler parsed from the raw reply.
 */
package com.zaltatro.common.push.message;

import android.content.Context;

import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.SignatureHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class UidStatusChecker {
	private String device;
	private long uid;

	public UidStatusChecker(String device, long uid) {
		this.device = device;
		this.uid = uid;
	}

	public int queryStatus() {
		try {
			StatusRequest req = new StatusRequest(device, uid);
			StatusResponseHandler handler = new StatusResponseHandler();
			NetworkManager nm = NetworkManager.getInstance();
			nm.execute(req, handler);
			// The result is -1 only when execute throws. An unreadable reply gives 0, the
			// handler's default.
			return handler.getStatus();
		} catch (Exception e) {
			DebugLog.logError(e);
		}
		return -1;
	}

	class StatusResponseHandler extends BaseHttpCallback<Object> {
		private int status;

		@Override
		public void setContext(byte[] body) {
			try {
				JSONObject reply = new JSONObject(new String(body, "UTF-8"));
				// getInt throws for a missing or non-numeric status. That is logged and the status
				// stays 0.
				status = reply.getInt("status");
			} catch (Exception e) {
				DebugLog.logError(e);
			}
		}

		public int getStatus() {
			return status;
		}

		@Override
		public void getResponseData(Object out) {
		}

	}

	class StatusRequest extends AbstractNetRequest {

		private String device;
		private long uid;

		private String body;

		public StatusRequest(String device, long uid) {
			this.device = device;
			this.uid = uid;
			// The body has to be built before addSignature, which signs it.
			this.body = buildBody();
			addSignature();
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			try {
				if (body != null)
					return new StringEntity(body, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				DebugLog.logError(e);
			}
			return null;
		}

		@Override
		public ConfigKey getConfigKey() {
			// This is the same URL the registrar classes post to. This body has no id field and is
			// signed with a different key pair.
			return ConfigKeys.pushRegisterUrl;
		}

		private String buildBody() {
			try {
				JSONObject jobj = new JSONObject();
				jobj.put("device", this.device);
				jobj.put("uid", this.uid);
				Context c = KGCommonApplication.getContext();
				jobj.put("version", DisplayUtils.getVersionName(c));
				jobj.put("channel", DisplayUtils.getChannel(c));
				jobj.put("switch", DisplayUtils.isSwitchOn(c) ? "1" : "0");
				return jobj.toString();
			} catch (Exception e) {
				return null;
			}
		}

		private void addSignature() {
			setParams(new Hashtable<String, Object>());
			dragIcon.put("_t", String.valueOf(System.currentTimeMillis() / 1000L));
			// Uses the same apikey and sign key strings as DeviceMessageFetcher, but unlike that
			// request it also signs a body.
			dragIcon.put("apikey", "<MESSAGE_API_KEY>");
			String appSignatureKey = "<MESSAGE_SIGN_KEY>";
			String sign = SignatureHelper.sign(appSignatureKey, dragIcon, body);
			dragIcon.put("sign", sign);
		}

		@Override
		public String getRequestModuleName() {
			return "Message";
		}

		@Override
		public String getRequestType() {
			return "POST";
		}

	}
}
