package com.zaltatro.android.app.player.toppop;

import c.c.u;

import java.util.Map;

/**
 * Callers pass request arguments as a map; the result is typed as FanxingQueryV3Result.
 */
public interface FanxingQueryApi {

    @c.c.f_2
    c.b_2<FanxingQueryV3Result> queryFanxing(@u Map<String, Object> params);
}
