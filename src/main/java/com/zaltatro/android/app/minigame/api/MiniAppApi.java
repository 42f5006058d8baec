/*
 * Wraps the mini-game HTTP endpoints: score upload, rankings, game lists and info,
 * recommendations, user info refresh, collect status and dog task reports. Each method builds a
 * new client for one endpoint, mostly taking the URL from NetworkUtils.getUrlOrDefault with a
 * built-in default, fills parameters with ApiParams and calls the matching MiniAppService method.
 * POST methods that send a map body first turn that same map into JSON and pass it to
 * signWithExtra, so the signature in the query covers the body. The two score methods return int
 * pairs, sendCollectStatus subscribes itself and reports through ScoreCallback, and the rest
 * return the Observable to the caller.
 */
package com.zaltatro.android.app.minigame.api;

import android.os.Build;
import android.text.TextUtils;

import c.a.a.i;
import retrofit2.http.GET;
import retrofit2.http.POST;
import c.t;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.miniapp.entity.MiniAppSendCollectResponse;
import com.zaltatro.android.app.miniapp.utils.JsonHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.schedulers.Schedulers;

public final class MiniAppApi {
    /**
     * 提交单机游戏得分
     *
     * @return int[2] int[0]为origin_score，int[1]为final_score
     */
    public static int[] submitScore(String gameId, String score) throws IOException {
        // An empty id or score returns {0, 0} without any request; a reply that carries no data
        // yields the same pair, so callers cannot tell the two cases apart.
        if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(score)) {
            return new int[2];
        }
        // A new client is set up on every call with the configured or default score URL and Gson
        // conversion; nothing is cached between calls.
        t retrofit = new t.a_2()
                .b("miniapp")
                .a(NetworkUtils.getUrlOrDefault(AppConstants.MINIGAME_UPDATE_SCORE_URL, "https://h5activity.musicapp.example/game/v1/update_score"))
                .a()
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a())
                .b();

        String userId = String.valueOf(UserPrefs.getValidUserId());
        // These three fields are sent as the body and, as JSON, form the extra text signed below,
        // so the map must not change after signing.
        Map<String, String> commonParams = ApiParams.create()
                .putParam("kugouid", userId)
                .putParam("game_id", gameId)
                .putParam("score", score)
                .getParams();

        JSONObject jsonObject = JsonHelper.mapToJson(commonParams);
        // The query carries only the token and the signature computed over the body JSON.
        Map<String, String> params = ApiParams.create()
                .putToken()
                .signWithExtra(jsonObject.toString())
                .getParams();

        c.b_2<ScoreResultEntity> responseCall = retrofit.a(MiniAppService.class)
                .postScore(params, commonParams);
        ScoreResultEntity entity = responseCall.a().d();
        // A null entity or null data falls back to {0, 0}; otherwise index 0 is origin_score and
        // index 1 is final_score.
        if (entity != null && entity.getData() != null) {
            return new int[]{entity.getData().getOrigin_score(), entity.getData().getFinal_score()};
        }
        return new int[2];
    }

    /**
     * 上传多人游戏得分
     *
     * @return int[2] int[0]为origin_score，int[1]为final_score
     */
    public static int[] submitFightScore(String gameId, int score, String fightKey, int fightType) throws IOException {
        // Only gameId and fightKey are checked, and an empty one returns {0, 0} without a request.
        // score and fightType are sent as given, with fightType under the name fight_result.
        if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(fightKey)) {
            return new int[2];
        }
        t retrofit = new t.a_2()
                .b("miniapp")
                .a(NetworkUtils.getUrlOrDefault(AppConstants.MINIGAME_FIGHT_SCORE_URL, "https://h5activity.musicapp.example/game/v1/fight_score"))
                .a()
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a())
                .b();

        String userId = String.valueOf(UserPrefs.getValidUserId());
        // These five fields form both the body and the signed JSON; the int arguments are turned
        // into strings because the map holds only strings.
        Map<String, String> commonParams = ApiParams.create()
                .putParam("kugouid", userId)
                .putParam("game_id", gameId)
                .putParam("fight_score", String.valueOf(score))
                .putParam("fight_key", fightKey)
                .putParam("fight_result", String.valueOf(fightType))
                .getParams();

        JSONObject jsonObject = JsonHelper.mapToJson(commonParams);
        Map<String, String> params = ApiParams.create()
                .putToken()
                .signWithExtra(jsonObject.toString())
                .getParams();

        c.b_2<MultiPlayerScoreResultEntity> responseCall = retrofit.a(MiniAppService.class)
                .postFightScore(params, commonParams);
        MultiPlayerScoreResultEntity entity = responseCall.a().d();
        // Same fallback as submitScore: a missing entity or missing data gives {0, 0}.
        if (entity != null && entity.getData() != null) {
            return new int[]{entity.getData().getOrigin_score(), entity.getData().getFinal_score()};
        }
        return new int[2];
    }

    /**
     * 获取游戏排行榜
     *
     * @param gameId   游戏id
     * @param type     排行榜类型
     * @param page     当前页编号， 第几页
     * @param pagesize 每页显示数目
     */
    public static Observable<RankListEntity> getRankList(int gameId, int type, int page, int pagesize) {
        t retrofit = new t.a_2()
                .b("miniapp")
                .a(NetworkUtils.getUrlOrDefault(AppConstants.MINIGAME_RANK_URL, "https://h5activity.musicapp.example/game/v1/get_rank"))
                .a()
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a())
                .b();

        String userId = String.valueOf(UserPrefs.getValidUserId());
        // All inputs travel as query parameters, so signWithExtra gets null and the signature
        // covers only these parameters.
        Map<String, String> params = ApiParams.create()
                .putParam("kugouid", userId)
                .putParam("game_id", String.valueOf(gameId))
                .putParam("rank_type", String.valueOf(type))
                .putParam("page", String.valueOf(page))
                .putParam("page_size", String.valueOf(pagesize))
                .putToken()
                .signWithExtra(null)
                .getParams();

        // The Observable is returned without schedulers, so the caller chooses the threads for the
        // request and for delivery.
        return retrofit.a(MiniAppService.class)
                .fetchRankList(params);
    }

    /**
     * 获取推荐游戏列表
     */
    public static Observable<RecBannerEntity> getRecommendBanners() {
        // Recommendations use a fixed URL and RecBannerConverterFactory instead of Gson, so the
        // response is parsed by hand into a RecBannerEntity.
        t retrofit = new t.a_2()
                .b("miniapp")
                .a(new String[]{"https://h5activity.musicapp.example/game/v2/recommend_games"})
                .a()
                .a(RecBannerConverterFactory.create())
                .a(i.a())
                .b();

        // No user id or token is sent; the request carries only client and device identifiers plus
        // a signature with no extra text.
        Map<String, String> params = ApiParams.create()
                .putClientVer()
                .putClientTime()
                .putMid()
                .putAppId()
                .putUuid()
                .putDfid()
                .putParam("os_ver", String.valueOf(Build.VERSION.SDK_INT))
                .signWithExtra(null)
                .getParams();

        return retrofit.a(MiniAppService.class)
                .fetchRecBanners(params);
    }

    public static Observable<SingleGameInfoEntity> getGameInfo(int gameId) {
        t retrofit = new t.a_2()
                .b("miniapp")
                .a(NetworkUtils.getUrlOrDefault(AppConstants.MINIGAME_GAME_INFO_URL, "https://h5activity.musicapp.example/game/v2/game_info"))
                .a()
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a())
                .b();

        // game_id goes into the query together with the client identifiers, and the set is signed
        // with signDefault rather than signWithExtra.
        Map<String, String> params = ApiParams.create()
                .putClientVer()
                .putClientTime()
                .putMid()
                .putAppId()
                .putUuid()
                .putUuid()
                .putDfid()
                .putParamObject("game_id", gameId)
                .putParam("os_ver", String.valueOf(Build.VERSION.SDK_INT))
                .signDefault()
                .getParams();

        return retrofit.a(MiniAppService.class)
                .fetchGameInfo(params);
    }

    public static Observable<RankActivityInfoEntity> getActivityConfig() {
        t retrofit = new t.a_2()
                .b("miniapp")
                .a(new String[]{"https://h5activity.musicapp.example/game/v1/activity_config"})
                .a()
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a())
                .b();

        // The only input is the token, signed with no extra text.
        Map<String, String> params = ApiParams.create()
                .putToken()
                .signWithExtra(null)
                .getParams();

        return retrofit.a(MiniAppService.class)
                .fetchActivityConfig(params);
    }

    public static Observable<GetSameGamesEntity> getSameGames(long playerMeId, long playerYouId) {
        t retrofit = new t.a_2()
                .b("miniapp")
                .a(new String[]{"https://h5activity.musicapp.example/game/v2/get_same_games"})
                .a()
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a())
                .b();

        // Both player ids go into a JSON array under "kugouids", with playerMeId first.
        JSONArray palyerIds = new JSONArray();
        palyerIds.put(playerMeId);
        palyerIds.put(playerYouId);
        JSONObject idsJson = new JSONObject();
        // If the put fails, the exception is only printed, and the empty object {} is still signed
        // and sent.
        try {
            idsJson.put("kugouids", palyerIds);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> params = ApiParams.create()
                .putParamObject("kugouid", UserPrefs.getValidUserId())
                .putParam("os_ver", String.valueOf(Build.VERSION.SDK_INT))
                .putToken()
                .signWithExtra(idsJson.toString())
                .getParams();

        // The body is built from the same JSON string that was signed, so the signature and the
        // body match; the current user id travels separately in the query.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), idsJson.toString());

        return retrofit.a(MiniAppService.class)
                .postSameGames(params, requestBody);
    }

    public static Observable<GameListEntity> getGameList(int type, int sort) {
        t retrofit = new t.a_2()
                .b("miniapp")
                .a(new String[]{"https://h5activity.musicapp.example/game/v2/get_game"})
                .a()
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a())
                .b();

        String userId = String.valueOf(UserPrefs.getValidUserId());
        // sort is sent under the name classer and type is sent as it is; the current user id and
        // the token identify the caller.
        Map<String, String> params = ApiParams.create()
                .putParam("kugouid", userId)
                .putParam("type", String.valueOf(type))
                .putParam("os_ver", String.valueOf(Build.VERSION.SDK_INT))
                .putParam("classer", String.valueOf(sort))
                .putToken()
                .signWithExtra(null)
                .getParams();

        return retrofit.a(MiniAppService.class)
                .fetchGameList(params);
    }

    public static Observable<PlayedGameListEntity> getPlayedGames(long playerId) {
        t retrofit = new t.a_2()
                .b("miniapp")
                .a(NetworkUtils.getUrlOrDefault(AppConstants.MINIGAME_PLAYED_GAME_URL, "https://h5activity.musicapp.example/game/v1/get_played_game"))
                .a()
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a())
                .b();

        // Unlike most methods here, the player id comes from the argument, so the played games of
        // any player can be requested.
        Map<String, String> params = ApiParams.create()
                .putParam("kugouid", String.valueOf(playerId))
                .putParam("os_ver", String.valueOf(Build.VERSION.SDK_INT))
                .putToken()
                .signWithExtra(null)
                .getParams();

        return retrofit.a(MiniAppService.class)
                .fetchPlayedGames(params);
    }

    /**
     * 刷新用户信息
     */
    public static Observable<PostUserInfoEntity> updateUserInfo() {
        t retrofit = new t.a_2()
                .b("miniapp")
                .a(NetworkUtils.getUrlOrDefault(AppConstants.MINIGAME_UPDATE_USER_INFO_URL, "https://h5activity.musicapp.example/game/v1/update_user_info"))
                .a()
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a())
                .b();

        String userId = String.valueOf(UserPrefs.getValidUserId());
        // Only the current user id is sent, both as the body and as the signed JSON.
        Map<String, String> commonParams = ApiParams.create()
                .putParam("kugouid", userId)
                .getParams();

        JSONObject jsonObject = JsonHelper.mapToJson(commonParams);
        Map<String, String> params = ApiParams.create()
                .putToken()
                .signWithExtra(jsonObject.toString())
                .getParams();

        return retrofit.a(MiniAppService.class)
                .postUserInfo(params, commonParams);
    }

    /**
     * Result callback for sendCollectStatus, invoked on the main thread.
     */
    public interface ScoreCallback {
        /**
         * @param ifSuccess 是否成功
         */
        void onResult(boolean ifSuccess);
    }

    /**
     * Unlike the other methods, this one subscribes by itself and returns nothing, so the request
     * starts as soon as it is called and its outcome is seen only through callback.
     */
    public static void sendCollectStatus(final String appId, final int status, final ScoreCallback callback) {
        t retrofit = new t.a_2()
                .b("sendGameCollectStatus")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a())
                .a(NetworkUtils.getUrlOrDefault(AppConstants.MINIAPP_COLLECT_URL, "https://mpservice.musicapp.example/v1/user/app_collect"))
                .a()
                .b();

        // Here the token sits in the body map, not in the query; status is turned into a string
        // and open_type is fixed at 2.
        Map<String, String> commonParams = ApiParams.create()
                .putParam("userid", String.valueOf(UserPrefs.getValidUserId()))
                .putParam("mp_appid", appId)
                .putParamObject("open_type", 2)
                .putParam("os_ver", String.valueOf(String.valueOf(Build.VERSION.SDK_INT)))
                .putParam("status", String.valueOf(status))
                .putToken()
                .getParams();

        // The query holds only the signature computed over the JSON form of the body.
        Map<String, String> params = ApiParams.create()
                .signWithExtra(JsonHelper.mapToJson(commonParams).toString())
                .getParams();

        Observable observable = retrofit.a(MiniAppService.class).postCollectStatus(params, commonParams);

        // The request runs on the io scheduler and both handlers run on the main thread, so
        // callback may touch views.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object value) {
                        onResponse((MiniAppSendCollectResponse) value);
                    }

                    public void onResponse(MiniAppSendCollectResponse response) {
                        // Only a status of exactly 1 counts as success; any other value reports
                        // false.
                        if (response.getStatus() == 1) {
                            if (callback != null) {
                                callback.onResult(true);
                            }
                        } else {
                            if (callback != null) {
                                callback.onResult(false);
                            }
                        }
                    }

                }, new rx.functions.Action1() {
                    @Override
                    public void call(Object value) {
                        onError((Throwable) value);
                    }

                    // Errors are logged only when DebugLog.isDebug is set and are reported as
                    // false; with a null callback both handlers end silently.
                    public void onError(Throwable throwable) {
                        if (DebugLog.isDebug) {
                            DebugLog.log("kg_miniapp", "sendCollectStatus fail " + throwable);
                        }
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                });
    }

    /**
     * Reports a dog task by its id and returns the Observable for the caller to subscribe to.
     */
    public static Observable<DogTaskInfoEntity> sendDogTaskStatus(int taskId) {
        t retrofit = new t.a_2()
                .b("sendDogTaskStatus")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a())
                .a(NetworkUtils.getUrlOrDefault(AppConstants.DOG_TASK_TODO_URL, "https://minigame.musicapp.example/v1/mascot/task_todo"))
                .a()
                .b();

        // The token goes into the body map and again into the query below, and the body's JSON
        // form is the signed extra text.
        Map<String, String> commonParams = ApiParams.create()
                .putParamObject("userid", UserPrefs.getValidUserId())
                .putParamObject("taskid", taskId)
                .putToken()
                .getParams();

        Map<String, String> params = ApiParams.create()
                .putToken()
                .signWithExtra(JsonHelper.mapToJson(commonParams).toString())
                .getParams();

        return retrofit.a(MiniAppService.class).postDogTask(params, commonParams);
    }

    /**
     * QueryMap entries become URL query parameters. Body maps are serialized by the client's
     * converter, except in postSameGames, whose RequestBody is sent as built. postScore and
     * postFightScore return c.b_2 rather than an Observable.
     */
    interface MiniAppService {
        @POST
        c.b_2<ScoreResultEntity> postScore(@retrofit2.http.QueryMap Map<String, String> params,
                                           @retrofit2.http.Body Map<String, String> body);

        @GET
        Observable<RankListEntity> fetchRankList(@retrofit2.http.QueryMap Map<String, String> params
        );

        @GET
        Observable<GameListEntity> fetchGameList(@retrofit2.http.QueryMap Map<String, String> params);

        @POST
        Observable<PostUserInfoEntity> postUserInfo(@retrofit2.http.QueryMap Map<String, String> params,
                                             @retrofit2.http.Body Map<String, String> body);

        @POST
        c.b_2<MultiPlayerScoreResultEntity> postFightScore(@retrofit2.http.QueryMap Map<String, String> params,
                                                           @retrofit2.http.Body Map<String, String> body);

        @GET
        Observable<PlayedGameListEntity> fetchPlayedGames(@retrofit2.http.QueryMap Map<String, String> params);

        @GET
        Observable<RecBannerEntity> fetchRecBanners(@retrofit2.http.QueryMap Map<String, String> params);

        @POST
        Observable<GetSameGamesEntity> postSameGames(@retrofit2.http.QueryMap Map<String, String> params, @retrofit2.http.Body RequestBody body);

        @POST
        Observable<MiniAppSendCollectResponse> postCollectStatus(@retrofit2.http.QueryMap Map<String, String> params, @retrofit2.http.Body Map<String, String> body);

        @GET
        Observable<SingleGameInfoEntity> fetchGameInfo(@retrofit2.http.QueryMap Map<String, String> params);

        @GET
        Observable<RankActivityInfoEntity> fetchActivityConfig(@retrofit2.http.QueryMap Map<String, String> params);

        @POST
        Observable<DogTaskInfoEntity> postDogTask(@retrofit2.http.QueryMap Map<String, String> params, @retrofit2.http.Body Map<String, String> body);
    }
}
