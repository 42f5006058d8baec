/*
 * Retrofit GET declaration whose query parameters come from a map and whose reply parses into
 * FanxingQueryV3Result.
 */
package com.zaltatro.android.app.player.toppop;

import retrofit2.http.QueryMap;

import java.util.Map;

public interface FanxingQueryApi {

    @retrofit2.http.GET
    c.b_2<FanxingQueryV3Result> queryFanxing(@QueryMap Map<String, Object> params);
}
