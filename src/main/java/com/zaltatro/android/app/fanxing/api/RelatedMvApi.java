/*
 * Fetches MVs related to one audio id and turns the reply into FanxingRoomItem entries.
 * queryRelatedMv builds a Retrofit client whose converter factory runs parseMvResponse on the
 * body, signs the JSON built by buildRequestJson together with the common parameters from
 * buildHeaders, and posts it with those parameters as query values and a KG-TID header.
 * parseMvResponse copies the status and error fields and, only when status is 1, examines at most
 * the first eight videos in the first element of data. It drops videos without an mkv sd_hash,
 * without an h264 hd or sd hash, or repeating an earlier video id. Exceptions from the call come
 * back inside a result with a message and error code instead of being thrown.
 */
package com.zaltatro.android.app.fanxing.api;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.fanxing.spv.entity.FanxingRoomItem;
import com.zaltatro.android.common.entity.MvTagEntity;
import com.zaltatro.android.common.entity.MvUserEntity;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.statistics.error.ExceptionCodeUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.allinone.base.common.utils.JsonUtils;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import c.Call;
import c.Converter;
import c.Response;
import c.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public class RelatedMvApi {

    /**
     * status and errorCode mirror the response fields, errorMsg holds the error text or an
     * exception message, and mvList stays null unless a status 1 reply with a non-empty data array
     * parses without a JSONException.
     */
    public static class RelatedMvResult {
        public int status;
        public int errorCode;
        public String errorMsg;
        public List<FanxingRoomItem> mvList;
    }

    /**
     * Holds the app key, platform code and shared parameters from ApiParams; queryRelatedMv adds a
     * signature to this map and sends it as query values.
     */
    private static Map<String, String> buildHeaders() {
        return ApiParams.create().putAppKey().putPlatformCode1().putCommonParams().getParams();
    }

    /**
     * For audioId 123 the object holds data [{"album_audio_id":123}] and fields
     * "mkv,tags,h264,h265,channels,authors"; if a put fails, the exception is printed and the
     * partly filled object is returned.
     */
    private static String buildRequestJson(long audioId) {
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            JSONObject child = new JSONObject();
            child.put("album_audio_id", audioId);
            array.put(child);
            object.put("data", array);
            String fields = "mkv,tags,h264,h265,channels,authors";
            object.put("fields", fields);
            return object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    public static RelatedMvResult queryRelatedMv(long audioId) {
        // The URL handed to the builder is the configured RELATED_MV_URL value or the fixed
        // default, and RelatedMvConverterFactory makes the response body parse into
        // RelatedMvResult.
        Retrofit retrofit = new Retrofit.Builder()
                .b("RelatedMv")
                .addConverterFactory(new RelatedMvConverterFactory())
                .a(NetworkUtils
                        .getKeyValuesOrDefault(AppConstants.RELATED_MV_URL, "http://openapi.example/kmr/v1/audio/mv"))
                .a()
                .b();
        RelatedMvService service = retrofit.create(RelatedMvService.class);

        Map<String,String> headers = buildHeaders();
        String json = buildRequestJson(audioId);
        // The signature covers the parameter map and this exact JSON string, which is also the
        // body sent below, so neither may change after signing; it is then added to the same map
        // it was computed from.
        headers.put("signature", NetworkUtils.signUrlWithSuffix(DisplayUtils.getSignKey(), headers, json));
        Map<String, String> customHeaders = new HashMap<>();
        // Goes out as an HTTP header through @HeaderMap, while the signed parameter map goes out
        // as query values through @QueryMap.
        customHeaders.put("KG-TID", "41");
        try {
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
            // Any exception from building the body or making the call is printed and returned
            // inside a new result with errorMsg and an ExceptionCodeUtil code, leaving status 0
            // and mvList null.
            Response<RelatedMvResult> response = service.postRelatedMv(customHeaders, headers, body).a();
            return response.d();
        } catch (Exception e) {
            e.printStackTrace();
            RelatedMvResult result = new RelatedMvResult();
            result.errorMsg = e.getMessage();
            result.errorCode = ExceptionCodeUtil.getErrorCode(e);
            return result;
        }
    }

    public interface RelatedMvService {
        @POST
        Call<RelatedMvResult> postRelatedMv(@HeaderMap Map<String, String> headers,
                                            @QueryMap Map<String,String> params,
                                            @Body RequestBody body);
    }

    /**
     * The same kind of converter is returned whatever the type argument; it reads the whole body
     * as a string and fills a fresh RelatedMvResult, with JSON errors recorded in that result
     * rather than thrown.
     */
    public static class RelatedMvConverterFactory extends Converter.Factory {

        @Override
        public Converter<ResponseBody, RelatedMvResult> a(Type type,
                Annotation[] annotations, Retrofit retrofit) {
            return new Converter<ResponseBody, RelatedMvResult>() {
                @Override
                public RelatedMvResult convert(ResponseBody value) throws IOException {
                    RelatedMvResult result = new RelatedMvResult();
                    parseMvResponse(result, value.string());
                    return result;
                }
            };
        }
    }

    /**
     * An empty body leaves out untouched. status, error_code and error are copied with defaults
     * before the strict getInt, so a reply without status throws JSONException and ends with
     * errorMsg set and errorCode 1000187.
     */
    private static void parseMvResponse(RelatedMvResult out, String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }

        JSONArray videoArray;
        try {
            //解析mv视频信息
            JSONObject json = new JSONObject(result);
            out.status = json.optInt("status");
            out.errorCode = json.optInt("error_code");
            out.errorMsg = json.optString("error");
            int status = json.getInt("status");
            // Only status 1 continues; any other value keeps the copied fields and leaves mvList
            // null.
            if (status != 1) {
                return;
            }
            //获取video数据
            JSONArray array = json.getJSONArray("data");
            if (array == null || array.length() <= 0) {
                return;
            }
            // Videos come only from the first element of data, which must itself be an array or a
            // JSONException ends parsing.
            videoArray = array.getJSONArray(0);

            ArrayList<FanxingRoomItem> mvList = new ArrayList<>();
            for (int i = 0, len = videoArray.length(); i < len; i++) {
                // Caps the scan at indexes 0 to 7, so at most eight videos are examined even if
                // fewer pass the filters below; with twelve videos, the last four are never read.
                if (i >= 8) {
                    break;
                }
                JSONObject videoData = videoArray.getJSONObject(i);
                if (videoData == null) {
                    continue;
                }
                FanxingRoomItem entity = new FanxingRoomItem();
                if (videoData.has("is_short")) {
                    entity.setIsShort(videoData.getInt("is_short"));
                }
                if (videoData.has("play_times")) {
                    int playTimes = videoData.getInt("play_times");
                    entity.setPlayTimes(playTimes);
                }
                if (videoData.has("hdpic")) {
                    String imgUrl = videoData.getString("hdpic");
                    entity.setCoverUrl(imgUrl);
                }

                //只取sd_hash，sd_width,sd_height 来显示mv长宽，sd_hash不存在就不添加进去，默认给160x90尺寸。
                JSONObject object = videoData.optJSONObject("mkv");
                // Either size being 0 or negative resets both, so sd_width 640 with sd_height 0
                // becomes 160 by 90.
                if (object != null) {
                    if (object.has("sd_hash") && !object.isNull("sd_hash")) {
                        entity.setMkvHash(object.getString("sd_hash"));
                    }
                    entity.setWidth(object.optInt("sd_width"));
                    entity.setHeight(object.optInt("sd_height"));

                    if (entity.getWidth() <= 0 || entity.getHeight() <= 0) {
                        entity.setWidth(160);
                        entity.setHeight(90);
                    }
                } else {
                    //没有mkv信息时默认长宽
                    entity.setWidth(160);
                    entity.setHeight(90);
                }

                // An sd_hash that is present but JSON null counts as missing, because the isNull
                // check above never copied it.
                if (TextUtils.isEmpty(entity.getMkvHash())) {
                    continue;
                }

                //解析h264
                JSONObject h264 = videoData.optJSONObject("h264");
                if (h264 != null) {
                    // optString gives an empty string for a missing hash, so a video lacking both
                    // hd_hash and sd_hash here fails the check before mvList.
                    entity.setLdHash(h264.optString("ld_hash"));
                    entity.setLdFileSize(h264.optInt("ld_filesize"));
                    entity.setLdBitrate(h264.optInt("ld_bitrate"));
                    entity.setSdHash(h264.optString("sd_hash"));
                    entity.setSdFileSize(h264.optInt("sd_filesize"));
                    entity.setSdBitrate(h264.optInt("sd_bitrate"));
                    entity.setQhdHash(h264.optString("qhd_hash"));
                    entity.setQhdFileSize(h264.optInt("qhd_filesize"));
                    entity.setQhdBitrate(h264.optInt("qhd_bitrate"));
                    entity.setHdHash(h264.optString("hd_hash"));
                    entity.setHdFileSize(h264.optInt("hd_filesize"));
                    entity.setHdBitrate(h264.optInt("hd_bitrate"));
                    entity.setFhdHash(h264.optString("fhd_hash"));
                    entity.setFhdFileSize(h264.optInt("fhd_filesize"));
                    entity.setFhdBitrate(h264.optInt("fhd_bitrate"));
                }
                entity.setAlbumAudioId(videoData.optInt("album_audio_id"));
                JSONObject channels = videoData.optJSONObject("channels");
                if (channels != null) {
                    entity.setChannelName(channels.optString("name"));
                    entity.setChannelId((long) channels.optInt("id"));
                }
                if (videoData.has("publish_time")) {
                    entity.setPublishTime(videoData.getString("publish_time"));
                }
                if (videoData.has("video_id")) {
                    // The duplicate check below only compares ids for videos that have this field.
                    entity.setVideoId(JsonUtils.optLong(videoData, "video_id"));
                }
                JSONArray authors = videoData.optJSONArray("authors");
                if (authors != null && authors.length() > 0) {
                    ArrayList<MvUserEntity> authorList = new ArrayList<>();
                    for (int author_i = 0; author_i < authors.length(); author_i++) {
                        MvUserEntity userEntity = new MvUserEntity();
                        // getJSONObject throws for an author element that is not an object, which
                        // aborts the whole parse and leaves mvList unset.
                        JSONObject jsonObject = authors.getJSONObject(author_i);
                        userEntity.setAvatar(jsonObject.optString("sizable_avatar"));
                        userEntity.setAuthorId(jsonObject.optInt("author_id"));
                        userEntity.setAuthorName(jsonObject.optString("author_name"));
                        userEntity.setPublish(jsonObject.optInt("is_publish") == 1);
                        authorList.add(userEntity);
                    }
                    entity.setAuthors(authorList);
                }

                if (videoData.has("mv_name")) {
                    entity.setMvName(videoData.getString("mv_name"));
                }
                if (videoData.has("user_id")) {
                    entity.setUserId(JsonUtils.optLong(videoData, "user_id"));
                }
                if (videoData.has("remark")) {
                    entity.setRemark(videoData.getString("remark"));
                }
                if (videoData.has("singer")) {
                    entity.setSinger(videoData.getString("singer"));
                }
                if (videoData.has("duration") && !videoData.isNull("duration")) {
                    long duration = videoData.getLong("duration");
                    entity.setDuration(duration);
                }
                if (videoData.has("collection_total") && !videoData.isNull("collection_total")) {
                    entity.setCollectionTotal(videoData.getInt("collection_total"));
                }
                if (videoData.has("is_short") && !videoData.isNull("is_short")) {
                    entity.setShortType(videoData.getInt("is_short"));
                }
                if (videoData.has("user_name")) {
                    entity.setUserName(videoData.getString("user_name"));
                }
                if (videoData.has("user_avatar") && !videoData.isNull("user_avatar")) {
                    entity.setUserAvatar(videoData.getString("user_avatar"));
                }
                if (videoData.has("desc") && !videoData.isNull("desc")) {
                    entity.setDescription(videoData.getString("desc"));
                }

                // 是否为UGC 1，是；0，否
                entity.isUgc = videoData.optInt("is_ugc") == 1;
                JSONArray tagsArray = videoData.optJSONArray("tags");
                if (tagsArray != null && tagsArray.length() > 0) {
                    List<MvTagEntity> tags = new ArrayList<>();
                    for (int i1 = 0; i1 < tagsArray.length(); i1++) {
                        // Tag elements that are not objects are skipped instead of ending the
                        // parse, unlike author elements.
                        JSONObject tagObject = tagsArray.optJSONObject(i1);
                        if (tagObject != null) {
                            MvTagEntity tagEntity = new MvTagEntity();
                            tagEntity.tagId = tagObject.optInt("tag_id");
                            tagEntity.tagName = tagObject.optString("tag_name");
                            tags.add(tagEntity);
                        }
                    }
                    entity.setTags(tags);
                }

                String hdHash = entity.getHdHash();
                String sdHash = entity.getSdHash();
                // Only entries with a non-empty h264 hd or sd hash reach mvList.
                if (!TextUtils.isEmpty(hdHash) || !TextUtils.isEmpty(sdHash)) {
                    // 保证不存在重复的数据
                    if (mvList.size() > 0) {
                        boolean exist = false;

                        for (FanxingRoomItem item : mvList) {
                            // A repeat is judged by video id only when this video has a video_id
                            // field, so entries without one are never counted as repeats; of two
                            // videos with video_id 42, only the first is kept.
                            if (videoData.has("video_id") && item.getVideoId() == entity.getVideoId()) {
                                exist = true;
                                break;
                            }
                        }
                        if (!exist) {
                            mvList.add(entity);
                        }
                    } else {
                        mvList.add(entity);
                    }
                }
            }
            // Set only after the loop finishes, so a JSONException midway leaves mvList null
            // rather than partly filled.
            out.mvList = mvList;
        } catch (JSONException e) {
            DebugLog.logThrowable("Error", (Throwable) e);
            out.errorMsg = e.getMessage();
            // Any JSONException is logged and reported as error code 1000187 with its message,
            // overwriting the errorMsg copied earlier.
            out.errorCode = 1000187;
        }
    }
}
