/*
 * Sends the official-choice list request and delivers the response to the callback. The base URL
 * comes from config and has a built-in fallback. Parameters are the device, the user id, the
 * Android id and the SDK level, plus the verification, device and location data added by
 * RequestInfoHelper.
 */
package com.zaltatro.android.app.fanxing.live.hall.request;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.fanxing.config.FanxingKeys;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.HttpRequest;
import com.zaltatro.fanxing.util.RequestInfoHelper;

public class OfficialChoiceRequest extends HttpRequest {

    public OfficialChoiceRequest(Context context) {
        super(context);
        // Enabled in the constructor, so encryption applies to every parameter put afterwards.
        enableEncryptParams();
    }

    public void loadOfficialChoice(DataCallback callback) {
        String baseUrl = ConfigManager.getInstance().getString(FanxingKeys.officialChoiceUrl);
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = "http://mo.fanxing.zaltatro.com/mfx/official_choice";
        }
        put("device", DisplayUtil.getDevice(KGCommonApplication.getContext()));
        // A non-positive user id is sent as 0.
        put("kugouId", GlobalUser.getKugouUserId() > 0 ? GlobalUser.getKugouUserId() : 0);
        put("android_id", PreferenceManager2.getInstance().getAndroidId(KGCommonApplication.getContext()));
        put("sysVersion", String.valueOf(Build.VERSION.SDK_INT));
        RequestInfoHelper.putVerificationData(this);
        RequestInfoHelper.putDeviceInfo(this);
        RequestInfoHelper.putLocationInfo(this);
        setGetMethod(false);
        // GET is turned off first. The config key is passed along with the resolved fallback URL.
        request(FanxingKeys.officialChoiceUrl, baseUrl, callback);
    }
}
