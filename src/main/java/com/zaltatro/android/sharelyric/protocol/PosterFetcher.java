package com.zaltatro.android.sharelyric.protocol;

import com.google.gson.Gson;
import com.zaltatro.android.sharelyric.entity.VipLyricPosterResult;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Asks the poster service (setting vip_lyric_poster_url) for the lyric poster backgrounds, telling
 * it the fingerprint of the list the app has (empty for none), on the io scheduler. The observable
 * fails when the service cannot be reached or its answer is unreadable.
 */
public class PosterFetcher {
    private static final ConfigKey POSTER_URL = new ConfigKey("vip_lyric_poster_url");

    private final String fingerprint;

    public PosterFetcher(String fingerprint) {
        this.fingerprint = fingerprint == null ? "" : fingerprint;
    }

    public Observable<VipLyricPosterResult> fetch() {
        return Observable.fromCallable(new Callable<VipLyricPosterResult>() {
            @Override
            public VipLyricPosterResult call() throws Exception {
                HttpUrl url = HttpUrl.parse(NetworkUtils.getConfigOrDefault(POSTER_URL,
                        "http://lyric-poster.example/v1/vip_posters"));
                if (url == null) {
                    throw new IllegalStateException("no poster service address");
                }
                Request request = new Request.Builder()
                        .url(url.newBuilder().addQueryParameter("fingerprint", fingerprint).build())
                        .build();
                OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(10, TimeUnit.SECONDS).build();
                try (Response response = client.newCall(request).execute()) {
                    if (!response.isSuccessful() || response.body() == null) {
                        throw new java.io.IOException("poster service answered " + response.code());
                    }
                    return new Gson().fromJson(response.body().string(), VipLyricPosterResult.class);
                }
            }
        }).subscribeOn(Schedulers.io());
    }
}
