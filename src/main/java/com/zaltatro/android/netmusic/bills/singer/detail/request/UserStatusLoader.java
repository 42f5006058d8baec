/*
 * Fetches the profile and status flags of the user being viewed and maps them into a
 * SingerBillInfo. requestUserStatus builds a UserStatusRequest and runs it through NetworkManager
 * with a UserStatusParser. The parser then fills a fresh SingerBillInfo from the response text
 * held in the inherited indicatorView field. The request body combines plain client parameters
 * with a "p" field, which holds the token, time and target id encrypted with a configured key. A
 * failed request is logged, its error code is passed to ApmManager, and the returned info keeps
 * its defaults.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.request;

import android.util.Log;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.SingerBillInfo;
import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.error.ExceptionCodeUtil;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Description: 关于用户信息的接口放这里
 */
public class UserStatusLoader {

    /**
     * 获取用户
     *
     * @param targetUserId 对方（也就是正在看哪个人） id
     * @return 对方的用户状态数据
     */
    public static SingerBillInfo requestUserStatus(long targetUserId) {
        // A negative id is reported with the current stack trace, but the request still goes
        // ahead.
        if (targetUserId < 0) {
            ExceptionReporter.getInstance().report(11564631, Log.getStackTraceString(new RuntimeException()));
        }
        SingerBillInfo singerUserInfo = new SingerBillInfo();

        UserStatusRequest request = new UserStatusRequest(targetUserId);
        ResponseHandler handler = new UserStatusParser();
        try {
            NetworkManager.getInstance().request(request, handler);
            // This call is inside the try, so if the request throws, parsing is skipped and an
            // empty info is returned.
            handler.getResponseData(singerUserInfo);
        } catch (Exception e) {
            DebugLog.e(e);
            // The error code derived from the exception is recorded as a string parameter for the
            // performance monitor.
            String errorCode = String.valueOf(ExceptionCodeUtil.getErrorCode(e));
            ApmManager.getInstance().addParam("41021", "error_code_net", errorCode);
        }

        return singerUserInfo;
    }


    static class UserStatusRequest extends AbstractNetRequest {

        /**
         * The default of -1 is always overwritten by the constructor.
         */
        private long targetUserId = -1;

        public UserStatusRequest(long targetUserId) {
            this.targetUserId = targetUserId;
        }

        @Override
        public ConfigKey getUrlConfigKey() {
            return AppConstants.USER_STATUS_URL;
        }


        /**
         * Uses the same signing and encryption scheme as FlowLoader's request, but everything is
         * built on each call here. The app id falls back to a fixed default when the config is not
         * a number. Any exception is logged and null is returned.
         */
        @Override
        public HttpEntity getPostRequestEntity() {
            HttpEntity requestEntity = null;
            try {
                UserInfo2 userInfo = UserPrefs.getLoginUserInfo();
                String key = ConfigManager.getInstance().getConfig(ConfigKeys.APP_KEY);
                long appid = StringUtils.parseLong(ConfigManager.getInstance().getConfig(ConfigKeys.APP_ID), 1005L);

                JSONObject jsonObject = new JSONObject();

                // Seconds since the epoch. The same value feeds the signature, the plain
                // clienttime and the encrypted payload.
                int clientTime = (int) (System.currentTimeMillis() / 1000);
                int ver = UserAccountUtils.getClientVersion(KGCommonApplication.getContext());
                jsonObject.put("appid", appid);
                jsonObject.put("clientver", ver);
                jsonObject.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));
                jsonObject.put("clienttime", clientTime);
                jsonObject.put("key", UserAccountUtils.getSignKey(appid, key, ver, "" + clientTime));
                jsonObject.put("uuid", PreferenceManager2.getInstance().getUuid());
                jsonObject.put("dfid", PreferenceManager2.getInstance().getDfid());
                jsonObject.put("plat", 1);  //用户平台 1 表示安卓
                jsonObject.put("userid", userInfo.userId); //自己的用户id
                jsonObject.put("t_userid", targetUserId); //被访问的用户ID

                JSONObject pJson = new JSONObject();
                pJson.put("clienttime", clientTime);
                pJson.put("token", userInfo.token);
                pJson.put("t_userid", targetUserId); //被访问的用户ID

                String p = ParamEncryptor.encrypt(pJson.toString(), ConfigManager.getInstance().getConfig(ConfigKeys.PARAM_ENCRYPT_KEY));
                jsonObject.put("p", p);
                String params = jsonObject.toString();

                requestEntity = new StringEntity(params);
            } catch (Exception e) {
                if (DebugLog.isDebugEnabled()) {
                    DebugLog.e(e);
                }
            }
            return requestEntity;
        }

        @Override
        public String getRequestModuleName() {
            return "User";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }
    }


    static class UserStatusParser extends BaseHttpCallback {

        @Override
        public void getResponseData(Object callback) {
            parseUserStatus((SingerBillInfo) callback);
        }

        /**
         * Fields are filled only when the status is 1; any other status leaves the defaults. The
         * opt getters never throw, so once data is read all eight fields are set, with absent keys
         * becoming 0 or an empty string. A missing status or data field throws before anything is
         * set.
         */
        public void parseUserStatus(SingerBillInfo singerUserInfo) {

            if (indicatorView == null) {
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(indicatorView);
                if (jsonObject.getInt("status") == 1) {
                    JSONObject dataObj = jsonObject.getJSONObject("data");

                    singerUserInfo.setBillId(dataObj.optLong("userid")); //用户id
                    singerUserInfo.setTitle(dataObj.optString("t_nickname")); //用户名字
                    singerUserInfo.setCover(dataObj.optString("t_pic")); //用户头像地址
                    singerUserInfo.setSubtitle(dataObj.optString("auth_info"));
                    // The server fields are stored under differently named setters: count takes
                    // tme_star_status, position biz_status, type star_status and status
                    // actor_status. FlowLoader.fillUserInfo reads them back with the same mapping.
                    singerUserInfo.setCount(dataObj.optInt("tme_star_status"));

                    singerUserInfo.setPosition(dataObj.optInt("biz_status"));

                    singerUserInfo.setType(dataObj.optInt("star_status"));

                    singerUserInfo.setStatus(dataObj.optInt("actor_status"));
                }

            } catch (Exception e) {
                if (DebugLog.isDebugEnabled()) {
                    DebugLog.e(e);
                }
            }
        }

    }
}
