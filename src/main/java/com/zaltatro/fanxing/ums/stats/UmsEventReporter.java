/*
 * Sends one UMS event to the event URL read from ConfigManager and also hands the same parameters
 * to the task system. Per-device values are computed on first use and kept in a static cache
 * shared by every call: the encryption flag, identifiers, channel, version, OS version, mid and
 * uuid. Time, signature, event name, user ids and build strings are read on each call. Caller
 * extras are put first, so fixed keys replace any extras with the same name.
 */
package com.zaltatro.fanxing.ums.stats;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.android.support.dexfail.DeviceInfoUtils;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.fanxing.config.FanxingKeys;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.core.common.encrypt.EncryptHelper;
import com.zaltatro.fanxing.ums.util.ClickThrottle;
import com.zaltatro.fanxing.ums.util.UmsRequester;
import com.zaltatro.framework.tasksys.TaskSysManager;
import com.zaltatro.framework.tasksys.coupon.StringMapCouponTask;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class UmsEventReporter {
	public static UmsRequester.UmsResponse reportEvent(Context context, String eventCode, String statistics, Map<String, String> extraParams, UmsRequester.UmsCallback umsCallback) {
		String url = ConfigManager.getInstance().getString(FanxingKeys.eventUrlKey);
		// The encryption flag is settled first because the identifiers below are cached already
		// encrypted or not. Once it is cached, a later change in EncryptHelper no longer affects
		// them.
		String isEncrypt = cache.get("isencrypt");
		if (TextUtils.isEmpty(isEncrypt)) {
			isEncrypt = EncryptHelper.getInstance().isEnabled() ? "1" : "0";
			cache.put("isencrypt", isEncrypt);
		}
		boolean needEncrypt = TextUtils.equals(isEncrypt, "1");

		String productId=cache.get("productid");
		// A value is recomputed only while its cache entry is null or empty, so a getter that
		// returns "" is called again on every report.
		if (TextUtils.isEmpty(productId)) {
			productId =  String.valueOf(ClickThrottle.getProductId(context));
			cache.put("productid", productId);
		}
		String deviceId = cache.get("deviceid");
		// Cached in the form it is sent, so later reports reuse the encrypted value without
		// encrypting again.
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = DisplayUtil.getDeviceId(context);
			if (needEncrypt) {
				deviceId = EncryptHelper.getInstance().encrypt(deviceId);
			}
			cache.put("deviceid", deviceId);
		}

		String imei = cache.get("imei");
		if (TextUtils.isEmpty(imei)) {
			imei = ClickThrottle.getImei(context);
			if (needEncrypt) {
				imei = EncryptHelper.getInstance().encrypt(imei);
			}
			cache.put("imei", imei);
		}

		String imsi = cache.get("imsi");
		if (TextUtils.isEmpty(imsi)) {
			imsi = ClickThrottle.getImsi(context);
			if (needEncrypt) {
				imsi = EncryptHelper.getInstance().encrypt(imsi);
			}
			cache.put("imsi", imsi);
		}

		String channelId = cache.get("channelid");
		if (TextUtils.isEmpty(channelId)) {
			channelId = DisplayUtils.getChannel(context);
			cache.put("channelid", channelId);
		}

		String version = cache.get("version");
		if (TextUtils.isEmpty(version)) {
			version = String.valueOf(DisplayUtils.getVersionCode(context));
			cache.put("version", version);
		}

		String osVersion = cache.get("osversion");
		if (TextUtils.isEmpty(osVersion)) {
			osVersion = ClickThrottle.getOsVersion(context);
			cache.put("osversion", osVersion);
		}

		String mid = cache.get("mid");
		if (TextUtils.isEmpty(mid)) {
			mid = StringUtils.md5(DisplayUtils.getMidSeed(context));
			cache.put("mid", mid);
		}

		String uuid = cache.get("uuid");
		if (TextUtils.isEmpty(uuid)) {
			uuid = PreferenceManager2.getInstance().getUuid();
			cache.put("uuid", uuid);
		}

		String deviceid2 = cache.get("deviceid2");
		if (TextUtils.isEmpty(deviceid2)) {
			deviceid2 = DisplayUtil.getDeviceId2(context);
			if (needEncrypt) {
				deviceid2 = EncryptHelper.getInstance().encrypt(deviceid2);
			}
			cache.put("deviceid2", deviceid2);
		}

		// Not cached: each call gets a new time, and the signature that depends on it is
		// recomputed too.
		String time = ClickThrottle.getTime();
		String appKey = UmsSigner.sign(context, productId, time, deviceId, imei, imsi);
		String eventName = ClickThrottle.getEventName(context);

		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// Extras go in first, so a fixed put below overwrites an extra with the same key, such as
		// "version". Unlike PushClickReporter, null values are copied as given.
		if (extraParams != null && !extraParams.isEmpty()) {
			for (Map.Entry<String, String> entry : extraParams.entrySet()) {
				params.put(entry.getKey(), entry.getValue());
			}
		}
		params.put("productid", productId);
		params.put("deviceid", deviceId);
		params.put("imei", imei);
		params.put("imsi", imsi);
		params.put("time", time);
		params.put("appkey", appKey);
		params.put("channelid", channelId);
		params.put("platformid", "2");
		params.put("version", version);
		params.put("osversion", osVersion);
		params.put("eventname", eventName);
		params.put("eventidentifier", eventCode);
		// A null or empty statistics value is sent as "1".
		params.put("statistics", TextUtils.isEmpty(statistics) ? "1" : statistics);

		// 扩展的一些参数
		params.put("mid", mid);
		params.put("uuid", uuid);
		params.put("deviceid2", deviceid2);
		params.put("kugouid", String.valueOf(GlobalUser.getKugouUserId()));
		params.put("fanxid",String.valueOf(GlobalUser.getFanxingUserId()));

		params.put("device_device", Build.DEVICE);
		params.put("device_model", Build.MODEL);
		params.put("device_brand", Build.BRAND);
		params.put("device_manufacturer", Build.MANUFACTURER);
		params.put("plugin", DeviceInfoUtils.getGitVersion());
		// Sent as "1" or "0" from the cached flag, so it matches how the cached identifiers were
		// stored.
		params.put("isencrypt", needEncrypt ? "1" : "0");

		// 将上报参数交给任务系统
		TaskSysManager.getInstance().submit(4, new StringMapCouponTask(params));

		// The map has already been submitted to the task system with type 4; the request then
		// sends it and passes umsCallback on to UmsRequester.send.
		return UmsRequester.send(url, params, umsCallback);
	}

	// 缓存各次上报共用且不变的参数
	private static HashMap<String, String> cache = new HashMap<String, String>();
}
