package com.zaltatro.android.app.player.runmode;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Tells the run service how the user's run stands (status 0 a plain look, 1 a run starts, 2 it
 * ends) and reads back how many people run now. Synchronous: call it off the main thread.
 */
public class RunNumberProtocol {
    private static final ConfigKey RUN_NUMBER_URL = new ConfigKey("listenrun.run_number_url");
    private static final String DEFAULT_URL = "http://listenrun.service.example/v1/run_number";

    private final OkHttpClient client = new OkHttpClient();

    /** The service's answer; status 1 for a good one. */
    public static class RunNumberResult {
        public int status;
        public long runningCount;
    }

    /** The answer for the run status, or one with status 0 when it did not arrive. */
    public RunNumberResult requestRunNumber(int runStatus) {
        RunNumberResult result = new RunNumberResult();
        HttpUrl base = HttpUrl.parse(NetworkUtils.getConfigUrl(RUN_NUMBER_URL, DEFAULT_URL));
        if (base == null) {
            return result;
        }
        HttpUrl url = base.newBuilder()
                .addQueryParameter("userid", String.valueOf(UserPrefs.getValidUserId()))
                .addQueryParameter("status", String.valueOf(runStatus))
                .build();
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (response.isSuccessful() && response.body() != null) {
                JSONObject json = new JSONObject(response.body().string());
                result.status = json.optInt("status");
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    result.runningCount = data.optLong("count");
                }
            }
        } catch (IOException | JSONException e) {
            DebugLog.e(e);
        }
        return result;
    }
}
