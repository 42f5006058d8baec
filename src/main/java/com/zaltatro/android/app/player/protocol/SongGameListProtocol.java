/*
 * Requests the song game list as an rx Observable. getSongGameList sets the player's playing flag,
 * then passes three values through the t.a_2 chain: the "game" name, a URL read from config under
 * SONG_GAME_LIST_URL (with a fixed fallback) and a Gson converter factory. It gets a
 * SongGameListApi from the chain and calls fetchSongGameList with the signed parameters from
 * ApiParams.
 */
package com.zaltatro.android.app.player.protocol;

import c.a.a.i;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import c.t;

import com.zaltatro.android.app.player.PlayerStateHolder;
import com.zaltatro.android.app.player.entity.SongGameListEntity;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;

import java.util.Map;

import rx.Observable;

public class SongGameListProtocol {

    public Observable<SongGameListEntity> getSongGameList() {
        // Runs on every call, whether or not the returned Observable is ever subscribed.
        PlayerStateHolder.getInstance().setPlaying(true);
        return new t.a_2().b("game")
                .a(i.a())
                .a(NetworkUtils.getKeyValuesOrDefault(ConfigKeys.SONG_GAME_LIST_URL, "https://h5activity.musicapp.example/game/v2/song_list"))
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a().b().a(SongGameListApi.class).fetchSongGameList(ApiParams.create().signWithExtra((String) null).getParams());
    }

    public interface SongGameListApi {
        @POST
        Observable<SongGameListEntity> fetchSongGameList(@QueryMap Map<String, String> params);
    }


}
