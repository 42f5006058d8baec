package com.zaltatro.android.netmusic.bills.singer.api;

import com.zaltatro.android.netmusic.bills.singer.entity.MusicianInfoResult;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;

import java.util.Map;

import c.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import c.a.a.RxJavaCallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.QueryMap;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Fetches the signed-in user's musician figures for the mine tab. The result or the error arrives
 * on the main thread.
 */
public class MusicianInfoApi {
    static final ConfigKey MUSICIAN_INFO_URL = new ConfigKey("musician.info_url");
    static final String DEFAULT_URL = "https://h5activity.musicapp.example/musician/v1/user/info";

    public interface MusicianInfoService {
        @GET
        Observable<MusicianInfoResult> getMusicianInfo(
                @HeaderMap Map<String, String> headers,
                @QueryMap Map<String, String> queryParams);
    }

    public static Subscription fetchMusicianInfo(Action1<MusicianInfoResult> onSuccess,
                                                 Action1<Throwable> onError) {
        MusicianInfoService service = new Retrofit.Builder()
                .b("musician_user_info")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .a(NetworkUtils.resolveUrls(MUSICIAN_INFO_URL, DEFAULT_URL))
                .a()
                .b().create(MusicianInfoService.class);
        ApiParams params = ApiParams.create()
                .putUid("kugouid")
                .putToken(new String[]{"token"})
                .signWithExtra((String) null);
        return service.getMusicianInfo(ApiParams.create().putUid("userid").getParams(), params.getParams())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, onError);
    }
}
