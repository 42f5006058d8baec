/*
 * Posts a signed request naming one device to the push message URL and parses the raw reply into a
 * PullResult. fetch builds the request and lets RawResponseHandler keep the body bytes, then
 * decodes those bytes as UTF-8 for PullResult.parse.
 */
package com.zaltatro.common.push.message;

import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.SignatureHelper;

import java.util.Hashtable;

import org.apache.http.HttpEntity;

public class DeviceMessageFetcher {



	private String device ;
	public DeviceMessageFetcher(String device ) {
		this.device = device ;
	}

	public PullResult fetch() {
		try{
			DeviceMessageRequest req = new DeviceMessageRequest(this.device) ;
			RawResponseHandler handler = new RawResponseHandler();
			NetworkManager nm = NetworkManager.getInstance() ;
			nm.execute(req, handler);
			byte[] output = handler.getBody();
			// The result is null when no body arrived, when anything throws, or when parse itself
			// returns null.
			if(output != null)
				return PullResult.parse(new String(output, "UTF-8"));
		}catch(Exception ignored) {

		}
		return null ;
	}

	class RawResponseHandler extends BaseHttpCallback<Object> {

		private byte[] body;

		/**
		 * Keeps the raw bytes. getResponseData does nothing, so getBody is the only way to reach
		 * the body.
		 */
		@Override
		public void setContext(byte[] body) {
			this.body = body ;
		}

		public byte[] getBody() {
			return body;
		}

		@Override
		public void getResponseData(Object out) {
		}

	}


	public class DeviceMessageRequest extends AbstractNetRequest {

		private String device;

		public DeviceMessageRequest(String device ) {
			this.device = device ;
			buildParams() ;
		}

		@Override
		public ConfigKey getConfigKey() {
			return ConfigKeys.pushMessageUrl ;
		}
		private void buildParams() {
			setParams(new Hashtable<String , Object>());
			// setParams gets a fresh table before any value goes into dragIcon.
			dragIcon.put("device", this.device ) ;
			dragIcon.put("_t", String.valueOf(System.currentTimeMillis() / 1000L));
			dragIcon.put("apikey", "<MESSAGE_API_KEY>") ;
			String appSignatureKey = "<MESSAGE_SIGN_KEY>";
			// The sign is computed once device, _t and apikey are in dragIcon and before sign
			// itself is added. No body is passed, and this request supplies no entity.
			String sign = SignatureHelper.sign(appSignatureKey, dragIcon, null);
			dragIcon.put("sign", sign);
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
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
