/*
 * Registers a push registration id for a device and uid with the register URL, as a signed POST
 * with a JSON body, and returns the status in the reply. The xiaomi flag, fixed at construction,
 * chooses the body field name and the apikey and sign key pair. register builds the request, whose
 * constructor builds the body before signing it. It then executes the request and reads the status
 * parsed by RegIdResultHandler.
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
import com.zaltatro.common.utils.EncodeUtils;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

//Xiaomi/Android
public class RegIdRegistrar {
	private String device;
	private long uid;
	private String regId;
	private boolean xiaomi;

	public RegIdRegistrar(String device, long uid, String regId, boolean isXiaomi) {
		this.device = device;
		this.uid = uid;
		this.regId = regId;
		this.xiaomi = isXiaomi;
	}

	public int register() {
		try {
			RegIdRegisterRequest req = new RegIdRegisterRequest(device, uid, regId, xiaomi);
			RegIdResultHandler handler = new RegIdResultHandler();
			NetworkManager nm = NetworkManager.getInstance();
			nm.execute(req, handler);
			// -1 means execute threw. An unreadable reply leaves the status at 0.
			return handler.getStatus();
		} catch (Exception e) {
			DebugLog.logError(e);
		}
		return -1;
	}

	class RegIdResultHandler extends BaseHttpCallback<Object> {
		private int status;

		@Override
		public void setContext(byte[] body) {
			try {
				JSONObject reply = new JSONObject(new String(body, "UTF-8"));
				// Any parse failure, including a null body, is only logged. status then stays at 0
				// for a fresh handler.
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

	class RegIdRegisterRequest extends AbstractNetRequest {

		private String device;
		private long uid;
		private String regId;
		private boolean xiaomi;
		private String body;

		public RegIdRegisterRequest(String device, long uid, String regid, boolean isXiaomi) {
			this.device = device;
			this.uid = uid;
			this.regId = regid;
			this.xiaomi = isXiaomi;
			// The body is built before the signature because the sign covers the body text.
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
			return ConfigKeys.pushRegisterUrl;
		}

		private String buildBody() {
			try {
				JSONObject jobj = new JSONObject();
				jobj.put("device", this.device);
				jobj.put("uid", this.uid);
				// Without xiaomi the id goes in registration_id; with it, the id goes in xm_regid.
				if (!this.xiaomi) {
					jobj.put("registration_id", this.regId);
				} else {
					jobj.put("xm_regid", this.regId);
					// plat_other is added only when the encoded brand, lowercased, is not equal to
					// xiaomi. The lowercasing makes the match ignore case.
					DebugLog.log("pushdebug", " osType " + DisplayUtils.getOsType() + "phone brand " + DisplayUtils.getPhoneBrand());
					// Xiaomi push running on a device of another brand
					if(!EncodeUtils.encode(DisplayUtils.getPhoneBrand()).toLowerCase().equals("xiaomi"))
						jobj.put("plat_other", 1);
						
				}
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
			// Each branch puts its own apikey and signs _t, apikey and the body with the matching
			// sign key. The apikey and the sign key must come from the same branch.
			if (!this.xiaomi) {
				dragIcon.put("apikey", "<REGID_API_KEY>");
				String appSignatureKey = "<REGID_SIGN_KEY>";
				String sign = SignatureHelper.sign(appSignatureKey, dragIcon, body);
				dragIcon.put("sign", sign);
			} else {
				dragIcon.put("apikey", "<XIAOMI_API_KEY>");
				String appSignatureKey = "<XIAOMI_SIGN_KEY>";
				String sign = SignatureHelper.sign(appSignatureKey, dragIcon, body);
				dragIcon.put("sign", sign);
			}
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
