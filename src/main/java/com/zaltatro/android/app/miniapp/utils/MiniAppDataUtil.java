/*
 * Sends two signed POST requests for mini-app data and hands the results to callbacks on the main
 * thread. requestClimaxAudio turns a JSON object with "fields" and "album_audio_ids" into a
 * ClimaxAudioBean body. requestSquareList sends a fixed first-page query. Each method builds a
 * MiniAppDataApi service and signs its parameters with ApiParams. It runs the request on the io
 * scheduler and reports on the main thread. A thrown failure reaches the callback as type 0 with
 * an empty message.
 */
package com.zaltatro.android.app.miniapp.utils;

import android.os.Bundle;

import retrofit2.http.QueryMap;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.miniapp.entity.ClimaxAudioBean;
import com.zaltatro.android.app.miniapp.entity.SquareListResponse;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MiniAppDataUtil {
    /**
     * Each call puts the signed map in the query string and the payload in the body.
     */
    interface MiniAppDataApi {

        @retrofit2.http.POST
        rx.Observable<SquareListResponse> fetchSquareList( //获取广场列表
                                                    @QueryMap Map<String, String> params,
                                                    @retrofit2.http.Body Map<String, String> body
        );

        /**
         * Fixed headers mark the body as JSON. The ClimaxAudioBean is sent as the request body.
         */
        @retrofit2.http.Headers(value = {
                "Content-Type: application/json",
                "User-Agent: YourAgent",
                "KG-TID:80"
        })
        @retrofit2.http.POST
        rx.Observable<JsonObject> postClimaxAudio(
                @QueryMap Map<String, String> params,
                @retrofit2.http.Body ClimaxAudioBean body
        );

    }

    /**
     * Both methods run on the main thread. onClimaxSuccess receives the response JSON as text.
     */
    public interface ClimaxCallback {
        void onClimaxSuccess(String result);

        void onClimaxError(int type, String message);
    }

    /**
     * Builds the body from content, signs its JSON form, and posts it. The outcome is reported
     * through callback, which may be null.
     */
    public static void requestClimaxAudio(JSONObject content, final ClimaxCallback callback) {
        c.t retrofit = new c.t.a_2()
                .b("getClimaxAudio")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(c.a.a.i.a())
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.MINIAPP_CLIMAX_AUDIO_URL,
                        "http://openapi.example/kmr/v2/audio/climax"))
                .a()
                .b();

        // A missing "fields" still gives a non-null string. A missing id array gives null, and the
        // loop condition treats that as no ids.
        String fields = content.optString("fields");
        JSONArray audioArray = content.optJSONArray("album_audio_ids");

        ClimaxAudioBean body = new ClimaxAudioBean();
        body.setVersion(2);
        body.setFields(fields);

        List<ClimaxAudioBean.data> dataList = new ArrayList<>();
        // The null check sits in the loop condition, so a missing array leaves the data list empty
        // instead of throwing.
        for (int i = 0; audioArray != null && i < audioArray.length(); i++) {
            try {
                String audioId = audioArray.optString(i);
                ClimaxAudioBean.data dataBean = new ClimaxAudioBean.data();
                // Long.valueOf throws on a non-numeric id. The catch skips that entry, so ids
                // ["12","abc","34"] produce two data items.
                dataBean.setAlbum_audio_id(Long.valueOf(audioId));
                dataList.add(dataBean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        body.setData(dataList);


        final String log_tag = "kg_miniapp";
        // The signature covers Gson's JSON of the same body object that is posted. Changing the
        // body after this line would make the signed text and the sent body differ.
        String params = new Gson().toJson(body);
        Map<String, String> signParams = ApiParams.create().signWithExtra(params).getParams();

        ((MiniAppDataApi)retrofit.a(MiniAppDataApi.class)).postClimaxAudio(signParams, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<JsonObject>() {
                    @Override
                    public void call(JsonObject response) {
                        // A null response calls neither callback method.
                        if (callback != null && response != null) {
                            callback.onClimaxSuccess(response.toString());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (DebugLog.e)
                            DebugLog.f(log_tag, "sendCollectStatus fail " + throwable);
                        if (callback != null) {
                            // Every failure collapses to type 0 with an empty message.
                            callback.onClimaxError(0, "");
                        }
                    }
                });
    }


    /**
     * onSquareError receives either the server status and its error text, or 0 and an empty
     * message for a thrown failure.
     */
    public interface SquareListCallback {
        void onSquareSuccess(SquareListResponse response);
        void onSquareError(int type, String message);
    }

    /**
     * The query is fixed: type 1, category 3, page 1, page_size 8, plus the user token.
     */
    public static void requestSquareList(Bundle bundle, final SquareListCallback callback) {
        c.t retrofit = new c.t.a_2()
                .b("getSquareList")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(c.a.a.i.a())
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.MINIAPP_SQUARE_LIST_URL,
                        "https://mpservice.example/v1/app/index"))
                .a()
                .b();
        MiniAppDataApi test = retrofit.a(MiniAppDataApi.class);
        Map<String, String> params = ApiParams.create()
                .putParamObject("type", 1)
                .putParamObject("category", 3)
                .putParamObject("page", 1)
                .putParamObject("page_size", 8)
                .putToken()
                .getParams();

        // The same parameter map is signed in its JSON form for the query and also posted as the
        // body.
        test.fetchSquareList(ApiParams.create().signWithExtra(JsonHelper.mapToJson(params).toString()).getParams(), params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SquareListResponse>() {
                    @Override
                    public void call(SquareListResponse response) {
                        // Status 1 counts as success. Any other status is forwarded together with
                        // the server's error text.
                        if (response.getStatus() == 1) {
                            if (callback != null) {
                                callback.onSquareSuccess(response);
                            }
                        } else {
                            if (callback != null) {
                                callback.onSquareError(response.getStatus(), response.getError());
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (DebugLog.e)
                            DebugLog.f("kg_miniapp", "sendCollectStatus fail " + throwable);
                        if (callback != null) {
                            callback.onSquareError(0, "");
                        }
                    }
                });
    }
}
