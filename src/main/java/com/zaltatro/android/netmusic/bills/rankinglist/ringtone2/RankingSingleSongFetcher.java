/*
 * Fetches one page of a ranking's songs by sending a signed form of client, device and paging
 * fields as a POST body, then turns the JSON reply into a RankingSingleSongResponse holding KGSong
 * entries. fetchRankingSongs builds the service on every call and computes the signature from app
 * id, key, client version and the current second. It passes the raw body text to parseSongs with
 * the caller's source tag, and every parsed song is constructed with that tag. fetchRankingSongs
 * returns null on IOException or when the reply check fails; parseSongs returns its response
 * object even when JSON parsing stops partway, keeping the fields set so far.
 */
package com.zaltatro.android.netmusic.bills.rankinglist.ringtone2;

import c.b_2;
import retrofit2.http.POST;
import c.s;
import c.t;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.SongHashUtil;
import com.zaltatro.android.netmusic.bills.rankinglist.albumrank.data.RankingSingleSongResponse;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.common.entity.FileNameInfo;
import com.zaltatro.framework.musicfees.check.MusicFeeUtils;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingSingleSongFetcher {
    private interface RankingSingleSongService {
        @POST
        b_2<ResponseBody> requestRankingSongs(@retrofit2.http.Body Map<String, String> params);
    }

    public RankingSingleSongResponse fetchRankingSongs(int page, int pagesize, String rankId, String
            source) {
        // NetworkUtils.getUrls receives the configured ranking URL key together with a literal
        // default address, and a Gson converter factory is registered alongside it.
        t retrofit = new t.a_2()
                .b("ranking_single_song")
                .a(NetworkUtils.getUrls(AppConstants.RANKING_SINGLE_SONG_URL, "http://rank.service.example/container/v2/rank_audio"))
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a()
                .b();

        RankingSingleSongService rankingSingleSongService = retrofit.a(RankingSingleSongService
                .class);
        String appId = ConfigManager.getInstance().getString(AppConstants.APP_ID);
        String secret = ConfigManager.getInstance().getString(AppConstants.APP_KEY);
        String clientver = String.valueOf(DisplayUtils.getVersionCode(KGApplication.getContext()));
        String mid = StringUtils.toMid(DisplayUtils.getDeviceId(KGApplication.getContext()));
        // clienttime is whole seconds, so 1234567 ms becomes "1234"; this same string goes into
        // the signature and into the clienttime field below.
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        // 签名: appid + 密钥 + clientver + clienttime 的 MD5
        String signString = new StringBuilder().append(appId).append(secret).append(clientver).append(time).toString();
        String signature = new Md5Utils().getMd5(signString);

        // page and pagesize go in through putParamObject because they are ints, and every other
        // field is a string.
        b_2<ResponseBody> response = rankingSingleSongService.requestRankingSongs(
                ApiParams.create()
                        .putParam("clienttime", time)
                        .putParam("mid", mid)
                        .putParam("key", signature)
                        .putParam("appid", appId)
                        .putParam("clientver", clientver)
                        .putParam("area_code", UserPrefs.getKey80Value())
                        .putParam("rank_id", rankId)
                        .putParamObject("page", page)
                        .putParamObject("pagesize", pagesize)
                        .getParams());
        try {
            s<ResponseBody> rsp = response.a();
            // Only a reply where rsp.c() holds and rsp.d() is non-null is parsed. Every other
            // reply, and any IOException from response.a(), falls through to the null return. new
            // String decodes the bytes with the platform default charset.
            if (rsp.c() && rsp.d() != null) {
                return parseSongs(new String(rsp.d().bytes()), source);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    private RankingSingleSongResponse parseSongs(String result, String source) {
        RankingSingleSongResponse rsp = new RankingSingleSongResponse();
        try {
            JSONObject jsonObject = new JSONObject(result);
            // optInt reads an absent field as 0, so a reply with no status is treated as status 0.
            int status = jsonObject.optInt("status");
            int errorCode = jsonObject.optInt("error_code");
            rsp.setStatus(status);
            rsp.setError_code(errorCode);
            int total = jsonObject.optInt("total");
            rsp.setTotal(total);

            // With status 0 the caller gets status, error_code and total, but setData is never
            // called, so the song list must not be assumed present.
            if (status == 0) {
                return rsp;
            }

            // getJSONArray throws when data is missing or is not an array; the JSONException catch
            // then returns rsp without songs.
            JSONArray songArray = jsonObject.getJSONArray("data");
            ArrayList<KGSong> songs = new ArrayList<>(0);
            int size = songArray.length();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    JSONObject songItemObj = songArray.getJSONObject(i);
                    // Entries without filename are skipped, so the song list can be shorter than
                    // the data array.
                    if (songItemObj != null && songItemObj.has("filename")) {
                        KGSong song = new KGSong(source);
                        // Every song from this endpoint gets source code "5", song source 300 and
                        // song type 1.
                        song.setSourceCode("5");

                        // The normalized filename is split by SongHashUtil.parseFileName, and its
                        // display name is used both as displayName and as songName.
                        String temp = StringUtils.normalize(songItemObj.getString("filename"));
                        FileNameInfo fileNameInfo = SongHashUtil.parseFileName(temp);
                        song.setDisplayName(fileNameInfo.getDisplayName());
                        song.setSongName(fileNameInfo.getDisplayName());
                        // filesize, hash, bitrate and extname use strict getters. One entry
                        // missing any of them throws JSONException, which ends the whole parse
                        // before setData, so the songs collected so far are discarded.
                        song.setFileSize(songItemObj.getLong("filesize"));
                        song.setHash(songItemObj.getString("hash"));
                        song.setSongSource(300);
                        song.setBitrate(songItemObj.getInt("bitrate"));
                        song.setExtName(songItemObj.getString("extname"));
                        // The 320 and flac variants are optional: a missing hash reads as "" and a
                        // missing size as 0.
                        song.setHash320(songItemObj.optString("hash_320"));
                        song.setFileSize320(songItemObj.optInt("filesize_320"));
                        song.setRemark(songItemObj.optString("remark", ""));
                        song.setHashKey(song.getHash());
                        //时间
                        song.setAddTime(songItemObj.optString("addtime"));
                        song.setHashKey(song.getHash());
                        //专辑名
                        String albumname = songItemObj.optString("album_name");
                        song.setAlbumName(albumname);
                        //audio_id做extra_id
                        long extra_id = songItemObj.optLong("audio_id");
                        song.setExtraId(extra_id);
                        // The three privilege values are read together. If any one is missing or
                        // not an int, setPrivileges is skipped, the song keeps its defaults, and
                        // the failure is logged only when DebugLog.isDebug is set.
                        try {
                            int nm = songItemObj.getInt("privilege");
                            int hq = songItemObj.getInt("privilege_320");
                            int sq = songItemObj.getInt("privilege_flac");

                            song.setPrivileges(nm, hq, sq);
                            DebugLog.log("songrank", "privilege:" + songItemObj.getInt("privilege")
                                    + "320privilege:" + songItemObj.getInt("privilege_320") + "sqprivilege:" +
                                    songItemObj.getInt("privilege_flac"));
                        } catch (Exception e) {
                            if (DebugLog.isDebug) {
                                DebugLog.log("songrank", "privilege missing: " + e);
                            }
                        }
                        song.setSongType(1);
                        song.setAlbumId(songItemObj.optString("album_id"));
                        // MusicFeeUtils reads the fee fields straight from this raw entry object
                        // into the song.
                        MusicFeeUtils.parseFeeInfo(songItemObj, song);
                        song.setAlbumAudioId(songItemObj.optLong("album_audio_id", 0));
                        int buyCount = songItemObj.optInt("buy_count", 0);
                        // A negative buy_count is clamped, so -3 is stored as 0.
                        if (buyCount < 0) {
                            buyCount = 0;
                        }
                        song.setBuyCount(buyCount);
                        song.setRpType(songItemObj.optString("rp_type"));
                        song.setFailProcess(songItemObj.optInt("fail_process", 0));
                        song.setPayType(songItemObj.optInt("pay_type"));
                        // old_cpy defaults to -1 rather than 0, which keeps an absent value
                        // distinct from a sent zero.
                        song.setOldCpy(songItemObj.optInt("old_cpy", -1));
                        // The song's mid comes from DisplayUtils.getMid, not from the
                        // StringUtils.toMid value that was sent in the request.
                        String mid = DisplayUtils.getMid(KGApplication.getContext());
                        song.setMid(mid);
                        song.setAlbumSizableCover(songItemObj.optString("album_sizable_cover"));
                        song.setVideoHash(songItemObj.optString("video_hash"));
                        song.setLastSort(songItemObj.optInt("last_sort"));
                        song.setSort(songItemObj.optInt("sort"));
                        song.setHasObbligato(songItemObj.optInt("has_obbligato"));
                        song.setFlacHash(songItemObj.optString("hash_flac"));
                        song.setFlacFileSize(songItemObj.optInt("filesize_flac"));
                        songs.add(song);
                    }
                }
            }
            // This is reached only when every entry parsed without a JSONException; an empty data
            // array yields an empty list.
            rsp.setData(songs);
        } catch (JSONException e) {
        }
        return rsp;
    }

}
