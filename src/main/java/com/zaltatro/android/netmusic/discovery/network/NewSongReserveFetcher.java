package com.zaltatro.android.netmusic.discovery.network;

import android.content.Context;

import c.Call;
import c.Response;
import c.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import com.zaltatro.android.netmusic.discovery.NewSongOrderResponse;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Map;

/**
 * Fetches one page of the new songs that can be reserved, blocking: run it off the main thread.
 * The address comes from the online config.
 */
public class NewSongReserveFetcher {
    static final ConfigKey NEW_SONG_ORDER_LIST_URL = new ConfigKey("discovery.new_song_order_list_url");

    interface NewSongOrderService {
        @GET
        Call<NewSongOrderResponse> request(@QueryMap Map<String, String> params);
    }

    private final Context context;

    public NewSongReserveFetcher(Context context) {
        this.context = context;
    }

    /** page counts from 1; null when the request fails. */
    public NewSongOrderResponse fetch(int page, int pageSize) {
        NewSongOrderService service = new Retrofit.Builder()
                .b("new_song_order_list")
                .a(NetworkUtils.getKeyValuesOrDefault(NEW_SONG_ORDER_LIST_URL, "http://newsong.service.example/v1/order/list"))
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a()
                .b()
                .a(NewSongOrderService.class);
        Map<String, String> params = ApiParams.create().putCommonParams()
                .putParam("userid", String.valueOf(UserPrefs.getUserId()))
                .putParam("page", String.valueOf(page))
                .putParam("pagesize", String.valueOf(pageSize))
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
