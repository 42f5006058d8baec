package com.zaltatro.android.app.miniapp.main.page.game.api;

import c.a.a.i;
import retrofit2.http.POST;
import c.t;

import com.zaltatro.android.app.miniapp.utils.JsonHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;

import java.util.Map;

/**
 * Sends a message of the game centre's chat to another player: its type (1 text, 2 a battle
 * invite, 4 a notice) and its content. The body is signed with the token, as the other game calls
 * are.
 */
public class GameMsgApi {

    /** The request; the caller runs it on its own thread. */
    public static c.b_2<GameMessageEntity> sendMessage(long targetUid, int type, String content) {
        t retrofit = new t.a_2()
                .b("miniapp")
                .a(new String[]{"https://h5activity.musicapp.example/game/v1/send_msg"})
                .a()
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a())
                .b();

        Map<String, String> body = ApiParams.create()
                .putParam("kugouid", String.valueOf(UserPrefs.getValidUserId()))
                .putParam("target_kugouid", String.valueOf(targetUid))
                .putParam("msg_type", String.valueOf(type))
                .putParam("content", content)
                .getParams();
        Map<String, String> params = ApiParams.create()
                .putToken()
                .signWithExtra(JsonHelper.mapToJson(body).toString())
                .getParams();
        return retrofit.a(Service.class).sendMessage(params, body);
    }

    interface Service {
        @POST
        c.b_2<GameMessageEntity> sendMessage(@retrofit2.http.QueryMap Map<String, String> params,
                                             @retrofit2.http.Body Map<String, String> body);
    }
}
