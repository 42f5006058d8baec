/*
 * Builds the replies that push download progress and state changes for one app to the page.
 * execute returns an empty object, so replies come from the static builders. Callers hand each
 * builder the Info and the page's callback id, plus a percent for progress. Each builder returns
 * data with the URL, the package name and a fixed status code: 3 for progress, 6 for installing, 8
 * for installed, 2 for waiting and 5 for failed. The wrapper adds callbackid, status 0 and keep 3.
 */
package com.zaltatro.android.ads.gdt.action;

import com.google.gson.Gson;
import com.zaltatro.android.ads.gdt.bean.Info;
import com.zaltatro.android.ads.gdt.callback.InfoProvider;
import com.zaltatro.android.common.delegate.DelegateFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadStatusAction extends ActionHandler implements InfoProvider {

	private Info info;

	public static DownloadStatusAction create(JSONObject json) {
		DownloadStatusAction action = new DownloadStatusAction();
		action.info = new Gson().fromJson(json.toString(), Info.class);
		return action;
	}

	@Override
	public JSONObject execute(DelegateFragment fragment) {
		// Returns an empty object whatever the request held; the parsed Info is still reachable
		// through getInfo.
		return new JSONObject();
	}

	/**
	 * The progress value is written unchanged, so the caller decides its range and rounding.
	 */
	public static JSONObject buildProgressResponse(Info info, String callbackId, int progress) {
		JSONObject resultJson = new JSONObject();
		try {
			JSONObject dataJson = new JSONObject();
			// info must be non-null, because its getters run inside the try, which catches only
			// JSONException.
			dataJson.put("apkUrl", info.getApkUrl());
			dataJson.put("packageName", info.getPackageName());
			dataJson.put("status", 3);
			dataJson.put("progress", progress);

			resultJson.put("data", dataJson);
			// Unlike the execute replies of most actions here, these carry the callback id the
			// caller supplies, so each pushed update names its callback.
			resultJson.put("callbackid", callbackId);
			resultJson.put("status", 0);
			resultJson.put("keep", 3);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultJson;
	}

	public static JSONObject buildInstallingResponse(Info info, String callbackId) {
		JSONObject resultJson = new JSONObject();
		try {
			JSONObject dataJson = new JSONObject();
			dataJson.put("apkUrl", info.getApkUrl());
			dataJson.put("packageName", info.getPackageName());
			dataJson.put("status", 6);

			resultJson.put("data", dataJson);
			resultJson.put("data", dataJson);
			resultJson.put("callbackid", callbackId);
			resultJson.put("status", 0);
			resultJson.put("keep", 3);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultJson;
	}

	public static JSONObject buildInstalledResponse(Info info, String callbackId) {
		JSONObject resultJson = new JSONObject();
		try {
			JSONObject dataJson = new JSONObject();
			dataJson.put("apkUrl", info.getApkUrl());
			dataJson.put("packageName", info.getPackageName());
			dataJson.put("status", 8);

			resultJson.put("data", dataJson);
			resultJson.put("data", dataJson);
			resultJson.put("callbackid", callbackId);
			resultJson.put("status", 0);
			resultJson.put("keep", 3);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultJson;
	}

	public static JSONObject buildWaitingResponse(Info info, String callbackId) {
		JSONObject resultJson = new JSONObject();
		try {
			JSONObject dataJson = new JSONObject();
			dataJson.put("apkUrl", info.getApkUrl());
			dataJson.put("packageName", info.getPackageName());
			dataJson.put("status", 2);

			resultJson.put("data", dataJson);
			resultJson.put("data", dataJson);
			resultJson.put("callbackid", callbackId);
			resultJson.put("status", 0);
			resultJson.put("keep", 3);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultJson;
	}

	public static JSONObject buildFailedResponse(Info info, String callbackId) {
		JSONObject resultJson = new JSONObject();
		try {
			JSONObject dataJson = new JSONObject();
			dataJson.put("apkUrl", info.getApkUrl());
			dataJson.put("packageName", info.getPackageName());
			dataJson.put("status", 5);

			resultJson.put("data", dataJson);
			resultJson.put("data", dataJson);
			resultJson.put("callbackid", callbackId);
			resultJson.put("status", 0);
			resultJson.put("keep", 3);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultJson;
	}

	@Override
	public Info getInfo() {
		return info;
	}
}
