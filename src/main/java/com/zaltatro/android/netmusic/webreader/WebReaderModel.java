/*
 * Builds the network calls for fetching an article's paragraphs and for synthesizing one text into
 * speech. fetchCleanArticle returns an Observable that the presenter subscribes to.
 * synthesizeSegment runs on the caller's thread, here VoiceGenerator's handler thread. It returns
 * a failure segment rather than throwing when an IOException or a bad JSON error body occurs.
 * Synthesized audio is cached under StoragePaths.webReaderDir, keyed by index and voice settings,
 * and a cache hit returns without any request.
 */
package com.zaltatro.android.netmusic.webreader;

import c.s;
import c.t;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;

import okhttp3.ResponseBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebReaderModel {

    public static rx.Observable<s<ArticleResult>> fetchCleanArticle(String url) {

        t retrofit = new t.a_2()
                .b("WebReaderModel")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(c.a.a.i.a())
                .a(ConfigManager.getInstance().getConfig(AppConstants.WEB_READER_CLEAN_ARTICLE))
                .a()
                .b();

        // 构建请求JSON
        JSONObject json = new JSONObject();
        try {
            // The "html" field carries the URL passed in.
            json.put("html", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json.toString());

        // The query map is built from the same JSON string that becomes the body.
        Map<String, String> queryMap = ApiParams.create()
                .appId(new String[]{"appid"})
                .putClientVer(new String[]{"clientver"})
                .putClientTime("clienttime")
                .putMid("mid")
                .put("uuid", PreferenceManager2.getInstance().getUuid())
                .put("dfid", PreferenceManager2.getInstance().getDfid())
                .withBody(json.toString())
                .build();

        return retrofit.a(WebReaderApi.class).cleanArticle(queryMap, body);
    }

    public static VoiceSegment synthesizeSegment(int index, VoiceConfig params, String text) {

        // The segment records this copy; VoiceGenerator compares it with its current params
        // through isSameAs to discard segments made with old settings.
        VoiceConfig copyParams = VoiceConfig.copyOf(params);

        // The key holds the same four values, in the same order, as the spd, pid, vol and per
        // fields sent below. Example: index 3, values 5, 2, 7 and person "x" give "3_5_2_7_x".
        String cacheKey = WebReaderModel.buildCacheKey(index, params.getSpeed().getSpeedValue(),
                params.getSpeedValue(),
                params.getToneValue(),
                params.getPerson().getKey());

        // 先尝试从缓存目录读取
        String cacheFilePath = StoragePaths.webReaderDir + cacheKey;
        // A cached file is returned as a success without any network call.
        if (FileUtils2.exists(cacheFilePath)) {
            if (DebugLog.DEBUG) {
                DebugLog.d("WebReaderModel", "webReader cache file : " + cacheFilePath);
            }

            VoiceSegment segment = new VoiceSegment();
            segment.setSuccess(true);
            segment.setPath(cacheFilePath);
            segment.setParams(copyParams);
            segment.setIndex(index);

            return segment;
        }

        t retrofit = new t.a_2()
                .b("WebReaderModel")
                .a(c.a.a.i.a())
                .a(ConfigManager.getInstance().getConfig(AppConstants.WEB_READER_TEXT_TO_SPEECH))
                .a()
                .b();

        // 构建请求JSON
        JSONObject json = new JSONObject();

        try {
            json.put("text", text);
            json.put("spd", params.getSpeed().getSpeedValue());
            json.put("pid", params.getSpeedValue());
            json.put("vol", params.getToneValue());
            json.put("per", params.getPerson().getKey());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json.toString());

        Map<String, String> queryMap = ApiParams.create()
                .appId(new String[]{"appid"})
                .putClientVer(new String[]{"clientver"})
                .putClientTime("clienttime")
                .putMid("mid")
                .put("uuid", PreferenceManager2.getInstance().getUuid())
                .put("dfid", PreferenceManager2.getInstance().getDfid())
                .withBody(json.toString())
                .build();

        c.b_2<ResponseBody> response = retrofit.a(WebReaderApi.class).synthesizeVoice(queryMap, body);
        try {
            s<ResponseBody> res = response.a();
            // A missing or unsuccessful response becomes a failure segment carrying this index and
            // params.
            if (res == null || !res.c()) {
                return createFailedSegment(index, copyParams);
            }
            ResponseBody voice = res.d();
            if (voice == null || voice.string() == null) {
                if (voice != null) {
                    voice.close();
                }
                return createFailedSegment(index, copyParams);
            }
            // In this branch the bytes are written to the cache path and a success segment is
            // returned.
            if (MediaType.get("audio/mpeg").equals(voice.string())) {

                byte[] audio = voice.bytes();

                // Same key as cacheKey above, so the next call with this index and these settings
                // hits the cache.
                String filePath = StoragePaths.webReaderDir + WebReaderModel.buildCacheKey(index, params.getSpeed().getSpeedValue(),
                        params.getSpeedValue(),
                        params.getToneValue(),
                        params.getPerson().getKey());

                FileUtils2.writeBytes(filePath, audio);

                VoiceSegment voiceData = new VoiceSegment();
                voiceData.setSuccess(true);
                voiceData.setPath(filePath);
                voiceData.setParams(copyParams);
                voiceData.setIndex(index);

                return voiceData;

            } else if (MediaType.get("application/json; charset=utf-8").equals(voice.string())) {

                byte[] json1 = voice.bytes();
                String jsonString = new String(json1);
                try {

                    // optString and optInt give "" and 0 for missing keys, so a partial error body
                    // still yields a failure segment.
                    JSONObject data = new JSONObject(jsonString);
                    VoiceSegment failedSegment = new VoiceSegment();
                    failedSegment.setSuccess(false);
                    failedSegment.setData(data.optString("data"));
                    failedSegment.setErrorMessage(data.optString("errmsg"));
                    failedSegment.setErrorCode(data.optInt("errcode"));
                    failedSegment.setParams(copyParams);
                    failedSegment.setIndex(index);

                    return failedSegment;

                } catch (JSONException e) {
                    e.printStackTrace();
                    return createFailedSegment(index, copyParams);
                }
            } else {
                // Any other case closes the body and reports failure.
                voice.close();
                return createFailedSegment(index, copyParams);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only after an IOException in the request or while reading the body.
        return createFailedSegment(index, copyParams);
    }

    /**
     * 构建缓存key
     */
    private static String buildCacheKey(int index, int spd, int pid, int vol, String per) {
        // Fields are joined with underscores in the order index, spd, pid, vol, per.
        return String.valueOf(index) + "_" +
                String.valueOf(spd) + "_" +
                String.valueOf(pid) + "_" +
                String.valueOf(vol) + "_" +
                per;
    }

    private static VoiceSegment createFailedSegment(int index, VoiceConfig copyParams) {

        VoiceSegment failSegment = VoiceSegment.createFailure();
        failSegment.setParams(copyParams);
        failSegment.setIndex(index);

        return failSegment;
    }

}
