/*
 * Asks the KTV service whether a work for the same song already exists and returns the parsed
 * CheckHaveKtvOpusResult as an Observable. Parameters are gathered in a TreeMap and signed with
 * SignUtils, and the sign is added to that same map before the GET is sent.
 */
package com.zaltatro.android.app.player.comment.request;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.player.comment.ktv.CheckHaveKtvOpusResult;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.ktv.framework.common.sign.SignUtils;

import java.util.Map;
import java.util.TreeMap;

/**
 * 查询是否已有同一歌曲的ktv作品
 */

public class KtvOpusCheckProtocol {


    public rx.Observable<CheckHaveKtvOpusResult> checkKtvOpus(String songHash, String singerName) {

        KtvOpusApi ktvOpusApi = new c.t.a_2()
                .b("ktvopus")
                .a(c.a.a.i.a())
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.KTV_SAME_OPUS_URL, "http://ktv.service.example/sing7/json/v2/opus/get_whether_have_same_opus"))
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a()
                .b()
                .a(KtvOpusApi.class);

        // A TreeMap keeps the keys sorted, so createSign always iterates them in the same order.
        Map<String, Object> params = new TreeMap<>();
        params.put("playerId", String.valueOf(UserPrefs.getValidUserId()));
        params.put("songHash", songHash);
        params.put("singerName", singerName);
        // platform is an Integer and times a Long, so the map holds mixed value types, which is
        // why it is typed Map<String, Object>.
        params.put("platform", 1);
        params.put("version", String.valueOf(DisplayUtil.getVersionCode(KGCommonApplication.getContext())));
        params.put("times", System.currentTimeMillis());
        // The sign is computed before it is put into the map, so it is not part of its own input.
        String sign = SignUtils.createSign(params);
        params.put("sign", sign);

        return ktvOpusApi.requestKtvOpus(params);
    }


    public interface KtvOpusApi {

        @retrofit2.http.GET
        rx.Observable<CheckHaveKtvOpusResult> requestKtvOpus(@retrofit2.http.QueryMap Map<String, Object> params);
    }

}
