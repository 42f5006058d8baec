/*
 * Fetches a page of recommended short videos and parses the reply. addQueryParams puts the user
 * id, page, size and device info into the inherited params. RecommendRequestSpec describes a GET
 * to a fixed URL with no body. RecommendResponseHandler hands the response JSON to
 * RecommendResult.parseJson, which stores the status code, the hasNext flag and the parsed
 * OpusInfo list, and saves the reply's session in PreferenceStore.
 */
package com.zaltatro.fanxing.tingtab;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.fanxing.live.hall.request.SignedRequest;
import com.zaltatro.common.apm.response.JsonResponseHandler;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.preferences.PreferenceStore;
import com.zaltatro.common.statistics.error.ExceptionCodeUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.fanxing.entity.OpusInfo;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.pro.base.ErrorUtils;
import com.zaltatro.fanxing.allinone.base.common.utils.JsonUtils;
import com.zaltatro.fanxing.util.HostConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendVideoRequest extends SignedRequest {

    @Override
    protected String getCacheKey() {
        // Cache file name placed under HostConfig.liveDataDir.
        return HostConfig.liveDataDir + "_ting_main_all_sv_v2.data";
    }

    public void addQueryParams(long kugouId, int mCurPage, int size) {
        // kugouId is added only when it is positive, while page, size and device are always added.
        if (kugouId > 0) {
            this.params.put("kugouId", kugouId);
        }
        this.params.put("page", mCurPage);
        this.params.put("size", size);
        this.params.put("device", DisplayUtil.getDeviceInfo(KGCommonApplication.getContext()));
    }

    public static class RecommendRequestSpec extends AbstractNetRequest {

        @Override
        public ConfigKey getConfigKey() {
            return AppConstants.TING_SV_RECOMMEND;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getRequestModuleName() {
            return "Ting-Main-All-SV";
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getUrl() {
            return "http://acshow.example/shortvideo/recommend/appx/tab/recommend";
        }
    }

    public static class RecommendResponseHandler<T> extends JsonResponseHandler {
        @Override
        public void getResponseData(Object p) {
            RecommendResult result = (RecommendResult) p;
            this.handleResult(result);
        }
        

        public void handleResult(RecommendResult result) {
            // A null result or an empty response body means nothing is parsed, so the result keeps
            // its defaults.
            if (result == null) {
                return;
            }
            String jsonStr = getJsonStr();
            if (TextUtils.isEmpty(jsonStr)) {
                return;
            }
            result.parseJson(jsonStr);
        }
    }

    public static class RecommendResult {
        private boolean hasNext;
        /**
         * Stays at this value until parseJson runs, then becomes 0 after a successful parse, the
         * server's code, or a code derived from the parse exception.
         */
        private int code = 400004;
        private List<OpusInfo> opusList;
        private ErrorType source = ErrorType.server;
        private String errorMsg;
        
        public void parseJson(String json) {
            try {
                JSONObject jObj = new JSONObject(json);
                // optInt gives 0 when "code" is missing, so such a reply takes the success path.
                // Any other value, e.g. {"code":5,"msg":"x"}, sets code 5 and errorMsg "x",
                // leaving hasNext false and opusList null.
                int code = jObj.optInt("code");
                if (code != 0) {
                    this.code = code;
                    errorMsg = jObj.optString("msg");
                    return;
                }
                // getJSONObject throws JSONException when "data" is absent, so that case lands in
                // the catch block below instead of yielding null.
                JSONObject data = jObj.getJSONObject("data");
                this.hasNext = data.optBoolean("hasNext", false);
                String opusString = data.optString("list");
                // The "list" value is read as text and turned into an ArrayList of OpusInfo
                // through Gson's TypeToken.
                opusList = JsonUtils.fromJson(opusString, new TypeToken<ArrayList<OpusInfo>>() {}.getType());
                String session = data.optString("session");
                PreferenceStore.setRecSvDataSession(session);
                // code becomes 0 only after the list and session are handled, so a JSONException
                // thrown earlier leaves the code set by the catch block instead.
                this.code = 0;
            } catch (JSONException e) {
                DebugLog.printException(e);
                // The code from ExceptionCodeUtil is passed with the exception to
                // ErrorUtils.getErrorCode, and that call's return is the code kept; source is
                // taken from the same exception.
                this.code = ExceptionCodeUtil.getErrorCode(e);
                this.code = ErrorUtils.getErrorCode(e, this.code);
                this.source = ErrorUtils.getErrorType(e);
            }
        }
        
        public boolean isHasNext() {
            return hasNext;
        }
        
        public int getCode() {
            return code;
        }
        
        public List<OpusInfo> getOpusList() {
            return opusList;
        }
    }
}
