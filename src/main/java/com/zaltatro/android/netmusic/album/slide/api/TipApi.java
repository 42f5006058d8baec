/*
 * Performs a blocking network request for the album tip and returns the parsed result, or null on
 * any failure. buildCall assembles a service with a Gson converter and a base URL built from app
 * configuration. fetchTip executes that call synchronously, so callers must run it off the main
 * thread.
 */
package com.zaltatro.android.netmusic.album.slide.api;

import http.ApiCall;
import http.ApiResponse;
import http.ServiceBuilder;
import http.adapter.rxjava.CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.netmusic.album.slide.data.AlbumTipResult;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;

import java.util.Map;

public class TipApi {

    private static ApiCall<AlbumTipResult> buildCall() {
        return new ServiceBuilder.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(NetworkUtils.buildUrl(AppConstants.ALBUM_SHOP_ENTRANCE_URL, "https://api.musicapp.example/v3/album_shop/get_entrance_info"))
                .tag("ConcertsTips")
                .addCallAdapterFactory(CallAdapterFactory.create())
                .applyDefaults()
                .build()
                .create(TipService.class)
                .fetchTip(ApiParams.create().putToken((String) null).getParams());
    }

    public static AlbumTipResult fetchTip() {
        try {
            ApiResponse<AlbumTipResult> response = buildCall().execute();
            // A failed status, an empty body and a thrown exception all give null, which
            // AlbumTipManager treats as having no network tip.
            if (response != null && response.isSuccessful() && response.body() != null) {
                return response.body();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    interface TipService {
        /**
         * The annotation carries no path; only the query map changes from call to call.
         */
        @GET
        ApiCall<AlbumTipResult> fetchTip(@QueryMap Map<String, String> params);
    }

}
