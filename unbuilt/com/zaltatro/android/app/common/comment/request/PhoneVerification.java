/*
 * Asks the comment server whether phone verification is required. requestVerification builds a
 * signed parameter Bundle, sends it through a CountersignRequest that acts as both request and
 * response handler, and returns the raw reply text. verify parses that text into a VerifyResult.
 */
package com.zaltatro.android.app.common.comment.request;

import android.os.Bundle;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.share.countersign.request.CountersignRequest;
import com.zaltatro.android.splash.exception.SplashException;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.StringUtils;

import org.json.JSONObject;

/**
 * 查询是否需要验证手机号
 */
public class PhoneVerification {

    public PhoneVerification() {
    }

    /**
     * 是否存在手机号的验证
     */
    public class VerifyResult {

        private int status;
        private int errCode;
        private String message;
        private String url;

        public String getUrl() {
            return url;
        }

        public int getStatus() {
            return status;
        }

    }

    /**
     * 检测手机号的验证, 请求或解析失败时返回 null
     */
    public VerifyResult verify(String code, String childrenId) {
        VerifyResult verifyResult = new VerifyResult();
        String result = null;
        try {
            result = requestVerification(code, childrenId);
            JSONObject jsonObject = new JSONObject(result);
            // Missing keys do not fail: optInt gives 0 and optString gives an empty string, so a
            // reply without url yields "" rather than null.
            verifyResult.status = jsonObject.optInt("status");
            verifyResult.errCode = jsonObject.optInt("err_code");
            verifyResult.message = jsonObject.optString("message");
            verifyResult.url = jsonObject.optString("url");
        } catch (Exception e) {
            return null;
        }
        return verifyResult;
    }

    // 检测手机是否需要验证
    public String requestVerification(String code, String childrenId) throws SplashException {
        Bundle mBundle = new Bundle();
        mBundle.putString("code", code);
        // Other parameters include the fixed ver 6, the route in r, and clienttoken taken from the
        // login account name.
        mBundle.putString("ver", "6");
        int mClientVer = DisplayUtils.getClientVersion(KGCommonApplication.getContext());
        mBundle.putInt("clientver", mClientVer);
        String mid = StringUtils.encodeDeviceId(DisplayUtils.getDeviceId(KGCommonApplication.getContext()));
        mBundle.putString("mid", mid);

        // Seconds since the epoch; the same value goes into the sign source and into clienttime.
        long clientTime = System.currentTimeMillis() / 1000;
        mBundle.putLong("clienttime", clientTime);
        long appid = DisplayUtils.getAppId();
        String unsignedKey = ConfigManager.getInstance().getConfigValue(AppConstants.COMMENT_SIGN_KEY);
        String unsigned = DisplayUtils.buildSignSource(appid, unsignedKey, mClientVer, clientTime);
        Md5Utils m = new Md5Utils();
        // key is the MD5 of a source built from the numeric app id, the configured sign key, the
        // client version and that time.
        String signed = m.getMd5(unsigned);
        mBundle.putString("key", signed);
        mBundle.putString("childrenid", childrenId);
        mBundle.putLong("appid", appid);
        mBundle.putLong("kugouid", UserPrefs.getValidUserId());
        mBundle.putString("clienttoken", UserPrefs.getLoginAccountName());
        mBundle.putString("r", "commentsv2/isVerificationPhone");

        CountersignRequest cloudRequest = new CountersignRequest(mBundle, "GET", AppConstants.COMMENT_VERIFY_PHONE.key);
        try {
            NetworkManager manager = NetworkManager.getInstance();
            // The value 5000 is applied to both timeouts on the instance from getInstance before
            // the request, and is not restored afterwards.
            int waitTime = 5000;
            manager.setTimeouts(waitTime, waitTime);
            manager.request(cloudRequest, cloudRequest);
        } catch (Exception e) {
            // Only the original message is carried over; the cause is not attached.
            throw new SplashException(e.getMessage());

        }
        // The reply text is read from the same object that sent the request.
        return cloudRequest.getResponseString();
    }

}
