/*
 * Fetches the detail of one MV and fills its quality tiers in place. getMvDetail builds a signed
 * query with buildRequestParams and registers an MvDetailConverterFactory holding the same MV.
 * That factory hands the raw body to parseDetailResponse, which writes into the MV passed to
 * getMvDetail through an MvDetailResult. Parsing sets a hash, size and bitrate for five tiers,
 * then swaps in the _265 variants where the MV's quality files allow, and finally records default
 * quality, duration, cover and publish flag. The caller learns the outcome from the result's
 * success flag, or gets null when the request throws or its response checks fail.
 */
package com.zaltatro.android.mv.protocol;

import android.text.TextUtils;

import c.a.a.i;
import retrofit2.http.QueryMap;
import c.f_2;
import c.s;
import c.t;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.netmusic.discovery.video.MvFileUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MvDetailProtocol {

    /**
     * 获取详情信息
     */
    public static MvDetailResult getMvDetail(MV mv) {
        // A new client and converter factory are built on every call, because the factory captures
        // this mv and the parser writes straight into it. A non-null return can still carry
        // success false, so callers must test that flag and not only null.
        MvDetailApi api = new t.a_2()
                .b("MVMultiVideo_v2")
                .a(new MvDetailConverterFactory(mv))
                .a(i.a())
                .a(NetworkUtils.getConfigUrl(AppConstants.MV_DETAIL_URL, "http://openapi.musicapp.example/v2/mv"))
                .a()
                .b()
                .a(MvDetailApi.class);

        try {
            Map<String, String> params = buildRequestParams(mv);
            s<MvDetailResult> response = api.fetchDetail(params).a();
            // Both response.c() and a non-null response.d() are required; anything else, like a
            // thrown exception, falls through to the null return.
            if (response.c() && response.d() != null) {
                return response.d();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Starts from the app key and common parameters, then adds platform, user and MV identifiers.
     * mv_id is read from mv.getStatus() and mv_hash from mv.getSingerName(); MvRelatedProtocol's
     * parser stores video_id and sd_hash in exactly those two fields, so an MV built there can be
     * passed here.
     */
    private static Map<String, String> buildRequestParams(MV mv) {
        long userId = UserPrefs.getValidUserId();
        Map<String, String> params = ApiParams.create()
                .putAppKey()
                .putCommonParams()
                .getParams();
        params.put("plat", DisplayUtils.getPlatformName(KGCommonApplication.getContext()));
        params.put("platform", "android");
        params.put("userid", userId + "");
        params.put("mv_id", mv.getStatus() + ""); //MV id
        params.put("mv_hash", mv.getSingerName());
        // The signature is computed from every parameter added so far and inserted last, so it is
        // not part of its own input; a parameter put into the map after it would not be covered.
        String signature = ApiParams.joinSorted(params);
        signature = ApiParams.signWithAppSecret(signature);
        params.put("signature", signature);
        return params;
    }

    /**
     * 解析MV数据
     */
    private static void parseDetailResponse(MvDetailResult result, String info) {
        // An empty body leaves result.success at its initial false, so the result reads as a
        // failure.
        if (TextUtils.isEmpty(info)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(info);
            // getInt throws when status is missing or not numeric; the outer catch then logs and
            // leaves success false.
            int status = jsonObject.getInt("status");
            if (status == 0) {
                result.success = false;
                return;
            }
            JSONArray dataList = jsonObject.optJSONArray("data");
            if (dataList == null || dataList.length() == 0) {
                result.success = false;
                return;
            }
            // Only the first element of data is used; any further entries are ignored.
            JSONObject data = dataList.getJSONObject(0);
            if (data != null) {
                // A lone empty object, as in a data array of [{}], counts as no data.
                if (dataList.length() == 1 && data.length() == 0) {
                    result.success = false;
                    return;
                }
                // Base values are written for all five tiers: ld, sd, qhd, hd and fhd each give a
                // hash, file size and bitrate. optString and optInt yield empty text and 0 for
                // absent keys, so a missing tier ends up blank instead of throwing.
                result.mv.setHashSq(data.optString("ld_hash"));
                result.mv.setSizeSq(data.optInt("ld_filesize"));
                result.mv.setBitrateSq(data.optInt("ld_bitrate"));

                result.mv.setHashSd(data.optString("sd_hash"));
                result.mv.setSizeSd(data.optInt("sd_filesize"));
                result.mv.setBitrateSd(data.optInt("sd_bitrate"));

                result.mv.setHashHdLow(data.optString("qhd_hash"));
                result.mv.setSizeHd(data.optInt("qhd_filesize"));
                result.mv.setBitrateHdValue(data.optInt("qhd_bitrate"));

                result.mv.setUrlSq(data.optString("hd_hash"));
                result.mv.setSizeUrl(data.optInt("hd_filesize"));
                result.mv.setBitrateHd(data.optInt("hd_bitrate"));

                result.mv.setHashLqValue(data.optString("fhd_hash"));
                result.mv.setSizeLq(data.optInt("fhd_filesize"));
                result.mv.setBitrateLq(data.optInt("fhd_bitrate"));

                //如果有h265对应的数据，替换成h265的
                String hevcLdHash = data.optString("ld_hash_265");
                String hevcSdHash = data.optString("sd_hash_265");
                String hevcQhdHash = data.optString("qhd_hash_265");
                String hevcHdHash = data.optString("hd_hash_265");
                String hevcFhdHash = data.optString("fhd_hash_265");

                if (DebugLog.isDebug) {
                    DebugLog.info("MVDetailForH265Protocol", "format for track. mvid:" + result.mv.getStatus()
                            + " ldHash_256: " + hevcLdHash
                            + ", sdHash_256:" + hevcSdHash
                            + ", qhdHash_256:" + hevcQhdHash
                            + ", hdHash_256:" + hevcHdHash
                            + ", fhdHash_256:" + hevcFhdHash);

                }

                // getQualityFiles reads result.mv only after the base values are set. The lookups
                // below pair ld with LE, sd with SD, qhd with HD, hd with SQ and fhd with RQ.
                Map<AudioQuality, KGFile> mvMap = MvFileUtils.getQualityFiles(result.mv);
                // With no _265 hash at all, setLoading(false) is the only change and the base
                // tiers stay as written.
                if (TextUtils.isEmpty(hevcLdHash) && TextUtils.isEmpty(hevcSdHash)
                        && TextUtils.isEmpty(hevcQhdHash) && TextUtils.isEmpty(hevcHdHash) && TextUtils.isEmpty(hevcFhdHash)) {

                    result.mv.setLoading(false);
                } else {
                    // A tier switches to its _265 hash, size and bitrate only when the map has no
                    // file for that quality or that file's hash matches the _265 hash ignoring
                    // case. For example, ld_hash_265 "AB12" with an LE file hashed "ab12" replaces
                    // the ld values, while an LE file hashed "cd34" keeps the base ld values.
                    if (!TextUtils.isEmpty(hevcLdHash)) {
                        KGFile mvFile = mvMap.get(AudioQuality.LE);
                        if (mvFile == null || (mvFile.getFileHash() != null && mvFile.getFileHash().equalsIgnoreCase(hevcLdHash))) {
                            result.mv.setHashSq(data.optString("ld_hash_265"));
                            result.mv.setSizeSq(data.optInt("ld_filesize_265"));
                            result.mv.setBitrateSq(data.optInt("ld_bitrate_265"));
                        }
                    }
                    if (!TextUtils.isEmpty(hevcSdHash)) {
                        KGFile mvFile = mvMap.get(AudioQuality.SD);
                        if (mvFile == null || (mvFile.getFileHash() != null && mvFile.getFileHash().equalsIgnoreCase(hevcSdHash))) {
                            result.mv.setHashSd(data.optString("sd_hash_265"));
                            result.mv.setSizeSd(data.optInt("sd_filesize_265"));
                            result.mv.setBitrateSd(data.optInt("sd_bitrate_265"));
                        }
                    }
                    if (!TextUtils.isEmpty(hevcQhdHash)) {
                        KGFile mvFile = mvMap.get(AudioQuality.HD);
                        if (mvFile == null || (mvFile.getFileHash() != null && mvFile.getFileHash().equalsIgnoreCase(hevcQhdHash))) {
                            result.mv.setHashHdLow(data.optString("qhd_hash_265"));
                            result.mv.setSizeHd(data.optInt("qhd_filesize_265"));
                            result.mv.setBitrateHdValue(data.optInt("qhd_bitrate_265"));
                        }
                    }
                    if (!TextUtils.isEmpty(hevcHdHash)) {
                        KGFile mvFile = mvMap.get(AudioQuality.SQ);
                        if (mvFile == null || (mvFile.getFileHash() != null && mvFile.getFileHash().equalsIgnoreCase(hevcHdHash))) {
                            result.mv.setUrlSq(data.optString("hd_hash_265"));
                            result.mv.setSizeUrl(data.optInt("hd_filesize_265"));
                            result.mv.setBitrateHd(data.optInt("hd_bitrate_265"));
                        }
                    }
                    if (!TextUtils.isEmpty(hevcFhdHash)) {
                        KGFile mvFile  = mvMap.get(AudioQuality.RQ);
                        if (mvFile == null || (mvFile.getFileHash() != null && mvFile.getFileHash().equalsIgnoreCase(hevcFhdHash))) {
                            result.mv.setHashLqValue(data.optString("fhd_hash_265"));
                            result.mv.setSizeLq(data.optInt("fhd_filesize_265"));
                            result.mv.setBitrateLq(data.optInt("fhd_bitrate_265"));
                        }
                    }
                    // markCached is called for all five _265 hashes, empty ones included, and
                    // setLoading(true) records that at least one _265 hash was present.
                    result.mv.markCached(hevcLdHash);
                    result.mv.markCached(hevcSdHash);
                    result.mv.markCached(hevcQhdHash);
                    result.mv.markCached(hevcHdHash);
                    result.mv.markCached(hevcFhdHash);
                    result.mv.setLoading(true);
                }
                //是否是短视频
                result.mv.setDefaultQuality(data.optInt("is_short") == 0 ? 2 : 4);
                //时长
                result.mv.setUpdatedTime(data.optInt("timelength"));

                // hdpic replaces the file name only when non-empty, so the MV keeps its earlier
                // value when the detail lacks it.
                String fileName = data.optString("hdpic");
                if (!TextUtils.isEmpty(fileName)) {
                    result.mv.setFileName(fileName);
                }

                // is_publish defaults to 1 when absent; success becomes true only after every step
                // above ran without an exception.
                result.mv.setRank(data.optInt("is_publish", 1));//是否发布
                result.success = true;
            }
        } catch (Exception e) {
            // An error after some fields were written leaves those partial values on the MV while
            // success stays false.
            if (DebugLog.isDebug) {
                DebugLog.error("mv", e.toString());
            }
        }
    }

    /** An MV's details as the page keeps them: the song the MV is of (null when unknown) and its singers. */
    public static class MvDetail {
        public com.zaltatro.android.common.entity.KGMusic music;
        public java.util.ArrayList<com.zaltatro.android.common.entity.MvUserEntity> singers = new java.util.ArrayList<>();
    }

    /**
     * Pairs the MV being filled with the outcome flag; success starts false and only
     * parseDetailResponse sets it to true.
     */
    public static class MvDetailResult {
        public MV mv;
        public boolean success = false;

        public MvDetailResult(MV mv) {
            this.mv = mv;
        }
    }

    /**
     * Sends the signed map from buildRequestParams as query parameters together with a fixed
     * KG-MODULE header.
     */
    public interface MvDetailApi {
        @retrofit2.http.GET
        @retrofit2.http.Headers(value = "KG-MODULE:100998")
        c.b_2<MvDetailResult> fetchDetail(@QueryMap Map<String, String> params);
    }

    /**
     * Holds the MV given to getMvDetail so that every converter it creates fills that same
     * instance. The converter reads the whole body as text and always returns a new
     * MvDetailResult, never null; its success flag reports whether parsing worked.
     */
    public static class MvDetailConverterFactory extends f_2.a_2 {
        private MV mv;

        public MvDetailConverterFactory(MV mv) {
            this.mv = mv;
        }

        @Override
        public f_2<ResponseBody, MvDetailResult> a(Type type, Annotation[] annotations, t
                retrofit) {
            return new f_2<ResponseBody, MvDetailResult>() {

                @Override
                public MvDetailResult a(ResponseBody value) throws IOException {
                    MvDetailResult result = new MvDetailResult(mv);
                    parseDetailResponse(result, value.string());
                    return result;
                }
            };
        }
    }
}
