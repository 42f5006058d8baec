package com.zaltatro.android.app.miniapp.main.page.game.api;

import c.a.a.i;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import c.t;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;

import java.util.Map;

/**
 * Follows a user met in a mini game (an opponent, a ranked player): the signed-in user's id and
 * token, the followed user's id, signed; unfollow undoes it. The answer's errcode is 0 on success,
 * 31702 when the user was already followed.
 */
public class FollowApi {

    /** The request to follow the user; the caller runs it on its own thread. */
    public static c.b_2<FollowEntity> follow(long kugouId) {
        t retrofit = new t.a_2()
                .b("MiniGameFollow")
                .a(NetworkUtils.resolveUrl(ConfigKeys.ADD_FOLLOW, "https://relationuser.zaltatro.com/v1/relation/follow"))
                .a(i.a())
                .a().b();
        return retrofit.a(Service.class).follow(ApiParams.create()
                .addUserId("userid").addToken()
                .add("follow_userid", String.valueOf(kugouId))
                .addAppId().addClientVer().addClientTime().addMid()
                .sign().build());
    }

    /** The request to stop following the user, signed like follow; the caller runs it on its own thread. */
    public static c.b_2<FollowEntity> unfollow(long kugouId) {
        t retrofit = new t.a_2()
                .b("MiniGameUnfollow")
                .a("https://relationuser.zaltatro.com/v1/relation/unfollow")
                .a(i.a())
                .a().b();
        return retrofit.a(Service.class).unfollow(ApiParams.create()
                .addUserId("userid").addToken()
                .add("follow_userid", String.valueOf(kugouId))
                .addAppId().addClientVer().addClientTime().addMid()
                .sign().build());
    }

    interface Service {
        @GET
        c.b_2<FollowEntity> follow(@QueryMap Map<String, String> params);

        @GET
        c.b_2<FollowEntity> unfollow(@QueryMap Map<String, String> params);
    }
}
