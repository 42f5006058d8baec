/*
 * Fetches the song list of one scene theme. requestDetail builds a client whose converter turns
 * the raw body into a SceneDetailResponse. It fills SceneDetailParams with signed app and user
 * fields, plus the local personal FM playlist when the upload interval has passed, and sends them
 * gzipped as a POST. On success with an uploaded playlist, it stores the upload time that the next
 * build reads. parseResponse maps each song_list entry to a KGMusic tagged with source type 200602
 * and an MV carrying the caller's key.
 */
package com.zaltatro.android.recommend.scene.protocol;

import android.content.Context;
import android.text.TextUtils;

import c.a.a.i;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import c.f_2;
import c.t;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.personalfm.PersonalFmPlaylist;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.mymusic.MyMusicHelper;
import com.zaltatro.android.mymusic.personalfm.PersonalFmPreference;
import com.zaltatro.android.netmusic.bills.special.superior.protocol.SpecialRequestBase;
import com.zaltatro.android.netmusic.discovery.dailybills.DailyBillsParser;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.musicfees2.JsonUtils;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.RequestParams;

import okhttp3.ResponseBody;
import okhttp3.RequestBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SceneDetailProtocol extends SpecialRequestBase {

    /**
     * Returns null on any exception, from building parameters to the network call, so callers
     * cannot tell a network error from other failures. Otherwise the converter's response is
     * returned even when parsing stopped early.
     */
    public SceneDetailResponse requestDetail(DelegateFragment psoxy, int themeId, String key) {
        t retrofit = new t.a_2().b("recommend")
                .a(SceneResponseConverterFactory.create(key))
                .a(i.a())
                .a(NetworkUtils.getUrls(AppConstants.SCENE_SONG_LIST_URL, "http://everydayrec.service.example//v1/gettheme_songidlist"))
                .a().b();
        Map<String, String> headers = this.buildExtraParams();
        // Announces the gzip encoding of the body made by createGzipBody below.
        headers.put("Content-Encoding", "gzip");
        SceneDetailParams params = new SceneDetailParams();
        RequestBody body;
        try {
            params.build(psoxy.getContext(), themeId);
            // Serialising the JSON object inside the try means a build failure also returns null.
            body = createGzipBody(params.requestBody.toString());
            SceneDetailResponse response = retrofit.a(SceneDetailApi.class).fetchDetail(headers, body).a().d();
            // The upload time is recorded only after a status of 1 on a request that carried the
            // playlist, so a failed upload is retried on the next call.
            if (response != null && response.status == 1 && params.includesPlaylist) {
                PersonalFmPreference.getInstance().writeLong("KEY_SCENE_DETAIL_UPLOAD", System.currentTimeMillis());
            }
            return response;
        } catch (Exception e) {
            return null;
        }
    }

    private interface SceneDetailApi {

        @POST
        c.b_2<SceneDetailResponse> fetchDetail(@HeaderMap Map<String, String> header, @retrofit2.http.Body RequestBody body);
    }

    public static class SceneResponseConverterFactory extends f_2.a_2 {
        String sourceTag;
        public static SceneResponseConverterFactory create(String key) {
            return new SceneResponseConverterFactory(key);
        }

        public SceneResponseConverterFactory(String key) {
            sourceTag = key;
        }

        @Override
        public f_2<ResponseBody, ?> a(Type type, Annotation[] annotations, t retrofit) {
            return new f_2<ResponseBody, SceneDetailResponse>() {

                @Override
                public SceneDetailResponse a(ResponseBody o) throws IOException {
                    String json = o.string();
                    SceneDetailResponse response = new SceneDetailResponse();
                    parseResponse(json, response, sourceTag);
                    return response;
                }
            };
        }

        public static boolean parseResponse(String json, SceneDetailResponse sceneDetailResponse, String key) {
            if (TextUtils.isEmpty(json)) {
                return false;
            }
            try {
                JSONObject jsonResponse = new JSONObject(json);
                // Status is stored before the checks below, so a response can report 1 while songs
                // stays null when data or song_list is missing.
                sceneDetailResponse.status = jsonResponse.optInt("status");
                if (sceneDetailResponse.status != 1) {
                    return false;
                }
                JSONObject data = jsonResponse.optJSONObject("data");
                if (data == null) {
                    return false;
                }
                String olexpIds = data.optString("OlexpIds");
                sceneDetailResponse.themeId = data.optInt("theme_id");
                List<KGMusic> musicList = new ArrayList<>();
                JSONArray array = data.optJSONArray("song_list");
                if (array == null) {
                    return false;
                }
                // A non-object element makes getJSONObject throw, which aborts the whole list and
                // leaves songs unset.
                for (int i = 0; i < array.length(); i++) {
                    KGSong song = DailyBillsParser.parseSong(array.getJSONObject(i), true, olexpIds);
                    MV mv = new MV(key);
                    mv.setGenre(song.getGenre());
                    mv.setSongName(song.getSongName());
                    mv.setSingerName(song.getSingerName());
                    KGMusic musicNewRec = song.toKGMusic();
                    // Every song gets the same source type and an MV built from its genre, name
                    // and singer, tagged with the caller's key.
                    musicNewRec.getExtra().setSourceType(200602);
                    musicNewRec.getExtra().setMv(mv);
                    musicList.add(musicNewRec);
                }
                sceneDetailResponse.songs = musicList;
                return true;
            } catch (JSONException e) {
                return false;
            }
        }
    }


    public static class SceneDetailParams {
        JSONObject requestBody;
        boolean includesPlaylist;

        public void build(Context context, int themeId) {
            Hashtable<String, Object> param = new Hashtable<>();
            String appid = ConfigManager.getInstance().getConfig(AppConstants.APP_ID);
            String appkey = ConfigManager.getInstance().getConfig(AppConstants.APP_KEY);
            int clienver = DisplayUtils.getVersionCode(context);
            long clienttime = System.currentTimeMillis();
            // The signature input is the four values joined without separators, e.g.
            // appid+appkey+"9"+"5000" for version 9 at clienttime 5000.
            String key = new Md5Utils().getMd5(
                    appid + appkey + String.valueOf(clienver) + String.valueOf(clienttime));

            param.put("appid", appid);
            param.put("clientver", clienver);
            param.put("platform", "android");
            param.put("clienttime", clienttime);
            param.put("key", key);
            param.put("theme_id", themeId);
            param.put("area_code", UserPrefs.getKey80Value());
            // Added after the fixed keys, so common params of the same name replace them;
            // putUserIdentity then runs last.
            param.putAll(MyMusicHelper.getCommonParams());

            // the local playlist is uploaded at most once every four hours
            long lastSceneUpload = PersonalFmPreference.getInstance().readLong("KEY_SCENE_DETAIL_UPLOAD", 0);
            // With the default 0 the first request always uploads; after that, the value written
            // by requestDetail decides.
            boolean needUpload = (System.currentTimeMillis() - lastSceneUpload) > 14400000L;
            if (needUpload) {
                PersonalFmPlaylist pl = new PersonalFmPlaylist(0L);
                pl.setMode(4);
                param.put("client_playlist", pl.buildPlaylistJson(true, true));
                param.put("client_playlist_flag", pl.isPlaylistFlagSet() ? 1 : 0);
                // Read by requestDetail to decide whether to record the upload time.
                includesPlaylist = true;
            } else {
                includesPlaylist = false;
            }
            RequestParams.putUserIdentity(param);
            requestBody = JsonUtils.hashtableToJsonObject(param);
        }
    }

    /**
     * Only status, themeId and songs are set by parseResponse; message keeps its default.
     */
    public static class SceneDetailResponse {
        public int status;
        public String message;
        public int themeId;
        public List<KGMusic> songs;
    }

}
