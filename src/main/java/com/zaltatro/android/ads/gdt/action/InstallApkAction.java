/*
 * Handles the page's install request. An installed app gives status 8. A downloaded APK is handed
 * to the system installer and gives 7. Otherwise the status is 10. installApk builds the install
 * intent and grants Uri access. buildInstalledResponse gives the status 8 reply without running
 * any check. execute reads the Info that create parsed with Gson.
 */
package com.zaltatro.android.ads.gdt.action;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import com.google.gson.Gson;
import com.zaltatro.android.ads.gdt.GdtWebDownloader;
import com.zaltatro.android.ads.gdt.bean.Info;
import com.zaltatro.android.ads.gdt.callback.InfoProvider;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.setting.util.AppDownloadDelegate;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.LocalFile;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class InstallApkAction extends ActionHandler implements InfoProvider {

	private Info info;

	public static InstallApkAction create(JSONObject json) {
		InstallApkAction action = new InstallApkAction();
		action.info = new Gson().fromJson(json.toString(), Info.class);
		return action;
	}

	@Override
	public JSONObject execute(DelegateFragment fragment) {
		if (info == null) {
			DebugLog.d("PauseDownload", "action direct return because info null");
			return new JSONObject();
		}
		// Every branch below overwrites this, so 0 is never sent from execute.
		int appStatus = 0;
		boolean installed = AppDownloadDelegate.isAppInstalled(fragment.getContext(), info.getPackageName());
		if (installed) {
			appStatus = 8;
		}
		else {
			boolean isDownloaded = GdtWebDownloader.isDownloaded(info.getApkUrl());
			if (isDownloaded) {
				appStatus = 7;
				// The path is looked up only after isDownloaded confirms the file. The 7 reply is
				// built after the installer is started, so it means installation was launched, not
				// finished.
				String apkPath = GdtWebDownloader.getExistingFilePath(info.getApkUrl());
				installApk(fragment.getContext(), apkPath);
			}
			else {
				appStatus = 10;
			}
		}

		JSONObject dataJson = new JSONObject();
		try {
			dataJson.put("apkUrl", info.getApkUrl());
			dataJson.put("packageName", info.getPackageName());
			dataJson.put("status", appStatus);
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

	/**
	 * 安装apk
	 * @param context 上下文
	 * @param apkPath apk文件路径
	 */
	public static void installApk(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
		// NEW_TASK lets startActivity work when the context is not an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// Asks the installer to return a result to the caller instead of just finishing.
		intent.putExtra("android.intent.extra.RETURN_RESULT", true);
		// The APK is handed over as a Uri from KGPermission rather than as a raw path, and the
		// grants below apply to that Uri.
		Uri fileUri = KGPermission.getFileUri(context, new LocalFile(apkPath));

		intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
		// On Android N and later, each activity that resolves the install intent gets read and
		// write grants on the Uri, so whichever installer the system picks can open the file.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			for (ResolveInfo resolveInfo : resInfoList) {
				String packageName = resolveInfo.activityInfo.packageName;
				context.grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
		}
		// An ActivityNotFoundException from here is not caught and reaches the caller of execute.
		context.startActivity(intent);
	}

	/**
	 * Gives the same reply shape as execute, without a callbackid, for a package already known to
	 * be installed.
	 */
	public static JSONObject buildInstalledResponse(Info info) {
		JSONObject dataJson = new JSONObject();
		try {
			dataJson.put("apkUrl", info.getApkUrl());
			dataJson.put("packageName", info.getPackageName());
			dataJson.put("status", 8);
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
