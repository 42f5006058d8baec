package com.zaltatro.android.app.player.toppop;

import c.t;

import com.zaltatro.android.app.player.entity.FanxingQueryEntity;
import com.zaltatro.android.netmusic.MusicReportParams;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the call used by queryPopDialog: the live rooms that sing the playing song, asked with the
 * entity's song parameters. The address comes from the online config.
 */
public class FanxingQueryRequest {
    private static final ConfigKey POP_DIALOG_URL = new ConfigKey("fanxing.popDialogUrl");

    public c.b_2<FanxingQueryV3Result> buildRequest(FanxingQueryEntity entity) {
        Map<String, Object> params = new HashMap<String, Object>(MusicReportParams.buildSongInfoParams(entity, false));
        return new t.a_2().b("player_pop_dialog")
                .a(NetworkUtils.buildUrl(POP_DIALOG_URL, "http://song.example/flow/songdiversion/popDialog"))
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(c.a.a.i.a())
                .a()
                .b()
                .a(FanxingQueryApi.class)
                .queryFanxing(params);
    }
}
