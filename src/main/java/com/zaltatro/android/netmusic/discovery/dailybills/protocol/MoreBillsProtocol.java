/*
 * Fetches more recommended songs for the daily-recommendation list, given the ids of the songs
 * already shown. requestMoreBills builds a signed query map and a separate JSON body holding
 * client identity, those ids and the local personal FM playlist, then posts both. The nested
 * converter parses the reply into a MoreBillsResponse whose result holds the songs. A failed call
 * returns null, and a failed status or missing data leaves result null, so callers need to check
 * for a null response, isSuccess and getResult.
 */
package com.zaltatro.android.netmusic.discovery.dailybills.protocol;

import android.content.Context;

import c.Call;
import c.Converter;
import c.Response;
import c.Retrofit;
import c.a.a.i;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.personalfm.PersonalFmPlaylist;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.mymusic.MyMusicHelper;
import com.zaltatro.android.netmusic.bills.special.superior.protocol.SpecialRequestBase;
import com.zaltatro.android.netmusic.discovery.dailybills.DailyBillsData;
import com.zaltatro.android.netmusic.discovery.dailybills.DailyBillsParser;
import com.zaltatro.android.netmusic.discovery.flow.zone.utils.ZoneSignature;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.RequestParams;
import com.zaltatro.common.utils.StringUtils;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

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

public class MoreBillsProtocol extends SpecialRequestBase {

    public MoreBillsResponse requestMoreBills(Context context, List<Long> songIds) {
        // Built on every call with MoreBillsConverterFactory, so responses go through
        // parseResponse. The endpoint comes from NetworkUtils by key, with a built-in default.
        Retrofit retrofit = new Retrofit.Builder().b("playlist")
                .a(new MoreBillsConverterFactory())
                .a(i.a())
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.DAILY_RECOMMEND_MORE_URL,
                        "http://recommend.example/everyday/api/v1/more")).a().b();

        Map<String, String> headers = buildExtraParams();
        // Added before the body is created, so the same headers map reaches both the body builder
        // and the call.
        if (UserPrefs.isFakeIdEnabled()) {
            headers.put("KG-FAKE", UserPrefs.getUserId() + "");
        }

        // This object becomes the request body, and unlike parMap it is not covered by the
        // signature.
        JSONObject params = new JSONObject();
        Hashtable<String, Object> parMap = new Hashtable<>();

        String kgAppid = ConfigManager.getInstance().getConfig(AppConstants.APP_ID);
        String kgKey = ConfigManager.getInstance().getConfig(AppConstants.APP_KEY);
        String kgVersion = String.valueOf(DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
        // Whole seconds; the same value goes into both the query map and the body.
        String kgClientTime = String.valueOf(System.currentTimeMillis() / 1000);
        String kgs = kgAppid + kgKey + kgVersion + kgClientTime;
        String kgKey2 = new Md5Utils().getMd5(kgs);
        String kgMid = StringUtils.toMid(DisplayUtils.getDeviceId(KGCommonApplication.getContext()));

        RequestParams.putUserIdentity(parMap);

        parMap.put("appid", kgAppid);
        parMap.put("clientver", kgVersion);
        parMap.put("clienttime", Long.valueOf(kgClientTime));

        RequestParams.putUserIdentity(parMap);
        parMap.put("platform", "android");
        parMap.put("dfid", PreferenceManager2.getInstance().getDfid());
        parMap.putAll(MyMusicHelper.getCommonParams());

        try {
            // appid and clientver are strings in the query map but are converted to integers here.
            params.put("appid", Integer.valueOf(kgAppid));
            params.put("clientver", Integer.valueOf(kgVersion));
            params.put("platform", "android");
            params.put("clienttime", Long.valueOf(kgClientTime));
            // key is the MD5 of appid, app key, version and client time joined in that order.
            params.put("key", kgKey2);
            params.put("userid", UserPrefs.getUserId());
            params.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));
            params.put("area_code", UserPrefs.getKey80Value());

            JSONArray currentLists = new JSONArray();
            // songIds must not be null. Each id becomes an object in current_lists, so ids 5 and 7
            // give [{"songid":5},{"songid":7}].
            for (Long songId : songIds) {
                JSONObject song = new JSONObject();
                song.put("songid", songId);
                currentLists.put(song);
            }
            params.put("current_lists", currentLists);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Signed after every query parameter is in parMap; none of the body fields are part of the
        // signature.
        parMap.put("signature", ZoneSignature.sign(parMap,
                ConfigManager.getInstance().getConfig(ConfigKeys.SIGNATURE_KEY)));

        // The playlist is attached on every call, with no time gate.
        PersonalFmPlaylist playlist = new PersonalFmPlaylist(0L);
        playlist.setMode(4);
        JSONArray playListJsonData = playlist.buildPlaylistJson(true, true);
        try {
            params.put("client_playlist", playListJsonData);
            params.put("client_playlist_flag", playlist.isPlaylistFlagSet() ? 1 : 0);
        } catch (JSONException ignored) {
        }

        RequestBody body = createGzipBodyWithHeaders(params.toString(), headers);
        Response<MoreBillsResponse> response = null;
        try {
            // Any exception while creating or running the call is printed and leaves response
            // null, so the method returns null.
            response = retrofit.a(MoreBillsApi.class).fetchMore(headers, parMap, body).a();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response != null ? response.d() : null;
    }

    interface MoreBillsApi {

        @POST
        Call<MoreBillsResponse> fetchMore(
                @HeaderMap Map<String, String> headers,
                @QueryMap Map<String, Object> parMap,
                @Body RequestBody body
        );

    }

    class MoreBillsConverterFactory extends Converter.Factory {

        @Override
        public Converter<ResponseBody, MoreBillsResponse> a(
                Type type,
                Annotation[] annotations,
                Retrofit retrofit) {
            return new Converter<ResponseBody, MoreBillsResponse>() {
                @Override
                public MoreBillsResponse convert(ResponseBody body) throws IOException {
                    String responseString = body.string();
                    MoreBillsResponse response = new MoreBillsResponse();
                    parseResponse(responseString, response);
                    return response;
                }
            };
        }

        private void parseResponse(String json, MoreBillsResponse data) {

            if (data == null) {
                return;
            }

            try {
                JSONObject object = new JSONObject(json);
                data.status = object.optInt("status");
                // Stops on any status other than 1, leaving result null.
                if (!data.isSuccess()) {
                    return;
                }

                JSONObject dataJsonObject = object.optJSONObject("data");
                if (dataJsonObject == null) {
                    return;
                }

                // Read once and passed to the parsing of every song.
                String OlexpIds = dataJsonObject.optString("OlexpIds");

                JSONArray song_list = dataJsonObject.optJSONArray("song_list");
                if (song_list == null) {
                    return;
                }

                List<KGSong> songList = new ArrayList<>();
                KGSong song;
                // Null entries are skipped, and each kept song is marked with source type 22.
                for (int i = 0; i < song_list.length(); i++) {
                    JSONObject songJson = song_list.optJSONObject(i);
                    if (songJson != null) {
                        song = DailyBillsParser.parseSong(songJson, true, OlexpIds);
                        song.setSourceType(22);
                        songList.add(song);
                    }
                }

                // result is set only when song_list exists; an empty array still yields a result
                // holding an empty list.
                DailyBillsData.SongsResult result = new DailyBillsData.SongsResult();
                result.setSongs(songList);
                data.result = result;

            } catch (JSONException e) {
                // A parse error after status is read keeps that status but leaves result null.
                e.printStackTrace();
            }
        }
    }

    public static class MoreBillsResponse {

        /**
         * Package-private; code outside the package reads these fields through isSuccess and
         * getResult.
         */
        int status;
        DailyBillsData.SongsResult result;

        public boolean isSuccess() {
            return status == 1;
        }

        public DailyBillsData.SongsResult getResult() {
            return result;
        }
    }

}
