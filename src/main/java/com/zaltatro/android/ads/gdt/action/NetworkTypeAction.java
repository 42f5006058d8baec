/*
 * Answers the page's network type query. execute translates the app's network type code into the
 * page's status code and returns it with the callback id from the request. A null callback bean
 * gives an empty object.
 */
package com.zaltatro.android.ads.gdt.action;

import com.google.gson.Gson;
import com.zaltatro.android.ads.gdt.bean.CallbackBean1;
import com.zaltatro.android.ads.gdt.callback.CallbackProvider;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkTypeAction extends ActionHandler implements CallbackProvider {

	private CallbackBean1 callBackBean;

	public static NetworkTypeAction create(JSONObject json) {
		CallbackBean1 callbackBean = new Gson().fromJson(json.toString(), CallbackBean1.class);
		NetworkTypeAction action = new NetworkTypeAction();
		action.callBackBean = callbackBean;
		return action;
	}

	@Override
	public JSONObject execute(DelegateFragment fragment) {
		if (callBackBean == null) {
			DebugLog.d("callBackBean", "action direct return because info null");
			return new JSONObject();
		}

		int networkType = getNetworkType();
		JSONObject dataJson = new JSONObject();
		try {
			dataJson.put("status", networkType);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONObject callbackJson = new JSONObject();
		try {
			callbackJson.put("data", dataJson);
			callbackJson.put("status", 0);
			// keep is 1 here, where the other replies in this package use 3.
			callbackJson.put("keep", 1);
			callbackJson.put("callbackid", callBackBean.getCallbackId());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return callbackJson;
	}

	// maps the app's network type code to the status code sent back to the page
	private int getNetworkType() {
		// Reads through the application context, so the fragment passed to execute plays no part
		// in the answer.
		int apnType = DisplayUtils.getNetworkType(KGCommonApplication.getContext());
		int status;
		// Codes 1, 2, 3 and 4 map to 4, 1, 3 and 2, so a code of 2 is sent as 1; any other code is
		// sent as 0.
		switch (apnType) {
			case 1:
				status = 4;
				break;
			case 2:
				status = 1;
				break;
			case 3:
				status = 3;
				break;
			case 4:
				status = 2;
				break;
			default:
				status = 0;
		}
		return status;
	}

	@Override
	public CallbackBean1 getCallbackBean() {
		return callBackBean;
	}
}
