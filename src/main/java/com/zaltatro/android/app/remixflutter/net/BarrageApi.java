package com.zaltatro.android.app.remixflutter.net;

import c.Retrofit;
import c.a.a.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import com.zaltatro.android.app.remixflutter.data.MusicBarrageResultEntity;
import com.zaltatro.android.app.remixflutter.data.ReportEntity;
import com.zaltatro.common.network.ApiParams;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

/**
 * The song barrage service: pulls the barrages of a song and reports one. Requests are signed
 * like the other remix calls.
 */
public class BarrageApi {
    private static final String PULL_URL = "https://mixes.example/v1/barrage/pull";
    private static final String REPORT_URL = "https://mixes.example/v1/barrage/report";

    private static BarrageService create(String url) {
        return new Retrofit.Builder()
                .b("remix")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .a(new String[]{url}).a()
                .b()
                .create(BarrageService.class);
    }

    public static Observable<MusicBarrageResultEntity> pullBarrages(String mixSongId) {
        Map<String, String> params = ApiParams.create().putClientVer().putClientTime().putMid().putAppId()
                .putParamObject("mixsongid", mixSongId).signDefault().getParams();
        return create(PULL_URL).pullBarrages(params);
    }

    public static Observable<ReportEntity> reportBarrage(int barrageId, String reason, long mixSongId) {
        JSONObject bodyParams = new JSONObject();
        try {
            bodyParams.put("barrage_id", barrageId);
            bodyParams.put("reason", reason);
            bodyParams.put("mixsongid", mixSongId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The signature covers this exact JSON string, so the body is made from the same string.
        Map<String, String> params = ApiParams.create().putClientVer().putClientTime().putMid().putAppId()
                .putUid().putToken().signWithExtra(bodyParams.toString()).getParams();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), bodyParams.toString());
        return create(REPORT_URL).reportBarrage(params, body);
    }

    interface BarrageService {
        @GET
        Observable<MusicBarrageResultEntity> pullBarrages(@QueryMap Map<String, String> params);

        @POST
        Observable<ReportEntity> reportBarrage(@QueryMap Map<String, String> params, @Body RequestBody body);
    }
}
