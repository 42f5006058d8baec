package com.zaltatro.android.netmusic.bills.rankinglist.albumrank.api;

import com.zaltatro.android.netmusic.bills.rankinglist.albumrank.entity.AlbumRankResult;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;

import java.io.IOException;
import java.util.Map;

import http.ApiCall;
import http.ApiCallback;
import http.ApiResponse;
import http.PlayerStateCallback;
import http.ServiceBuilder;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.converter.gson.GsonConverterFactory;

/** The album ranking's request. */
public class FlowZoneUtils {
    /** Where the album rankings are asked for. */
    public static final ConfigKey ALBUM_RANK_URL = new ConfigKey("album_rank_url");

    interface AlbumRankService {
        @GET
        ApiCall<AlbumRankResult> getAlbumRank(@QueryMap Map<String, String> params);
    }

    /** The request of the ranking of the type (1 to 3; 0 the default ranking), not sent yet. */
    public static PlayerStateCallback<AlbumRankResult> getAlbumRank(int type) {
        Map<String, String> params = ApiParams.create().putCommonParams().getParams();
        params.put("type", String.valueOf(type));
        final ApiCall<AlbumRankResult> call = new ServiceBuilder.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(NetworkUtils.buildUrl(ALBUM_RANK_URL, "https://service.example/v1/album_rank"))
                .tag("AlbumRank")
                .applyDefaults()
                .build()
                .create(AlbumRankService.class)
                .getAlbumRank(params);
        return new PlayerStateCallback<AlbumRankResult>() {
            private volatile boolean canceled;

            @Override
            public ApiResponse<AlbumRankResult> execute() throws IOException {
                if (canceled) {
                    throw new IOException("Canceled");
                }
                return call.execute();
            }

            @Override
            public void enqueue(final ApiCallback<AlbumRankResult> callback) {
                final PlayerStateCallback<AlbumRankResult> self = this;
                PlayerStateCallback.super.enqueue(new ApiCallback<AlbumRankResult>() {
                    @Override
                    public void onResponse(ApiCall<AlbumRankResult> c, ApiResponse<AlbumRankResult> response) {
                        if (!canceled) {
                            callback.onResponse(self, response);
                        }
                    }

                    @Override
                    public void onFailure(ApiCall<AlbumRankResult> c, Throwable throwable) {
                        if (!canceled) {
                            callback.onFailure(self, throwable);
                        }
                    }
                });
            }

            @Override
            public void cancel() {
                canceled = true;
            }
        };
    }
}
