/*
 * Shared helpers for the cross-platform casting feature. They cover a session id and an increasing
 * sequence counter, the feature switch and QR code version checks, and starting a device
 * connection with an optional mobile data prompt. They also read the play queue, hash track lists
 * into tags, build the signed WebSocket URL, and translate quality and play mode values between
 * local enums and protocol integers. The session id, counter, Gson instance, query data and
 * fade-out timestamp are static fields shared by every caller.
 */
package com.zaltatro.android.app.crossplatform;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.crossplatform.bean.MediaInfo2;
import com.zaltatro.android.app.crossplatform.bean.QRCode;
import com.zaltatro.android.app.crossplatform.business.InfoQueryProtocol;
import com.zaltatro.android.mymusic.MyMusicHelper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.business.BusinessUtil;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.protocol.SignatureHelper;
import com.zaltatro.common.player.base.PlayMode;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.Observable;

public class Utils {

	/**
	 * 当前连接会话的ID
	 */
	private static AtomicReference<String> session_id = new AtomicReference<String>("0");

	private static AtomicInteger mUniqueIdGenerator = new AtomicInteger(1);

	private static Gson gson = null;

	/**
	 * The session id holds "0" when no session exists; this replaces it, and resetSessionId puts
	 * "0" back.
	 */
	public static void initSessionId(String id) {
		session_id.set(id);
	}

	public static void resetSessionId() {
		session_id.set("0");
	}

	public static String getSessionId() {
		return session_id.get();
	}

	/**
	 * The counter starts at 1 and is never reset; the value before incrementing is returned, so
	 * calls yield 1, 2, 3 and so on, wrapping to negative after Integer.MAX_VALUE.
	 */
	public static int getSequenceId() {
		return mUniqueIdGenerator.getAndIncrement();
	}

	public static boolean isFunctionOpen() {
		// The switch is off when the config has no value, which makes the checks below that call
		// this return early.
		return ConfigManager.getInstance().getBoolean(AppConstants.CROSS_PLATFORM_SWITCH, false);
	}

	public static boolean isSupportedQrCode(String currentExtra, final String otherDeviceModelName) {
		if (!isFunctionOpen()) {
			return false;
		}
		QRCode qrCode = QRCode.parse(currentExtra);
		return isVersionSupported(qrCode, otherDeviceModelName);
	}

	public static boolean isVersionSupported(QRCode qrCode, final String otherDeviceModelName) {
		if (!isFunctionOpen()) {
			return false;
		}
		// A missing QR code or data is treated as version "2.0", so an unparsable extra is still
		// accepted.
		String qr_version = "2.0";
		if (qrCode != null && qrCode.getData() != null) {
			qr_version = qrCode.getData().getVersion();
		}

		// For the two connected-device entries named here, any version except "1.1" passes,
		// including a null version; other callers accept only "2.0", "1.2" and "1.0", so "3.0",
		// for example, passes only from these two entries.
		if ("播放页/已连接设备".equals(otherDeviceModelName) || "侧边栏/已连接设备".equals(otherDeviceModelName)) {
			return !"1.1".equals(qr_version);
		} else {
			return isVersion20(qr_version) || "1.2".equals(qr_version) || "1.0".equals(qr_version);
		}
	}

	public static boolean isVersion20(final String version) {
		return "2.0".equals(version);
	}

	/**
	 * 播放对应的设备
	 */
	public static void playOnDevice(final Activity activity, final String deviceInfo, final String data) {
		playWithDataCheck(activity, deviceInfo, data, true);
	}

	public static void playWithDataCheck(final Activity activity, final String deviceInfo, final String data, boolean dataCheck) {

		if (DebugLog.DEBUG) {// debug
			DebugLog.debug("InfoQueryProtocol", Log.getStackTraceString(new RuntimeException("KGLog_StackTrace")));

			DebugLog.debug("InfoQueryProtocol", "qualitytype=" + SettingPreferences.getInstance().getWifiPlayQuality());

			DebugLog.debug("ConnectProtocol", "prepareSend: 连接的设备信息=" + deviceInfo);
		}
		// The current quality for the active network type is saved as the old value before any
		// other check, so this happens even when the feature switch is off.
		if (NetworkUtils.isWifiConnected(KGCommonApplication.getContext())) {
			SettingPreferences.getInstance().setOldWifiQuality(SettingPreferences.getInstance().getWifiPlayQuality());
		} else {
			SettingPreferences.getInstance().setOld2GQuality(SettingPreferences.getInstance().get2GQuality());
		}
		if (!Utils.isFunctionOpen()) {
			ToastUtils.show(KGCommonApplication.getContext(), "小酷狗暂时无法识别哦~");
			return;
		}

		// The prompt appears only when dataCheck is set and BusinessUtil says a traffic tip is
		// due; otherwise the connection starts right away.
		if (dataCheck && BusinessUtil.shouldShowTrafficTip()) {
			// just/observeOn only moves the dialog work onto the main thread; the emitted value is
			// ignored and errors are dropped.
			Observable.just(Observable.<Object>empty()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Observable<Object>>() {
				@Override
				public void call(Observable<Object> observable) {
					MessageDialog messageDialog = new MessageDialog(activity);
					messageDialog.setMessage("手机投屏功能需使用到流量，请确认是否继续使用");
					messageDialog.setNegativeHint("取消");
					messageDialog.setPositiveHint("确认使用");
					messageDialog.setTitleVisible(false);
					messageDialog.setButtonMode(2);
					messageDialog.setOnDialogClickListener(new DialogClickListener() {
						@Override
						public void onPositiveClick() {
							// Confirming connects on a background thread; cancelling or choosing
							// an option does nothing, so no connection is started.
							BackgroundExecutor.getInstance().execute(new Runnable() {
								@Override
								public void run() {
									PlaybackServiceUtil.connectCrossPlatformDevice(deviceInfo, data);
								}
							});
						}

						@Override
						public void onNegativeClick() {
						}

						@Override
						public void onOptionClick(DialogOption dialogOption) {

						}
					});
					messageDialog.show();
				}
			}, new Action1<Throwable>() {
				@Override
				public void call(Throwable throwable) {
				}
			});
		} else {
			BackgroundExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					PlaybackServiceUtil.connectCrossPlatformDevice(deviceInfo, data);
				}
			});
		}
	}

	public static KGMusicWrapper[] getQueue() {
		KGMusicWrapper[] tracks;

		// In single-song or channel mode, the queue is only the current track.
		if (MyMusicHelper.isSingleSongMode() || PlaybackServiceUtil.isPlayChannelMusic()) {
			tracks = new KGMusicWrapper[] { PlaybackServiceUtil.getCurKGMusicWrapper() };
		} else {
			tracks = PlaybackServiceUtil.getQueueWrapper();
			// An empty or null queue triggers one reload and a second read; the result can still
			// be null or empty.
			if (tracks == null || tracks.length == 0) {
				PlaybackServiceUtil.reloadQueue();
				tracks = PlaybackServiceUtil.getQueueWrapper();
			}
		}
		return tracks;
	}

	static int batchLimit = 200;

	static String createTag(KGMusicWrapper[] tracks) {
		StringBuilder stringBuilder = new StringBuilder();
		if (tracks != null && tracks.length > 0) {
			// Null entries add nothing and the others add their hashCode, so the tag depends on
			// order and on KGMusicWrapper's hashCode.
			for (KGMusicWrapper track : tracks) {
				stringBuilder.append(track != null ? track.hashCode() : "");
			}
		}

		String hash = Md5Utils.getMd5(stringBuilder.toString());
		return hash;
	}

	static String createListTag(List<MediaInfo2> tracks) {
		int size = tracks == null ? 0 : tracks.size();
		StringBuilder stringBuilder = new StringBuilder();
		if (size > 0) {
			for (MediaInfo2 track : tracks) {
				// Concatenates mix_song_id values in list order, hashes them, then appends the
				// size, so three tracks give a tag of the form md5 + "_3".
				stringBuilder.append(track.mix_song_id);
			}
		}

		String hash = Md5Utils.getMd5(stringBuilder.toString());
		return hash + "_" + size;
	}

	static String createQueueTag(KGMusicWrapper[] tracks) {
		int size = tracks == null ? 0 : tracks.length;
		StringBuilder stringBuilder = new StringBuilder();
		if (size > 0) {
			for (KGMusicWrapper track : tracks) {
				// Same scheme as createListTag but using getMixId, so a null array and an empty
				// array give the same tag ending in "_0".
				stringBuilder.append(track.getMixId());
			}
		}

		String hash = Md5Utils.getMd5(stringBuilder.toString());
		return hash + "_" + size;
	}

	public static String getUrl(String address, String port) {
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("appid", DisplayUtils.getAppId());
		params.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));
		long userId = UserPrefs.getValidUserId();
		String token = UserPrefs.getLoginAccountName();

		params.put("uid", userId);
		// The token is sent only when the user id is non-zero and the account name is non-empty;
		// uid is always sent.
		if (userId != 0 && !TextUtils.isEmpty(token)) {
			params.put("token", token);
		}
		params.put("ver", DisplayUtils.getVersion(KGCommonApplication.getContext()));
		params.put("_t", String.valueOf(System.currentTimeMillis() / 1000));

		String signKey = ConfigManager.getInstance().getString(ConfigKeys.CROSS_PLATFORM_SIGN_KEY);
		// The signature is computed over the parameters added so far and then added itself, so
		// sign is not part of its own input.
		params.put("sign", SignatureHelper.sign(signKey, params, null));

		StringBuilder querystring = new StringBuilder();
		querystring.append("?");
		// Hashtable iteration order is unspecified, so the query's parameter order can vary; each
		// value is stringified and URL-encoded.
		for (String key : params.keySet()) {
			querystring.append(key).append("=").append(EncodeUtils.encode(String.valueOf(params.get(key)))).append("&");
		}
		// Drops the trailing "&"; params always has entries, so there is always one to drop.
		querystring.deleteCharAt(querystring.length() - 1);
		return "ws://" + address + ":" + port + "/server" + querystring.toString();
	}

	public static int getProtocolQuality(int solution) {
		int quality = 0;
		// Maps the four named levels to 1 to 4, and any other value to 0; toLocalQuality is the
		// inverse, for example 3 maps to QUALITY_HIGHEST and back.
		if (solution == QualityLevel.QUALITY_LOW.getValue()) {
			quality = 1;
		} else if (solution == QualityLevel.QUALITY_STANDARD.getValue()) {
			quality = 2;
		} else if (solution == QualityLevel.QUALITY_HIGHEST.getValue()) {
			quality = 3;
		} else if (solution == QualityLevel.QUALITY_SUPER.getValue()) {
			quality = 4;
		}
		return quality;
	}

	public static QualityLevel toLocalQuality(int solution) {
		if (solution == 1) {
			return QualityLevel.QUALITY_LOW;
		} else if (solution == 2) {
			return QualityLevel.QUALITY_STANDARD;
		} else {
			if (solution == 3) {
				return QualityLevel.QUALITY_HIGHEST;
			} else if (solution == 4) {
				return QualityLevel.QUALITY_SUPER;
			} else {
				// 0 or any value outside 1 to 4 becomes QUALITY_NONE.
				return QualityLevel.QUALITY_NONE;
			}
		}
	}

	/**
	 * 本地播放模式转换为协议中的播放模式
	 */
	public static int getProtocolPlayMode(PlayMode playMode) {
		if (playMode == PlayMode.RANDOM) {
			return 5;
		} else if (playMode == PlayMode.REPEAT_SINGLE) {
			return 2;
		} else if (playMode == PlayMode.REPEAT_ALL) {
			return 4;
		} else {
			// Any other mode, including null, is sent as 0.
			return 0;
		}
	}

	/**
	 * Inverse of getProtocolPlayMode for 2, 4 and 5; any other number, including 0, returns null,
	 * so callers must handle a null mode.
	 */
	public static PlayMode getLocalPlayMode(int mode) {
		PlayMode playMode = null;
		switch (mode) {
		case 2:
			playMode = PlayMode.REPEAT_SINGLE;
			break;
		case 4:
			playMode = PlayMode.REPEAT_ALL;
			break;
		case 5:
			playMode = PlayMode.RANDOM;
			break;
		}
		return playMode;
	}

	public static Gson getGson() {
		if (gson == null) {
			gson = new Gson();
		}
		return gson;
	}

	public static void setQueryData(InfoQueryProtocol.ResponsePackage.Data.QueryData queryData) {
		Utils.queryData = queryData;
	}

	private static InfoQueryProtocol.ResponsePackage.Data.QueryData queryData;

	private static long recordTimestamp = -1L;

	/**
	 * 正在投屏且与上次调用的间隔在3s以内时，需要忽略本次淡出操作
	 * 
	 * @return true：本次操作应该被忽略
	 */
	public static boolean isIgnoreNextFadeOut() {
		// The timestamp is updated on every call, even when false is returned, so each call starts
		// a new 3000 ms window, and the first call compares against -1 and returns false. For
		// example, calls at 10,000 and 12,500 ms while casting differ by 2,500 and return true.
		long lastPreparingTimestamp = recordTimestamp;
		recordTimestamp = System.currentTimeMillis();
		if (PlaybackServiceUtil.isUsingCrossPlatformPlayer() && recordTimestamp - lastPreparingTimestamp <= 3000) {
			return true;
		}
		return false;
	}

	/**
	 * 解析以"/"分隔的比例字符串，取前两项
	 */
	public static int[] parseRatio(String ratio) {
		int[] temp = null;
		try {
			if (!TextUtils.isEmpty(ratio)) {
				String[] ss = ratio.split("/");
				// At least three parts are required although only the first two are read: "16/9/x"
				// gives {16, 9} and "16/9" gives null.
				if (ss.length >= 3) {
					temp = new int[] { Integer.parseInt(ss[0]), Integer.parseInt(ss[1]) };
					// Zero or negative values are raised to 1, for example "0/-2/5" gives {1, 1}.
					if (temp[0] <= 0) {
						temp[0] = 1;
					}
					if (temp[1] <= 0) {
						temp[1] = 1;
					}
				}
			}
		} catch (Exception e) {
			// A non-numeric part throws before temp is assigned, so the result is null, as for an
			// empty or short string.
			DebugLog.printException(e);
		}
		return temp;
	}
}
