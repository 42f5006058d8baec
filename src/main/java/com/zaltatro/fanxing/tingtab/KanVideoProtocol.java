/*
 * Fetches one page of the combined live-and-video list as a signed POST and parses it into a
 * KanVideoResult. fetchKanVideos fills the parameter table through addCommonParams and wraps
 * buildParams in a KanVideoRequest. It sends the request through NetworkManager with a
 * JsonHandler, then parses the body that handler holds. A successful refresh that returns videos
 * saves the raw JSON, and a refresh that throws falls back to the cached copy. Each successful
 * response stores its session string in PreferenceStore, and the next request sends it back.
 */
package com.zaltatro.fanxing.tingtab;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.fanxing.live.hall.request.SignedRequest;
import com.zaltatro.common.apm.response.JsonResponseHandler;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.preferences.PreferenceStore;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.error.ExceptionCodeUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.pro.base.ErrorUtils;
import com.zaltatro.fanxing.allinone.base.common.utils.JsonUtils;
import com.zaltatro.fanxing.util.HostConfig;
import com.zaltatro.fanxing.util.HttpEntityBuilder;
import com.zaltatro.fanxing.util.LocationHelper;
import com.zaltatro.fanxing.util.RequestInfoHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ting-KanTab瞅见视频列表协议
 */
public class KanVideoProtocol extends SignedRequest {

    public KanVideoProtocol() {
        //开启签名加密
        this.enableEncryptParams();
    }

    @Override
    protected String getCacheKey() {
        return HostConfig.liveDataDir + "_ting_kan_video_v2.data";
    }

    public void addCommonParams(long userId, int liveCurrentPage, int videoCurrentPage) {
        // kugouId is put here only for a positive userId. The kugouId write further down replaces
        // it, so the value sent is the global user's id, or 0 when that id is not positive.
        if (userId > 0) {
            params.put("kugouId", userId);
        }
        params.put("livePage", liveCurrentPage);
        params.put("videoPage", videoCurrentPage);
        params.put("device", DisplayUtil.getDeviceId(KGCommonApplication.getContext()));
        double longitude = LocationHelper.getLongitude();
        double latitude = LocationHelper.getLatitude();
        longitude = Double.isNaN(longitude) ? 0 : longitude;
        latitude = Double.isNaN(latitude) ? 0 : latitude;
        try {
            // NaN coordinates have already become 0. This rounds to two decimals with '.' as the
            // separator whatever the locale, so Double.valueOf can parse the result. For example,
            // 116.39748 formats as "116.40" and parses to 116.4, while 0 formats as ".00" and
            // parses to 0.0. If formatting or parsing throws, the unrounded values are kept.
            DecimalFormat decimalFormat = new DecimalFormat("#.00");
            DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();      //自定义分隔符对象 decimalFormatSymbols
            decimalFormatSymbols.setDecimalSeparator('.'); //设置为英文的小数点
            decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols); //使用自定义分隔符对象对格式化进行设置
            longitude = Double.valueOf(decimalFormat.format(longitude));
            latitude = Double.valueOf(decimalFormat.format(latitude));
        } catch (Exception e) {

        }
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        params.put("kugouId", GlobalUser.getKugouUserId() > 0 ? GlobalUser.getKugouUserId() : 0);
        String gaodeCode = LocationHelper.getGaodeCode();
        params.put("gaodeCode", gaodeCode);
        // This is the session that KanVideoResult.parseJson saved from the last successful
        // response.
        String session = PreferenceStore.getRecLiveDataSession();
        params.put("session", session);
        params.put("android_id", PreferenceManager2.getInstance().getAndroidId(KGCommonApplication.getContext()));
        params.put("sysVersion", String.valueOf(Build.VERSION.SDK_INT));

        RequestInfoHelper.putDeviceInfoMap(params);
        RequestInfoHelper.putVerificationDataMap(params);
    }

    /**
     * 获取瞅见页视频列表
     *
     * @param liveCurrentPage 直播页码
     * @param videoCurrentPage 视频页码
     */
    public KanVideoResult fetchKanVideos(long userId, int liveCurrentPage, int videoCurrentPage, boolean fromRefresh) {
        addCommonParams(userId, liveCurrentPage, videoCurrentPage);
        // The request is flagged liveOnly when userId is 0 or negative.
        KanVideoRequest request = new KanVideoRequest(userId <= 0);
        fillBaseParams(request.getUrl(), true);
        request.setParams(buildParams());
        JsonHandler handler = new JsonHandler();
        KanVideoResult result = new KanVideoResult();
        try {
            NetworkManager.getInstance().sendRequest(request, handler);
            // An empty body leaves result at its defaults, errorCode 100000 and tag "E1".
            handler.parseInto(result);
            // Only a refresh that returned a non-empty list overwrites the cache, so an empty page
            // or a later-page load never replaces it.
            if (fromRefresh && result.getVideos() != null && !result.getVideos().isEmpty()) {
                saveCache(handler.getJsonStr());
            }
        } catch (Exception e) {
            // The error code and tag come from ErrorUtils first. On a refresh the cached payload
            // is then parsed over them. A cached successful response therefore resets errorCode to
            // 0 and returns the old videos with fromCache set.
            int fxCode = ExceptionCodeUtil.getExceptionCode(e);
            result.errorCode = ErrorUtils.resolveErrorCode(e, fxCode);
            result.errorTag = ErrorUtils.toErrorTag(ErrorUtils.resolveErrorType(e));
            if (fromRefresh) {
                String cacheData = loadCache();
                result.parseJson(cacheData);
                result.setFromCache(true);
            }
        }
        return result;
    }

    /**
     * Holds the outcome of one fetch. errorCode 100000 and tag "E1" remain until parseJson sees a
     * response, which sets 0 on success, or the server's code with tag "E3" otherwise.
     */
    public static class KanVideoResult {
        private String errorMsg;
        private int errorCode = 100000;
        private String errorTag = "E1";
        private List<KanVideoEntity> videos;
        private boolean fromCache;
        private boolean hasNextLivePage;
        private boolean hasNextVideoPage;

        public void parseJson(String str) {
            try {
                JSONObject json = new JSONObject(str);
                int code = json.optInt("code");
                if (code == 0) {
                    JSONObject data = json.optJSONObject("data");
                    // Each flag is true only for the value 1. A missing key reads as 0 and gives
                    // false.
                    hasNextLivePage = data.optInt("hasNextLivePage", 0) == 1;
                    hasNextVideoPage = data.optInt("hasNextVideoPage", 0) == 1;
                    String session = data.optString("session");
                    PreferenceStore.setRecLiveDataSession(session);
                    this.videos = JsonUtils.fromJson(data.optString("list"), new TypeToken<ArrayList<KanVideoEntity>>() {
                    }.getType());
                    this.errorCode = 0;
                } else {
                    this.errorCode = code;
                    this.errorMsg = json.optString("msg");
                    this.errorTag = "E3";
                }
            } catch (JSONException e) {
                // A malformed body is only logged, and every field keeps its previous value.
                DebugLog.e(e);
            }
        }

        public boolean getHasNextLivePage() {
            return hasNextLivePage;
        }

        public boolean getHasNextVideoPage() {
            return hasNextVideoPage;
        }

        public void setFromCache(boolean fromCache) {
            this.fromCache = fromCache;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorTag() {
            return errorTag;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public List<KanVideoEntity> getVideos() {
            return videos;
        }
    }


    public static class JsonHandler<T> extends JsonResponseHandler {

        public void parseInto(KanVideoResult t) {
            // Returns without touching the result when it is null or when the stored body is
            // empty.
            if (t == null) {
                return;
            }
            String json = getJsonStr();

            if (TextUtils.isEmpty(json)) {
                return;
            }

            t.parseJson(json);
        }

        @Override
        public void getResponseData(Object obj) {
            // The argument must be a KanVideoResult, or the cast throws ClassCastException.
            parseInto((KanVideoResult) obj);
        }
    }

    public static class KanVideoRequest extends AbstractNetRequest {
        private boolean liveOnly;
        /**
         * setParams replaces this table outright, so the initial empty table only matters if
         * setParams is never called.
         */
        private Hashtable<String, Object> params = new Hashtable<String, Object>();

        public KanVideoRequest(boolean liveOnly) {
            this.liveOnly = liveOnly;
        }

        public void setParams(Hashtable<String, Object> params) {
            this.params = params;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            // A null or empty table yields no POST entity.
            if (params == null || params.isEmpty()) {
                return null;
            }
            return HttpEntityBuilder.build(params);
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConstants.tingKanVideoUrl;
        }

        @Override
        public String getRequestModuleName() {
            return "Ting-KanVideo";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getUrl() {
            return "http://show-bj.example/mfx-listenindex/mo/liveAndVideo";
        }


    }
}
