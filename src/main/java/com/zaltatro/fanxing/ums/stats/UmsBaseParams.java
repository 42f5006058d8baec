/*
 * Gathers the common UMS fields (product, device and SIM identifiers, a signature over them,
 * channel, version and user ids) plus a duration and a path. post sends them to the base URL read
 * from ConfigManager through UmsRequester.send. Values are read fresh on every call, with no
 * caching and no encryption.
 */
package com.zaltatro.fanxing.ums.stats;

import android.content.Context;

import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.fanxing.config.FanxingKeys;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.ums.util.ClickThrottle;
import com.zaltatro.fanxing.ums.util.UmsRequester;
import com.zaltatro.common.config.ConfigManager;

import java.util.LinkedHashMap;

public class UmsBaseParams {

	/**
	 * A LinkedHashMap keeps insertion order, so the keys are sent in the order they are put below.
	 */
	private static LinkedHashMap<String, String> buildBaseParams(Context context, long duration, String path) {
		String productId = String.valueOf(ClickThrottle.getProductId(context));
		String deviceId = DisplayUtil.getDeviceId(context);
		String imei = ClickThrottle.getImei(context);
		String imsi = ClickThrottle.getImsi(context);
		String time = ClickThrottle.getTime();
		// The signature covers the same productId, time, deviceId, imei and imsi that are sent, so
		// changing any of them after this line would make them disagree.
		String appKey = UmsSigner.sign(context, productId, time, deviceId, imei, imsi);
		String channelId = DisplayUtils.getChannel(context);
		String version = String.valueOf(DisplayUtils.getVersionCode(context));

		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("productid", productId);
		params.put("deviceid", deviceId);
		params.put("imei", imei);
		params.put("imsi", imsi);
		params.put("time", time);
		params.put("appkey", appKey);
		params.put("channelid", channelId);
		params.put("platformid", "2");
		params.put("version", version);
		// Sent as a decimal string; 1500 becomes "1500".
		params.put("duration", "" + duration);
		params.put("path", path);
		params.put("jump", "0");
		params.put("mid", StringUtils.md5(DisplayUtils.getMidSeed(context)));
		params.put("uuid", PreferenceManager2.getInstance().getUuid());
		params.put("fid", String.valueOf(GlobalUser.getFanxingUserId()));
		params.put("kid", String.valueOf(GlobalUser.getKugouUserId()));
		return params;
	}

	/**
	 * Returns whatever UmsRequester.send returns for the map built from these arguments.
	 */
	public static UmsRequester.UmsResponse post(Context context, long duration, String path) {
		String baseUrl = ConfigManager.getInstance().getString(FanxingKeys.baseUrlKey);
		return UmsRequester.send(baseUrl, buildBaseParams(context, duration, path));
	}

}
