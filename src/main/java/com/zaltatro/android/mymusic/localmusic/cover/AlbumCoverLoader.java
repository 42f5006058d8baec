/*
 * Fetches album cover URLs for a list of tracks with one GET request and parses the JSON reply
 * into ItemInfo entries. The request query carries an app id and a JSON array of album_audio_id
 * objects. fetchCovers builds the Retrofit client with CoverConverterFactory, so each response
 * body goes through the anonymous converter's parseCovers, which keeps only the sizable_cover
 * field of each data element. Both the request path and the parsing return null on failure instead
 * of throwing, so callers must handle null as well as an empty list.
 */
package com.zaltatro.android.mymusic.localmusic.cover;

import c.a.a.i;
import retrofit2.http.QueryMap;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.android.mymusic.model.ItemInfo;
import com.zaltatro.common.utils.CollectionUtils;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import c.Call;
import c.Converter;
import c.Response;
import c.Retrofit;

public class AlbumCoverLoader {
    /**
     * Supplies the converter that turns a cover response body into a List<ItemInfo>; createFactory
     * just returns a new instance.
     */
    public class CoverConverterFactory extends Converter.Factory {
        public CoverConverterFactory createFactory() {
            return new CoverConverterFactory();
        }

        /**
         * Returns the same cover-list converter whatever type or annotations are asked for, so
         * every endpoint of a client built with this factory is parsed as a cover list.
         */
        @Override
        public Converter<ResponseBody, List<ItemInfo>> a(Type type, Annotation[] annotations, Retrofit retrofit) {
            Converter<ResponseBody, List<ItemInfo>> converter = new Converter<ResponseBody, List<ItemInfo>>() {
                public List<ItemInfo> parseCovers(ResponseBody responseBody) throws IOException {
                    // The body is read into a string once, because it is needed both for the debug
                    // log and for JSON parsing.
                    String content = responseBody.string();
                    if (DebugLog.isEnabled()) {
                        DebugLog.debug("CoverDebug", "接口请求成功，结果：" + content);
                    }
                    List<ItemInfo> list = new ArrayList<>();
                    try {
                        JSONObject object = new JSONObject(content);
                        int status = object.optInt("status");
                        int error_code = object.optInt("error_code");
                        // Any status other than 1, including a missing status field (optInt gives
                        // 0), yields null rather than an empty list.
                        if (status != 1) {
                            return null;
                        }
                        // A missing or empty data array gives an empty list. Otherwise each
                        // element becomes one ItemInfo in the same order, and an element without
                        // sizable_cover still adds an entry whose cover is "".
                        JSONArray data = object.optJSONArray("data");
                        if (data != null) {
                            if (data.length() > 0) {
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject jsonObject = data.getJSONObject(i);
                                    if (jsonObject != null) {
                                        String cover = jsonObject.optString("sizable_cover");
                                        ItemInfo info = new ItemInfo();
                                        info.setCover(cover);
                                        list.add(info);
                                    }
                                }
                            }
                        }
                        return list;
                    } catch (Exception e) {
                        DebugLog.error(e);
                    }
                    return null;
                }

                @Override
                public List<ItemInfo> convert(ResponseBody obj) throws IOException {
                    return parseCovers(obj);
                }
            };
            return converter;
        }
    }

    private interface CoverApi {
        @retrofit2.http.GET
        Call<List<ItemInfo>> getCovers(@QueryMap Map<String, String> map);
    }

    /**
     * A null or empty input returns null without any network call.
     */
    public List<ItemInfo> fetchCovers(List<KGMusic> list) {
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        Retrofit build = new Retrofit.Builder()
                .b("cloudAlbumCover")
                .addConverterFactory(new CoverConverterFactory().createFactory())
                .a(i.a())
                .a(NetworkUtils.buildUrl(AppConstants.albumCoverUrl,
                        "https://cover.example/v1/album_audio/cover"))
                .a()
                .b();
        StringBuilder sb = new StringBuilder();
        sb.append("appid=").append(ConfigManager.getInstance().getValue(ConfigKeys.albumCoverAppId)).append("&data=");
        // Each track adds {"album_audio_id": id}; two tracks with ids 11 and 22 give
        // [{"album_audio_id":11},{"album_audio_id":22}]. A failed put still appends the empty
        // object, so the array length always equals the input size.
        JSONArray arr = new JSONArray();
        for (KGMusic music: list) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("album_audio_id", music.getAlbumAudioId());
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            arr.put(obj);
        }
        CoverApi coverApi = build.create(CoverApi.class);
        try {
            if (DebugLog.isEnabled()) {
                DebugLog.debug("CoverDebug", "接口本地变量初始化完毕，开始真正访问接口。");
            }
            // The TreeMap sorts parameters by key, so appid always comes before data in the query
            // string.
            Map<String, String> params = new TreeMap<>();
            params.put("appid",
                    ConfigManager.getInstance().getValue(ConfigKeys.albumCoverAppId));
            params.put("data",
                    arr.toString());
            Response<List<ItemInfo>> response = coverApi.getCovers(params).execute();
            // An HTTP error or a null parsed body (status not 1 or bad JSON) falls through to the
            // null return.
            if (response.isSuccessful() && response.body() != null) {
                return response.body();
            }
        } catch (Exception e) {
            DebugLog.debug("CoverDebug",
                    e.getMessage());
            e.printStackTrace();
        }
        return null;
    }
}
