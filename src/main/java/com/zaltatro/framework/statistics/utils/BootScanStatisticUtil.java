/*
 * Samples, for each process, whether to report which other music apps are installed, once at boot
 * and at scan points, using percentage switches from ConfigManager. loadSwitches must run first:
 * until it sets them both flags are false and the trace methods send nothing. Each report builds a
 * comma-separated code list with getInstalledMusicApps and hands an EasyTraceTask to
 * BackgroundServiceUtil.trace, tagged with where it was taken.
 */
package com.zaltatro.framework.statistics.utils;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.Random;

public class BootScanStatisticUtil {
	
	/**
	 * Set only by loadSwitches and read by the trace methods.
	 */
	private static boolean sendBootStatistic = false;
	private static boolean sendScanStatistic = false;

	public static void loadSwitches() {
		int bootSwitch = ConfigManager.getInstance().getInt(
				AppConstants.BOOT_STATISTIC_SWITCH, 0);
		int scanSwitch = ConfigManager.getInstance().getInt(
				AppConstants.SCAN_STATISTIC_SWITCH, 0);
		// A switch of zero or less leaves the flag as it was. nextInt(100) draws 0 to 99, so a
		// switch of 30 passes on draws 0 through 30, which is 31 of the 100 values, and any switch
		// of 99 or more always passes.
		if (bootSwitch > 0) {
			sendBootStatistic = new Random().nextInt(100) <= bootSwitch;
		}
		if (scanSwitch > 0) {
			sendScanStatistic = new Random().nextInt(100) <= scanSwitch;
		}
		if(DebugLog.isDebug){
			DebugLog.debug("hch-11176", "bootSwitch = "+bootSwitch+" scanSwitch = "+scanSwitch+" sendBootStatistic = "+sendBootStatistic+" sendScanStatistic = "+sendScanStatistic);
		}
	}
	
	/**
	 * The result always begins with 0, and each of nine package names the package manager finds
	 * adds its code, 1 to 9, in fixed order: with the second and sixth packages present the value
	 * is 0,2,6. GET_UNINSTALLED_PACKAGES also matches packages removed with their data kept.
	 */
	public static String getInstalledMusicApps(){
		// 检测其它音乐类应用是否安装，返回以逗号分隔的编号
		StringBuilder sb = new StringBuilder();
		sb.append("0");
		try {
			KGCommonApplication.getContext().getPackageManager().getApplicationInfo("com.tencent.qqmusic", PackageManager.GET_UNINSTALLED_PACKAGES);
			sb.append(",1");
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		try {
			KGCommonApplication.getContext().getPackageManager().getApplicationInfo("cn.kuwo.player", PackageManager.GET_UNINSTALLED_PACKAGES);
			sb.append(",2");
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		try {
			KGCommonApplication.getContext().getPackageManager().getApplicationInfo("com.netease.cloudmusic", PackageManager.GET_UNINSTALLED_PACKAGES);
			sb.append(",3");
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		try {
			KGCommonApplication.getContext().getPackageManager().getApplicationInfo("fm.xiami.main", PackageManager.GET_UNINSTALLED_PACKAGES);
			sb.append(",4");
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		try {
			KGCommonApplication.getContext().getPackageManager().getApplicationInfo("com.ting.mp3.android", PackageManager.GET_UNINSTALLED_PACKAGES);
			sb.append(",5");
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		try {
			KGCommonApplication.getContext().getPackageManager().getApplicationInfo("com.ss.android.ugc.aweme", PackageManager.GET_UNINSTALLED_PACKAGES);
			sb.append(",6");
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		try {
			KGCommonApplication.getContext().getPackageManager().getApplicationInfo("com.smile.gifmaker", PackageManager.GET_UNINSTALLED_PACKAGES);
			sb.append(",7");
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		try {
			KGCommonApplication.getContext().getPackageManager().getApplicationInfo("com.ximalaya.ting.android", PackageManager.GET_UNINSTALLED_PACKAGES);
			sb.append(",8");
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		try {
			KGCommonApplication.getContext().getPackageManager().getApplicationInfo("cmccwm.mobilemusic", PackageManager.GET_UNINSTALLED_PACKAGES);
			sb.append(",9");
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		return sb.toString();
	}

	public static void traceBootStatistic(){
		if(sendBootStatistic){
			EasyTraceTask task = new EasyTraceTask(
					KGCommonApplication.getContext(),
					EasyTraceEvent.INSTALLED_MUSIC_APPS,
					getInstalledMusicApps());
			// The boot report uses a fixed tag in place of a scan point.
			task.setFo("启动");
			BackgroundServiceUtil.trace(task);
		}
	}

	public static void traceScanStatistic(String scanPoint){
		// A null or empty scan point sends nothing, even when the process was sampled in.
		if(sendScanStatistic && !TextUtils.isEmpty(scanPoint)){
			EasyTraceTask task = new EasyTraceTask(
					KGCommonApplication.getContext(),
					EasyTraceEvent.INSTALLED_MUSIC_APPS,
					getInstalledMusicApps());
			task.setFo(scanPoint);
			BackgroundServiceUtil.trace(task);
		}
	}
}
