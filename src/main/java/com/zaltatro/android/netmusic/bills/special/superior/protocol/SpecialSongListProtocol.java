/*
 * Fetches one page of a playlist's songs through one of two signed GET endpoints, chosen by
 * PlaylistActions.isPostGuideEnabled. requestSongs stores the parser and the source name and URL
 * in fields, fills and signs the inherited params, and calls fetchSongList with header values from
 * buildExtraParams. The nested converter reads those fields to parse the body with songParser.
 * When result.c() fails or the body is null, the method returns an AlbumSongsResult with error E3
 * and the response code. An IOException from the call propagates to the caller.
 */
package com.zaltatro.android.netmusic.bills.special.superior.protocol;

import android.text.TextUtils;

import c.a.a.i;
import retrofit2.http.HeaderMap;
import retrofit2.http.QueryMap;
import c.f_2;
import c.s;
import c.t;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.entity.GlobalIdUtils;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.netmusic.bills.classfication.fetch.SpecialSongFetcher;
import com.zaltatro.android.netmusic.bills.special.superior.entity.SpecialPlaylistInfo;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.netmusic.bills.entity.AlbumSongsResult;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Map;

public class SpecialSongListProtocol extends SpecialRequestBase {

    /**
     * The converter reads this during parsing, so it must be set before the call. requestSongs
     * overwrites it on every call.
     */
    public SpecialSongFetcher songParser;
    public String sourceName = "";
    public String sourceUrl = "";

    public AlbumSongsResult requestSongs(SpecialSongFetcher songParser, int type, int listId, int count, int page, String sourceName, String sourceUrl, boolean with_cover, String globalSpecialId, boolean with_real, SpecialPlaylistInfo playlistInfo) throws IOException {
        this.songParser = songParser;
        this.sourceName = sourceName;
        this.sourceUrl = sourceUrl;

        // Without a parser no request is made, and an empty result is returned.
        if (this.songParser == null) {
            return new AlbumSongsResult();
        }
        t retrofit;
        // The post-guide path uses the other-list endpoint and builds the query mainly from
        // playlistInfo, so playlistInfo must be non-null here.
        if (PlaylistActions.isPostGuideEnabled()) {

            if (DebugLog.isVerboseEnabled()) {
                DebugLog.logDebug("wwhPlaylistTime", "歌曲列表接口，开始准备调用----第几页：" + page);
            }
            // Marks the start for the timing logs.
            long start = System.currentTimeMillis();
            // Reports a failure stat when there is no global collection id and either the user id
            // is not positive or neither specialId nor listId is positive. The request still goes
            // ahead afterwards.
            if (TextUtils.isEmpty(playlistInfo.getGlobalCollectionId()) && (playlistInfo.getUserId() <= 0 || (playlistInfo.getSpecialId() <= 0 && listId <= 0))) {
                EasyTraceEvent easyTraceEvent = new EasyTraceEvent(16379, "歌单列表接口", "统计", "获取失败");
                EasyTraceTask task = new EasyTraceTask(easyTraceEvent);
                task.setFo(playlistInfo.getCoverUrl());
                // Lists the failed checks. For example, user id 0 with both ids 0 gives "1,2",
                // while user id 5 with both ids 0 gives ",2".
                StringBuilder reason = new StringBuilder();
                if (playlistInfo.getUserId() <= 0) {
                    reason.append("1");
                }
                if (playlistInfo.getSpecialId() <= 0 && listId <= 0) {
                    reason.append(",").append("2");
                }
                task.setSvar2(String.valueOf(playlistInfo.getUserId()));
                // This stat field receives the special id as text, not getGlobalCollectionId.
                task.setGlobalCollectionId(String.valueOf(playlistInfo.getSpecialId()));
                task.setSvar1(reason.toString());
                StatisticsReporter.report(task);
            }
            retrofit = new t.a_2().b("playlist")
                    .a(new SongListConverterFactory().newFactory())
                    .a(i.a())
                    .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.OTHER_LIST_URL, "https://pubsongscdn.zaltatro.com/v2/get_other_list_file")).a()
                    .b();

            Map<String, String> signature = buildExtraParams();
            // The base plat value is dropped, so this endpoint neither receives it nor includes it
            // in the signature.
            this.params.remove("plat");
            this.params.put("userid", playlistInfo.getUserId());
            this.params.put("type", playlistInfo.getType());
            // Sent only when the id is non-empty and GlobalIdUtils.isLocalId returns false for it.
            if (!TextUtils.isEmpty(playlistInfo.getGlobalCollectionId()) && !GlobalIdUtils.isLocalId(playlistInfo.getGlobalCollectionId())) {
                this.params.put("global_collection_id", playlistInfo.getGlobalCollectionId());
            }
            this.params.put("module", "CloudMusic");
            this.params.put("page", page);
            // A count of -1 asks for 300; any other value is passed through unchanged.
            this.params.put("pagesize", count == -1 ? 300 : count);
            this.params.put("need_sort", 1);
            // Prefers the playlist's own special id. For example, specialId 0 with listId 42 sends
            // 42.
            this.params.put("specialid", playlistInfo.getSpecialId() > 0 ? playlistInfo.getSpecialId() : listId);


            if (DebugLog.debugEnabled) {
                DebugLog.logVerbose("zhpu_pub", "get list : " + this.params.toString());
            }
            // Must come after every put so that all keys are covered by the signature.
            signParams();
            // Splits preparation time from call time. For example, start 100, init 130 and
            // finished 400 log a total of 300, preparation of 30 and a call of 270.
            long init = System.currentTimeMillis();
            if (DebugLog.isVerboseEnabled()) {
                DebugLog.logDebug("wwhPlaylistTime", "歌曲列表接口，即将访问接口");
            }
            // Not wrapped in try, so an IOException here leaves requestSongs through its throws
            // clause.
            s<AlbumSongsResult> result = retrofit.a(SongListApi.class).fetchSongList(signature, this.params).a();
            long finished = System.currentTimeMillis();
            if (DebugLog.isVerboseEnabled()) {
                DebugLog.logDebug("wwhPlaylistTime", "歌曲列表接口，总耗时：" + (finished - start) + " ** 初始化数据时间：" + (init - start) + " ** 接口时间：" + (finished - init));
            }

            // Both result.c() and a non-null result.d() are needed to return the parsed body.
            if (result.c() && result.d() != null) {
                return result.d();
            }
            AlbumSongsResult errorResult = new AlbumSongsResult();
            errorResult.setError("E3");
            errorResult.setResponseCode(result.a());
            return errorResult;

        } else {
            // The other path uses the special song endpoint and takes page, count and listId from
            // the arguments unchanged.
            retrofit = new t.a_2().b("playlist")
                    .a(new SongListConverterFactory().newFactory())
                    .a(i.a())
                    .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.SPECIAL_SONG_URL, "http://mobileservice.zaltatro.com/api/v5/special/song_v2")).a()
                    .b();


            Map<String, String> signature = buildExtraParams();
            this.params.put("page", page);
            this.params.put("pagesize", count);
            this.params.put("specialid", listId);
            // global_specialid is added only when non-empty, and with_cover only when true.
            // with_real is always sent, as 1 or 0.
            if (!TextUtils.isEmpty(globalSpecialId)) {
                this.params.put("global_specialid", globalSpecialId);
            }
            if (with_cover) {
                this.params.put("with_cover", 1);
            }
            this.params.put("with_real", with_real ? 1 : 0);
            signParams();

            s<AlbumSongsResult> result = retrofit.a(SongListApi.class).fetchSongList(signature, this.params).a();

            if (result.c() && result.d() != null) {
                return result.d();
            }
            AlbumSongsResult errorResult = new AlbumSongsResult();
            errorResult.setError("E3");
            errorResult.setResponseCode(result.a());
            return errorResult;
        }
    }


    /**
     * An inner class, so its converter can read the outer songParser, sourceName and sourceUrl
     * fields.
     */
    public class SongListConverterFactory extends f_2.a_2 {

        public SongListConverterFactory newFactory() {
            return new SongListConverterFactory();
        }

        @Override
        public f_2<ResponseBody, AlbumSongsResult> a(final Type type, Annotation[] annotations, t retrofit) {
            return new f_2<ResponseBody, AlbumSongsResult>() {

                @Override
                public AlbumSongsResult a(ResponseBody value) throws IOException {
                    // Reads the whole body as text, then songParser fills a fresh result using the
                    // stored source name and URL. The elapsed parse time is logged when verbose
                    // logging is on.
                    String json = value.string();
                    if (DebugLog.isVerboseEnabled()) {
                        DebugLog.logDebug("wwhPlaylistTime", "歌曲列表接口，接口访问完毕，即将解析数据");
                    }
                    if (DebugLog.debugEnabled) {
                        DebugLog.logWarn("zhpu_pubsong", "get List : " + json);
                    }
                    long start = System.currentTimeMillis();
                    AlbumSongsResult result = new AlbumSongsResult();
                    songParser.parseResponse(json, result, sourceName, sourceUrl);
                    if (DebugLog.isVerboseEnabled()) {
                        DebugLog.logDebug("wwhPlaylistTime", "歌曲列表接口，解析数据完成，耗时：" + (System.currentTimeMillis() - start));
                    }
                    return result;
                }
            };
        }
    }


    /**
     * Headers and query come entirely from the two maps passed in.
     */
    private interface SongListApi {
        @retrofit2.http.GET
        c.b_2<AlbumSongsResult> fetchSongList(@HeaderMap Map<String, String> header, @QueryMap Map<String, Object> map);
    }
}
