package com.zaltatro.android.app.miniapp.main.process.contact.net;

import c.b_2;
import c.c.a_2;
import c.c.f_2;
import c.c.o;
import c.c.u;

import com.zaltatro.android.app.minigame.api.SingleGameInfoEntity;

import java.util.Map;

import rx.e_2;

/**
 * The single-game-info and short-url calls return e_2, unlike the b_2 of the other two;
 * fetchGameToken alone takes a second map.
 */
public interface MiniAppContactApi {
    /**
     * fetch ku-key
     */
    @f_2
    b_2<KuKeyEntity> fetchKuKey(@u Map<String, String> params);

    /**
     * fetch game token
     */
    @o
    b_2<GameTokenEntity> fetchGameToken(@u Map<String, String> params, @a_2 Map<String, String> body);

    /**
     * fetch single game info
     */
    @f_2
    e_2<SingleGameInfoEntity> fetchSingleGameInfo(@u Map<String, String> params);

    /**
     * get short url
     */
    @f_2
    e_2<ShortUrlEntity> fetchShortUrl(@u Map<String, String> params);
}
