/*
 * Posts one description of the device to the device URL read from ConfigManager. It sends screen
 * size, SIM operator code, identifiers, a signature, OS and hardware strings, and a set of fixed
 * flags. When EncryptHelper is enabled, deviceId, imei and imsi are encrypted before signing and
 * sending, and "isencrypt" records which form was used. Every value is read fresh on each call.
 */
package com.zaltatro.fanxing.ums.stats;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.fanxing.config.FanxingKeys;
import com.zaltatro.fanxing.core.common.encrypt.EncryptHelper;
import com.zaltatro.fanxing.ums.entity.UmsSimInfo;
import com.zaltatro.fanxing.ums.util.ClickThrottle;
import com.zaltatro.fanxing.ums.util.UmsRequester;

import java.util.LinkedHashMap;

public class UmsDeviceParams {

	public static UmsRequester.UmsResponse postDeviceInfo(Context context) {
		String url = ConfigManager.getInstance().getString(FanxingKeys.deviceUrlKey);
		boolean needEncrypt = EncryptHelper.getInstance().isEnabled();
		// Both stay 0 when there is no window manager or default display, which sends "0x0" as the
		// resolution.
		int width = 0;
		int height = 0;

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		if (null != wm && null != wm.getDefaultDisplay()) {
			wm.getDefaultDisplay().getMetrics(metrics);
			width = metrics.widthPixels;
			height = metrics.heightPixels;
		}

		UmsSimInfo simInfo = null;
		// Any exception from the SIM lookup is logged and swallowed; simInfo then stays null and
		// mccmnc is sent empty.
		try {
			simInfo = ClickThrottle.getSimInfo(context);
		} catch (Exception e) {
			DebugLog.e(e);
		}

		String productId = String.valueOf(ClickThrottle.getProductId(context));

		String deviceId = DisplayUtil.getDeviceId(context);
		// Encryption happens before UmsSigner.sign, so the signature covers the encrypted values
		// that are actually sent.
		if (needEncrypt) {
			deviceId = EncryptHelper.getInstance().encrypt(deviceId);
		}

		String imei = ClickThrottle.getImei(context);
		if (needEncrypt){
			imei = EncryptHelper.getInstance().encrypt(imei);
		}
		String imsi = ClickThrottle.getImsi(context);
		if (needEncrypt) {
			imsi = EncryptHelper.getInstance().encrypt(imsi);
		}
		String time = ClickThrottle.getTime();
		String appKey = UmsSigner.sign(context, productId, time, deviceId, imei, imsi);
		// Taken from ClickThrottle.getChannelId, while the other UMS senders read the channel from
		// DisplayUtils.getChannel.
		String channelId = String.valueOf(ClickThrottle.getChannelId(context));
		String version = String.valueOf(DisplayUtils.getVersionCode(context));
		String osVersion = ClickThrottle.getOsVersion(context);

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
		params.put("osversion", osVersion);
		// This flag and the other have-flags, phonetype, language and isjailbroken are constants,
		// not read from the device.
		params.put("ismobiledevice", "1");
		params.put("havewifi", "1");
		params.put("userid", "");
		// Width then height in pixels: 1080 by 2340 gives "1080x2340".
		params.put("resolution", width + "x" + height);
		params.put("network", ClickThrottle.getNetwork(context));
		params.put("clientip", ClickThrottle.getClientIp(context));
		params.put("havebt", "1");
		params.put("phonetype", "1");
		params.put("havegps", "1");
		params.put("modulename", Build.PRODUCT);
		params.put("devicename", Build.MANUFACTURER + " " + Build.MODEL);
		params.put("language", "zh");
		params.put("havegravity", "1");
		params.put("phonenumber", "");
		params.put("isjailbroken", "0");
		// Concatenating with "" turns mccMnc into a string whatever its type.
		params.put("mccmnc", simInfo != null ? "" + simInfo.mccMnc : "");
		params.put("mid", StringUtils.md5(DisplayUtils.getMidSeed(context)));
		params.put("uuid", PreferenceManager2.getInstance().getUuid());
		params.put("isencrypt", needEncrypt ? "1" : "0");
		return UmsRequester.send(url, params);
	}

}
