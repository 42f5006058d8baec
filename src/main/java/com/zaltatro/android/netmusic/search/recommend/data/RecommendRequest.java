/*
 * Sends a request for replacements for one album audio id and returns the raw JSON response text.
 * Each call builds its own Retrofit client from a configured URL, with a converter that reads
 * response bodies as strings. The JSON body carries a one-item data array, only_type 0, client
 * identity fields and an MD5 key computed from appid, appkey, version and time. The query
 * parameters are derived from the same body through ApiParams before the call is handed to
 * RecommendApi.
 */
package com.zaltatro.android.netmusic.search.recommend.data;

import c.Converter;
import c.Response;
import c.Retrofit;
import c.a.a.RxJavaCallAdapterFactory;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

public class RecommendRequest {

    /**
     * 搜索推荐替换歌曲的请求
     */
    public static Observable<Response<String>> requestAlbumAudioReplace(long albumAudioId) {
        // A new client is built on every call, and nothing is cached between calls.
        Retrofit mRetrofit = new Retrofit.Builder()
                .b("SEARCH_REPLACE_FORBIDDEN")
                .a(new Converter.Factory() {
                    @Override
                    public Converter<byte[], RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
                        // This request converter wraps byte arrays as text/plain, while
                        // postRecommend already passes a ready RequestBody.
                        return new Converter<byte[], RequestBody>() {
                            @Override
                            public RequestBody convert(byte[] value) throws IOException {
                                return RequestBody.create(MediaType.get("text/plain"), value);
                            }
                        };
                    }

                    @Override
                    public Converter<ResponseBody, String> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                        return new Converter<ResponseBody, String>() {
                            @Override
                            public String convert(ResponseBody value) throws IOException {
                                // string() reads the whole body into memory, so callers get raw
                                // JSON text of the kind RecommendResult.parse takes.
                                return value.string();
                            }
                        };
                    }
                })
                .a(RxJavaCallAdapterFactory.a()).a(NetworkUtils.getKeyValuesOrDefault(AppConstants.ALBUM_AUDIO_REPLACE_URL,
                        "http://api.music.example/v1/album_audio/replace")).a()
                .b();

        JSONObject jsonObject = new JSONObject();

        try {
            JSONArray array = new JSONArray();
            JSONObject item = new JSONObject();
            // For id 12345, the body starts as {"data":[{"album_audio_id":12345}],...}.
            item.put("album_audio_id", albumAudioId);
            array.put(item);
            jsonObject.put("data", array);

            jsonObject.put("only_type", 0);

            String appid = ConfigManager.getInstance().getConfigValue(AppConstants.APP_ID);
            String appkey = ConfigManager.getInstance().getConfigValue(AppConstants.APP_KEY);
            String ver = String.valueOf(DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
            String mid = StringUtils.formatMid(DisplayUtils.getDeviceId(KGCommonApplication.getContext()));
            // This is Unix time in seconds, and the same string is used in the signature and sent
            // as clienttime.
            String time = String.valueOf(System.currentTimeMillis() / 1000);
            String key = null;
            // The parts are joined with no separators, so appid "1", appkey "k", ver "9" and time
            // "100" sign the string "1k9100".
            String preSignStr = appid + appkey + ver + time;

            Md5Utils md5 = new Md5Utils();
            key = md5.getMd5(preSignStr);

            jsonObject.put("appid", appid);
            jsonObject.put("clientver", ver);
            jsonObject.put("mid", mid);
            jsonObject.put("clienttime", time);
            jsonObject.put("key", key);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        /**
         * 请求体
         */
        okhttp3.RequestBody body = okhttp3.RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonObject.toString());

        Map<String, String> queryParamMap = ApiParams.create().putBodyWriter(body).getParams();
        return mRetrofit.a(RecommendApi.class).postRecommend(queryParamMap, body);
    }
}
