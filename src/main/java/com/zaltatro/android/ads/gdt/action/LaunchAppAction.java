/*
 * Opens the app an ad points to, preferring its schema URI over its launcher intent. On success it
 * reports the launch through both StatusUploader and AdStatReporter with type 4. The reply's data
 * status is 9 when the launch started. It is 0 when launching failed or when neither a schema nor
 * a package name is set.
 */
package com.zaltatro.android.ads.gdt.action;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.android.ads.gdt.report.AdStatReporter;
import com.zaltatro.android.ads.gdt.bean.Info;
import com.zaltatro.android.ads.gdt.callback.InfoProvider;
import com.zaltatro.android.ads.gdt.presenter.StatusUploader;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchAppAction extends ActionHandler implements InfoProvider {

	private Info info;

	public static LaunchAppAction create(JSONObject json) {
		LaunchAppAction action = new LaunchAppAction();
		action.info = new Gson().fromJson(json.toString(), Info.class);
		return action;
	}

	@Override
	public JSONObject execute(DelegateFragment fragment) {
		if (info == null) {
			DebugLog.d("LaunchApp", "action direct return because info null");
			return new JSONObject();
		}

		boolean success = false;
		// A non-empty schema wins; the package name is tried only when the schema is empty, not
		// when launching the schema fails.
		if (!TextUtils.isEmpty(info.getSchema())) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(info.getSchema()));
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				// Clearing component and selector leaves an implicit VIEW of the URI, which with
				// the BROWSABLE category resolves only to activities declaring that category.
				intent.setComponent(null);
				intent.setSelector(null);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				fragment.startActivity(intent);
				success = true;

			} catch (Exception e) {
				DebugLog.e(e);
			}
		} else if (!TextUtils.isEmpty(info.getPackageName())) {
			try {
				Intent launchIntent = fragment.getContext().getPackageManager().getLaunchIntentForPackage(info.getPackageName());
				// Any exception while resolving or starting the launcher intent is logged and
				// leaves success false.
				fragment.startActivity(launchIntent);
				success = true;
			} catch (Exception e) {
				DebugLog.e(e);
			}
		}


		if (success) {
			StatusUploader prsn = new StatusUploader();
			// The same type 4 goes to both reporters; in AdStatReporter it selects
			// reportInstalled.
			prsn.upload(StatusUploader.findReportParam(info.getReportParam(), 4));
			AdStatReporter.dispatchReport(info, 4);
		}

		return buildLaunchResponse(info, success);
	}

	public static JSONObject buildLaunchResponse(Info info, boolean success) {
		JSONObject dataJson = new JSONObject();
		try {
			dataJson.put("apkUrl", info.getApkUrl());
			dataJson.put("packageName", info.getPackageName());
			dataJson.put("status", success ? 9 : 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONObject callbackJson = new JSONObject();
		try {
			callbackJson.put("data", dataJson);
			callbackJson.put("status", 0);
			callbackJson.put("keep", 3);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return callbackJson;
	}

	@Override
	public Info getInfo() {
		return info;
	}
}
