/*
 * Runs the "user" handshake. Command 1 sends the current UserInfo. Command 3 brings back app data,
 * which is acknowledged with command 4 and turned into an authorization result sent as command 5.
 * The playback side then answers with command 7: a result of 1 triggers a playlist sync and a
 * toast, and any other result triggers a business disconnect; command 8 acknowledges that answer.
 * The packages for commands 4 and 5 are built in this class and passed in a Bundle to
 * iReply.sendPackage. prepareSend returns those stored packages as they are and builds only the
 * command 1 request.
 */
package com.zaltatro.android.app.crossplatform.business;

import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.app.crossplatform.ApiUserAuthorizeHelper;
import com.zaltatro.android.app.crossplatform.Utils;
import com.zaltatro.android.app.crossplatform.bean.AbsPackage;
import com.zaltatro.android.app.crossplatform.bean.AbsRequestPackage;
import com.zaltatro.android.app.crossplatform.bean.BaseResponsePackage;
import com.zaltatro.android.app.crossplatform.bean.UserInfo;
import com.zaltatro.android.common.entity.INotObfuscateEntity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.android.app.miniapp.engine.entity.INoProguard;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoProtocol extends BaseProtocol {

    protected UserInfoProtocol(String name) {
        super(name);
    }

    @Override
    public AbsPackage prepareSend(int cmd, Bundle data, Object extra) {
        switch (cmd) {
            case 1:
                // Each call creates a new request with a fresh sequence id and the user info
                // current at that moment.
                return new RequestPackage();
            case 4:
                return (AbsPackage) data.getSerializable("reply_package");
            case 5:
                return (AbsPackage) data.getSerializable("reply_package");
            case 8:
                return (AbsPackage) data.getSerializable("reply_package");
            default:
                break;
        }

        return null;
    }

    @Override
    public boolean onReceive(int cmd, String jsonResponse, IReply iReply) {
        switch (cmd) {
            case 2: {
                BaseResponsePackage responsePackage = Utils.getGson().fromJson(jsonResponse, BaseResponsePackage.class);
                // Acknowledgement of command 1; only status 1 counts as success.
                return responsePackage != null && responsePackage.getStatus() == 1;
            }
            case 3: {
                ResponsePackage responsePackage = Utils.getGson().fromJson(jsonResponse, ResponsePackage.class);

                boolean hasData = responsePackage != null && responsePackage.data != null;

                BaseResponsePackage.Builder builder = new BaseResponsePackage.Builder()
                        .setType("user")
                        .setCmd(4);
                if (hasData) {
                    // With data, the reply echoes the request_id and status 1. Without data it
                    // sends request id 0 and status 0.
                    builder.setRequestId(responsePackage.getRequest_id())
                            .setStatus(1);
                } else {
                    builder.setRequestId(0)
                            .setStatus(0);
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("reply_package", builder.build());
                // The command 4 acknowledgement is sent before the command 5 authorization
                // package.
                iReply.sendPackage("user", 4, bundle);

                // Runs even when there is no data, in which case a package with status 0, code 0
                // and an empty message is sent.
                replyAuthorization(hasData, responsePackage, iReply);

                // The return value reports only whether user data arrived, not whether
                // authorization succeeded.
                return hasData;
            }
            case 7: {
                AuthorizeResponsePackage responsePackage = Utils.getGson().fromJson(jsonResponse, AuthorizeResponsePackage.class);

                boolean hasData = responsePackage != null && responsePackage.data != null;

                // The command 8 acknowledgement is sent even when there is no data, with hasData
                // as its flag and sequence 0 if parsing gave null.
                iReply.reply("user", 8, responsePackage == null ? 0 : responsePackage.getSequence_id(), hasData);

                if (hasData) {
                    if (responsePackage.data.result == 1) {
                        if (DebugLog.enabled) {
                            DebugLog.debug("UserInfoProtocol", "onReceive: 授权成功(接下来发送正在播放歌曲和歌单/电台)");
                        }
                        // The second argument is true only when the current playback is not
                        // channel music.
                        iReply.syncPlaylist(true, !PlaybackServiceUtil.isPlayChannelMusic());
                        ToastUtils.show(KGCommonApplication.getContext(), "已同步当前播放列表");
                    } else {
                        if (DebugLog.enabled) {
                            DebugLog.warn("UserInfoProtocol", "onReceive: 授权失败(需要发送断开业务连接)");
                        }
                        iReply.onBusinessDisconnect();
                    }
                }
                break;
            }
            default:
                break;
        }
        // Command 7 ends up here through break, so it also returns false.
        return false;
    }

    private void replyAuthorization(boolean hasData, ResponsePackage responsePackage, IReply iReply) {
        //授权结果返回
        String responseStr = null;
        if (hasData) {
            ApiUserAuthorizeHelper apiUserAuthorizeHelper = new ApiUserAuthorizeHelper();
            // generateToken's output is read below as a JSON object with the keys status, errcode
            // and error.
            responseStr = apiUserAuthorizeHelper.generateToken(responsePackage.data);
        }
        int status = 0;
        int errorCode = 0;
        String errorMsg = "";

        // For a null or empty token string, the defaults 0, 0 and "" are sent.
        if (!TextUtils.isEmpty(responseStr)) {
            try {
                JSONObject object = new JSONObject(responseStr);
                status = object.getInt("status");
                errorCode = object.getInt("errcode");
                errorMsg = object.getString("error");
            } catch (JSONException e) {
                DebugLog.logException(e);
            }
        }

        RequestAuthorizePackage requestAuthorizePackage = new RequestAuthorizePackage();
        // The constructor always creates data, so it can be filled without a null check.
        RequestAuthorizePackage.Data data = requestAuthorizePackage.data;
        data.status = status;
        data.error_code = errorCode;
        data.error_msg = errorMsg;

        Bundle bundle = new Bundle();
        bundle.putSerializable("reply_package", requestAuthorizePackage);
        iReply.sendPackage("user", 5, bundle);
    }

    /*
     * 授权请求
     */
    static class RequestAuthorizePackage extends AbsRequestPackage {
        private Data data;

        public RequestAuthorizePackage() {
            super("user", 5, Utils.getSequenceId());
            data = new Data();
        }


        public static class Data implements INoProguard {
            public int status;
            public int error_code;
            public String error_msg;
        }

    }


    /*
     * 返回授权结果
     */
    static class AuthorizeResponsePackage extends AbsRequestPackage implements INotObfuscateEntity {

        static class Data implements INotObfuscateEntity {
            public int error_code;
            public String error_msg;
            public int result;
        }

        public Data data;

        /**
         * Gson fills data from the command 7 JSON; result == 1 is the success case handled in
         * onReceive.
         */
        public AuthorizeResponsePackage(String type, int cmd, int sequence) {
            super(type, cmd, sequence);
        }
    }

    /*
     * 用户信息获取
     * {
     *      'data':{
     *          'redirect_url':xxxx,
     *          'openappid':xxx,
     *          'appid':xxx,
     *          'crs_code':xxxx,
     *          'ver':1
     *      }
     * }
     *
     */
    static class ResponsePackage extends BaseResponsePackage implements INotObfuscateEntity {
        /**
         * Holds the "data" object of the command 3 response; null when the body has no data, which
         * onReceive treats as failure.
         */
        public UserData data;
    }


    public static class UserData implements INotObfuscateEntity {
        public String redirect_url;
        public String openappid;
        public int appid;
        public String crs_code;
        public int ver;
    }

    static class RequestPackage extends AbsRequestPackage {
        private Data data;

        public RequestPackage() {
            super("user", 1, Utils.getSequenceId());

            data = new Data();
        }

        public static class Data implements INoProguard {
            /**
             * Captured once in the constructor from UserInfo.getCurrentUserInfo.
             */
            private final UserInfo user_info;

            public Data() {
                user_info = UserInfo.getCurrentUserInfo();
            }
        }
    }
}
