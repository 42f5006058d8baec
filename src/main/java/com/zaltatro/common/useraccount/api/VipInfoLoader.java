/*
 * Fetches the signed-in user's VIP status with a POST whose form body carries one encrypted query
 * string of device, app and account values. fetchVipInfo runs a VipRequest through NetworkManager,
 * then passes a fresh VipInfo to VipResponseHandler. The handler copies status, error code and
 * error text from the response text it holds. Both inner classes are non-static, so they need a
 * VipInfoLoader instance.
 */
package com.zaltatro.common.useraccount.api;

import android.text.TextUtils;

import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.BaseRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.useraccount.entity.VipInfo;
import com.zaltatro.common.useraccount.utils.EncryptUtils;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class VipInfoLoader {

    /**
     * Returns null only when an exception escapes the request or the handler; an empty or
     * unparsable reply still returns a VipInfo the handler left untouched.
     */
    public VipInfo fetchVipInfo() {
        VipInfo vipInfo = null;

        VipRequest request = new VipRequest();
        ResponseHandler handler = new VipResponseHandler();
        try {
            NetworkManager.getInstance().execute(request, handler);
            vipInfo = new VipInfo();
            handler.getResponseData(vipInfo);
        } catch (Exception e) {
            DebugLog.e(e);
            vipInfo = null;
        }
        return vipInfo;
    }

    public class VipRequest extends BaseRequest {
        @Override
        public String getUrl() {
            return ConfigManager.getInstance().getConfig(ConfigKeys.VIP_INFO_URL);
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                String imei = DisplayUtil.getImei(KGCommonApplication.getContext());
                String channel = DisplayUtils.getChannel(KGCommonApplication.getContext());
                // Long.valueOf throws on a missing or non-numeric app id, as does a null user on
                // the following lines; the catch then makes the entity null.
                long appid = Long.valueOf(ConfigManager.getInstance().getConfig(ConfigKeys.APP_ID));
                UserInfo2 userData = UserPrefs.getUserInfo();
                String plat = String.valueOf(0);
                int version = UserAccountUtils.getVersionCode(KGCommonApplication.getContext());

                long uid = userData.userId;
                String token = userData.token;
                String username = UserPrefs.getUserName();
                EncryptUtils encryptUtils = new EncryptUtils();
                // Values are joined as key=value pairs in a fixed order and encrypted together
                // with the instance's KEY and the static IV; for example, uid 42 with token abc
                // contributes uid=42&token=abc between channel and appid.
                String postData =
                        "crypt=" + encryptUtils.encrypt("plat=" + plat + "&version=" + version + "&imei=" + imei + "&channel=" + channel + "&uid=" + uid + "&token=" + token + "&appid=" + appid
                                + "&username=" +
                                username, encryptUtils.KEY, EncryptUtils.IV);
                // Sent as UTF-8 text labelled as a form post, with crypt as its only field.
                StringEntity entity = new StringEntity(postData, "utf-8");
                entity.setContentType("application/x-www-form-urlencoded");

                return entity;
            } catch (Exception e) {
                DebugLog.e(e);
            }
            return null;
        }

        @Override
        public String getRequestModuleName() {
            return "VIP";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

    }

    /**
     * Parses the response text held in the inherited indicatorView field; getResponseData casts
     * its argument, so it must be a VipInfo.
     */
    public class VipResponseHandler extends BaseHttpCallback {
        @Override
        public void getResponseData(Object response) {
            applyVipInfo((VipInfo) response);
        }

        /**
         * Does nothing when content is null or the held response text is empty.
         */
        public void applyVipInfo(VipInfo content) {
            if (content == null || TextUtils.isEmpty(indicatorView))
                return;
            try {
                // Invalid JSON throws here and is only logged, leaving content unchanged.
                JSONObject json = new JSONObject(indicatorView);
                String returnCode = json.optString("returnCode");
                if (returnCode == null)
                    return;
                String status = json.optString("status");
                String errorCode = json.optString("errcode");
                String error = json.optString("error");
                // Each field is copied only when the reply has a non-empty value, so a missing key
                // leaves the VipInfo's current value in place.
                if (!TextUtils.isEmpty(status)) {
                    content.setStatus(status);
                }
                if (!TextUtils.isEmpty(errorCode)) {
                    content.setErrorCode(errorCode);
                }
                if (!TextUtils.isEmpty(error)) {
                    content.setError(error);
                }
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }
    }
}
