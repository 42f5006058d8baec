package com.zaltatro.android.netmusic.bills.singer.detail.loader;

import com.zaltatro.android.app.player.domain.fx.entity.FxLiveInfo;

import c.a.a.i;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import c.t;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaltatro.android.netmusic.bills.singer.detail.data.DynamicTotalResult;
import com.zaltatro.android.netmusic.bills.singer.detail.data.EnergyFansEntity;
import com.zaltatro.android.netmusic.bills.singer.detail.data.FXRoomEntity;
import com.zaltatro.android.netmusic.bills.singer.detail.data.Singer5singResult;
import com.zaltatro.android.netmusic.bills.singer.detail.data.SingerMedalEntity;
import com.zaltatro.android.netmusic.bills.singer.detail.data.SingerQuestionResult2;
import com.zaltatro.android.netmusic.bills.singer.detail.data.StickSaveResult;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;

import java.util.Map;

import rx.Observable;

/**
 * The requests of a singer's page, each an observable of the server's answer read by Gson: the
 * questions fans ask the singer, the number of the singer's posts, the singer's medals, the
 * singer's hall-of-fame place, live room and the user's energy for the singer, and pinning a song
 * to the top of the singer's song list. Nothing is sent until the observable is subscribed to.
 */
public final class SingerDetailRequests {
    static final ConfigKey KEY_QUESTIONS = new ConfigKey("singer_question_list_url");
    static final ConfigKey KEY_DYNAMIC_TOTAL = new ConfigKey("singer_dynamic_total_url");
    static final ConfigKey KEY_SONG_STICK = new ConfigKey("singer_song_stick_url");
    static final ConfigKey KEY_MEDAL = new ConfigKey("singer_medal_url");
    static final ConfigKey KEY_HALL_OF_FAME = new ConfigKey("singer_hall_of_fame_url");
    static final ConfigKey KEY_FX_ROOM = new ConfigKey("singer_fx_room_url");
    static final ConfigKey KEY_ENERGY_FANS = new ConfigKey("singer_energy_fans_url");
    static final ConfigKey KEY_LIVE_INFO = new ConfigKey("singer_live_info_url");

    interface Service {
        @GET
        Observable<SingerQuestionResult2> getQuestions(@QueryMap Map<String, String> params);

        @GET
        Observable<DynamicTotalResult> getDynamicTotal(@QueryMap Map<String, String> params);

        @GET
        Observable<SingerMedalEntity> getMedal(@QueryMap Map<String, String> params);

        @GET
        Observable<Singer5singResult> getHallOfFame(@QueryMap Map<String, String> params);

        @GET
        Observable<FXRoomEntity> getFxRoom(@QueryMap Map<String, String> params);

        @GET
        Observable<EnergyFansEntity> getEnergyFans(@QueryMap Map<String, String> params);

        @GET
        Observable<FxLiveInfo> getLiveInfo(@QueryMap Map<String, String> params);

        @POST
        Observable<StickSaveResult> saveStick(@QueryMap Map<String, String> params, @retrofit2.http.Body JsonElement body);
    }

    private SingerDetailRequests() {
    }

    private static Service service(ConfigKey key, String defaultUrl) {
        return new t.a_2()
                .b("SingerDetailProtocol")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(NetworkUtils.getKeyValuesOrDefault(key, defaultUrl))
                .a(i.a())
                .a()
                .b()
                .a(Service.class);
    }

    /** One page (from 1) of the questions asked to the singer. */
    public static Observable<SingerQuestionResult2> getSingerQuestions(long singerId, int page) {
        Map<String, String> params = ApiParams.create()
                .putParam("singer_id", String.valueOf(singerId))
                .putParam("page", String.valueOf(page))
                .putParam("userid", String.valueOf(UserPrefs.getValidUserId()))
                .signWithExtra("").build();
        return service(KEY_QUESTIONS, "https://singer.musicapp.example/v1/question/list").getQuestions(params);
    }

    /** The number of the singer's posts. */
    public static Observable<DynamicTotalResult> getDynamicTotal(long singerId) {
        Map<String, String> params = ApiParams.create()
                .putParam("singer_id", String.valueOf(singerId))
                .signWithExtra("").build();
        return service(KEY_DYNAMIC_TOTAL, "https://singer.musicapp.example/v1/dynamic/total").getDynamicTotal(params);
    }

    /** The singer's medals: energy rank, albums and Top 500 songs. */
    public static Observable<SingerMedalEntity> getSingerMedal(long singerId) {
        Map<String, String> params = ApiParams.create()
                .putParam("singer_id", String.valueOf(singerId))
                .signWithExtra("").build();
        return service(KEY_MEDAL, "https://singer.musicapp.example/v1/medal/list").getMedal(params);
    }

    /** The singer's place on the 5sing hall of fame's weekly chart. */
    public static Observable<Singer5singResult> getHallOfFameRank(long singerId) {
        Map<String, String> params = ApiParams.create()
                .putParam("singer_id", String.valueOf(singerId))
                .signWithExtra("").build();
        return service(KEY_HALL_OF_FAME, "https://singer.musicapp.example/v1/hall_of_fame/rank").getHallOfFame(params);
    }

    /** The live room of the singer's user account (its user id). */
    public static Observable<FXRoomEntity> loadFxRoom(long singerUserId) {
        Map<String, String> params = ApiParams.create()
                .putParam("kugou_id", String.valueOf(singerUserId))
                .signWithExtra("").build();
        return service(KEY_FX_ROOM, "https://singer.musicapp.example/v1/live/room").getFxRoom(params);
    }

    /** The singer's live room (by the singer's id and name), with whether a show is on now. */
    public static Observable<FxLiveInfo> getLiveInfo(long singerId, String singerName) {
        Map<String, String> params = ApiParams.create()
                .putParam("singer_id", String.valueOf(singerId))
                .putParam("singer_name", singerName == null ? "" : singerName)
                .signWithExtra("").build();
        return service(KEY_LIVE_INFO, "https://singer.musicapp.example/v1/live/singer").getLiveInfo(params);
    }

    /** The signed-in user's energy given to the singer's chart push, of the rank type, in the period (empty: the current one). */
    public static Observable<EnergyFansEntity> loadEnergyFans(long singerId, int type, String period) {
        Map<String, String> params = ApiParams.create()
                .putParam("singer_id", String.valueOf(singerId))
                .putParam("type", String.valueOf(type))
                .putParam("period", period)
                .putParam("userid", String.valueOf(UserPrefs.getValidUserId()))
                .signWithExtra("").build();
        return service(KEY_ENERGY_FANS, "https://singer.musicapp.example/v1/energy/fans").getEnergyFans(params);
    }

    /** Pins the song (type 2) to the top of the list, or unpins it (type 1). */
    public static Observable<StickSaveResult> saveSongStick(long listId, long fileId, int type) {
        JsonObject body = new JsonObject();
        body.addProperty("list_id", listId);
        body.addProperty("file_id", fileId);
        body.addProperty("type", type);
        Map<String, String> params = ApiParams.create()
                .putParam("userid", String.valueOf(UserPrefs.getValidUserId()))
                .putParam("token", UserPrefs.getLoginAccountName())
                .signWithExtra(body.toString()).build();
        return service(KEY_SONG_STICK, "https://singer.musicapp.example/v1/song/stick").saveStick(params, body);
    }

    /** A page (from 1) of pageSize of the singer's audios, each song keeping sourcePath; a failed call throws. */
    public static com.zaltatro.framework.netmusic.bills.protocol.model.ListResult fetchSingerAudios(String sourcePath,
            String statisSource, long singerId, int page, int pageSize) throws Exception {
        return com.zaltatro.framework.netmusic.bills.protocol.BillInfo.fetchSingerAudios(singerId, page, pageSize, sourcePath);
    }
}
