/*
 * Manages which system notification tags the user has unsubscribed from, through three
 * asynchronous endpoints. One sets the unsubscribed status of a batch of tags, one fetches the
 * current unsubscribed list, and one fetches the introduction text of one tag. Each method looks
 * up its address list from configuration with a fixed default, builds an UnSubscribeApi service,
 * signs its parameters with ApiParams and runs the call on the io scheduler. Results reach the
 * caller's callback on the Android main thread. Server rejections and thrown errors arrive there
 * as false or null, not as exceptions.
 */
package com.zaltatro.common.msgcenter.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.msgcenter.entity.UnSubscribeBean;
import com.zaltatro.common.msgcenter.entity.UnSubscribeInfoResponse;
import com.zaltatro.common.msgcenter.entity.UnSubscribeListResponse;
import com.zaltatro.common.msgcenter.entity.UnSubscribeResponse;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UnSubscribeProtocol {


    /**
     * Receives true only when the server answered with status 1.
     */
    public interface UnSubscribeCallback {
        public void onResult(boolean status);
    }

    /**
     * Receives the list on status 1, and null on any other status or on an error.
     */
    public interface UnSubscribeListCallback {
        public void onList(ArrayList<UnSubscribeBean> list);
    }

    /**
     * Receives null when the call fails or the introduction is missing or empty.
     */
    public interface IntroductionCallback {
        public void onIntroduction(String introduction);
    }

    //具体网络请求的类
    interface UnSubscribeApi {

        /**
         * The POST sends a JSON body, while the two GETs carry everything in query parameters.
         */
        @retrofit2.http.Headers(value = "Content-Type:application/json; charset=UTF-8")
        @retrofit2.http.POST
        rx.Observable<UnSubscribeResponse> postUnSubscribe(
                @retrofit2.http.QueryMap Map<String, String> params,
                @retrofit2.http.Body okhttp3.RequestBody body);

        @retrofit2.http.GET
        rx.Observable<UnSubscribeListResponse> fetchUnSubscribeList(
                @retrofit2.http.QueryMap Map<String, String> params);

        @retrofit2.http.GET
        rx.Observable<UnSubscribeInfoResponse> fetchUnSubscribeInfo(
                @retrofit2.http.QueryMap Map<String, String> params);
    }

    //设置某个系统消息通知是否取消订阅
    public static void setUnSubscribe(JSONArray array, boolean status, final UnSubscribeCallback callback) {
        // Rejects null or more than 20 tags at once, on the calling thread and without a request.
        // Exactly 20 tags are allowed, and an empty array is sent.
        if (array == null || array.length() > 20) {
            callback.onResult(false);
            return;
        }

        String[] setKey = NetworkUtils.getKeyValuesOrDefault(AppConstants.unsubscribeSetKey,
                "http://msg.musicservice.example/v3/setting/unsub_tag");

        UnSubscribeApi unSubscribeApi = new c.t.a_2()
                .b("doUnSubscribe")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(c.a.a.i.a())
                .a(setKey)
                .a()
                .b()
                .a(UnSubscribeApi.class);

        JSONObject unSubscribeObject = new JSONObject();
        try {
            // The boolean is sent as 1 or 0; for example, status true with tags ["a"] gives
            // {"status":1,"tags":["a"]}.
            unSubscribeObject.put("status", status ? 1 : 0);
            unSubscribeObject.put("tags", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        okhttp3.RequestBody requestBody = okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json;charset=utf-8"), unSubscribeObject.toString());

        // The same JSON text is both signed and sent as the body, so both are taken from one
        // object.
        Map<String, String> params = ApiParams.create()
                .putToken()
                .putUid("userid")
                .signWithExtra(unSubscribeObject.toString())
                .getParams();

        // Network work runs on the io scheduler and callbacks run on the main thread, so callbacks
        // may touch the UI.
        unSubscribeApi.postUnSubscribe(params, requestBody).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<UnSubscribeResponse>() {
            @Override
            public void call(UnSubscribeResponse unSubscribeResponse) {
                // Any status other than 1 counts as failure.
                if (unSubscribeResponse.status == 1) {
                    callback.onResult(true);
                } else {
                    callback.onResult(false);
                }
            }
        }, new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // The error is logged only when debug logging is enabled; the caller just sees
                // false.
                if (DebugLog.enabled) {
                    DebugLog.logDebug("UnSubscribeProtocol", "doUnSubscribe fail " + throwable);
                }
                callback.onResult(false);
            }
        });
    }

    //拉取所有已取消订阅的系统消息列表
    public static void getUnSubscribeList(final UnSubscribeListCallback callback) {
        String[] listUrl = NetworkUtils.getKeyValuesOrDefault(AppConstants.unsubscribeListKey,
                "http://msg.musicservice.example/v3/setting/unsub_tag_list");

        UnSubscribeApi unSubscribeApi = new c.t.a_2()
                .b("getUnSubscribeList")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(c.a.a.i.a())
                .a(listUrl)
                .a()
                .b()
                .a(UnSubscribeApi.class);

        // Signed with an empty extra because this GET has no body.
        unSubscribeApi.fetchUnSubscribeList(
                ApiParams.create()
                        .putToken()
                        .putUid("userid")
                        .signWithExtra("")
                        .getParams()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<UnSubscribeListResponse>() {
            @Override
            public void call(UnSubscribeListResponse unSubscribeListResponse) {
                // On status 1 the server's list is passed through as it is, and that list may
                // itself be null.
                if (unSubscribeListResponse.status == 1) {
                    callback.onList(unSubscribeListResponse.list);
                } else {
                    callback.onList(null);
                }
            }
        }, new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (DebugLog.enabled) {
                    DebugLog.logDebug("UnSubscribeProtocol", "getUnSubscribeList fail " + throwable);
                }
                callback.onList(null);
            }
        });
    }

    /**
     * An empty tag returns without calling the callback at all, unlike the other two methods.
     */
    public static void getUnSubscribeInduction(String tag,final IntroductionCallback callback) {
        if (TextUtils.isEmpty(tag))
            return;
        String[] listUrl = NetworkUtils.getKeyValuesOrDefault(AppConstants.tagInfoKey,
                "http://msg.musicservice.example/v3/setting/tag_info");

        UnSubscribeApi unSubscribeApi = new c.t.a_2()
                .b("getUnSubscribeInduction")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(c.a.a.i.a())
                .a(listUrl)
                .a()
                .b()
                .a(UnSubscribeApi.class);

        // Only the tag is added before signing, with no token or user id, unlike the other two
        // calls.
        unSubscribeApi.fetchUnSubscribeInfo(
                ApiParams.create()
                        .putParam("tag", tag)
                        .signWithExtra("")
                        .getParams()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<UnSubscribeInfoResponse>() {
            @Override
            public void call(UnSubscribeInfoResponse unSubscribeInfoResponse) {
                // All three checks must pass; for example, status 1 with data present but an empty
                // introduction still yields null.
                if (unSubscribeInfoResponse.status == 1 && unSubscribeInfoResponse.data!=null && !TextUtils.isEmpty(unSubscribeInfoResponse.data.introduction)) {
                    callback.onIntroduction(unSubscribeInfoResponse.data.introduction);
                } else {
                    callback.onIntroduction(null);
                }
            }
        }, new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (DebugLog.enabled) {
                    DebugLog.logDebug("UnSubscribeProtocol", "getUnSubscribeList fail " + throwable);
                }
                callback.onIntroduction(null);
            }
        });
    }

}
