package com.zaltatro.android.common.request;

import c.Call;
import c.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import com.google.gson.JsonObject;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.BackgroundExecutor;

import java.io.IOException;
import java.util.Map;

/**
 * Tells the server once a start that the app started, with the common parameters (version,
 * channel, device), off the main thread. The address is the configuration's "startup_url"; a
 * failed request is not repeated.
 */
public class StartupRequest {

    public static final ConfigKey STARTUP_URL = new ConfigKey("startup_url");

    private interface StartupService {
        @GET
        Call<JsonObject> report(@QueryMap Map<String, String> params);
    }

    public void send() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                StartupService service = new Retrofit.Builder()
                        .b("startup")
                        .a(NetworkUtils.getKeyValuesOrDefault(STARTUP_URL, "https://config.musicapp.example/v1/startup"))
                        .a(retrofit2.converter.gson.GsonConverterFactory.create())
                        .a()
                        .b()
                        .a(StartupService.class);
                Map<String, String> params = ApiParams.create().putCommonParams().getParams();
                try {
                    service.report(params).execute();
                } catch (IOException e) {
                    // no network: the next start reports again
                }
            }
        });
    }
}
