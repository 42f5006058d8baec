package com.zaltatro.android.voicehelper.api;

import com.zaltatro.android.voicehelper.api.model.FirmwareInfo;
import com.zaltatro.android.voicehelper.api.model.Result;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;

/**
 * The voice devices' service: the newest firmware for a product. Answers are
 * {"status":1,"error_code":0,"data":{"has_new":1,"info":{"version":n,"url":...,"size":n,"md5":...}}}.
 */
public class ApiClient {
    static final ConfigKey FIRMWARE_URL = new ConfigKey("voice_device_firmware_url");
    private static final String DEFAULT_FIRMWARE_URL = "https://voice.service.example/v1/device/firmware";

    private static final ApiClient INSTANCE = new ApiClient();

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    private ApiClient() {
    }

    /** The firmware newer than version for the product pid; fails (onError) when the service can't be reached. */
    public Observable<Result<FirmwareInfo>> requestFirmwareInfo(final int pid, final int version) {
        return rx.Observable.fromCallable(new Callable<Result<FirmwareInfo>>() {
            @Override
            public Result<FirmwareInfo> call() throws Exception {
                HttpUrl url = HttpUrl.parse(NetworkUtils.getConfigOrDefault(FIRMWARE_URL, DEFAULT_FIRMWARE_URL)).newBuilder()
                        .addQueryParameter("pid", String.valueOf(pid))
                        .addQueryParameter("version", String.valueOf(version)).build();
                try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (!response.isSuccessful() || response.body() == null) {
                        throw new IOException("device service answered " + response.code());
                    }
                    JSONObject answer = new JSONObject(response.body().string());
                    JSONObject data = answer.optJSONObject("data");
                    FirmwareInfo info = null;
                    if (data != null) {
                        JSONObject i = data.optJSONObject("info");
                        info = new FirmwareInfo(data.optInt("has_new") == 1, i == null ? null : new FirmwareInfo.Info(
                                i.optInt("version"), i.optString("url"), i.optLong("size"), i.optString("md5")));
                    }
                    return new Result<FirmwareInfo>(answer.optInt("status"), answer.optInt("error_code"),
                            answer.optString("error", null), info);
                }
            }
        });
    }
}
