package com.zaltatro.android.app.miniapp.main.page.game.api;

/**
 * Requests of a mini game's pages about the players in it: the follow button of a player's card
 * toggles following that player.
 */
public class GameApi {

    /**
     * The request that turns following the user on or off: op 2 (the user is followed now) stops
     * following, any other op follows; the caller runs it on its own thread.
     */
    public static c.b_2<FollowEntity> updateFollow(String userId, int op) {
        long id = Long.parseLong(userId);
        return op == 2 ? FollowApi.unfollow(id) : FollowApi.follow(id);
    }
}
