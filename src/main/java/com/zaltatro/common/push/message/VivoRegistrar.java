/*
 * Registers a device's vivo_regid with the push register URL as a signed POST carrying a JSON
 * body, and returns the status in the reply. register builds a VivoRegisterRequest, whose
 * constructor builds the body and then signs it. It then executes the request and reads the status
 * that VivoResultHandler parsed from the raw reply.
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

//Vivo/Android
public class VivoRegistrar {
	private String device;
	private long uid;
	private String vivoRegId;
	
	public VivoRegistrar(String device, long uid, String vivoid) {
		this.device = device;
		this.uid = uid;
		this.vivoRegId = vivoid;
	}

	public int register() {
		try {
			VivoRegisterRequest req = new VivoRegisterRequest(device, uid, vivoRegId);
			VivoResultHandler handler = new VivoResultHandler();
			NetworkManager nm = NetworkManager.getInstance();
			nm.execute(req, handler);
			// -1 means execute threw. A reply without a readable integer status gives the default
			// of 0.
			return handler.getStatus();
		} catch (Exception e) {
			DebugLog.logError(e);
		}
		return -1;
	}

	class VivoResultHandler extends BaseHttpCallback<Object> {
		private int status;

		@Override
		public void setContext(byte[] body) {
			try {
				JSONObject reply = new JSONObject(new String(body, "UTF-8"));
				// Decoding or parsing errors, including a null body, are only logged and leave
				// status unchanged.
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
	
	class VivoRegisterRequest extends AbstractNetRequest {

		private String device;
		private long uid;
		private String vivoRegId;
		private String body;

		public VivoRegisterRequest(String device, long uid, String vivoid) {
			this.device = device;
			this.uid = uid;
			this.vivoRegId = vivoid;
			// The body comes first because addSignature passes it to SignatureHelper.sign.
			this.body = buildBody();
			addSignature();
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			try {
				// A body that failed to build is sent as no entity, while the sign was computed
				// over null.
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
				jobj.put("vivo_regid", this.vivoRegId);
				Context c = KGCommonApplication.getContext();
				jobj.put("version", DisplayUtils.getVersionName(c));
				jobj.put("channel", DisplayUtils.getChannel(c));
				// switch is sent as the string "1" or "0".
				jobj.put("switch", DisplayUtils.isSwitchOn(c) ? "1" : "0");
				return jobj.toString();
			} catch (Exception e) {
				return null;
			}
		}

		private void addSignature() {
			setParams(new Hashtable<String, Object>());
			dragIcon.put("_t", String.valueOf(System.currentTimeMillis() / 1000L));
			dragIcon.put("apikey", "<VIVO_API_KEY>");
			String appSignatureKey = "<VIVO_SIGN_KEY>";
			// sign is added after it is computed, so the signature covers only _t, apikey and the
			// body.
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
