/*
 * Works out an app's state for the page without changing it. Installed gives 8 and a downloaded
 * file gives 6. Otherwise the downloader's entry for the URL gives 3, 2 or 4 for the downloading,
 * waiting and stopped states. With no entry, or any other state, the status stays 1. create fills
 * the Info with Gson, and execute returns data with the URL, the package name, the status and,
 * only for 3, a progress percent.
 */
package com.zaltatro.android.ads.gdt.action;

import com.google.gson.Gson;
import com.zaltatro.android.ads.gdt.GdtWebDownloader;
import com.zaltatro.android.ads.gdt.bean.Info;
import com.zaltatro.android.ads.gdt.callback.InfoProvider;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.setting.util.AppDownloadDelegate;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckAppStatusAction extends ActionHandler implements InfoProvider {

	private Info info;

	public static CheckAppStatusAction create(JSONObject json) {
		CheckAppStatusAction action = new CheckAppStatusAction();
		action.info = new Gson().fromJson(json.toString(), Info.class);
		return action;
	}

	@Override
	public JSONObject execute(DelegateFragment fragment) {
		if (info == null) {
			DebugLog.d("CheckAppStatus", "action direct return because info null");
			return new JSONObject();
		}

		boolean installed = AppDownloadDelegate.isAppInstalled(fragment.getContext(), info.getPackageName());
		// Starts at 8 for installed and 1 otherwise; the branches below run only for an app that
		// is not installed and may replace the 1.
		int appStatus = installed ? 8 : 1;
		int progress = 0;
		if (!installed) {
			if (GdtWebDownloader.isDownloaded(info.getApkUrl())) {
				appStatus = 6;
			}
			else {
				// get downloading info
				KGDownloadingInfo downloadingInfo = GdtWebDownloader.getDownloadingInfo(info.getApkUrl());
				if (downloadingInfo != null) {
					DownloadState downloadState = downloadingInfo.getState();
					// Bytes done times 100, divided as float by the total, then truncated: 1023 of
					// 2048 bytes gives 102300 / 2048 = 49.95, sent as 49.
					progress = (int) ((float) (downloadingInfo.getDownloadedBytes() * 100L) / downloadingInfo.getTotalBytes());
					if (downloadState == DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING) {
						appStatus = 3;
					} else if (downloadState == DownloadState.FILE_DOWNLOAD_STATE_WAITING) {
						appStatus = 2;
					} else if (downloadState == DownloadState.FILE_DOWNLOAD_STATE_STOP) {
						appStatus = 4;
					}
				}
			}
		}

		JSONObject dataJson = new JSONObject();
		try {
			dataJson.put("apkUrl", info.getApkUrl());
			dataJson.put("packageName", info.getPackageName());
			dataJson.put("status", appStatus);
			// Progress is sent only with status 3, though it is computed for every state that has
			// a downloader entry.
			if (appStatus == 3) {
				dataJson.put("progress", progress);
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
