package com.zaltatro.android.app.player.runmode.history.protocol;

import retrofit2.http.GET;
import c.t;

import com.zaltatro.android.app.player.runmode.runresult.newone.RunShareRequestParams;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

import java.util.ArrayList;
import java.util.Map;

/**
 * Fetches the songs that played during a saved run (by the run result's id), from the same run
 * log service that RunSaveResultLogProtocol saves runs to; the query is signed the same way.
 */
public class RunHistorySongListProtocol {

    private static final ConfigKey SONG_LIST_URL = new ConfigKey("listenrun.song_list_url");

    interface SongListApi {
        @GET
        rx.Observable<Response> getSongList(@retrofit2.http.QueryMap Map<String, String> params);
    }

    /** The answer: status 1 with the run's songs in data. */
    public static class Response implements PtcBaseEntity {
        private int status;
        private String errmsg;
        private int errcode;
        private Data data;

        public int getStatus() {
            return status;
        }

        public String getErrmsg() {
            return errmsg;
        }

        public int getErrcode() {
            return errcode;
        }

        public Data getData() {
            return data;
        }
    }

    public static class Data implements PtcBaseEntity {
        private ArrayList<KGSong> songs;

        public ArrayList<KGSong> getSongs() {
            return songs;
        }
    }

    public rx.Observable<Response> getSongList(long resultId) {
        SongListApi service = new t.a_2()
                .b("runHistorySongList")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(NetworkUtils.getConfigUrl(SONG_LIST_URL, "http://listenrun.service.example/v1/song_list"))
                .a(c.a.a.i.a())
                .b().a(SongListApi.class);
        Map<String, String> params = RunShareRequestParams.buildRequestParams();
        params.put("id", String.valueOf(resultId));
        params.put("signature", RunShareRequestParams.sign(params, ""));
        return service.getSongList(params);
    }
}
