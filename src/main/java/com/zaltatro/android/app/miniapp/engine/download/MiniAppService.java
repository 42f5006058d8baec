package com.zaltatro.android.app.miniapp.engine.download;

import java.util.Map;

import c.Call;
import c.c.a_2;
import c.c.f_2;
import c.c.o;
import c.c.u;
import c.c.y;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import rx.e_2;

/** The mini-app package service: package queries and downloads, mini-app info and the JS SDK. */
public interface MiniAppService {

    /** Downloads a package from its full link. */
    @f_2
    Call<ResponseBody> download(@y String link);

    /** Asks which package version of an app is current and where it is. */
    @f_2
    Call<QueryResultEntity> query(@u Map<String, String> params);

    /** The mini app's info, for the JSON body MiniAppPackageApi.requestMiniApp builds. */
    @o
    e_2<MiniAppResultEntity> getPackage(@u Map<String, String> params, @a_2 RequestBody body);

    /** The current JS SDK package. */
    @f_2
    e_2<JsSdkResultEntity> getSdkPackage(@u Map<String, String> params);
}
