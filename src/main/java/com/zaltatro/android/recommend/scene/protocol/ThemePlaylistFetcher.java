/*
 * Requests the recommended theme playlists from the recommend host and turns the reply into a
 * SceneListResponse. fetchThemePlaylists builds signed parameters with ThemeRequestParams and
 * sends them gzip-compressed as the POST body of ThemeApi.fetchThemes. ThemeConverterFactory is
 * handed to the client builder and supplies a converter that reads the body text and parses it
 * with parseThemePlaylists. The request also carries the local personal FM playlist when the
 * upload time stored in PersonalFmPreference is more than four hours old.
 */
package com.zaltatro.android.recommend.scene.protocol;

import android.text.format.DateUtils;

import c.a.a.i;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import c.f_2;
import c.s;
import c.t;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.personalfm.PersonalFmPlaylist;
import com.zaltatro.android.mymusic.MyMusicHelper;
import com.zaltatro.android.mymusic.personalfm.PersonalFmPreference;
import com.zaltatro.android.netmusic.bills.special.superior.protocol.SpecialRequestBase;
import com.zaltatro.android.recommend.scene.enity.ScenePlaylist;
import com.zaltatro.common.app.KGCommonApplication;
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

public class ThemePlaylistFetcher extends SpecialRequestBase {

    /**
     * Returns null when executing the call throws IOException, because listSceneResult then stays
     * null. Otherwise it returns the value taken from the result object, and a bad reply shows up
     * only as a non-1 status or an absent playlist list.
     */
    public SceneListResponse fetchThemePlaylists() {
        ThemeRequestParams params = new ThemeRequestParams(1);
        // The constructor has already run buildParams. Running it again rebuilds signedParams with
        // a fresh clienttime and key, and checks the four-hour upload window again.
        params.buildParams();

        t retrofit = new t.a_2()
                .b("recommend")
                .a(ThemeConverterFactory.create())
                .a(i.a())
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.RECOMMEND_HOST_KEY, "http://everydayrec.service.example//v1/gettheme_songidlist"))
                .a()
                .b();

        // The extra parameters from SpecialRequestBase are sent as headers. Content-Encoding is
        // set to gzip because the body comes from createGzipBody.
        Map<String, String> headers = buildExtraParams();
        headers.put("Content-Encoding", "gzip");

        // The body is the JSON text of signedParams, so buildParams must have filled signedParams
        // before this call.
        c.b_2<SceneListResponse> response = retrofit.a(ThemeApi.class)
                .fetchThemes(headers, SpecialRequestBase.createGzipBody(params.signedParams.toString()));
        s<SceneListResponse> listSceneResult = null;
        try {
            listSceneResult = response.a();
        } catch (IOException e) {

        }

        if (listSceneResult != null)
            return listSceneResult.d();

        return null;
    }

    /**
     * Holds the signed request JSON for one module id. Each buildParams call replaces signedParams
     * and resets includesClientPlaylist.
     */
    public static class ThemeRequestParams {
        JSONObject signedParams;

        private int moduleId;

        /**
         * True only when the latest buildParams run attached client_playlist.
         */
        public boolean includesClientPlaylist;

        public ThemeRequestParams(int moduleId) {
            this.moduleId = moduleId;
            buildParams();
        }

        public void buildParams() {
            // Hashtable rejects null keys and values, so a null appId, secret, area code or common
            // parameter makes put throw NullPointerException.
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            String appId = ConfigManager.getInstance().getString(AppConstants.APP_ID_KEY);
            String appSecret = ConfigManager.getInstance().getString(AppConstants.APP_SECRET_KEY);
            int clientver = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
            long clientTime = System.currentTimeMillis();
            Md5Utils md5 = new Md5Utils();
            // The key is the MD5 of appid, secret, version code and the millisecond time, joined
            // as text in that order. The same clientTime value is sent as clienttime.
            String key = md5.md5(appId + appSecret + String.valueOf(clientver) + String.valueOf(clientTime));

            params.put("appid", appId);
            params.put("clientver", clientver);
            params.put("platform", "android");
            params.put("clienttime", clientTime);
            params.put("key", key);
            params.put("module_id", moduleId);
            params.put("area_code", UserPrefs.getKey80Value());

            Map<String, String> results = MyMusicHelper.getCommonParams();
            // The common parameters are merged after the fixed ones, so a duplicate key from
            // getCommonParams overwrites the value set above.
            params.putAll(results);

            // 距上次上传超过四小时时附带本地歌单
            long lastUploadTime = PersonalFmPreference.getInstance().readLong("KEY_MAIN_SCENE_UPLOAD", 0L);
            includesClientPlaylist = false;
            // When nothing is stored, the default of 0 makes the difference equal to the whole
            // current time, so the playlist is attached. For example, a last upload five hours ago
            // gives 18,000,000 ms, which is above the 14,400,000 ms limit.
            if ((System.currentTimeMillis() - lastUploadTime) > DateUtils.HOUR_IN_MILLIS * 4) {
                PersonalFmPlaylist playlist = new PersonalFmPlaylist(0L);
                playlist.setMode(4);
                params.put("client_playlist", playlist.buildPlaylistJson(true, true));
                params.put("client_playlist_flag", playlist.isPlaylistFlagSet() ? 1 : 0);
                includesClientPlaylist = true;
            }

            // User identity fields are added last, just before the Hashtable is turned into the
            // JSON object stored in signedParams.
            RequestParams.putUserIdentity(params);
            signedParams = JsonUtils.hashtableToJsonObject(params);
        }

        public String toJsonString() {
            return signedParams.toString();
        }

        /**
         * Returns the first of the host values that NetworkUtils gives for the recommend host key,
         * with its own default address.
         */
        public String getThemeListUrl() {
            String url = "";
            url += NetworkUtils.getKeyValuesOrDefault(AppConstants.RECOMMEND_HOST_KEY, "http://everydayrec.service.example/v1/getthemelist")[0];
            return url;
        }
    }

    /**
     * Each converter it creates ignores the requested type and annotations and parses the body as
     * a theme list response.
     */
    public static final class ThemeConverterFactory extends f_2.a_2 {

        public static ThemeConverterFactory create() {
            return new ThemeConverterFactory();
        }

        private ThemeConverterFactory() {
        }

        @Override
        public f_2<ResponseBody, SceneListResponse> a(Type type, Annotation[] annotations, t retrofit) {

            return new f_2<ResponseBody, SceneListResponse>() {

                @Override
                public SceneListResponse a(ResponseBody value) throws IOException {
                    return parseBody(value);
                }

                public SceneListResponse parseBody(ResponseBody body) throws IOException {
                    // The whole body is read as a string before parsing. JSONException is caught
                    // inside parseThemePlaylists rather than passed up from here.
                    return parseThemePlaylists(body.string());
                }

            };
        }
    }

    /**
     * Always returns a non-null SceneListResponse. Status is read first and is 0 when absent. The
     * titles and playlists are filled only when status is 1 and a data object exists. A
     * JSONException, for example from malformed text, is printed and leaves whatever fields were
     * set before it.
     */
    public static SceneListResponse parseThemePlaylists(String json) {
        SceneListResponse response = new SceneListResponse();

        try {
            JSONObject jsonObject = new JSONObject(json);
            response.status = jsonObject.optInt("status");
            if (response.status != 1) {
                return response;
            } else {
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null) {
                    // The same OlexpIds string is stamped onto every playlist parsed below.
                    String expContent = data.optString("OlexpIds");
                    response.themeName = data.optString("theme_list_title");
                    response.message = data.optString("theme_list_sub_title");

                    JSONArray array = data.optJSONArray("theme_list");
                    List<ScenePlaylist> playlists = new ArrayList<>();
                    ScenePlaylist playlist;
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            playlist = ScenePlaylist.fromServerJson(array.getJSONObject(i));
                            // Entries for which fromServerJson returns null are skipped, so the
                            // list can be shorter than theme_list. A missing theme_list still
                            // yields an empty list.
                            if (playlist != null) {
                                playlist.setExpContent(expContent);
                                playlists.add(playlist);
                            }
                        }
                    }

                    response.playlists = playlists;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return response;
    }


    public interface ThemeApi {
        @POST
        c.b_2<SceneListResponse> fetchThemes(@HeaderMap Map<String, String> headers,
                                             @retrofit2.http.Body RequestBody body);
    }
}
