/*
 * Builds and sends the two web-reader network requests. requestCleanArticle posts page HTML as
 * JSON and returns an Observable of the parsed article, leaving threading to the subscriber.
 * synthesizeSpeech turns one text segment into an audio file. It first looks for a cached file
 * named from the segment index and voice settings. Otherwise it signs and posts the text
 * synchronously, writes an MP3 reply to that same path, and maps a JSON reply or any other outcome
 * to a VoiceResult tagged with the index and a config copy.
 */
package com.zaltatro.android.aiRead.make.webreader;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.StringUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import rx.Observable;

/**
 * AI网页朗读API接口
 */
public class AIWebReaderApi {
    /**
     * 提取文章内容
     *
     * @param html  原文字符串
     */
    public static Observable<Response<AIArticleResult>> requestCleanArticle(String html) {
        c.t retrofit = new c.t.a_2().b(
                "AIWebReaderModel").a(retrofit2.converter.gson.GsonConverterFactory.create()).a(c.a.a.i.a()).a(ConfigManager.getInstance().getConfig(
                AppConstants.AI_READ_CLEAN_ARTICLE_URL)).a().b();
        JSONObject json = new JSONObject();
        try {
            json.put("html", html);
            // split comes from the VoiceConfig in the aiRead.config package, a different class
            // from the webreader VoiceConfig used by synthesizeSpeech.
            json.put("split", com.zaltatro.android.aiRead.config.VoiceConfig.configuredRate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MediaType JSON = MediaType.parse("application/json;charset=utf-8");
        RequestBody body = RequestBody.create(JSON, json.toString());
        // The query parameters are built after the body because putBodyWriter receives it, and
        // that same body instance is the one sent in the return statement.
        Map<String, String> paramMap = ApiParams.create().
                putAppId(new String[]{"appid"}).
                putClientVer(new String[]{"clientver"}).
                putClientTime("clienttime").
                putMid("mid").
                putParam("uuid", PreferenceManager2.getInstance().getUuid()).
                putParam("dfid", PreferenceManager2.getInstance().getDfid()).
                putBodyWriter(body).getParams();
        return retrofit.create(IRead.class).fetchArticle(paramMap, body);
    }


    /**
     * Blocks the calling thread for the network call, so it must not run on the Android main
     * thread. Every outcome returns a VoiceResult carrying index and copyConfig. A cache hit or an
     * MP3 reply gives success with a file path, a JSON reply gives a server-described failure, and
     * anything else gives buildFailureResult.
     */
    public static VoiceResult synthesizeSpeech(int index, VoiceConfig config, String text) {
        VoiceConfig copyConfig = VoiceConfig.copyOf(config);
        // The name depends on index, speed level, tone, volume and person name but not on the
        // text. A file written for one page's segment would therefore match another page's segment
        // at the same index and settings. The presenter deletes webReaderDir on construction,
        // release and resetAndClear.
        String filePath = StoragePaths.webReaderDir + buildCacheFileName(index
                , config.getSpeed().getLevel(), config.getTone(), config.getVolume(), config.getPerson().getName());
        // A cache hit returns success without any request; changing any of the four voice settings
        // changes the name and forces a new synthesis.
        if (FileUtils2.exists(filePath)) {
            if (DebugLog.enabled) {
                DebugLog.d("TAG", "webReader cache file : textToSoundByBaiDu:::" + filePath);
            }
            VoiceResult result = new VoiceResult();
            result.setSuccess(true);
            result.setFilePath(filePath);
            result.setConfig(copyConfig);
            result.setIndex(index);
            return result;
        }
        Map<String, String> param = createParamBuilder()
                .putUid("userid")
                .putToken(new String[]{"token"}).getParams();
        JSONObject json = new JSONObject();
        try {
            json.put("tex", text);
            // per is the person name parsed as an integer, with 0 passed as the fallback for a
            // non-numeric name.
            json.put("per", StringUtils.parseInt(config.getPerson().getName(), 0));
            json.put("spd", config.getSpeed().getLevel());
            json.put("pit", config.getTone());
            json.put("vol", config.getVolume());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The signature covers every query parameter plus the JSON string, so it comes only after
        // all params are in place. The body below is built from the same json.toString() output;
        // changing either afterwards would make them disagree.
        param.put("signature", NetworkUtils.signUrlWithSuffix(DisplayUtils.getSignKey(), param,
                json.toString()));
        c.t retrofit = new c.t.a_2().b(
                "AIWebReaderModel").a(retrofit2.converter.gson.GsonConverterFactory.create()).a(c.a.a.i.a()).a(NetworkUtils.
                getKeyValuesOrDefault(AppConstants.AI_READ_TEXT_TO_AUDIO_URL, "https://longebook.example/v1/production/text2audio"
                )).a().b();
        MediaType JSON = MediaType.parse("application/json;charset=utf-8");
        RequestBody body = RequestBody.create(JSON, json.toString());
        Call<ResponseBody> call = retrofit.create(IRead.class).fetchVoice(param, body);
        try {
            Response<ResponseBody> response = call.execute();
            if (response != null && response.isSuccessful()) {
                ResponseBody responseBody = response.body();
                if (responseBody != null && responseBody.contentType() != null) {
                    // MediaType.equals compares the whole type string, so only exactly audio/mpeg
                    // or audio/mp3 with no parameters counts as audio.
                    if (MediaType.get("audio/mpeg").equals(responseBody.contentType()) || MediaType.get("audio/mp3").equals(responseBody.contentType())) {
                        // The name is rebuilt here and matches the filePath computed above.
                        String file = StoragePaths.webReaderDir + buildCacheFileName(index
                                , config.getSpeed().getLevel(), config.getTone(), config.getVolume(), config.getPerson().getName());
                        // The whole reply is read into memory and written to the cache path, so a
                        // later call with the same index and settings hits the cache.
                        FileUtils2.writeBytes(file, responseBody.bytes());
                        VoiceResult result = new VoiceResult();
                        result.setSuccess(true);
                        result.setFilePath(file);
                        result.setConfig(copyConfig);
                        result.setIndex(index);
                        return result;
                    } else if (MediaType.get("application/json; charset=utf-8").equals(responseBody.contentType())) {
                        String rs = new String(responseBody.bytes());
                        try {
                            JSONObject jsonObject = new JSONObject(rs);
                            VoiceResult voiceResult = new VoiceResult();
                            voiceResult.setSuccess(false);
                            // The error reply is mapped field by field: data into cacheKey, errmsg
                            // into text and errcode into retryCount.
                            voiceResult.setCacheKey(jsonObject.optString("data"));
                            voiceResult.setText(jsonObject.optString("errmsg"));
                            voiceResult.setRetryCount(jsonObject.optInt("errcode"));
                            voiceResult.setConfig(copyConfig);
                            voiceResult.setIndex(index);
                            return voiceResult;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return buildFailureResult(index, copyConfig);
                        }
                    }
                    // Reached only for content types matching neither branch; the body is closed
                    // and the method ends in the final failure return.
                    responseBody.close();
                } else {
                    if (responseBody != null) {
                        responseBody.close();
                    }
                    return buildFailureResult(index, copyConfig);
                }
            } else {
                return buildFailureResult(index, copyConfig);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return buildFailureResult(index, copyConfig);
        }
        return buildFailureResult(index, copyConfig);
    }

    /**
     * The failed result still carries the segment index and config, so the receiver can tell which
     * segment failed.
     */
    private static VoiceResult buildFailureResult(int index, VoiceConfig config) {
        VoiceResult result = VoiceResult.failure();
        result.setConfig(config);
        result.setIndex(index);
        return result;
    }

    /**
     * For example, index 3, speed 5, tone 5, volume 9 and person "p" give "3_5_5_9_p".
     */
    private static String buildCacheFileName(int index, int speedValue, int toneValue,
                                             int volumeValue, String soundPerson) {
        return String.valueOf(index) + "_" + String.valueOf(speedValue) + "_" + String.valueOf
                (toneValue) + "_" + String.valueOf(volumeValue) + "_" +
                soundPerson;
    }


    public static ApiParams createParamBuilder() {
        return ApiParams.create().putCommonParams();
    }
}
