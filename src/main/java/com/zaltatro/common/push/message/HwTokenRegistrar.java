/*
 * Registers a device's hw_token with the push register URL as a signed POST carrying a JSON body,
 * and reports the status in the reply. register builds an HwTokenRegisterRequest, whose
 * constructor builds the body first and then signs it. It then executes the request and reads the
 * status that RegisterResultHandler parsed from the raw reply.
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

public class HwTokenRegistrar {
	private String device;
	private long uid;
	private String hwToken;

	public HwTokenRegistrar(String device, long uid, String hwToken) {
		this.device = device;
		this.uid = uid;
		this.hwToken = hwToken;
	}

	public int register() {
		try {
			HwTokenRegisterRequest req = new HwTokenRegisterRequest(device, uid, hwToken);
			RegisterResultHandler handler = new RegisterResultHandler();
			NetworkManager nm = NetworkManager.getInstance();
			nm.execute(req, handler);
			// -1 means execute threw. A reply without a readable integer status leaves the
			// handler's default of 0.
			return handler.getStatus();
		} catch (Exception e) {
			DebugLog.logError(e);
		}
		return -1;
	}

	class RegisterResultHandler extends BaseHttpCallback<Object> {
		private int status;

		@Override
		public void setContext(byte[] body) {
			try {
				// A null body makes new String throw. That is logged like a parse failure and
				// leaves status at 0.
				JSONObject reply = new JSONObject(new String(body, "UTF-8"));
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

	class HwTokenRegisterRequest extends AbstractNetRequest {

		private String device;
		private long uid;
		private String hwToken;
		private String body;

		public HwTokenRegisterRequest(String device, long uid, String hwToken) {
			this.device = device;
			this.uid = uid;
			this.hwToken = hwToken;
			// The body must exist before addSignature runs, because the sign covers it; swapping
			// the two calls would sign a null body.
			this.body = buildBody();
			addSignature();
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			try {
				// If the body failed to build, the request goes out with no entity, and its
				// signature was computed over a null body.
				if (body != null)
					return new StringEntity(body, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				DebugLog.logError(e);
			}
			return null;
		}

		@Override
		public ConfigKey getConfigKey() {
			return ConfigKeys.pushRegisterUrl;
		}

		private String buildBody() {
			try {
				JSONObject jobj = new JSONObject();
				jobj.put("device", this.device);
				jobj.put("uid", this.uid);
				jobj.put("hw_token", this.hwToken);
				Context c = KGCommonApplication.getContext();
				jobj.put("version", DisplayUtils.getVersionName(c));
				jobj.put("channel", DisplayUtils.getChannel(c));
				// switch is sent as the string "1" or "0", not as a boolean.
				jobj.put("switch", DisplayUtils.isSwitchOn(c) ? "1" : "0");
				return jobj.toString();
			} catch (Exception e) {
				return null;
			}
		}

		private void addSignature() {
			setParams(new Hashtable<String, Object>());
			dragIcon.put("_t", String.valueOf(System.currentTimeMillis() / 1000L));
			dragIcon.put("apikey", "<HW_API_KEY>");
			String appSignatureKey = "<HW_SIGN_KEY>";
			// Signs _t and apikey together with the JSON body text. sign is added afterwards, so
			// it is not part of its own input.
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
