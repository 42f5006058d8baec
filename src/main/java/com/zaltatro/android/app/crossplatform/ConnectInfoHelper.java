/*
 * Persists the last cross-platform connection in one FilePreferences file and uses it to
 * reconnect. The stored values are the device's QR code JSON, its session id, a numeric connect
 * state, an elapsedRealtime timestamp and a no-business flag. tryRestoreConnection reads them back
 * and asks PlaybackServiceUtil to connect again only when four things hold: the timestamp is under
 * an hour old, nothing is playing through the cross-platform player, the state is 2 or 3, and a
 * version 2.0 QR code and a session id are stored. The state, time and queue-change records are
 * written on BackgroundExecutor, so a read right after them may still see the old value.
 */
package com.zaltatro.android.app.crossplatform;

import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.crossplatform.bean.QRCode;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.CommonStats;
import com.zaltatro.common.filemanager.service.store.FilePreferences;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

public class ConnectInfoHelper {

	/**
	 * 本地的文件，保存连接设备的信息
	 */
	private static final String KEY_FILE_NAME_CONNECT_INFO = "kuGouPlayConnectInfo";

	/**
	 * 保存连接的设备信息 json
	 */
	private static final String KEY_DEVICE_QR_CODE_JSON = "KEY_DEVICE_QR_CODE_JSON";

	/**
	 * 保存连接的设备sessionId
	 */
	private static final String KEY_SESSION_ID = "KEY_SESSION_ID";

	/**
	 * 保存当前的连接的状态
	 */
	private static final String KEY_CONNECT_STATE = "KEY_CONNECT_STATE";

	/**
	 * 最后更新的连接时间
	 */
	private static final String KEY_OFFLINE_TIME = "KEY_OFFLINE_TIME";

	/**
	 * 无业务状态标识
	 */
	private static final String KEY_NO_BUSINESS_FLAG = "KEY_NO_BUSINESS_FLAG";

	private static boolean isDebug(){
		return DebugLog.DEBUG;
	}

	/**
	 * Only the exact config string "1" counts as open, so a missing value or any other string
	 * means closed.
	 */
	public static boolean isRestoreConnectionSwitchOpen() {
		String open = ConfigManager.getInstance().getString(AppConstants.RESTORE_CONNECTION_SWITCH);
		boolean b = TextUtils.equals(open, "1");
		if (isDebug()){
			DebugLog.debug("ConnectInfoHelper","isRestoreConnectionSwitchOpen open="+b);
		}
		return b;
	}

	/**
	 * 一小时内断开且未在投屏播放时，尝试恢复与上次设备的连接
	 * @param context 调用来源
	 */
	public synchronized static void tryRestoreConnection(String context) {
		if (isDebug()){
			DebugLog.debug("ConnectInfoHelper","tryRestoreConnection from=" + context);
		}
		// While the feature switch is off nothing is restored, and the stale-state reset below is
		// skipped as well.
		if (!Utils.isFunctionOpen()) {
			return;
		}
		int connectState = getConnectState();
		long offlineTime = getOfflineTime();
		long now = SystemClock.elapsedRealtime();
		// elapsedRealtime counts from boot, matching what recordConnectTime stores; after a reboot
		// the stored value can exceed now, which makes the interval negative.
		long offlineInterTime = now - offlineTime;

		// Valid only when a time was stored, the interval is not negative and it is under
		// 3,600,000 ms. For example, a stored 1,000,000 and a now of 2,000,000 give 1,000,000 ms,
		// which is valid.
		boolean offlineTimeValid = offlineTime > 0 && offlineInterTime >= 0 && offlineInterTime < 60 * 60 * 1000;
		boolean usingCrossPlatformPlayer = PlaybackServiceUtil.isUsingCrossPlatformPlayer();
		if (isDebug()){
			DebugLog.debug("ConnectInfoHelper",
					"tryRestoreConnection connectState="+connectState+",usingCrossPlatformPlayer="+usingCrossPlatformPlayer+"，"+
							"offlineTimeValid="+offlineTimeValid+", offlineTime="+offlineTime+", offlineInterTime="+offlineInterTime);
		}
		// A stale or missing time resets the stored state to 1, even when the player check below
		// then returns early.
		if (!offlineTimeValid) {
			//断开连接时间无效，或者超过1小时
			recordConnectState(1);
			// recordConnectState writes on a background thread, so the local copy is set too;
			// calling getConnectState here could still return the old state.
			connectState = 1;
		}
		if (usingCrossPlatformPlayer){
			//正在投屏播放，无需恢复连接
			return;
		}
		// Only states 2 and 3 lead to a reconnect; 1, the default for unset or unreadable values,
		// and any other number do nothing.
		if (connectState == 2 || connectState == 3) {
			String connectingDevice = getConnectingDevice();
			String connectDeviceSessionId = getConnectDeviceSessionId();
			if (isDebug()){
				DebugLog.debug("ConnectInfoHelper","tryRestoreConnection connectingDevice="+connectingDevice+", connectDeviceSessionId="+connectDeviceSessionId);
			}
			// Both the device JSON and the session id must be non-empty, although only the JSON is
			// passed on to the reconnect.
			if (!TextUtils.isEmpty(connectingDevice) && !TextUtils.isEmpty(connectDeviceSessionId)) {
				QRCode qrCode = QRCode.parse(connectingDevice);
				// A JSON that QRCode.parse rejects, or whose data version is not exactly "2.0",
				// ends the attempt silently; on success the raw stored string, not the parsed
				// object, is handed to the playback service.
				if (qrCode != null && qrCode.getData() != null && Utils.isVersion20(qrCode.getData().getVersion())) {
					PlaybackServiceUtil.connectCrossPlatformDevice(connectingDevice, "恢复重连");
				}
			}
		}
	}

	/**
	 * 记录当前连接的设备信息
	 */
	public static void recordConnectingDevice(String qrCodeJson) {
		if (isDebug()) {
			DebugLog.debug("ConnectInfoHelper", "recordConnectingDevice qrCodeJson="+qrCodeJson);
		}
		// Written on the calling thread under the key tryRestoreConnection reads; the JSON is
		// stored as given and is only parsed at restore time.
		FilePreferences.getInstance(KGCommonApplication.getContext(), KEY_FILE_NAME_CONNECT_INFO).putString(KEY_DEVICE_QR_CODE_JSON, qrCodeJson);
	}

	/**
	 * 获取当前连接的设备信息
	 */
	private static String getConnectingDevice() {
		String qrCodeJson = FilePreferences.getInstance(KGCommonApplication.getContext(), KEY_FILE_NAME_CONNECT_INFO).getString(KEY_DEVICE_QR_CODE_JSON);
		return qrCodeJson;
	}

	/**
	 * 记录连接的设备SessionId
	 */
	public static void recordConnectDeviceSession(String seesionId) {
		if (isDebug()) {
			DebugLog.debug("ConnectInfoHelper", "recordConnectDeviceSession sessionId="+seesionId);
		}
		FilePreferences.getInstance(KGCommonApplication.getContext(), KEY_FILE_NAME_CONNECT_INFO).putString(KEY_SESSION_ID, seesionId);
	}

	/**
	 * 获取连接的设备的SessionId
	 */
	public static String getConnectDeviceSessionId() {
		String connectSessionId = FilePreferences.getInstance(KGCommonApplication.getContext(), KEY_FILE_NAME_CONNECT_INFO).getString(KEY_SESSION_ID);
		return connectSessionId;
	}

	/**
	 * 获取当前连接的状态
	 */
	public static int getConnectState() {
		// The state is stored as a decimal string; missing, empty or non-numeric values all map to
		// 1, the same value tryRestoreConnection writes for a stale connection.
		String connectSessionId = FilePreferences.getInstance(KGCommonApplication.getContext(), KEY_FILE_NAME_CONNECT_INFO).getString(KEY_CONNECT_STATE);
		if (!TextUtils.isEmpty(connectSessionId)) {
			try {
				return Integer.parseInt(connectSessionId);
			} catch (Exception e) {
				DebugLog.printException(e);
				return 1;
			}
		} else {
			return 1;
		}
	}

	/**
	 * 记录当前连接的状态
	 */
	public static void recordConnectState(final int state) {
		// Queued on BackgroundExecutor, so the caller returns before the value is stored and
		// getConnectState may briefly return the previous state.
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				if (isDebug()){
					DebugLog.debug("ConnectInfoHelper","recordConnectState state="+state);
				}
				FilePreferences.getInstance(KGCommonApplication.getContext(), KEY_FILE_NAME_CONNECT_INFO).putString(KEY_CONNECT_STATE, state + "");
			}
		});
	}

	/**
	 * 记录连接时间
	 */
	public static void recordConnectTime() {
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				if (DebugLog.DEBUG) {// debug
					DebugLog.debug("ConnectInfoHelper", "recordConnectTimeMs 更新连接时间");
				}
				// The timestamp is taken when the task runs, not when recordConnectTime was
				// called, and is comparable with tryRestoreConnection's clock only within one
				// boot.
				FilePreferences.getInstance(KGCommonApplication.getContext(), KEY_FILE_NAME_CONNECT_INFO).putString(KEY_OFFLINE_TIME, String.valueOf(SystemClock.elapsedRealtime()));
			}
		});
	}

	/**
	 * 获取记录的连接时间
	 */
	public static long getOfflineTime() {
		// Returns -1 for a missing or unparseable value, which tryRestoreConnection treats as no
		// valid time because it requires a positive one.
		long ret = -1;
		String string = FilePreferences.getInstance(KGCommonApplication.getContext(), KEY_FILE_NAME_CONNECT_INFO).getString(KEY_OFFLINE_TIME);
		try {
			if (!TextUtils.isEmpty(string)) {
				ret = Long.parseLong(string);
			}
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * 连接状态为3时，记录队列变更状态
	 */
	public static void recordQueueChangedIfKGPlayOffline(){
		// The connect state is read when the background task runs, not at call time.
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				int connectState = getConnectState();
				if (isDebug()){
					DebugLog.debug("ConnectInfoHelper","recordQueueChangedIfKGPlayOffline connectState="+connectState);
				}
				if (connectState == 3) {
					// This class only ever writes true under this stats key; isKGPlayOffline reads
					// it back.
					CommonStats.getInstance().putBoolean(186, true);
				}
			}
		});
	}

	/**
	 * kgplay掉线时队列是否存在变更
	 */
	public static boolean isKGPlayOffline(){
		// Defaults to false when nothing was recorded.
		return CommonStats.getInstance().getBoolean(186, false);
	}

	/**
	 * 设置无业务状态
	 */
	public static void setNoBusinessState(boolean set) {
		if (isDebug()){
			DebugLog.debug("ConnectInfoHelper","setNoBusinessState noBusiness="+set);
		}
		// Stored as "1" or "0"; isNoBusinessState treats only "1" as set, so an absent value reads
		// as false.
		FilePreferences.getInstance(KGCommonApplication.getContext(), KEY_FILE_NAME_CONNECT_INFO).putString(KEY_NO_BUSINESS_FLAG, set ? "1" : "0");
	}

	/**
	 * 获取设置无业务状态
	 */
	public static boolean isNoBusinessState() {
		return "1".equals(FilePreferences.getInstance(KGCommonApplication.getContext(), KEY_FILE_NAME_CONNECT_INFO).getString(KEY_NO_BUSINESS_FLAG));
	}

}
