/*
 * Acknowledges a page's callback registration by returning the fixed data string registSuccess
 * with the request's callback id, status 0 and keep 3.
 */
package com.zaltatro.android.ads.gdt.action;

import com.google.gson.Gson;
import com.zaltatro.android.ads.gdt.bean.CallbackBean1;
import com.zaltatro.android.ads.gdt.callback.CallbackProvider;
import com.zaltatro.android.common.delegate.DelegateFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterAction extends ActionHandler implements CallbackProvider {

	private CallbackBean1 callBackBean;

	public static RegisterAction create(JSONObject json) {
		CallbackBean1 bean = new Gson().fromJson(json.toString(), CallbackBean1.class);
		RegisterAction action = new RegisterAction();
		action.callBackBean = bean;
		return action;
	}

	@Override
	public JSONObject execute(DelegateFragment fragment) {
		JSONObject callbackJson = new JSONObject();
		try {
			callbackJson.put("data", "registSuccess");
			callbackJson.put("status", 0);
			callbackJson.put("keep", 3);
			// callBackBean must be non-null here, because execute does not check it before reading
			// the callback id.
			callbackJson.put("callbackid", callBackBean.getCallbackId());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return callbackJson;
	}

	@Override
	public CallbackBean1 getCallbackBean() {
		return callBackBean;
	}
}
