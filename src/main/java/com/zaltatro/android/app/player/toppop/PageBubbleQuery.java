/*
 * Builds the network call that asks for the player pop results of one song. The song's report
 * parameters are taken from the query entity, copied into a plain map and handed to
 * FanxingQueryApi.queryFanxing. The call is not run here: TopPopQueryHelper runs the returned
 * object through its a() method.
 */
package com.zaltatro.android.app.player.toppop;

import c.t;

import com.zaltatro.android.app.player.entity.FanxingQueryEntity;
import com.zaltatro.android.netmusic.MusicReportParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.fanxing.config.FanxingKeys;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class PageBubbleQuery {
    /**
     * The tag "player_bubble" and the URL built from FanxingKeys.baseUrl go into the builder
     * chain, and buildSongInfoParams is asked with false as its second argument.
     */
    public c.b_2<FanxingQueryV3Result> createPageBubbleCall(FanxingQueryEntity entity) {
        return new t.a_2().b("player_bubble")//
                .a(NetworkUtils.buildUrl(FanxingKeys.baseUrl, "http://song.example/flow/songdiversion/pageBubbles"))//
                .a(retrofit2.converter.gson.GsonConverterFactory.create())//
                .a(c.a.a.i.a())//
                .a()//
                .b()//
                .a(FanxingQueryApi.class)//
                .queryFanxing(toMap(MusicReportParams.buildSongInfoParams(entity, false)));
    }

    /**
     * Copies every entry of the Hashtable into a new HashMap, so the API method gets a Map<String,
     * Object> and the Hashtable is left as it is.
     */
    private Map<String, Object> toMap(Hashtable<String, Object> params) {
        return new HashMap<String, Object>(params);
    }

}
