/*
 * Fetches one page of an album's songs over HTTP and turns the JSON reply into an AlbumSongsResult
 * holding KGSong objects. fetchAlbumSongs builds the call with buildAlbumSongCall, runs it, and
 * falls back to an empty result on any exception. buildAlbumSongCall registers
 * AlbumSongListConverterFactory, whose converter hands the response text to parseAlbumSongs
 * together with the playlist id and name captured when the factory was built. parseAlbumSongs is
 * public and static, so it can also be fed JSON text directly; it always returns a result object
 * and marks a parse failure by setting the total to -1.
 */
package com.zaltatro.android.netmusic.bills.classfication.fetch;

import android.text.TextUtils;

import c.Call;
import c.Converter;
import c.Retrofit;
import c.a.a.i;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.audiobook.helper.AudioBookTransParams;
import com.zaltatro.android.app.miniapp.utils.JsonHelper;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musicfees.check.MusicFeeUtils;
import com.zaltatro.framework.netmusic.bills.entity.AlbumSongsResult;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumSongListApi {

    /**
     * Never returns null: a null call or any exception thrown while the call runs yields a fresh
     * AlbumSongsResult with default fields, so an empty return cannot by itself tell a failed
     * request apart from an album with no songs.
     */
    public static AlbumSongsResult fetchAlbumSongs(int albumId, int pagesize, int page, String currentPlaylistId, String currentPlaylistName) {
        Call<AlbumSongsResult> call = buildAlbumSongCall(albumId, pagesize, page, currentPlaylistId, currentPlaylistName);
        if (call != null) {
            try {
                return call.a().d();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new AlbumSongsResult();
    }

    /**
     * Builds a new client and service on every call, so each page request gets its own converter
     * bound to this request's playlist id and name. The endpoint comes from the NetworkUtils
     * key-value lookup for ALBUM_SONG_LIST, with a built-in default when nothing is configured.
     */
    public static Call<AlbumSongsResult> buildAlbumSongCall(int albumId, int pagesize, int page, String currentPlaylistId, String currentPlaylistName) {
        Retrofit retrofitClient = new Retrofit.Builder()
                .b("album_song_list")
                .addConverterFactory(new AlbumSongListConverterFactory(albumId, currentPlaylistId, currentPlaylistName))
                .a(i.a())
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.ALBUM_SONG_LIST, "http://openapi.musicapp.example/kmr/v1/album_songlist"))
                .a()
                .b();
        AlbumSongListService requestService = retrofitClient.create(AlbumSongListService.class);

        // The fields value matches the musical object that parseAlbumSongs reads for publish time
        // and uploader; album_id, page and pagesize pick the slice of songs.
        ApiParams apiParams = ApiParams.create()
                                         .putParam("fields", "musical")
                                         .putParamObject("album_id", albumId)
                                         .putParamObject("page", page)
                                         .putParamObject("pagesize", pagesize);

        Map<String, String> params = apiParams.getParams();
        // The parameter map is sent as one JSON object in the body, not as form or query fields.
        String paramsJson = JsonHelper.mapToJson(params).toString();
        MediaType contentType = MediaType.parse("application/json;charset=utf-8");

        RequestBody requestBody = RequestBody.create(contentType, paramsJson);

        // signWithExtra is handed the exact JSON text that becomes the body; its resulting
        // parameters are sent as the query map of the request.
        ApiParams requestSignature = ApiParams.create().signWithExtra(paramsJson);

        // The header map holds a single fixed entry, KG-TID.
        ApiParams requestHeaders = ApiParams.create()
                                               .putParamObject("KG-TID", 77);

        return requestService.requestAlbumSongs(requestHeaders.getParams(), requestSignature.getParams(), requestBody);
    }

    /**
     * Retrofit converter factory that ignores the requested type and annotations and always parses
     * the response body with parseAlbumSongs, using the playlist id and name passed to its
     * constructor.
     */
    public static class AlbumSongListConverterFactory extends Converter.Factory {

        private int albumId;
        private String fileName;
        private String albumName;

        public AlbumSongListConverterFactory(int albumId, String fileName, String albumName) {
            this.albumId = albumId;
            this.fileName = fileName;
            this.albumName = albumName;
        }

        @Override
        public Converter<ResponseBody, AlbumSongsResult> a(Type type, Annotation[] annotations, Retrofit retrofit) {
            return new Converter<ResponseBody, AlbumSongsResult>() {

                @Override
                public AlbumSongsResult convert(ResponseBody value) throws IOException {
                    return parseResponse(value);
                }

                private AlbumSongsResult parseResponse(ResponseBody body) throws IOException {
                    String json = body.string();
                    AlbumSongsResult result = parseAlbumSongs(json, fileName, albumName);
                    return result;
                }

            };

        }
    }

    public interface AlbumSongListService {

        /**
         * POST whose three parts all come from buildAlbumSongCall: the header map, the signature
         * parameters as query values, and the JSON parameter body.
         */
        @POST
        Call<AlbumSongsResult> requestAlbumSongs(@HeaderMap Map<String, String> head, @QueryMap Map<String, String> signature, @Body RequestBody body);

    }

    /**
     * The result gets its empty song list attached before any parsing, so every early return,
     * including empty content, a status other than 1, or missing data or songs, still carries that
     * list. Any exception, such as malformed JSON, a missing status key or a non-object array
     * element, sets total to -1 and keeps whatever songs were added before the failure.
     */
    public static AlbumSongsResult parseAlbumSongs(String content, String playbillName, String albumName) {
        AlbumSongsResult result = new AlbumSongsResult();
        ArrayList<KGSong> songs = new ArrayList<KGSong>();
        result.setSongs(songs);

        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                if (jsonObject.getString("status") == null) {
                    return result;
                }
                // Status is compared to "1" ignoring case; any other value, e.g. "0", gives status
                // 0 with error and error_code copied over (empty string and 0 when absent) and no
                // songs.
                if (!"1".equalsIgnoreCase(jsonObject.getString("status"))) {
                    result.setStatus(0);
                    result.setError(jsonObject.optString("error"));
                    result.setErrorCode(jsonObject.optInt("error_code"));
                    return result;
                } else {
                    result.setStatus(1);
                }
                JSONObject datum = jsonObject.optJSONObject("data");
                if (datum == null) {
                    return result;
                }

                // total is taken from the reply and can differ from the number of songs kept,
                // since unpublished songs are dropped in the loop below.
                result.setTotal(datum.optInt("total"));
                JSONArray song_list = datum.optJSONArray("songs");

                if (song_list == null) {
                    return result;
                }

                int songCount = song_list.length();

                long t1 = System.currentTimeMillis();
                // Each element becomes one KGSong preset with source type 300, song type 1 and the
                // current display mode, then filled from its optional sub-objects; a missing
                // sub-object leaves those fields at the song's defaults.
                for (int j = 0; j < songCount; j++) {
                    JSONObject song = song_list.getJSONObject(j);
                    KGSong kgSong = new KGSong(playbillName);
                    kgSong.setAlbumName(albumName);
                    kgSong.setSourceType(300);
                    kgSong.setSongType(1);
                    kgSong.setDisplayMode(DisplayUtils.getDisplayMode());

                    JSONObject audioInfo = song.optJSONObject("audio_info");
                    if (audioInfo != null) {
                        kgSong.setHash(audioInfo.optString("hash"));

                        kgSong.setBitrate(audioInfo.optInt("bitrate"));
                        kgSong.setExtName(audioInfo.optString("extname"));

                        // Duration and size come from the 128 fields; the 320 and flac variants
                        // each get their own hash and size.
                        kgSong.setDuration(audioInfo.optLong("duration_128"));
                        kgSong.setFileSize(audioInfo.optLong("filesize_128"));
                        kgSong.setHash320(audioInfo.optString("hash_320"));
                        kgSong.setFileSize320(audioInfo.optInt("filesize_320"));
                        kgSong.setHashFlac(audioInfo.optString("hash_flac"));
                        kgSong.setFileSizeFlac(audioInfo.optInt("filesize_flac"));
                    }

                    // base decides publication: is_publish 1 or 3 keeps the song and fills ids and
                    // names, with display name and full title built as author and audio name
                    // joined by " - ", e.g. "A" and "B" give "A - B"; any other value, e.g. 2,
                    // skips the song via continue. A song with no base object is kept without ids
                    // or names.
                    JSONObject album = song.optJSONObject("base");
                    if (album != null) {
                        kgSong.setPublishState(album.optInt("is_publish"));
                        if(kgSong.getPublishState() == 3 || kgSong.getPublishState() == 1){
                            kgSong.setAlbumAudioId(album.optLong("album_audio_id", 0));
                            kgSong.setAlbumId(album.optInt("album_id"));
                            kgSong.setAlbumIdText(album.optString("album_id"));
                            kgSong.setAudioId(album.optLong("audio_id"));
                            kgSong.setSingerName(album.optString("author_name"));
                            kgSong.setSongName(album.optString("audio_name"));
                            kgSong.setDisplayName(album.optString("author_name") + " - " + album.optString("audio_name"));
                            kgSong.setFullTitle(album.optString("author_name") + " - " + album.optString("audio_name"));
                        }else
                            continue;//不发行的歌曲丢弃
                    }

                    JSONObject extend = song.optJSONObject("extend");
                    if (extend != null) {
                        kgSong.setHasAccompaniment(extend.optInt("has_obbligato",0));
                    }

                    JSONObject copyrightList = null;
                    JSONObject audio_additional_info = song.optJSONObject("deprecated");
                    if (audio_additional_info != null) {
                        copyrightList = audio_additional_info.optJSONObject("trans_param");
                        kgSong.setMvHash(audio_additional_info.optString("video_hash"));
                        kgSong.setTypeName(audio_additional_info.optString("type", ""));
                        kgSong.setPayType(audio_additional_info.optInt("pay_type", 0));
                        kgSong.setOldCopyright(audio_additional_info.optInt("old_cpy", -1));
                    }

                    JSONObject copyright = song.optJSONObject("copyright");
                    if (copyright != null) {
                        if (copyrightList != null) {
                            // These puts change the trans_param object held inside the parsed
                            // JSON, so the added keys also reach transJson below.
                            copyrightList.put("musicpack_advance", copyright.opt("viponly_tag"));//音乐包歌曲
                            copyrightList.put("hash_offset", copyright.opt("audition"));//试听数据
                        }
                        kgSong.setDownloadSaleMode(copyright.optInt("sale_mode_128_download",0));
                        kgSong.setPrivileges(copyright.optInt("privilege_128"), copyright.optInt("privilege_320"),
                                copyright.optInt("privilege_flac"));
                        kgSong.setPrivilege(copyright.optInt("privilege"));
                    }


                    JSONObject musical = song.optJSONObject("musical");
                    if (musical != null) {
                        kgSong.setPublishTime(musical.optString("publish_time"));
                        kgSong.setUploader(musical.optString("uploader"));
                    }

                    // inlist defaults to 1 when absent; 0 maps to in-list state -1 and any other
                    // value to 1.
                    kgSong.setM4aFileSize(song.optInt("m4afilesize"));
                    kgSong.setFeeType(song.optInt("feetype",0));
                    int inlist = song.optInt("inlist",1);
                    if (inlist == 0)
                        kgSong.setInListState(-1);
                    else
                        kgSong.setInListState(1);

                    // transJson wraps trans_param when present plus the song's rp_type; it is
                    // parsed into the song's trans param and then passed with the song to
                    // applyOwnerSortAndPayInfo.
                    JSONObject transJson = new JSONObject();


                    if (copyrightList != null) {
                        transJson.put("trans_param", copyrightList);
                    }
                    transJson.put("rp_type", kgSong.getRpType());
                    kgSong.setTransParam(MusicFeeUtils.parseTransParam(transJson));

                    AudioBookTransParams.applyOwnerSortAndPayInfo(transJson, kgSong);

                    songs.add(kgSong);
                }

                long t2 = System.currentTimeMillis();
                // Logs the loop's parse time in milliseconds only when DebugLog.isDebug is set.
                if (DebugLog.isDebug) {
                    DebugLog.debug("netsong", "数据解析：" + (t2 - t1));
                }
            } catch (Exception e) {
                // total -1 marks a failed parse; status and the partial song list stay as they
                // were set before the exception.
                result.setTotal(-1);
            }
        }
        return result;
    }

}
