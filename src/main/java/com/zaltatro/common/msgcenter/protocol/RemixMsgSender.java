/*
 * Sends one chat message to a target user and returns an Observable of the server's reply. The
 * target id, tag and message are wrapped in a SendEntity and serialized with the shared Gson
 * instance. That JSON both signs the query parameters, which carry the token and current user id,
 * and forms the JSON body.
 */
package com.zaltatro.common.msgcenter.protocol;

import com.google.gson.Gson;
import com.zaltatro.common.msgcenter.entity.RemixMsgSendResEntity;
import com.zaltatro.common.msgcenter.entity.SendEntity;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;

public class RemixMsgSender {

    private static Gson gson = new Gson();

    public static rx.Observable<RemixMsgSendResEntity> sendRemixMsg(long tuid, String mtag,
            SendEntity.MessageEntity message) {
        RemixMsgApi messageApi = new c.t.a_2()
                .b("remixMsg")
                .a("http://msg.musicservice.example/v3/chat/push/")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(c.a.a.i.a())
                .b().a(RemixMsgApi.class);
        SendEntity sendEntity = new SendEntity();
        sendEntity.mtag = mtag;
        sendEntity.tuid = tuid;
        sendEntity.message = message;
        // toJson runs twice on the same unchanged entity, so the signed text and the body text
        // match.
        return messageApi.sendRemixMsg(
                ApiParams.create()
                        .putToken()
                        .putParamObject("userid", UserPrefs.getValidUserId())
                        .signWithExtra(gson.toJson(sendEntity))
                        .getParams(),
                okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), gson.toJson(sendEntity)));
    }

    interface RemixMsgApi {
        @retrofit2.http.Headers(value = "Host:msg.musicservice.example")
        @retrofit2.http.POST
        rx.Observable<RemixMsgSendResEntity> sendRemixMsg(@retrofit2.http.QueryMap java.util.Map<String, String> params,
                @retrofit2.http.Body okhttp3.RequestBody body);
    }

}
