package com.zaltatro.android.app.miniapp.main.process.contact.net;

import c.b_2;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import com.zaltatro.android.app.minigame.api.SingleGameInfoEntity;

import java.util.Map;

import rx.Observable;

/**
 * The single-game-info and short-url calls return Observable, unlike the b_2 of the other two;
 * fetchGameToken alone takes a second map.
 */
public interface MiniAppContactApi {
    /**
     * fetch ku-key
     */
    @GET
    b_2<KuKeyEntity> fetchKuKey(@QueryMap Map<String, String> params);

    /**
     * fetch game token
     */
    @POST
    b_2<GameTokenEntity> fetchGameToken(@QueryMap Map<String, String> params, @Body Map<String, String> body);

    /**
     * fetch single game info
     */
    @GET
    Observable<SingleGameInfoEntity> fetchSingleGameInfo(@QueryMap Map<String, String> params);

    /**
     * get short url
     */
    @GET
    Observable<ShortUrlEntity> fetchShortUrl(@QueryMap Map<String, String> params);
}
