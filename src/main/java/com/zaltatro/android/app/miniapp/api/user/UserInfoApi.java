/*
 * Answers getUserInfo and listenGetUserInfo from mini-app JavaScript through the same chain of
 * steps: a login check, then a permission check for the current page id, then a message sent
 * through MiniAppMessageSender, with the reply handled when the answering message arrives. Both
 * calls share that chain: without a valid user, login is started and the call fails at once, and a
 * denied permission goes to callbackFailJsonObj. getUserInfo sends message 80001 with the page id
 * and turns the reply's Bundle fields into a JSON object. listenGetUserInfo first requires
 * MiniAppUtil.isOpenApiType(), then sends message 80004 and parses the reply's JSON string.
 */
package com.zaltatro.android.app.miniapp.api.user;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.zaltatro.android.app.miniapp.MiniAppManager;
import com.zaltatro.android.app.miniapp.api.BaseApi;
import com.zaltatro.android.app.miniapp.engine.interfaces.IJSCallback;
import com.zaltatro.android.app.miniapp.main.event.MessageBuilder;
import com.zaltatro.android.app.miniapp.main.event.MiniAppMessageSender;
import com.zaltatro.android.app.miniapp.main.permission.PermissionChecker;
import com.zaltatro.android.app.miniapp.main.process.MessageCallback;
import com.zaltatro.android.app.miniapp.utils.LoginUtils;
import com.zaltatro.android.app.miniapp.utils.MiniAppUtil;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Func1;

public class UserInfoApi extends BaseApi {
    /**
     * These are the API names this handler registers; invoke switches on them.
     */
    private final static String KEY_getUserInfo = "getUserInfo";
    private final static String KEY_listenGetUserInfo = "listenGetUserInfo";

    /**
     * PARAM_openid, PARAM_avatar, PARAM_nickname, PARAM_gender and PARAM_MORE_USER_INFO are the
     * keys read from the reply bundles below.
     */
    public static final String PARAM__GAME_PROCESS_INFO = "game_process_info";
    public static final String PARAM_MORE_USER_INFO = "more_user_info";//更多的用户信息

    public static final String PARAM_gameId = "game_id"; //游戏id
    public static final String PARAM_app_id = "app_id";
    public static final String PARAM_pId = "pid";
    public static final String PARAM_openid = "openid";
    public static final String PARAM_avatar = "avatar";
    public static final String PARAM_nickname = "nickname";
    public static final String PARAM_gender = "gender";
    public static final String PARAM_hasCollect = "hasCollect";
    public static final String PARAM_collect = "collect";

    public UserInfoApi(Context context) {
        super(context);
    }

    @Override
    public String[] apis() {
        return new String[]{KEY_getUserInfo, KEY_listenGetUserInfo};
    }

    @Override
    public void invoke(String api, JSONObject params, IJSCallback callback) {

        // An unknown name does nothing and never answers the callback.
        switch (api) {
            case KEY_getUserInfo:
                getUserInfo(params, callback);
                break;
            case KEY_listenGetUserInfo:
                listenGetUserInfo(params, callback);
                break;
        }
    }


    /**
     * 获取用户基本信息
     */
    private void getUserInfo(JSONObject params, final IJSCallback callback) {
        // Without a valid user, the login flow is started and this call fails immediately; nothing
        // here retries the request after login.
        if (!UserPrefs.hasValidUser()) {
            LoginUtils.startLogin(mContext);
            callback.onFail();
            return;
        }
        // The page id is read once and passed down into the message, so the request and its reply
        // use the id captured at call time.
        final String pid = MiniAppManager.getInstance().getApisManager().getPageId();
        // When innerCall is true, the reply also carries miniAppID set to this page id.
        final boolean innerCall = params.optBoolean("innerCall", false);
        // The checker is asked with the argument 1 for this page. A full or a partial grant both
        // go on to fetch the info; only a denial fails.
        PermissionChecker.getInstance().check(mContext, 1, pid, new PermissionChecker.PermissionCallback() {
            @Override
            public void onGranted() {
                requestUserInfo(pid, innerCall, callback);
            }

            @Override
            public void onPartialGranted() {
                requestUserInfo(pid, innerCall, callback);
            }

            @Override
            public void onDenied() {
                callbackFailJsonObj(callback);
            }
        });

    }

    /**
     * 监听用户信息的变化
     */
    private void listenGetUserInfo(JSONObject params, final IJSCallback callback) {
        // This check runs before the login check, so a mini-app that is not of this type fails
        // without any login prompt.
        if (!MiniAppUtil.isOpenApiType()) {
            callback.onFail();
            return;
        }

        if (!UserPrefs.hasValidUser()) {
            LoginUtils.startLogin(mContext);
            callback.onFail();
            return;
        }
        final String pid = MiniAppManager.getInstance().getApisManager().getPageId();
        PermissionChecker.getInstance().check(mContext, 1, pid, new PermissionChecker.PermissionCallback() {
            @Override
            public void onGranted() {
                requestMoreUserInfo(callback);
            }

            @Override
            public void onPartialGranted() {
                requestMoreUserInfo(callback);
            }

            @Override
            public void onDenied() {
                callbackFailJsonObj(callback);
            }
        });
    }


    private void requestUserInfo(final String pid, final boolean innerCall, final IJSCallback callback) {
        // Sends message 80001 with the page id; the callback below is invoked when the reply
        // message arrives.
        MiniAppMessageSender.send(MessageBuilder.create(80001)
                .put("pid", pid)
                .setCallback(new MessageCallback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // No scheduler is set, so the map body runs synchronously on the thread
                        // that delivers the reply; the Observable only wraps that body.
                        rx.Observable.just(msg)
                                .map(new Func1<Message, Object>() {
                                    @Override
                                    public Object call(Message msg) {
                                        // Only what == 1 is treated as a reply that carries user
                                        // data; any other value reports failure.
                                        if (msg.what == 1) {
                                            Bundle bundle = msg.getData();
                                            String openid = bundle.getString(PARAM_openid);
                                            String avatar = bundle.getString(PARAM_avatar);
                                            String nickname = bundle.getString(PARAM_nickname);
                                            // Bundle.getInt returns 0 when gender is absent, so in
                                            // that case gender is sent as "0".
                                            int gender = bundle.getInt(PARAM_gender);
                                            // The payload renames the bundle keys for JavaScript:
                                            // avatar becomes avatarUrl and nickname becomes
                                            // nickName, and gender is sent as a string.
                                            ApiParams params = ApiParams.create()
                                                    .putParam(PARAM_openid, openid)
                                                    .putParam("avatarUrl", avatar)
                                                    .putParam("nickName", nickname)
                                                    .putParam("gender", String.valueOf(gender));
                                            if (innerCall) {
                                                params.putParam("miniAppID", pid);
                                            }
                                            int previewType = MiniAppUtil.getPreviewType(pid);
                                            if (DebugLog.isDebug) {
                                                DebugLog.log("UserInfoApi", "preview=" + previewType);
                                            }
                                            // The preview field is added only when the preview
                                            // type equals 1; for example, a type of 0 leaves the
                                            // field out.
                                            if (previewType == 1) {
                                                params.putParamObject("preview", previewType);
                                            }
                                            callbackSuccessJsonObj(params.getParams(), callback);
                                        } else {
                                            callbackFailJsonObj(callback);
                                        }
                                        return null;
                                    }
                                }).subscribe();
                        return true;
                    }
                }).build());
    }

    /**
     * 获取更多的用户信息
     */
    private void requestMoreUserInfo(final IJSCallback callback) {
        // Sends message 80004 with no extra fields; the reply is handled in the same way as in
        // requestUserInfo.
        MiniAppMessageSender.send(MessageBuilder.create(80004).setCallback(new MessageCallback() {
            @Override
            public boolean handleMessage(Message msg) {
                rx.Observable.just(msg)
                        .map(new Func1<Message, Object>() {
                            @Override
                            public Object call(Message msg) {
                                if (msg.what == 1) {
                                    // The more_user_info string is parsed as a JSON object and
                                    // passed whole to onSuccess, without picking out any fields.
                                    String info = msg.getData().getString(PARAM_MORE_USER_INFO);
                                    try {
                                        JSONObject jsonObject = new JSONObject(info);
                                        callback.onSuccess(jsonObject);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    callbackFailJsonObj(callback);
                                }
                                return null;
                            }
                        }).subscribe();
                return true;
            }
        }).build());
    }


}
