package com.zaltatro.android.app.usergrade;

import c.Retrofit;
import c.a.a.RxJavaCallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import com.zaltatro.android.app.entity.KtvPostOpusPermissionEntity;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.prefs.PreferenceManager2;

import java.util.Map;

import rx.Observable;
import rx.schedulers.Schedulers;

/** Asks the comment service how many karaoke opuses the signed-in user may still post today. */
public class OpusPermissionApi {
    private static final ConfigKey OPUS_PERMISSION_URL = new ConfigKey("comment_opus_permission_url");

    /** The answer, fetched on the io thread. */
    public static Observable<KtvPostOpusPermissionEntity> request() {
        PermissionService service = new Retrofit.Builder().b("Comment")
                .a(RxJavaCallAdapterFactory.a())
                .a(NetworkUtils.getKeyValuesOrDefault(OPUS_PERMISSION_URL, "http://m.comment.service.example/v1/opus/permission"))
                .a(retrofit2.converter.gson.GsonConverterFactory.create()).a()
                .b()
                .create(PermissionService.class);

        ApiParams apiParams = ApiParams.create()
                .putAppId(new String[]{"appid"})
                .putVersion(new String[]{"clientver"})
                .putClientTime("clienttime")
                .putMid("mid")
                .putParam("uuid", PreferenceManager2.getInstance().getUuid())
                .putParam("dfid", PreferenceManager2.getInstance().getDfid())
                .putParam("kugouid", String.valueOf(UserPrefs.getValidUserId()))
                .putToken(new String[]{"clienttoken"});
        return service.getPermission(apiParams.signDefault().getParams()).subscribeOn(Schedulers.io());
    }

    public interface PermissionService {
        @GET
        Observable<KtvPostOpusPermissionEntity> getPermission(@QueryMap Map<String, String> params);
    }
}
