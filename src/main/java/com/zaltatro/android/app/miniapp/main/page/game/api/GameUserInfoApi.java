package com.zaltatro.android.app.miniapp.main.page.game.api;

import c.a.a.i;
import c.c.o;
import c.t;

import com.zaltatro.android.app.miniapp.utils.JsonHelper;
import com.zaltatro.common.network.ApiParams;

import java.util.Map;

import rx.e_2;

/** The game profiles (level, score) of the given game users of a game. */
public class GameUserInfoApi {

    public static e_2<GameUserInfoEntity> getUserInfo(int gameId, long[] gameUserIds) {
        StringBuilder ids = new StringBuilder();
        for (int n = 0; n < gameUserIds.length; n++) {
            if (n > 0) {
                ids.append(',');
            }
            ids.append(gameUserIds[n]);
        }
        Map<String, String> body = ApiParams.create()
                .putParam("game_id", String.valueOf(gameId))
                .putParam("userids", ids.toString())
                .getParams();
        Map<String, String> params = ApiParams.create()
                .putToken()
                .signWithExtra(JsonHelper.mapToJson(body).toString())
                .getParams();
        t retrofit = new t.a_2()
                .b("miniapp")
                .a(new String[]{"https://h5activity.musicapp.example/game/v1/user/info"})
                .a()
                .a(c.b.a.a_2.a())
                .a(i.a())
                .b();
        return retrofit.a(Service.class).getUserInfo(params, body);
    }

    interface Service {
        @o
        e_2<GameUserInfoEntity> getUserInfo(@c.c.u Map<String, String> params,
                                            @c.c.a_2 Map<String, String> body);
    }
}
