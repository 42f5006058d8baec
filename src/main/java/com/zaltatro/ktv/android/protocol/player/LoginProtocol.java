/*
 * Sends the profile stored in preferences, plus the device IMEI, to the login URL and returns
 * SLogin through a LoginCallback. requestLogin reads the from-type, nickname, sex and head image,
 * clamps sex into 0, 1 or 2, and cleans the head image URL. It then records an APM start point and
 * sends the request with a listener whose flag is set to 1. The token comes from the field set by
 * setToken, and the success path reports it into APM. Failures split into two paths: plain errors
 * go to onFailure, and errors carrying a server result code go to onFailureWithCode.
 */
package com.zaltatro.ktv.android.protocol.player;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.dto.sing.player.SLogin;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvConfigUrls;
import com.zaltatro.ktv.android.protocol.common.BaseProtocol;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.common.ProtocolResponseListener;

/**
 * 在服务器登录更新用户资料
 *
 */
public class LoginProtocol extends BaseProtocol {
    /**
     * Stores the value getToken returns; call it before requestLogin so the success report reads
     * the intended token.
     */
    public void setToken(String token) {
        this.token = token;
    }

    private String token;

    @Override
    protected String getToken() {
        return token;
    }

    @Override
    protected ApmDataEnum getApmType() {
        return ApmDataEnum.APM_KTV_LOGIN;
    }

    public LoginProtocol(Context context) {
        super(context);
    }

    public void requestLogin(final LoginCallback callback) {
        int fromType = PreferenceManager2.getInstance().getFromType();
        String imei = DisplayUtil.getImei(context);
        String nickName = PreferenceManager2.getInstance().getNickName();
        int sex = PreferenceManager2.getInstance().getSex();
        // For example, a stored sex of 5 or -1 is sent as 2.
        sex = normalizeSex(sex);
        String headImg = getHeadImage(fromType);
        addParam("fromType", fromType);
        addParam("imei", (Object) imei);
        addParam("nickName", (Object) nickName);
        addParam("sex", sex);
        // The headimg parameter is left out when getHeadImage returns an empty string for an
        // invalid image.
        if (!TextUtils.isEmpty(headImg))
            addParam("headimg", (Object) headImg);
        ConfigKey loginKey = KtvConfigKeys.login;
        String loginUrl = KtvConfigUrls.getSing7Url(loginKey);
        ProtocolResponseListener<SLogin> listener = new ProtocolResponseListener<SLogin>(SLogin.class) {
                    @Override
                    public void onResponse(SLogin data, boolean isFromCache) {
                        // Stores the token as para1, then marks success and closes the timing with
                        // the same -2L key used by recordTimePoint before the request.
                        com.zaltatro.common.apm.ApmReporter2.getInstance().putString(LoginProtocol.this.getApmType(), "para1", LoginProtocol.this.getToken());
                        com.zaltatro.common.apm.ApmReporter2.getInstance().putFlag(LoginProtocol.this.getApmType(), true);
                        com.zaltatro.common.apm.ApmReporter2.getInstance().recordDuration(LoginProtocol.this.getApmType(), -2L);
                        if (callback != null)
                            callback.onSuccess(data);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage, ProtocolError protocolError) {
                        // Plain errors have no result code and go to onFailure.
                        if (callback != null)
                            callback.onFailure(errorCode, errorMessage, protocolError);
                    }

                    @Override
                    public void onErrorWithCode(int errorCode, String errorMessage, ProtocolError protocolError, int resultCode) {
                        // Errors carrying a server result code go to the separate
                        // onFailureWithCode.
                        if (callback != null)
                            callback.onFailureWithCode(errorCode, errorMessage, protocolError, resultCode);
                    }
                };
        // Sets flag 1 on the listener before the request is issued.
        listener.setFlag(1);
        //APM统计打点
        com.zaltatro.common.apm.ApmReporter2.getInstance().recordTimePoint(getApmType(), -2L);
        // The APM start point is recorded just before this call with the -2L key that the success
        // path closes.
        super.request(KtvConfigKeys.login,
               loginUrl,
                listener);
    }

    private String getHeadImage(int fromType) {
        String result = "";
        String headImage;
        if (fromType == 0)
            headImage = PreferenceManager2.getInstance().getHeadImageUrl();
        else
            headImage = PreferenceManager2.getInstance().getUserHeadImageUrl(String.valueOf(PreferenceManager2.getInstance().getUserId()));
        if (isInvalidHeadImage(headImage))
            return result;
        else if (URLUtil.isHttpUrl(headImage) && headImage.contains("musicapp.example")) {
            int index = headImage.indexOf("musicapp.example");
            index = index + "musicapp.example".length();
            headImage = headImage.substring(index);
        }
        return headImage;
    }

    /**
     * An image is invalid if URLUtil rejects it, if it equals one fixed image URL ignoring case,
     * or if it contains one fixed nested-URL path.
     */
    private boolean isInvalidHeadImage(String headImage) {
        if (!URLUtil.isValidUrl(headImage))
            return true;
        if (headImage.equalsIgnoreCase("http://imge.musicapp.example/usericon/100/20100101/20100101144839177870.jpg"))
            return true;
        if (headImage.contains("/usericon/100/http://i/http://imge.musicapp.example/usericon"))
            return true;
        return false;
    }

    /**
     * 0 and 1 are kept; every other value becomes 2.
     */
    private int normalizeSex(int sex) {
        if (sex != 0 && sex != 1)
            return 2;
        else
            return sex;
    }

    /**
     * Separate from ResponseCallback so that a failure carrying a server result code can be
     * reported on its own method.
     */
    public interface LoginCallback {
        public void onSuccess(SLogin result);

        public void onFailure(int errorCode, String errorMessage, ProtocolError protocolError);

        public void onFailureWithCode(int errorCode, String errorMessage, ProtocolError protocolError,
                                      int resultCode);
    }
}
