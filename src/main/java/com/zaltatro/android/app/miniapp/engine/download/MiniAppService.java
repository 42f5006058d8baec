package com.zaltatro.android.app.miniapp.engine.download;

import java.util.Map;

import c.Call;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;
import rx.Observable;

/** The mini-app package service: package queries and downloads, mini-app info and the JS SDK. */
public interface MiniAppService {

    /** Downloads a package from its full link. */
    @GET
    Call<ResponseBody> download(@Url String link);

    /** Asks which package version of an app is current and where it is. */
    @GET
    Call<QueryResultEntity> query(@QueryMap Map<String, String> params);

    /** The mini app's info, for the JSON body MiniAppPackageApi.requestMiniApp builds. */
    @POST
    Observable<MiniAppResultEntity> getPackage(@QueryMap Map<String, String> params, @Body RequestBody body);

    /** The current JS SDK package. */
    @GET
    Observable<JsSdkResultEntity> getSdkPackage(@QueryMap Map<String, String> params);
}
