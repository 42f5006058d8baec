package com.zaltatro.android.app.player.domain.ad.protocol;

import c.Call;
import c.Response;
import c.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import com.zaltatro.android.app.player.domain.ad.entity.AdResponse;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Map;

/**
 * Asks, on the caller's thread, for the live rooms of the given singers (the search page shows a
 * singer's room beside the songs). The address comes from the online config.
 */
public class AdRequest {
    private static final ConfigKey COVER_SINGER_URL = new ConfigKey("cover_singer_url");

    private interface CoverSingerService {
        @GET
        Call<AdResponse> query(@QueryMap Map<String, String> params);
    }

    /** singerIds: the singer ids joined with commas. Returns null when the request fails. */
    public AdResponse request(String singerIds) {
        CoverSingerService service = new Retrofit.Builder()
                .b("cover_singer")
                .a(NetworkUtils.getKeyValuesOrDefault(COVER_SINGER_URL, "http://live.service.example/v1/singer/cover_rooms"))
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a()
                .b()
                .a(CoverSingerService.class);
        Map<String, String> params = ApiParams.create().putCommonParams().putParam("singer_ids", singerIds).getParams();
        params.put("signature", NetworkUtils.signUrl(DisplayUtils.getAppKey(), params));
        try {
            Response<AdResponse> response = service.query(params).execute();
            return response == null ? null : response.body();
        } catch (Exception e) {
            DebugLog.logError(e);
            return null;
        }
    }
}
