package com.zaltatro.android.netmusic.discovery.network;

import android.content.Context;

import c.Response;
import c.Retrofit;

import com.zaltatro.android.netmusic.discovery.NewSongOrderResponse;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Map;

/**
 * Reserves a new song (by its sort type) for the user, or cancels the reservation, blocking: run
 * it off the main thread. The address comes from the online config.
 */
public class DiscoveryNewSongReserveLoader {
    static final ConfigKey NEW_SONG_RESERVE_URL = new ConfigKey("discovery.new_song_reserve_url");

    private final Context context;

    public DiscoveryNewSongReserveLoader(Context context) {
        this.context = context;
    }

    /** reserve true reserves, false cancels; null when the request fails. */
    public NewSongOrderResponse request(int sortType, boolean reserve) {
        NewSongReserveFetcher.NewSongOrderService service = new Retrofit.Builder()
                .b("new_song_reserve")
                .a(NetworkUtils.getKeyValuesOrDefault(NEW_SONG_RESERVE_URL, "http://newsong.service.example/v1/order/reserve"))
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a()
                .b()
                .a(NewSongReserveFetcher.NewSongOrderService.class);
        Map<String, String> params = ApiParams.create().putCommonParams()
                .putParam("userid", String.valueOf(UserPrefs.getUserId()))
                .putParam("sort_type", String.valueOf(sortType))
                .putParam("action", reserve ? "1" : "0")
                .getParams();
        params.put("signature", NetworkUtils.signUrl(DisplayUtils.getAppKey(), params));
        try {
            Response<NewSongOrderResponse> response = service.request(params).execute();
            return response == null ? null : response.body();
        } catch (Exception e) {
            DebugLog.logError(e);
            return null;
        }
    }
}
