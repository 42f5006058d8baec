/*
 * Reports to the page whether an app is installed or its APK is downloaded, and cancels the
 * download for a URL that is neither. create fills an Info from the request JSON with Gson.
 * execute reads that Info and returns a reply whose data holds the URL, the package name and a
 * status code, wrapped with status 0 and keep 3.
 */
package com.zaltatro.android.ads.gdt.action;

import com.google.gson.Gson;
import com.zaltatro.android.ads.gdt.GdtWebDownloader;
import com.zaltatro.android.ads.gdt.bean.Info;
import com.zaltatro.android.ads.gdt.callback.InfoProvider;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.setting.util.AppDownloadDelegate;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ApkStatusAction extends ActionHandler implements InfoProvider {

	private Info info;

	public static ApkStatusAction create(JSONObject json) {
		ApkStatusAction action = new ApkStatusAction();
		// Gson maps the whole request object onto Info, so fields the request lacks keep their
		// Java defaults.
		action.info = new Gson().fromJson(json.toString(), Info.class);
		return action;
	}

	@Override
	public JSONObject execute(DelegateFragment fragment) {
		// A null Info gives an empty JSON object instead of a reply with data, status and keep.
		if (info == null) {
			DebugLog.d("PauseDownload", "action direct return because info null");
			return new JSONObject();
		}

		JSONObject dataJson = new JSONObject();
		try {
			dataJson.put("apkUrl", info.getApkUrl());
			dataJson.put("packageName", info.getPackageName());

			// The installed check wins, so an installed app gets 8 even when its APK is still on
			// disk.
			boolean installed = AppDownloadDelegate.isAppInstalled(fragment.getContext(), info.getPackageName());
			if (installed) {
				dataJson.put("status", 8);
			}
			else {
				boolean isDownloaded = GdtWebDownloader.isDownloaded(info.getApkUrl());
				if (isDownloaded) {
					dataJson.put("status", 6);
				}
				else {
					// we stop downloading here
					GdtWebDownloader.getInstance().cancel(info.getApkUrl());
					// Status 4 is sent after the cancel, for a package that is neither installed
					// nor downloaded.
					dataJson.put("status", 4);
				}
			}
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
