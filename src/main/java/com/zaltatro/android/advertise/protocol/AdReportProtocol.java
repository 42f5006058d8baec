package com.zaltatro.android.advertise.protocol;

import com.zaltatro.common.utils.DebugLog;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Calls an ad's report address (the tracking link that the ad's data carries) with a GET, on the
 * calling thread.
 */
public class AdReportProtocol {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    /** The HTTP status that the address answered with; -1 when it couldn't be reached. */
    public Integer request(String reportUrl) {
        try {
            Response response = CLIENT.newCall(new Request.Builder().url(reportUrl).build()).execute();
            try {
                return response.code();
            } finally {
                response.close();
            }
        } catch (Exception e) {
            DebugLog.e(e);
            return -1;
        }
    }
}
