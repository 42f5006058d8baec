package com.zaltatro.android.app.player.shortvideo.protocol;

import c.a.a.i;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import c.t;

import com.zaltatro.android.app.player.shortvideo.entity.SvUploadVideoCheckAuthenticationEntity;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;

import java.util.Map;

import rx.Observable;

/** Asks the short video service whether the signed-in user is verified to upload videos. */
public class ShortVideoAuthProtocol {

    private static final ConfigKey AUTH_CHECK_URL = new ConfigKey("shortvideo.upload_auth_check_url");

    public Observable<SvUploadVideoCheckAuthenticationEntity> checkAuthentication() {
        t retrofit = new t.a_2()
                .b("SvUploadAuth")
                .a(NetworkUtils.getConfigUrl(AUTH_CHECK_URL, "https://sv.service.zaltatro.com/upload/check_authentication"))
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a())
                .a().b();
        ApiParams params = ApiParams.create()
                .putAppId(new String[]{"appid"})
                .putVersion(new String[]{"clientver"})
                .putClientTime("clienttime")
                .putToken(new String[]{"token"})
                .putMid("mid")
                .putParam("kugouid", String.valueOf(UserPrefs.getValidUserId()));
        return retrofit.a(AuthApi.class).check(params.signDefault().getParams());
    }

    interface AuthApi {
        @GET
        Observable<SvUploadVideoCheckAuthenticationEntity> check(@QueryMap Map<String, String> params);
    }
}
