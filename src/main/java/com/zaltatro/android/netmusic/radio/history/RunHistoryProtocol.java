package com.zaltatro.android.netmusic.radio.history;

import retrofit2.http.GET;
import c.t;

import com.zaltatro.android.app.player.runmode.runresult.newone.RunShareRequestParams;
import com.zaltatro.android.netmusic.radio.protocol.RunHistoryOveriew;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkUtils;

import java.util.Map;

/**
 * Fetches the overview of the signed-in user's runs (the distance of all of them) from the run log
 * service that keeps the saved runs; the query is signed as the run history's song list is.
 */
public class RunHistoryProtocol {

    private static final ConfigKey OVERVIEW_URL = new ConfigKey("listenrun.history_overview_url");

    interface OverviewApi {
        @GET
        rx.Observable<RunHistoryOveriew> getOverview(@retrofit2.http.QueryMap Map<String, String> params);
    }

    public rx.Observable<RunHistoryOveriew> fetchOverview() {
        OverviewApi service = new t.a_2()
                .b("runHistoryOverview")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(NetworkUtils.getConfigUrl(OVERVIEW_URL, "http://listenrun.service.example/v1/history_overview"))
                .a(c.a.a.i.a())
                .b().a(OverviewApi.class);
        Map<String, String> params = RunShareRequestParams.buildRequestParams();
        params.put("signature", RunShareRequestParams.sign(params, ""));
        return service.getOverview(params);
    }
}
