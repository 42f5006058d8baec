package com.zaltatro.android.app.fanxing.fxshortvideo.protocol;

import com.google.gson.Gson;
import com.zaltatro.android.app.fanxing.fxshortvideo.entity.ChangSVCountEntity;

import java.util.concurrent.Callable;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;

/**
 * Asks how many short videos were sung to a song's accompaniment. The request runs when the
 * returned observable is subscribed to, on its subscription's scheduler; a failed request ends it
 * with the error.
 */
public class ShortVideoCountProtocol {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final String URL = "http://show-api.example/shortvideo/accompany/video/count";

    public static Observable<ChangSVCountEntity> requestVideoCount(final String songId, final String accompanyHash) {
        return Observable.fromCallable(new Callable<ChangSVCountEntity>() {
            @Override
            public ChangSVCountEntity call() throws Exception {
                HttpUrl url = HttpUrl.get(URL).newBuilder()
                        .addQueryParameter("song_id", songId)
                        .addQueryParameter("accompany_hash", accompanyHash)
                        .build();
                Response response = CLIENT.newCall(new Request.Builder().url(url).get().build()).execute();
                try {
                    if (!response.isSuccessful() || response.body() == null) {
                        throw new java.io.IOException("video count: HTTP " + response.code());
                    }
                    return new Gson().fromJson(response.body().string(), ChangSVCountEntity.class);
                } finally {
                    response.close();
                }
            }
        });
    }
}
