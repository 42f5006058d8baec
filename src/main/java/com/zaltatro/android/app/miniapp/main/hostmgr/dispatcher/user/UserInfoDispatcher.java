/*
 * Serves mini-app async requests about the user and about collect state, answering through
 * MiniAppCallback with a Message whose what is 1 on success and 2 on failure. handleAsyncMessage
 * branches on ids 80001 to 80007. The branches fetch a profile over the network, read or toggle
 * collect status, send local login or parental-mode data as JSON, or post a pay-finish event. The
 * network call runs on an io thread and delivers its result on the main thread. The synchronous
 * handlers return null.
 */
package com.zaltatro.android.app.miniapp.main.hostmgr.dispatcher.user;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import c.a.a.i;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import c.t;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.miniapp.entity.MiniAppCommonStatusResponse;
import com.zaltatro.android.app.miniapp.home.model.ToggleItem;
import com.zaltatro.android.app.miniapp.main.event.MiniAppCallback;
import com.zaltatro.android.app.miniapp.main.hostmgr.dispatcher.MessageDispatcher2;
import com.zaltatro.android.app.miniapp.utils.JsonHelper;
import com.zaltatro.android.app.miniapp.utils.MiniAppStatusUtil;
import com.zaltatro.android.app.minigame.api.MiniAppApi;
import com.zaltatro.android.app.minigame.gift.event.PayFinishEvent;
import com.zaltatro.android.mymusic.playlist.MineMiniAppUtils;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;

import de.greenrobot.event.EventBus;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserInfoDispatcher extends MessageDispatcher2 {

    /**
     * Declares the single POST call. requestUserInfo fills both the query map and the body map.
     */
    interface UserInfoService {
        @POST
        rx.Observable<UserInfoResponse> fetchUserInfo(@QueryMap Map<String, String> params,
                                               @retrofit2.http.Body Map<String, String> body);
    }

    @Override
    public int[] getHandledIds() {
        // All seven ids are handled only in handleAsyncMessage. Any other id reaching that method
        // gets no reply.
        return new int[]{80001, 80002, 80003,
                80004, 80005, 80006, 80007};
    }

    @Override
    public void handleAsyncMessage(MiniAppCallback callback, int what, Bundle data) {
        if (what == 80001) {
            String pid = data.getString("pid");
            data.getString("pid");
            // A null or empty pid replies with failure at once and makes no network request.
            if (TextUtils.isEmpty(pid)) {
                sendFailure(callback);
                return;
            }
            requestUserInfo(pid, callback);
        } else if (what == 80002) {
            String pid = data.getString("pid");
            // On success the reply carries the collect flag and the app id, which is turned into a
            // string. On failure the reply is the bare what=2 message.
            MiniAppStatusUtil.initCommonStatus(pid, new MiniAppStatusUtil.CommonStatusCallback() {
                @Override
                public void onStatusSuccess(MiniAppCommonStatusResponse.DataBean commonStatus) {
                    if (DebugLog.isDebug) {
                        DebugLog.log("kg_miniapp", "GET_COMMON_STATUS getStatus data:" + commonStatus);
                    }
                    Message msg = Message.obtain();
                    msg.what = 1;
                    Bundle bundle = new Bundle();
                    bundle.putInt("collect", commonStatus.getCollect());
                    bundle.putString("app_id", String.valueOf(commonStatus.getApp_id()));
                    msg.setData(bundle);
                    try {
                        callback.handleMsg(msg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStatusFailure() {
                    if (DebugLog.isDebug) {
                        DebugLog.log("kg_miniapp", "GET_COMMON_STATUS getStatusFail");
                    }
                    sendFailure(callback);
                }
            });
        } else if (what == 80003) {
            final String pid = data.getString("pid");
            final boolean hasCollect = data.getBoolean("hasCollect");
            // hasCollect describes the current state, so the value sent is its inverse. For
            // example, hasCollect=false sends 1, and on success the cache stores true and
            // ToggleItem(pid, true) is posted.
            final int collectValue = hasCollect ? 0 : 1;
            MiniAppStatusUtil.sendCollectStatus(pid, collectValue, new MiniAppStatusUtil.CollectCallback() {
                @Override
                public void onCollectResult(boolean isSuccess) {
                    if (DebugLog.isDebug) {
                        DebugLog.log("kg_miniapp", "SEND_COLLECT_STATUS isSuccess:" + isSuccess);
                    }
                    //收藏成功，更新本地缓存
                    if (isSuccess) {
                        // The local cache and the ToggleItem event are updated only on success,
                        // but the reply below is sent in both cases.
                        MineMiniAppUtils.getInstance().writeCollect(pid, collectValue == 1);
                        EventBus.getDefault().post(new ToggleItem(pid, collectValue == 1));
                    }
                    Message msg = Message.obtain();
                    msg.what = isSuccess ? 1 : 2;
                    try {
                        callback.handleMsg(msg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (what == 80004) {
            sendUserInfo(callback);
        } else if (what == 80005) {
            sendParentalInfo(callback);
        } else if (what == 80006) {
            // Posts the event and sends no reply to the callback.
            EventBus.getDefault().post(new PayFinishEvent());
        }else if (what == 80007){
            final String id=data.getString("game_id");
            final boolean hasCollect = data.getBoolean("hasCollect");
            // Uses the same inversion as 80003 but goes through MiniAppApi, and it does not update
            // the local cache or post ToggleItem.
            int collect= hasCollect?0:1;
            MiniAppApi.sendCollectStatus(id,collect,new MiniAppApi.ScoreCallback() {
                @Override
                public void onResult(boolean isSuccess) {
                    if (DebugLog.isDebug) {
                        DebugLog.log("kg_miniapp", "SEND_COLLECT_STATUS isSuccess:" + isSuccess);
                    }
                    Message msg = Message.obtain();
                    msg.what = isSuccess ? 1 : 2;
                    try {
                        callback.handleMsg(msg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void requestUserInfo(String pid, final MiniAppCallback callback) {
        if (DebugLog.isDebug) {
            DebugLog.log("kg_miniapp", "UserInfoMsgHandler requestUserInfo pid:" + pid);
        }
        // The service is built again on every call. Its base address is read through
        // NetworkUtils.getKeyValuesOrDefault, with a built-in default.
        final UserInfoService userInfoService = new t.a_2()
                .b("miniUserInfo")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a())
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.miniUserInfoUrl, "https://mpservice.example/v1/user/info"))
                .a().b().a(UserInfoService.class);
        // The request fields are the logged-in user id, the mini-app id under "mp_appid", and a
        // token.
        Map<String, String> params = ApiParams.create()
                .putParam("userid", String.valueOf(UserPrefs.getValidUserId()))
                .putParam("mp_appid", pid)
                .putToken(new String[0])
                .getParams();
        // The signature is computed over the JSON form of the same map that is sent as the body,
        // so the query and the body always describe identical fields.
        userInfoService.fetchUserInfo(ApiParams.create().signWithExtra(JsonHelper.mapToJson(params).toString()).getParams(),
                params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<UserInfoResponse>() {
                    @Override
                    public void call(UserInfoResponse userInfoResponse) {
                        int status = userInfoResponse.getStatus();
                        UserInfoResponse.DataBean data = userInfoResponse.getData();
                        if (DebugLog.isDebug) {
                            DebugLog.log("kg_miniapp", "UserInfoMsgHandler requestUserInfo data:" + data);
                        }
                        // Success needs both status 1 and non-null data. Any other status, or a
                        // missing data object, replies with failure.
                        if (status == 1 && data != null) {
                            Message msg = Message.obtain();
                            msg.what = 1;
                            Bundle bundle = new Bundle();
                            bundle.putString("openid", data.getOpenid());
                            bundle.putString("avatar", data.getAvatar());
                            bundle.putString("nickname", data.getNickname());
                            bundle.putInt("gender", data.getGender());
                            msg.setData(bundle);
                            try {
                                callback.handleMsg(msg);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        } else {
                            sendFailure(callback);
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A network or parsing error is logged and also ends in a failure reply.
                        DebugLog.logException(throwable);
                        sendFailure(callback);
                    }
                });
    }

    /**
     * 发送用户更多信息包括登录信息
     */
    private void sendUserInfo(MiniAppCallback callback) {
        // The paid flag is mapped to the integer 0 or 1 that the JSON carries as isVip.
        int isVip = 0;
        boolean isPaidUser = UserPrefs.isPaidUser();
        if (isPaidUser) {
            isVip = 1;
        }
        String nickname = UserPrefs.getNickname();
        String iconPath = UserPrefs.getUserName();
        String mainPicPath = UserPrefs.getUserAvatarUrl();
        String userToken = UserPrefs.getLoginAccountName();
        String email = PreferenceManager2.getInstance().getEmail();
        String phone = UserPrefs.getBoundPhone();
        String appid = ConfigManager.getInstance().getString(ConfigKeys.miniGameAppId);

        JSONObject jsonObj = new JSONObject();
        try {
            com.zaltatro.common.userinfo.entity.UserInfo2 acountUser = UserPrefs.getLoginUserInfo();
            // Login is judged only by a non-zero user id. Otherwise every profile value read above
            // is discarded and blanks are sent, with the id as "0".
            if (acountUser.userId != 0) {
                jsonObj.put("status", 1);
                jsonObj.put("isVip", isVip);
                jsonObj.put("nickName", nickname);
                jsonObj.put("userName", iconPath);
                jsonObj.put("kugouID", String.valueOf(acountUser.userId));
                jsonObj.put("photo", mainPicPath);
                jsonObj.put("token", userToken);
                jsonObj.put("mail", email);
                jsonObj.put("phone", phone);
                jsonObj.put("appid", appid);
            } else {
                jsonObj.put("status", 0);
                jsonObj.put("isVip", 0);
                jsonObj.put("nickName", "");
                jsonObj.put("userName", "");
                jsonObj.put("kugouID", "0");
                jsonObj.put("photo", "");
                jsonObj.put("token", "");
                jsonObj.put("mail", "");
                jsonObj.put("phone", "");
                jsonObj.put("appid", "");
            }
            // The reply is always what=1, even for a logged-out user. The caller has to read the
            // JSON status field to tell the two cases apart.
            Message msg = Message.obtain();
            msg.what = 1;
            Bundle bundle = new Bundle();
            bundle.putString("more_user_info", jsonObj.toString());
            msg.setData(bundle);
            try {
                callback.handleMsg(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送青少年模式信息
     */
    private void sendParentalInfo(MiniAppCallback callback) {
        // Both flags are read at call time and sent as JSON under "game_process_info", always with
        // what=1.
        boolean isParentalPatternOpen = UserPrefs.hasParentalPassword();
        boolean isParentalPatternOverdue = UserPrefs.isParentalPatternOverdue();

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("isParentalPatternOpen", isParentalPatternOpen);
            jsonObj.put("isParentalPatternOverdue", isParentalPatternOverdue);

            Message msg = Message.obtain();
            msg.what = 1;
            Bundle bundle = new Bundle();
            bundle.putString("game_process_info", jsonObj.toString());
            msg.setData(bundle);
            try {
                callback.handleMsg(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a bare what=2 message with no data. A RemoteException from the callback is only
     * printed.
     */
    private void sendFailure(MiniAppCallback callback) {
        Message msg = Message.obtain();
        msg.what = 2;
        try {
            callback.handleMsg(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Message handleMessage(int what, Bundle data) {
        return null;
    }

    @Override
    public Message handleQuery(int what, Bundle data) {
        return null;
    }

    @Override
    public void handleAsyncQuery(MiniAppCallback callback, int what, Bundle data) {

    }
}
