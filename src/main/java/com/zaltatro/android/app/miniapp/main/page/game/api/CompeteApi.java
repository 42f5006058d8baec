package com.zaltatro.android.app.miniapp.main.page.game.api;

import c.a.a.i;
import retrofit2.http.POST;
import c.t;

import com.zaltatro.android.app.miniapp.utils.JsonHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;

import java.io.IOException;
import java.util.Map;

import rx.Observable;

/**
 * The game centre's match making: ask for a match of a game (pid), query it by its key until an
 * opponent is found, confirm it, and get the key of the fight that its score is sent with. The
 * bodies are signed with the token, as the other game calls are.
 */
public class CompeteApi {

    private static final String BASE = "https://h5activity.musicapp.example/game/v1/";

    /** A fight of a random match (match type 1), first round. */
    public static final int FIGHT_RANDOM = 1;
    /** A fight with an invited friend. */
    public static final int FIGHT_FRIEND = 2;
    /** A fight against a robot (no opponent id). */
    public static final int FIGHT_AI = 3;
    /** A later round between the same two players. */
    public static final int FIGHT_REMATCH = 4;

    /** The kind of fight key for a first round of the match type against the opponent (0: a robot). */
    public static int getFightKeyType(int matchType, int gameId, long opponentGameUserId) {
        if (opponentGameUserId == 0) {
            return FIGHT_AI;
        }
        return matchType == 1 ? FIGHT_RANDOM : FIGHT_FRIEND;
    }

    /** The kind of fight key for a round of the match type. */
    public static int getFightKeyType(int matchType, boolean firstRound) {
        if (!firstRound) {
            return FIGHT_REMATCH;
        }
        return matchType == 1 ? FIGHT_RANDOM : FIGHT_FRIEND;
    }

    /** Asks for a match of the game; the caller subscribes on its own thread. */
    public static Observable<MatchStartEntity> requestMatch(String pid) {
        Map<String, String> body = ApiParams.create()
                .putParam("kugouid", String.valueOf(UserPrefs.getValidUserId()))
                .putParam("pid", pid)
                .getParams();
        return service("match/start").requestMatch(sign(body), body);
    }

    /** The state of the match now; null when the query failed. Blocks: not on the main thread. */
    public static QueryEntity queryStatus(String pid, String matchKey) {
        Map<String, String> body = ApiParams.create()
                .putParam("kugouid", String.valueOf(UserPrefs.getValidUserId()))
                .putParam("pid", pid)
                .putParam("match_key", matchKey)
                .getParams();
        try {
            return service("match/query").queryStatus(sign(body), body).a().d();
        } catch (IOException e) {
            return null;
        }
    }

    /** Confirms the match found, with its opponents. */
    public static Observable<VerifyEntity> verifyMatch(String pid, String matchKey) {
        Map<String, String> body = ApiParams.create()
                .putParam("kugouid", String.valueOf(UserPrefs.getValidUserId()))
                .putParam("pid", pid)
                .putParam("match_key", matchKey)
                .getParams();
        return service("match/verify").verifyMatch(sign(body), body);
    }

    /** The request for the key of a fight of the kind between the users; the caller runs it. */
    public static c.b_2<FightKeyEntity> requestFightKey(int gameId, int fightKeyType, long[] userIds) {
        StringBuilder ids = new StringBuilder();
        for (int n = 0; n < userIds.length; n++) {
            if (n > 0) {
                ids.append(',');
            }
            ids.append(userIds[n]);
        }
        Map<String, String> body = ApiParams.create()
                .putParam("game_id", String.valueOf(gameId))
                .putParam("type", String.valueOf(fightKeyType))
                .putParam("kugouids", ids.toString())
                .getParams();
        return service("fight/key").requestFightKey(sign(body), body);
    }

    private static Map<String, String> sign(Map<String, String> body) {
        return ApiParams.create()
                .putToken()
                .signWithExtra(JsonHelper.mapToJson(body).toString())
                .getParams();
    }

    /** The service at the path of the game calls. */
    private static Service service(String path) {
        t retrofit = new t.a_2()
                .b("miniapp")
                .a(new String[]{BASE + path})
                .a()
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a())
                .b();
        return retrofit.a(Service.class);
    }

    interface Service {
        @POST
        Observable<MatchStartEntity> requestMatch(@retrofit2.http.QueryMap Map<String, String> params,
                                                  @retrofit2.http.Body Map<String, String> body);

        @POST
        c.b_2<QueryEntity> queryStatus(@retrofit2.http.QueryMap Map<String, String> params,
                                       @retrofit2.http.Body Map<String, String> body);

        @POST
        Observable<VerifyEntity> verifyMatch(@retrofit2.http.QueryMap Map<String, String> params,
                                             @retrofit2.http.Body Map<String, String> body);

        @POST
        c.b_2<FightKeyEntity> requestFightKey(@retrofit2.http.QueryMap Map<String, String> params,
                                              @retrofit2.http.Body Map<String, String> body);
    }
}
