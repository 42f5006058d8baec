/*
 * Requests MVs related to a given video and turns the reply into MV objects. requestRelated posts
 * a JSON body naming the video id and hash, with a signed query that includes a module id: "1"
 * from getRelatedMvList and "2" from getRelatedForEntity. getRelatedMvList runs the request itself
 * and hands the body to parseRelatedResponse. getRelatedForEntity returns the call to its caller,
 * and parseRelatedList parses a body fetched elsewhere. isRelatedEnabled reports a config switch
 * for the feature.
 */
package com.zaltatro.android.mv.protocol;

import android.text.TextUtils;

import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import c.s;
import c.t;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.fanxing.spv.entity.FanxingRoomItem;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.entity.MvUserEntity;
import com.zaltatro.android.netmusic.bills.special.superior.protocol.SpecialRequestBase;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;

import okhttp3.ResponseBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MV相关接口
 *
 */
public class MvRelatedProtocol extends SpecialRequestBase {

    /**
     * 相关MV
     */
    public c.b_2<ResponseBody> getRelatedForEntity(FanxingRoomItem item) {
        // Uses module id "2" with the room item's video id and video hash.
        return requestRelated("2", item.getVideoId(), item.getVideoHash());
    }

    /**
     * 相关MV
     */
    public ArrayList<MV> getRelatedMvList(String sourceId, int videoId, String videoHash,
                                          boolean isGetFromUser) {
        // Always returns a list; it stays empty when the request throws, yields no body, or the
        // body holds nothing parseable.
        ArrayList<MV> relatedMvList = new ArrayList<>();
        try {
            // Module id "1" marks this path; the body is read once as a string and passed with
            // sourceId and isGetFromUser to the parser.
            s<ResponseBody> response = requestRelated("1", videoId, videoHash).a();
            ResponseBody body = response.d();
            if (body != null) {
                parseRelatedResponse(relatedMvList, sourceId, body.string(), isGetFromUser);
            }
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                DebugLog.warn("MVRelated", "getRelatedMVListV2 error: " + e);
            }
        }
        return relatedMvList;
    }

    public c.b_2<ResponseBody> requestRelated(String moduleId, long id, String hash) {
        // A fresh client is built on every request; a Gson converter factory is registered, while
        // the interface itself returns a raw ResponseBody.
        t retrofit = new t.a_2()
                .b("MVRelatedV2")
                .a(NetworkUtils.getConfigUrl(AppConstants.MV_RELATED_URL, "http://relatedvideo.musicapp.example/relatedvideo_recommend"))
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a()
                .b();
        // The body takes the form {"data":[{"video_id":id,"video_hash":hash}]}.
        JsonObject requestObject = new JsonObject();
        try {
            JsonObject dataObject = new JsonObject();
            dataObject.addProperty("video_id", id);
            dataObject.addProperty("video_hash", hash);
            JsonArray dataArray = new JsonArray();
            dataArray.add(dataObject);
            requestObject.add("data", dataArray);
        } catch (Exception e) {
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), requestObject.toString());
        // signWithExtra receives the same JSON text that becomes the request body, so both must
        // keep coming from this one requestObject; changing the object after this point would make
        // the sent body differ from the signed text.
        Map<String, String> params = ApiParams.create()
                .putParam("platform", "android")
                .putParam("userid", String.valueOf(UserPrefs.getValidUserId()))
                .putParam("module_id", moduleId)
                .signWithExtra(requestObject.toString())
                .getParams();
        RelatedApi relatedApi = retrofit.a(RelatedApi.class);
        // Headers come from buildExtraParams of the base class, the query from params, and the
        // JSON goes as the POST body.
        return relatedApi.fetchRelated(buildExtraParams(), params, requestBody);
    }

    interface RelatedApi {
        @POST
        c.b_2<ResponseBody> fetchRelated(@HeaderMap Map<String, String> headers,
                               @retrofit2.http.QueryMap Map<String, String> queryMap,
                               @retrofit2.http.Body RequestBody body);
    }

    /**
     * 外部解析方法
     */
    public static List<MV> parseRelatedList(String response) {
        // Parses with an empty sourceId and isGetFromUser false, so names come from author_name
        // and covers from hdpic.
        ArrayList<MV> relatedMvList = new ArrayList<>();
        parseRelatedResponse(relatedMvList, "", response, false);
        return relatedMvList;
    }

    /**
     * 解析返回数据
     */
    public static void parseRelatedResponse(ArrayList<MV> relatedMvList, String sourceId,
                                            String info, boolean isGetFromUser) {
        // Appends to the caller's list without clearing it; an empty string, status 0 or a missing
        // data.info object leaves the list unchanged.
        if (TextUtils.isEmpty(info)) {
            return;
        }
        try {
            if (DebugLog.isDebug) {
                DebugLog.info("mvtrace", "MVRelatedProtocol - getResponseData");
            }
            JSONObject jsonObject = new JSONObject(info);
            int status = jsonObject.getInt("status");
            if (status == 0) {
                if (DebugLog.isDebug) {
                    DebugLog.info("MVRelated", "getResponseDataInternal: " + status);
                }
                return;
            }
            JSONObject dataObject = jsonObject.getJSONObject("data");
            JSONArray dataArray = dataObject.getJSONArray("info");
            if (dataArray.length() <= 0) {
                return;
            }
            for (int i = 0; i < dataArray.length(); i++) {
                // Each item has its own JSONException handler, so a malformed entry is dropped and
                // the loop moves on to the next one.
                try {
                    JSONObject data = dataArray.getJSONObject(i);
                    MV mv = new MV(sourceId);
                    // video_id goes into status and sd_hash into singer name; MvDetailProtocol
                    // reads these two fields back as mv_id and mv_hash.
                    mv.setStatus(StringUtils.parseInt(data.optString("video_id"), 0));
                    mv.setGenreValue(data.optString("video_name"));
                    mv.setAlbumArtUrl(data.optString("_exp"));
                    mv.setGenre(data.optString("video_name"));
                    // isGetFromUser picks user_name and thumb over author_name and hdpic.
                    mv.setSongName(isGetFromUser ? data.optString("user_name") : data.optString("author_name"));
                    mv.setFileName(isGetFromUser ? data.optString("thumb") : data.optString("hdpic"));
                    mv.setDuration(StringUtils.parseInt(data.optString("track"), 0));
                    mv.setSingerName(data.optString("sd_hash"));
                    mv.setAlbum(data.optString("intro"));
                    mv.setCategory(data.optString("intro"));
                    mv.setRemark(data.optString("remark"));
                    mv.setThumbnail(data.optString("thumb"));
                    mv.setFileSize(data.optLong("user_id")); //用来存放用户ID
                    mv.setHashSq(data.optString("ld_hash"));
                    mv.setType(StringUtils.parseInt(data.optString("history_heat"), 0));
                    mv.setUpdatedTime(StringUtils.parseLong(data.optString("timelength"), 0L));
                    // timelength is kept raw in updated time and, divided by 1000, formatted as
                    // the extra info. For example "215000" gives 215 seconds for formatDuration,
                    // and a value that parses to 0 gives "00:00".
                    mv.setExtraInfo(formatDuration(StringUtils.parseLong(data.optString("timelength"), 0L) / 1000L));
                    // The tag list is set only when authors has entries; a malformed author entry
                    // throws JSONException and drops the whole MV through the per-item handler.
                    JSONArray authors = data.optJSONArray("authors");
                    if (authors != null && authors.length() > 0) {
                        ArrayList<MvUserEntity> authorList = new ArrayList<MvUserEntity>();
                        for (int j = 0; j < authors.length(); j++) {
                            MvUserEntity mvUserEntity = new MvUserEntity();
                            JSONObject authObject = authors.getJSONObject(j);
                            mvUserEntity.setAvatar(authObject.optString("sizable_avatar"));
                            mvUserEntity.setAuthorId(authObject.optInt("author_id"));
                            mvUserEntity.setAuthorName(authObject.optString("author_name"));
                            mvUserEntity.setAuthor(true);
                            authorList.add(mvUserEntity);
                        }
                        mv.setTagList(authorList);
                    }
                    mv.setLyricUrl(data.optString("user_name"));
                    mv.setVideoUrl(data.optString("user_avatar"));
                    mv.setListenCount(StringUtils.parseInt(data.optString("is_short"), 0));//是否短视频
                    // Marked downloaded when the history_heat value stored by setType is 2 or 4.
                    mv.setDownloaded(mv.getType() == 2 || mv.getType() == 4);
                    mv.setWidth(StringUtils.parseInt(data.optString("ld_width"), 0));
                    mv.setHeight(StringUtils.parseInt(data.optString("ld_height"), 0));
                    // Size falls back from ld to sd to qhd and finally to 160x90 whenever width or
                    // height is not positive. For example, ld at 0x0 with sd at 640x360 gives
                    // 640x360.
                    if (mv.getWidth() <= 0 || mv.getHeight() <= 0) {
                        mv.setWidth(StringUtils.parseInt(data.optString("sd_width"), 0));
                        mv.setHeight(StringUtils.parseInt(data.optString("sd_height"), 0));
                    }
                    if (mv.getWidth() <= 0 || mv.getHeight() <= 0) {
                        mv.setWidth(StringUtils.parseInt(data.optString("qhd_width"), 0));
                        mv.setHeight(StringUtils.parseInt(data.optString("qhd_height"), 0));
                    }
                    if (mv.getWidth() <= 0 || mv.getHeight() <= 0) {
                        mv.setWidth(160);
                        mv.setHeight(90);
                    }
                    // The five tiers are copied as in MvDetailProtocol, but without any _265
                    // variants.
                    mv.setHashSq(data.optString("ld_hash"));
                    mv.setSizeSq(data.optInt("ld_filesize"));
                    mv.setBitrateSq(data.optInt("ld_bitrate"));

                    mv.setHashSd(data.optString("sd_hash"));
                    mv.setSizeSd(data.optInt("sd_filesize"));
                    mv.setBitrateSd(data.optInt("sd_bitrate"));

                    mv.setHashHdLow(data.optString("qhd_hash"));
                    mv.setSizeHd(data.optInt("qhd_filesize"));
                    mv.setBitrateHdValue(data.optInt("qhd_bitrate"));

                    mv.setUrlSq(data.optString("hd_hash"));
                    mv.setSizeUrl(data.optInt("hd_filesize"));
                    mv.setBitrateHd(data.optInt("hd_bitrate"));

                    mv.setHashLqValue(data.optString("fhd_hash"));
                    mv.setSizeLq(data.optInt("fhd_filesize"));
                    mv.setBitrateLq(data.optInt("fhd_bitrate"));

                    relatedMvList.add(mv);
                } catch (JSONException e) {
                    if (DebugLog.isDebug) {
                        DebugLog.info("mvrelated", "\u76f8\u5173MV\u6570\u636e\u683c\u5f0f\u89e3\u6790\u9519\u8bef");
                    }
                }
            }
        } catch (JSONException e) {
            if (DebugLog.isDebug) {
                DebugLog.info("MVRelated", "getResponseData error: " + e);
            }
        }
    }

    //格式化时长
    private static String formatDuration(long duration) {
        // Non-positive seconds give "00:00" without calling DateUtils2.
        if (duration <= 0) {
            return "00:00";
        }
        return DateUtils2.formatTime(duration);
    }

    /**
     * 相关MV开关，未配置或为1时开启
     */
    public static boolean isRelatedEnabled() {
        // An unset or empty config value, or "1", enables related MVs; "0" or any other value
        // disables them.
        String result = ConfigManager.getInstance().getString(AppConstants.MV_RELATED_SWITCH);
        return TextUtils.isEmpty(result) || "1".equals(result);
    }
}
