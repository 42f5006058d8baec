package com.zaltatro.android.msgcenter.protocol;

import android.content.Context;

import c.a.a.i;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import c.t;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;

import java.util.Map;

/**
 * Asks the server whether a user follows the app's public account on WeChat (setting
 * msg_wechat_account_check_url): subscribe 1 when the user does, with the account's nickname.
 */
public class CheckWeChatPublicAccountProtocol {
    private static final ConfigKey URL = new ConfigKey("msg_wechat_account_check_url");

    private final Context context;
    private final long userId;

    public CheckWeChatPublicAccountProtocol(Context context, long userId) {
        this.context = context;
        this.userId = userId;
    }

    /** The request for the user, sent when the call is executed or enqueued. */
    public c.b_2<CheckWeChatAccountResult> prepare() {
        Map<String, String> params = ApiParams.create().putCommonParams().putToken()
                .put("userid", String.valueOf(userId)).getParams();
        return new t.a_2()
                .b("CheckWeChatPublicAccount")
                .a(NetworkUtils.resolveUrl(URL, "https://api.musicapp.example/v1/wechat/subscribe_status"))
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a())
                .a().b()
                .a(CheckApi.class)
                .check(params);
    }

    interface CheckApi {
        @GET
        c.b_2<CheckWeChatAccountResult> check(@QueryMap Map<String, String> params);
    }

    /** The answer: status 1 on success, and whether the user follows the account. */
    public static class CheckWeChatAccountResult {
        private int status;
        private Data data;

        public int getStatus() {
            return status;
        }

        public Data getData() {
            return data;
        }
    }

    public static class Data {
        private int subscribe;
        private String nickname;

        /** 1 when the user follows the public account. */
        public int getSubscribe() {
            return subscribe;
        }

        public String getNickname() {
            return nickname;
        }
    }
}
