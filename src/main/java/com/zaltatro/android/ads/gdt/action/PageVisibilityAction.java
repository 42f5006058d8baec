/*
 * Tells the page whether it is on screen. Visibility is true only when the top activity is
 * MediaActivity and the fragment's current fragment is a GdtWebViewFragment. The answer goes back
 * with the request's callback id, status 0 and keep 3.
 */
package com.zaltatro.android.ads.gdt.action;

import com.google.gson.Gson;
import com.zaltatro.android.ads.gdt.GdtWebViewFragment;
import com.zaltatro.android.ads.gdt.bean.CallbackBean1;
import com.zaltatro.android.ads.gdt.callback.CallbackProvider;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.permission.AppSystemUtils;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PageVisibilityAction extends ActionHandler implements CallbackProvider {

	private CallbackBean1 callBackBean;

	public static PageVisibilityAction create(JSONObject json) {
		CallbackBean1 bean = new Gson().fromJson(json.toString(), CallbackBean1.class);
		PageVisibilityAction action = new PageVisibilityAction();
		action.callBackBean = bean;
		return action;
	}

	@Override
	public JSONObject execute(DelegateFragment fragment) {
		if (callBackBean == null) {
			DebugLog.d("PageVisibilityChange", "action direct return because callBackBean null");
			return new JSONObject();
		}

		boolean visibility = false;
		// topActivity must be non-null, since equals is called on it.
		String topActivity = AppSystemUtils.getTopActivityName(fragment.getContext());
		String targetActivityName = MediaActivity.class.getName();
		// Both checks must pass; MediaActivity on top with another fragment current still gives
		// false.
		if (topActivity.equals(targetActivityName)) {
			if (fragment.getCurrentFragment() instanceof GdtWebViewFragment) {
				visibility = true;
			}
		}
		return buildVisibilityResponse(callBackBean.getCallbackId(), visibility);
	}

	/**
	 * Also callable without a request, given a callback id and the flag to send.
	 */
	public static JSONObject buildVisibilityResponse(String callbackId, boolean visibility) {
		JSONObject dataJson = new JSONObject();
		try {
			// The flag is sent as the string "true" or "false", not as a JSON boolean.
			dataJson.put("status", visibility ? "true" : "false");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONObject callbackJson = new JSONObject();
		try {
			callbackJson.put("data", dataJson);
			callbackJson.put("status", 0);
			callbackJson.put("keep", 3);
			callbackJson.put("callbackid", callbackId);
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
