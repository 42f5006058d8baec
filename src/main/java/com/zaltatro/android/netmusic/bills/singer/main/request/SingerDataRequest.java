package com.zaltatro.android.netmusic.bills.singer.main.request;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.functions.Action1;

/** Requests the address a page names with its parameters, and hands the reply's body (or "" on failure) to the callback on the main thread. */
public class SingerDataRequest {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static void request(String url, Map<String, String> params, final Action1 callback) {
        HttpUrl base = url == null ? null : HttpUrl.parse(url);
        if (base == null) {
            deliver(callback, "");
            return;
        }
        HttpUrl.Builder builder = base.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        CLIENT.newCall(new Request.Builder().url(builder.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.isSuccessful() && response.body() != null ? response.body().string() : "";
                response.close();
                deliver(callback, body);
            }
        });
    }

    private static void deliver(final Action1 callback, final String data) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.call(data);
            }
        });
    }
}
