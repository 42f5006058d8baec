/*
 * Gates most location use behind one app-wide switch: the boolean stored under key 164 in
 * CommonStats, which enableLocation turns on and nothing here turns off. While the switch is off,
 * the permission checks return false and the guarded request methods call the denied action with
 * an empty list without showing any dialog. While it is on, they go to KGPermission with the
 * coarse and fine permissions or the background one. They log the caller's stack and pass a
 * LocationStatTask as the onRequest hook. The class also reads provider state and the GSM cell,
 * and opens the system location settings.
 */
package com.zaltatro.common.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.CommonStats;
import com.zaltatro.common.permission.Action;
import com.zaltatro.common.permission.KGCommonRational;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.permission.Rationale;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.Collections;
import java.util.List;

public class LocationUtils {
	/**
	 * Checked and requested as one group by every method that takes this array.
	 */
	public static final String[] locationPermissions = { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION };
	/**
	 * hasBackgroundLocationPermission checks this only from Android 10 on, but
	 * requestBackgroundLocationPermission requests it on every version.
	 */
	public static final String[] backgroundLocationPermissions = { Manifest.permission.ACCESS_BACKGROUND_LOCATION };

	public static void enableLocation() {
		// Sets the switch read by isLocationEnabled. No method here clears it, so once set it
		// stays set for as long as CommonStats keeps the value.
		CommonStats.getInstance().putBoolean(164, true);
	}
	
	/**
	 * A page was opened: the user has gone past the first screen, so location may be used from
	 * now on (the same one-way switch as enableLocation).
	 */
	public static void markFragmentOpen() {
		enableLocation();
	}

	public static boolean isLocationEnabled() {
		// Defaults to false, so location stays off until enableLocation has run.
		return CommonStats.getInstance().getBoolean(164, false);
	}
	
	public static boolean isGpsOrNetworkEnabled(Context context) {
		// A null context yields false. So does any exception from the LocationManager lookup,
		// including a null service.
		if (context == null) {
			return false;
		}
		boolean res = false;
		try {
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			// True when either provider is on; for example, GPS off with network on still gives
			// true.
			if (gps || network)
				res = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	@SuppressLint("MissingPermission")
	public static GsmCellLocation getGsmCellLocation(Context context, CellParams cellParams) {
		// cellParams is only logged, and it is dereferenced before the permission check, so it
		// must not be null.
		if (isLocationEnabled()) {
			Log.i("KGLocation", "KGLocationUtil.getGsmCellLocation: " + cellParams.getMcc());
			Log.i("KGLocation", "KGLocationUtil.getGsmCellLocation: " + cellParams.getMnc());
			if (hasLocationPermission(context)) {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				try {
					// On a non-GSM network getCellLocation can return another CellLocation type.
					// The resulting ClassCastException, like a SecurityException, is caught and
					// null is returned.
					GsmCellLocation gsmCellLocation = (GsmCellLocation) tm.getCellLocation();
					return gsmCellLocation;
				} catch (SecurityException | ClassCastException e) {
					DebugLog.printException(e);
				}
			}
		} else {
			// The stack trace records whoever tried to locate while the switch was off.
			DebugLog.warn("KGLocation", "尝试使用地理位置，但是此时不允许使用: " + Log.getStackTraceString(new Throwable()));
		}
		return null;
	}

	public static boolean hasLocationPermission(Context context) {
		if (isLocationEnabled()) {
			return KGPermission.hasPermissions(context, locationPermissions);
		} else {
			return false;
		}
	}
	
	/** The app may locate now: location is on for it and the permission is held. */
	public static boolean canRequestLocation(Context context) {
		return hasLocationPermission(context);
	}

	/**
	 * Below Android 10 (Q), background location is not a separate runtime permission, so the
	 * coarse and fine location permissions are enough.
	 */
	public static boolean hasBackgroundLocationPermission(Context context) {
		if (isLocationEnabled()) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
				return KGPermission.hasPermissions(context, locationPermissions);
			} else {
				return KGPermission.hasPermissions(context, backgroundLocationPermissions);
			}
		} else {
			return false;
		}
	}

	/* 不考虑是否允许，只判断权限有没有。 */
	public static boolean hasLocationPermissions(Context context) {
		return KGPermission.hasPermissions(context, locationPermissions);
	}
	
	public static boolean hasLocationPermission(Fragment fragment) {
		if (isLocationEnabled()) {
			return KGPermission.hasPermissions(fragment, locationPermissions);
		} else {
			return false;
		}
	}
	
	public static boolean hasAlwaysDeniedLocationPermission(Context context) {
		if (isLocationEnabled()) {
			return KGPermission.hasAlwaysDeniedPermission(context, locationPermissions);
		} else {
			return false;
		}
	}

	public static boolean hasAlwaysDeniedLocationPermission(Fragment fragment) {
		if (isLocationEnabled()) {
			return KGPermission.hasAlwaysDeniedPermission(fragment, locationPermissions);
		} else {
			return false;
		}
	}

	public static boolean hasAlwaysDeniedBackgroundPermission(Context context) {
		if (isLocationEnabled()) {
			return KGPermission.hasAlwaysDeniedPermission(context, backgroundLocationPermissions);
		} else {
			return false;
		}
	}

	
	/**
	 * While the switch is on, this logs the caller and starts a runtime request. Otherwise no
	 * dialog is shown, and denied, if given, receives an empty list at once.
	 */
	public static void requestLocationPermission(Context context, Action<List<String>> granted, Action<List<String>> denied, String pageName) {
		if (isLocationEnabled()) {
			logCaller();
			KGPermission.with(context).runtime().permission(locationPermissions).onGranted(granted).onDenied(denied).onRequest(new LocationStatTask(pageName)).start();
		} else {
			if (denied != null) {
				denied.onAction(Collections.<String>emptyList());
			}
			DebugLog.warn("KGLocation", "尝试请求权限，但是此时不允许弹出请求权限弹窗");
		}
	}

	/**
	 * Unlike the Context overload, this one does not consult isLocationEnabled and always starts
	 * the request.
	 */
	public static void requestLocationPermission(Fragment fragment, Action<List<String>> granted, Action<List<String>> denied, String pageName) {
		logCaller();
		KGPermission.with(fragment).runtime().permission(locationPermissions).onGranted(granted).onDenied(denied).onRequest(new LocationStatTask(pageName)).start();
	}

	/**
	 * Shows a KGCommonRational dialog built from string resources before the system request.
	 * Cancelling it calls denied with null through invokeCancelCallback, and dismissing it goes to
	 * onRegeustPermitted.
	 */
	public static void requestLocationPermissionWithRationale(Fragment fragment, Action<List<String>> granted, Action<List<String>> denied, KGCommonRational.OnPermissionListener onRegeustPermitted, String pageName) {
		if (isLocationEnabled()) {
			logCaller();
			KGPermission.with(fragment).runtime().permission(locationPermissions)
					.rationale(new KGCommonRational.Builder(fragment.getActivity())
							.setTitleResId(R.string.comm_rational_storage_ask)
							.setContentResId(R.string.comm_rational_location_content_ktv)
							.setLocationResId(R.string.comm_rational_permission_location)
							.setCancelRequestListener(() -> invokeCancelCallback(denied))
							.setDismissRequestListener(onRegeustPermitted).build())
					.onGranted(granted).onDenied(denied).onRequest(new LocationStatTask(pageName)).start();
		} else {
			if (denied != null) {
				denied.onAction(Collections.<String>emptyList());
			}
			DebugLog.warn("KGLocation", "尝试请求权限，但是此时不允许弹出请求权限弹窗");
		}
	}

	/**
	 * Passes null rather than an empty list, so a denied action used with the rationale dialog
	 * must accept a null list.
	 */
	private static void invokeCancelCallback(Action denied) {
		if(denied != null){
			denied.onAction(null);
		}
	}
	
	/**
	 * Same gating as the Context overload, but the caller supplies the rationale shown before the
	 * system request.
	 */
	public static void requestLocationPermissionRationale(Fragment fragment, Rationale<List<String>> rationale, Action<List<String>> granted, Action<List<String>> denied, String pageName) {
		if (isLocationEnabled()) {
			logCaller();
			KGPermission.with(fragment).runtime().permission(locationPermissions).rationale(rationale)
					.onGranted(granted).onDenied(denied).onRequest(new LocationStatTask(pageName)).start();
		} else {
			if (denied != null) {
				denied.onAction(Collections.<String>emptyList());
			}
			DebugLog.warn("KGLocation", "尝试请求权限，但是此时不允许弹出请求权限弹窗");
		}
	}
	

	public static void requestLocationPermissionRationale(Context context, Rationale<List<String>> rationale, Action<List<String>> granted, Action<List<String>> denied, String pageName) {
		if (isLocationEnabled()) {
			logCaller();
			KGPermission.with(context).runtime().permission(locationPermissions).rationale(rationale)
					.onGranted(granted)
					.onDenied(denied).onRequest(new LocationStatTask(pageName)).start();
		} else {
			if (denied != null) {
				denied.onAction(Collections.<String>emptyList());
			}
			DebugLog.warn("KGLocation", "尝试请求权限，但是此时不允许弹出请求权限弹窗");
		}
	}

	
	/**
	 * Requests only the background permission, with the caller's rationale; when the switch is
	 * off, denied receives an empty list.
	 */
	public static void requestBackgroundLocationPermission(Context context, Rationale<List<String>> rationale, Action<List<String>> granted, Action<List<String>> denied, String pageName) {
		if (isLocationEnabled()) {
			logCaller();
			KGPermission.with(context).runtime().permission(backgroundLocationPermissions).rationale(rationale)
					.onGranted(granted)
					.onDenied(denied).onRequest(new LocationStatTask(pageName)).start();
		} else {
			if (denied != null) {
				denied.onAction(Collections.<String>emptyList());
			}
			DebugLog.warn("KGLocation", "尝试请求权限，但是此时不允许弹出请求权限弹窗");
		}
	}

	private static void logCaller() {
		// The Throwable is never thrown; it only captures the current stack so the log shows who
		// asked for location.
		Log.i("KGLocation", Log.getStackTraceString(new Throwable()));
	}

	/** 跳转到系统的定位设置页面 */
	public static void openLocationSettings(Context context) {
		// No FLAG_ACTIVITY_NEW_TASK is added, so the context should be an Activity for
		// startActivity to succeed.
		context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}

	/**
	 * Each run reports one LOCATION_PERMISSION_REQUEST event with the page name in svar1, using
	 * the application context rather than the requesting page.
	 */
	private static class LocationStatTask implements Runnable {
		String pageName;
		public LocationStatTask(String pageName) {
			this.pageName = pageName;
		}

		@Override
		public void run() {
			StatisticsEvent event = new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.LOCATION_PERMISSION_REQUEST);
			event.setSvar1(pageName);
			StatisticsReporter.report(event);
		}
	}
}
