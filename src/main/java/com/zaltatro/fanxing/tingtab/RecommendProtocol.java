/*
 * Requests a page of recommended short videos for the listen tab through a Retrofit API and parses
 * the reply into a RecommendResult. It records success or failure with an ApmDataBuilder. When
 * hasRecData is set, the provider's video and song-id arrays are wrapped into a JSON body;
 * otherwise the body is an empty string. Either way the body is gzipped. The signed query
 * parameters come from the inherited params table after fillBaseParams. A successful request that
 * carried rec data stores the upload time, and shouldUploadRecData compares that time against a
 * configurable interval.
 */
package com.zaltatro.fanxing.tingtab;

import retrofit2.http.POST;
import c.s;
import c.t;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.fanxing.live.hall.request.SignedRequest;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.error.ExceptionCodeUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.stat.ApmDataBuilder;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.pro.base.ErrorUtils;
import com.zaltatro.fanxing.allinone.base.common.utils.JsonUtils;
import com.zaltatro.fanxing.util.GzipUtil;
import com.zaltatro.shortvideo.provider.ISvRecDataProvider;
import com.zaltatro.shortvideo.provider.SvDataProvider;
import com.zaltatro.shortvideo.util.SvPreference;
import com.zaltatro.shortvideorecord.config.ShortVideoSettings;

import okhttp3.ResponseBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取推荐列表的接口
 */
public class RecommendProtocol extends SignedRequest {
    String preUrl = "http://pre.show-api.example/shortvideo/recommend/listen/tab/v2";
    String recommendUrl = "http://show-api.example/shortvideo/recommend/listen/tab/v2";

    public RecommendResult fetchRecommendList(long userId, int page, String areaCode, String cityCode, boolean pullDown, boolean hasRecData) {
        // The endpoint list comes from the tingSvRecommendUrl config key, with recommendUrl as the
        // default. urls[0] is the one given to fillBaseParams.
        String[] urls = NetworkUtils.getKeyValuesOrDefault(AppConstants.tingSvRecommendUrl, recommendUrl);

        t retrofit = (new t.a_2()).b("Ting-Main-SV-TAB-V2").a(urls).a(retrofit2.converter.gson.GsonConverterFactory.create()).a().b();
        RequestBody body;
        String preRecData = "";
        if (hasRecData) {
            // If the provider is missing, preRecData stays "" even though hasRecData is true, and
            // a successful reply still records the upload time.
            ISvRecDataProvider recDataProvider = (ISvRecDataProvider) SvDataProvider.getInstance().getProvider("IRecDataProvider");
            if (recDataProvider != null)
                preRecData = buildRequestBodyString(recDataProvider.getSvDataJSONArray(), recDataProvider.getClientPlayListJSONArray());
        }
        body = createJsonBody(preRecData);

        params.put("appid", ConfigManager.getInstance().getConfigValue(AppConstants.appId));
        params.put("clientver", String.valueOf(DisplayUtils.getVersionCode(KGCommonApplication.getContext())));
        // Seconds since the epoch: 1700000000123 ms becomes "1700000000".
        params.put("clienttime", String.valueOf(System.currentTimeMillis() / 1000L));
        params.put("dfid", PreferenceManager2.getInstance().getDfid());
        params.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));
        params.put("uuid", PreferenceManager2.getInstance().getUuid());
        params.put("plat", DisplayUtils.getPlatform(KGCommonApplication.getContext()));
        if (userId > 0) {
            params.put("kugouId", userId);
        }
        params.put("page", page);
        params.put("area_code", areaCode);
        params.put("city_code", cityCode);
        // pullDown is sent as "1" or "0".
        params.put("down", pullDown ? "1" : "0");
        params.put("device", DisplayUtil.getDeviceId(KGCommonApplication.getContext()));

        fillBaseParams(urls[0], true);

        Hashtable<String, Object> signedParams = buildParams();

        c.b_2<ResponseBody> b = retrofit.a(RecommendApi.class).fetchRecommend(signedParams, body);
        RecommendResult result = new RecommendResult();
        ApmDataBuilder builder = new ApmDataBuilder(ApmDataEnum.APM_FX_SHORT_MAIN_RECOMMEND).setNoValue();
        boolean isSucc = true;

        if (b != null) {
            // Any exception in this block is printed and leaves result at its defaults. The check
            // below then reports code 400004 with ErrorType.server. The same happens when b is
            // null.
            try {

                s<ResponseBody> ret = b.a();
                // new String(byte[]) decodes with the platform default charset.
                String json = new String(ret.d().bytes());
                result.parseResponse(json, hasRecData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Any code other than 0, including the default, counts as failure. The error type and code
        // are added to the APM record before it is stopped.
        if (result.getErrorCode() != 0) {
            isSucc = false;
        }
        if (!isSucc) {
            int fxCode = result.getErrorCode();
            builder.setTeFlag(result.getErrorType()).setFs(fxCode);
        }
        builder.setFlag(isSucc).setParam("sf", "1").stop();
        return result;
    }

    /**
     * Gzips the string as UTF-8. If that throws IOException, the uncompressed bytes in the
     * platform default charset are sent instead. The content type says JSON either way, with no
     * content-encoding set here.
     */
    public static RequestBody createJsonBody(String body) {
        byte[] bytes = null;
        try {
            bytes = GzipUtil.gzip(body, "UTF-8");
        } catch (IOException e) {
            DebugLog.e(e);
            bytes = body.getBytes();
        }
        return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), bytes);
    }


    public static class RecommendResult {
        private String errorMsg;
        /**
         * These defaults are what callers see when no response gets parsed.
         */
        private int errorCode = 400004;
        private ErrorType errorType = ErrorType.server;
        private List<TingSvVideoEntity> videos;
        private boolean hasNext;

        public void parseResponse(String json, boolean hasRecData) {
            try {
                JSONObject jsonObj = new JSONObject(json);
                int code = jsonObj.optInt("code");
                if (code == 0) {
                    JSONObject data = jsonObj.optJSONObject("data");
                    this.hasNext = data.optBoolean("hasNext", false);
                    this.videos = JsonUtils.fromJson(data.optString("list"), new TypeToken<ArrayList<TingSvVideoEntity>>() {
                    }.getType());
                    this.errorCode = 0;
                    // The upload time is recorded only when this request carried rec data and the
                    // server returned code 0.
                    if (hasRecData)
                        SvPreference.getInstance().saveSvPreUploadTime();
                } else {
                    // A non-zero code keeps errorType at server and stores the server's message.
                    this.errorCode = code;
                    this.errorMsg = jsonObj.optString("msg");
                }
            } catch (JSONException e) {
                DebugLog.e(e);
                int fxCode = ExceptionCodeUtil.getExceptionCode(e);
                // A malformed body gets its code and type from ErrorUtils instead.
                this.errorCode = ErrorUtils.resolveErrorCode(e, fxCode);
                this.errorType = ErrorUtils.resolveErrorType(e);
            }
        }

        public boolean isHasNext() {
            return hasNext;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public ErrorType getErrorType() {
            return errorType;
        }


        public String getErrorMsg() {
            return errorMsg;
        }

        public List<TingSvVideoEntity> getVideos() {
            return videos;
        }
    }

    /**
     * Returns "" unless both arrays are non-null; otherwise it returns an object with video_list
     * and songid_list keys. If a put throws, the partly built object is still returned.
     */
    public static String buildRequestBodyString(JSONArray arr, JSONArray songidArr) {
        if (arr != null && songidArr != null) {
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("video_list", arr);
                jsonObject.put("songid_list", songidArr);
                if (DebugLog.isDebug) {
                    DebugLog.d("SvTabRecProtocol", "getRequestBodyString");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (DebugLog.isDebug) {
                    DebugLog.d("SvTabRecProtocol", "getRequestBodyString" + "异常：" + (e != null ? e.getMessage() : ""));
                }
            }

            if (DebugLog.isDebug) {
                DebugLog.d("SvTabRecProtocol", "BodyStr: " + jsonObject.toString());
            }

            return jsonObject.toString();
        } else {
            return "";
        }
    }

    interface RecommendApi {
        @POST
        c.b_2<ResponseBody> fetchRecommend(@retrofit2.http.QueryMap Map<String, Object> params, @retrofit2.http.Body RequestBody body);
    }

    public static boolean shouldUploadRecData() {
        // Upload is off unless the dk_rec_data_upload_enabled setting is exactly 1.
        if (ShortVideoSettings.getInt("dk_rec_data_upload_enabled", 0) == 1) {
            long lastUpload = SvPreference.getInstance().getSvPreUploadTime();
            long now = System.currentTimeMillis();
            // With the default 4-hour interval, a last upload 5 hours ago gives 18000000 >
            // 14400000 and returns true.
            boolean uploadRecData = now - lastUpload > getUploadIntervalMillis();
            return uploadRecData;
        }
        return false;
    }

    private static long getUploadIntervalMillis() {
        // Hours come from settings, with 4 as the default, and negative values are clamped to 0.
        // An interval of 4 gives 4*60*60*1000 = 14400000 ms, and 0.5 gives 1800000 ms. The cast
        // drops any fraction of a millisecond.
        double hours = ShortVideoSettings.getDouble("dk_rec_data_upload_interval", 4);
        hours = hours < 0 ? 0 : hours;
        hours = hours * 60 * 60 * 1000;
        return (long) hours;
    }
}
