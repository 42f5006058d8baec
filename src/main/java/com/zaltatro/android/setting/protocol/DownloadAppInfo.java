package com.zaltatro.android.setting.protocol;

import android.os.Handler;
import android.os.Looper;

import c.Call;
import c.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import com.zaltatro.android.common.entity.INotObfuscateEntity;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.BackgroundExecutor;

import java.util.Map;

/**
 * Asks the server which cleaner app the "clear cache" page offers. The page offers its first app
 * (type 1) until the server names the second (type 2); then the callback runs on the main thread
 * and switches the page's download to it. The address is the configuration's
 * "clean_download_app_url".
 */
public class DownloadAppInfo {
    public static final ConfigKey CLEAN_DOWNLOAD_APP_URL = new ConfigKey("clean_download_app_url");

    /** The server's answer: status 1 for success, and the app type it names. */
    public static class Result implements INotObfuscateEntity {
        int status;
        Data data;
    }

    public static class Data implements INotObfuscateEntity {
        int type;
    }

    private interface AppInfoService {
        @GET
        Call<Result> requestAppInfo(@QueryMap Map<String, String> params);
    }

    /** Asks off the main thread; onSecondApp runs on the main thread only when the answer names type 2. */
    public static void request(final Runnable onSecondApp) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (requestType() == 2 && onSecondApp != null) {
                    new Handler(Looper.getMainLooper()).post(onSecondApp);
                }
            }
        });
    }

    /** The app type the server names; 0 when the request fails or the answer holds none. */
    static int requestType() {
        AppInfoService service = new Retrofit.Builder()
                .b("clean_download_app")
                .a(NetworkUtils.getKeyValuesOrDefault(CLEAN_DOWNLOAD_APP_URL, "https://config.musicapp.example/v1/clean/download_app"))
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a()
                .b()
                .a(AppInfoService.class);
        Map<String, String> params = ApiParams.create().putCommonParams().getParams();
        try {
            Result result = service.requestAppInfo(params).execute().body();
            if (result == null || result.status != 1 || result.data == null) {
                return 0;
            }
            return result.data.type;
        } catch (Exception e) {
            return 0;
        }
    }
}
