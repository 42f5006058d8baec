/*
 * Posts a JSON request for the audio of a list of background songs and returns the raw response.
 * fetchAlbumAudio creates its service anew on each call, reading the endpoint address from
 * key-value config with a built-in address as the fallback. It flattens the common request
 * parameters into a top-level JSON object and adds a "data" array of song ids.
 */
package com.zaltatro.android.aiRead.api;

import retrofit2.http.Body;
import retrofit2.http.POST;
import c.s;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.aiRead.entity.AIOpusBgMusicListModel;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumAudioLoader {

    public interface AlbumAudioService {
        @POST
        rx.Observable<s<okhttp3.ResponseBody>> requestAlbumAudio(@Body RequestBody body);
    }


    public static rx.Observable<s<okhttp3.ResponseBody>> fetchAlbumAudio(List<AIOpusBgMusicListModel.BGSongSummaryInfo> songSummaryList) {
        AlbumAudioService api = new c.t.a_2().b("aiRead").a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(c.a.a.i.a())
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.ALBUM_AUDIO_URL_KEY, "http://kmr.service.example/v3/album_audio/audio"))
                .a().b().a(AlbumAudioService.class);
        AlbumAudioService service = api;
        ApiParams params = ApiParams.create();
        // These parameters are not sent in the query string; the loop below copies each one into
        // the JSON body.
        Map<String, String> paramsMap = params.putAppId(new String[]{"appid"}).putVersion(new String[]{"clientver"}).putMid("mid")
                .putClientTime("clienttime").putParam("key", "").putAreaCode("area_code")
                .putParam("show_privilege", "1").putParam("is_publish", "1").putParam("show_album_info", "1").getParams();
        JSONObject jobj = new JSONObject();
        JSONArray jarr = new JSONArray();
        try {

            for (Iterator it = paramsMap.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
                jobj.put(entry.getKey(), entry.getValue());
            }
            // Two songs with mixsongid 11 and 22 produce
            // "data":[{"album_audio_id":11},{"album_audio_id":22}]; an empty list produces
            // "data":[].
            int dataSize = songSummaryList.size();
            for (int i = 0; i < dataSize; i++) {
                AIOpusBgMusicListModel.BGSongSummaryInfo info = songSummaryList.get(i);
                JSONObject obj = new JSONObject();
                obj.put("album_audio_id", info.getMixsongid());
                jarr.put(obj);
            }
            jobj.put("data", jarr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return service.requestAlbumAudio(RequestBody.create(MediaType.parse("application/json"), jobj.toString()));
    }
}
