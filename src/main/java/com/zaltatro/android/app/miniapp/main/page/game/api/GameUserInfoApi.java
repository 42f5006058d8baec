package com.zaltatro.android.app.miniapp.main.page.game.api;

import c.a.a.i;
import retrofit2.http.POST;
import c.t;

import com.zaltatro.android.app.miniapp.utils.JsonHelper;
import com.zaltatro.common.network.ApiParams;

import java.io.IOException;
import java.util.Map;

import rx.Observable;

/** The game profiles (level, score) of the given game users of a game. */
public class GameUserInfoApi {

    public static Observable<GameUserInfoEntity> getUserInfo(int gameId, long[] gameUserIds) {
        Map<String, String> body = body(String.valueOf(gameId), gameUserIds);
        return service().getUserInfo(sign(body), body);
    }

    /** The same profiles, asked for at once on the calling thread (not the main thread). */
    public static GameUserInfoEntity queryUserInfo(String gameId, long[] gameUserIds) throws IOException {
        Map<String, String> body = body(gameId, gameUserIds);
        return service().queryUserInfo(sign(body), body).a().d();
    }

    private static Map<String, String> body(String gameId, long[] gameUserIds) {
        StringBuilder ids = new StringBuilder();
        for (int n = 0; n < gameUserIds.length; n++) {
            if (n > 0) {
                ids.append(',');
            }
            ids.append(gameUserIds[n]);
        }
        return ApiParams.create()
                .putParam("game_id", gameId)
                .putParam("userids", ids.toString())
                .getParams();
    }

    private static Map<String, String> sign(Map<String, String> body) {
        return ApiParams.create()
                .putToken()
                .signWithExtra(JsonHelper.mapToJson(body).toString())
                .getParams();
    }

    private static Service service() {
        t retrofit = new t.a_2()
                .b("miniapp")
                .a(new String[]{"https://h5activity.musicapp.example/game/v1/user/info"})
                .a()
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a())
                .b();
        return retrofit.a(Service.class);
    }

    interface Service {
        @POST
        Observable<GameUserInfoEntity> getUserInfo(@retrofit2.http.QueryMap Map<String, String> params,
                                            @retrofit2.http.Body Map<String, String> body);

        @POST
        c.b_2<GameUserInfoEntity> queryUserInfo(@retrofit2.http.QueryMap Map<String, String> params,
                                                @retrofit2.http.Body Map<String, String> body);
    }
}
