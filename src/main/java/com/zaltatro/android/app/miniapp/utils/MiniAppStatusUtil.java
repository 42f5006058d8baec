/*
 * Reads and writes one mini app's per-user status on the server, and forwards collect changes into
 * the running mini app's event listeners. initCommonStatus and sendCollectStatus each build a
 * parameter map of user id, mp_appid and token, then sign its JSON form and post it. Each reports
 * on the main thread through its own callback, turning any failure into onStatusFailure or false.
 * dispatchCollectEvent wraps a status in a small JSON payload and passes it to the "cmdCallback"
 * callback of the "on" EventListenerApi.
 */
package com.zaltatro.android.app.miniapp.utils;

import android.annotation.SuppressLint;

import retrofit2.http.QueryMap;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.miniapp.MiniAppManager;
import com.zaltatro.android.app.miniapp.api.event.EventListenerApi;
import com.zaltatro.android.app.miniapp.engine.interfaces.IApi;
import com.zaltatro.android.app.miniapp.engine.interfaces.IJSCallback;
import com.zaltatro.android.app.miniapp.entity.MiniAppCommonStatusResponse;
import com.zaltatro.android.app.miniapp.entity.MiniAppSendCollectResponse;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;

import java.util.Map;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 小程序状态查询和设置
 */
public class MiniAppStatusUtil {
    /**
     * onStatusSuccess only fires when the status is 1 and the data is non-null. Every other
     * outcome calls onStatusFailure.
     */
    public interface CommonStatusCallback {
        void onStatusSuccess(MiniAppCommonStatusResponse.DataBean bean);

        void onStatusFailure();
    }

    /**
     * Receives true only when the server status is 1. Other statuses and thrown errors give false.
     */
    public interface CollectCallback {
        void onCollectResult(boolean isSuccess);
    }

    /**
     * Both calls take the signed map as the query and the raw parameter map as the body.
     */
    interface MiniAppStatusApi {
        @retrofit2.http.POST
        rx.Observable<MiniAppCommonStatusResponse> fetchCommonStatus(
                @QueryMap Map<String, String> params, @retrofit2.http.Body Map<String, String> body);

        @retrofit2.http.POST
        rx.Observable<MiniAppSendCollectResponse> postCollectStatus(
                @QueryMap Map<String, String> params, @retrofit2.http.Body Map<String, String> body);
    }

    /**
     * Fetches the current user's status data for appId and reports it on the main thread.
     */
    public static void initCommonStatus(String appId, final CommonStatusCallback callback) {
        if (DebugLog.e) {
            DebugLog.f("kg_miniapp", "initCommonStatus :" + appId);
        }
        MiniAppStatusApi test = new c.t.a_2()
                .b("initCommonStatus")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(c.a.a.i.a())
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.MINIAPP_APP_INFO_URL,
                        "https://mpservice.example/v1/user/app_info"))
                .a()
                .b()
                .a(MiniAppStatusApi.class);
        Map<String, String> params = ApiParams.create()
                .putParam("userid", String.valueOf(UserPrefs.getValidUserId()))
                .putParam("mp_appid", appId)
                .putToken()
                .getParams();

        // The signature covers the JSON form of params, and the same map is posted as the body.
        test.fetchCommonStatus(ApiParams.create().signWithExtra(JsonHelper.mapToJson(params).toString()).getParams(), params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MiniAppCommonStatusResponse>() {
                    @Override
                    public void call(MiniAppCommonStatusResponse response) {
                        int status = response.getStatus();
                        MiniAppCommonStatusResponse.DataBean data = response.getData();
                        // Status 1 with null data still counts as a failure.
                        if (status == 1 && data != null) {
                            if (callback != null) {
                                callback.onStatusSuccess(data);
                            }
                        } else {
                            if (callback != null) {
                                callback.onStatusFailure();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (DebugLog.e)
                            DebugLog.f("kg_miniapp", "initCommonStatus fail " + throwable);
                        if (callback != null) {
                            callback.onStatusFailure();
                        }
                    }
                });
    }

    /**
     * Posts the collect status for appId. The int goes out as its decimal string, so 1 is sent as
     * "1".
     */
    public static void sendCollectStatus(String appId, int status, final CollectCallback callback) {
        if (DebugLog.e) {
            DebugLog.f("kg_miniapp", "sendCollectStatus :" + appId);
        }
        MiniAppStatusApi test = new c.t.a_2()
                .b("sendCollectStatus")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(c.a.a.i.a())
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.MINIAPP_APP_COLLECT_URL,
                        "https://mpservice.example/v1/user/app_collect"))
                .a()
                .b()
                .a(MiniAppStatusApi.class);
        Map<String, String> params = ApiParams.create()
                .putParam("userid", String.valueOf(UserPrefs.getValidUserId()))
                .putParam("mp_appid", appId)
                .putParam("status", String.valueOf(status))
                .putToken()
                .getParams();

        test.postCollectStatus(ApiParams.create().signWithExtra(JsonHelper.mapToJson(params).toString()).getParams(), params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MiniAppSendCollectResponse>() {
                    @Override
                    public void call(MiniAppSendCollectResponse response) {
                        // Only status 1 counts as success.
                        if (response.getStatus() == 1) {
                            if (callback != null) {
                                callback.onCollectResult(true);
                            }
                        } else {
                            if (callback != null) {
                                callback.onCollectResult(false);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (DebugLog.e)
                            DebugLog.f("kg_miniapp", "sendCollectStatus fail " + throwable);
                        if (callback != null) {
                            callback.onCollectResult(false);
                        }
                    }
                });
    }

    /**
     * Sends a collect event to the mini app's "cmdCallback" listener. Lint's WrongConstant check
     * is suppressed for this method.
     */
    @SuppressLint("WrongConstant")
    public static void dispatchCollectEvent(String event, int status) {
        // Nothing is sent while the session status count is above zero.
        if (MiniAppManager.getInstance().getAppSession().getStatus().getCount() > 0) {
            return;
        }
        try {
            // For status 1 the data string is {"status":1}. It is sent as a string value in the
            // outer map, not as a nested object.
            JSONObject result = new JSONObject();
            result.put("status", status);
            String data = result.toString();
            IApi cmd = MiniAppManager.getInstance().getApisManager().getApi("on");
            // instanceof is also false for null, so a missing "on" api is skipped without error.
            if (cmd instanceof EventListenerApi) {
                IJSCallback ijsCallback = ((EventListenerApi) cmd).getEventIJSCallback("cmdCallback");
                if (ijsCallback != null) {
                    ijsCallback.callback("listener", JsonHelper.mapToJson(ApiParams.create()
                            .putParam("event", event)
                            .putParam("data", data)
                            .getParams()));
                }
            }
        } catch (Exception e) {
            // JSON and callback failures are logged and not rethrown.
            DebugLog.e(e);
        }
    }
}
