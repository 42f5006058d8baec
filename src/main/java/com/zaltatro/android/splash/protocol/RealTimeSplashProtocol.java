/*
 * Performs one real-time splash query and turns the reply into a SplashSlot. requestSplash builds
 * a SplashQueryRequest, whose constructor fills a JSON body from the caller's display records,
 * splash type and enough array plus device, user and mode fields, then signs the common parameters
 * together with that body. NetworkManager sends it with a SplashQueryResponse handler, which
 * decodes the reply bytes in setContext and parses them into the caller's NetworkResult in
 * getResponseData. The handler also stores its APM record in the outer apmMonitor field.
 */
package com.zaltatro.android.splash.protocol;

import android.os.SystemClock;
import android.util.Log;

import com.zaltatro.android.ads.feev4.AdSignatureUtil;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.utils.TimeCostMonitor;
import com.zaltatro.android.splash.model.SplashAd;
import com.zaltatro.android.splash.model.SplashDisplayRecord;
import com.zaltatro.android.splash.model.SplashSlot;
import com.zaltatro.common.apm.monitor.ApmResponseHandler;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.entity.NetworkResult;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.BaseRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.userinfo.session.UserLabelManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 实时Splash V4 查询 协议
 */
public class RealTimeSplashProtocol extends BaseSplashProtocol {

    /**
     * Written by the response handler's setApmRecord and overwritten by each request made through
     * this instance; null until a handler has received a record.
     */
    public ApmRecord apmMonitor;

    /**
     * 查询Splash
     *
     * @return result
     */
    public NetworkResult<SplashSlot> requestSplash(List<SplashDisplayRecord> own, int type, JSONArray enough) {
        // The result is created first and returned on every path; if building, sending or parsing
        // throws, the exception is only logged and the caller gets this result with whatever the
        // handler had filled in, possibly nothing.
        NetworkResult<SplashSlot> result = new NetworkResult<>();
        SplashQueryRequest request = new SplashQueryRequest(own, type, enough);
        ResponseHandler handler = new SplashQueryResponse();
        TimeCostMonitor cost = new TimeCostMonitor("RealTimeSplashProtocol");
        cost.start();
        try {
            NetworkManager.getInstance().request(request, handler);
            // Parses what the handler stored from the reply, so it must run after request.
            handler.getResponseData(result);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        // Logged whether or not the request succeeded, so the timing covers both outcomes.
        cost.logTotalCost("cost");
        return result;
    }


    /**
     * 查询协议
     */
    class SplashQueryRequest extends BaseRequest {

        /**
         * The JSON body: the constructor fills it, the signature covers its text, and
         * getPostRequestEntity serializes it again when sending, so it must not change between
         * construction and sending or the body would no longer match the signature.
         */
        private JSONObject params = new JSONObject();

        /**
         * All body fields are added first and the signature last, because the signature covers
         * params.toString(); if any step throws, the remaining puts are skipped and setParams is
         * never called, so the request carries no common parameters or signature.
         */
        SplashQueryRequest(List<SplashDisplayRecord> own, int type, JSONArray enough) {
            try {

                params.put("own_ads", SplashDisplayRecord.toJson(own));
                params.put("enough", enough);
                params.put("plat", DisplayUtils.getPlatform(KGApplication.getContext()));
                params.put("channel", DisplayUtils.getChannel(KGApplication.getContext()));
                params.put("operator", DisplayUtils.getOperator());
                int networkType = DisplayUtils.getNetworkType(KGApplication.getContext());
                params.put("networktype", networkType);
                params.put("splash_type", type);
                //屏幕宽高
                int[] screen = DisplayUtils.getScreenSize(KGApplication.getContext());
                int width = screen[0];
                int height = screen[1];
                params.put("width", width);
                params.put("height", height);
                params.put("imei", DisplayUtils.getImei(KGApplication.getContext()));
                params.put("tags", UserLabelManager.getInstance().getUserLabelEncoded());
                // s and e bracket the young-mode lookup and the few puts after it; their
                // difference in milliseconds is logged only when debug logging is enabled.
                long s = SystemClock.elapsedRealtime();
                params.put("mode", isYoungMode() ? "young" : "normal");

                params.put("oneshot", 1);
                //版本参数，取值为：4
                params.put("apiver", 4);
                //能力参数
                params.put("ability", 1);
                long e = SystemClock.elapsedRealtime();
                if (DebugLog.isLogEnabled()) {
                    DebugLog.logDebug("devTest", "young mode cost:" + (e - s));
                }
                params.put("userid", UserPrefs.getValidUserId());
                params.put("m_type", UserPrefs.getMusicVipType());
                params.put("vip_type", UserPrefs.getVipType());
                // Sent as the string "1" or "0", unlike the numeric flags above.
                params.put("precise", AudioEffectPreferences.getInstance().isSplashSwitcher() ? "1" : "0");

                RequestParams.putDeviceInfo(params);
                // The common table becomes the request parameters, kept apart from the JSON body;
                // its joined form followed by the body text is the input to the signature.
                Hashtable<String, Object> t = buildCommonParams();
                // The empty-string prefix only forces string concatenation.
                String signature = AdSignatureUtil.sign("" +
                        AdSignatureUtil.joinParams(t) + params.toString());
                t.put("signature", signature);
                setParams(t);
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.logException(e);
            }
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            // If the UTF-8 entity cannot be built, the exception is logged and null is returned
            // instead of an entity.
            String data = params.toString();
            StringEntity entity = null;
            try {
                entity = new StringEntity(data, "UTF-8");
                entity.setContentType("application/json");
            } catch (UnsupportedEncodingException e) {
                DebugLog.logException(e);
            }
            return entity;
        }

        @Override
        public String getUrl() {
            // Looked up from ConfigManager on every call under the REALTIME_SPLASH_URL key.
            return ConfigManager.getInstance().getConfig(AppConstants.REALTIME_SPLASH_URL);
        }

        @Override
        public String getRequestModuleName() {
            return "realtime splashV4 query";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

    }

    /**
     * Splash 请求返回解析
     */
    class SplashQueryResponse extends ApmResponseHandler {

        /**
         * Raw reply text set by setContext; stays null when the body was null or empty or when
         * decoding failed.
         */
        private String responseJson;

        @Override
        public void getResponseData(Object o) {
            // Unchecked cast: the argument must be the NetworkResult<SplashSlot> created in
            // requestSplash.
            parseResponse((NetworkResult<SplashSlot>) o);
        }

        @Override
        public void setContext(byte[] bytes) {
            // Missing or empty bodies and decoding errors are ignored, leaving responseJson as it
            // was.
            if (bytes != null && bytes.length > 0) {
                try {
                    responseJson = new String(bytes, "UTF-8");
                } catch (Exception e) {
                }
            }
        }

        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            return NetworkResponseTypes.ResponseType.STRING;
        }

        /**
         * Fills result from the reply's status, error_code and data; on a success status, data
         * yields one SplashSlot holding only the first entry of least_id, retry_id and ads. A
         * JSONException, such as a reply that is not a JSON object, is logged and leaves result as
         * far as it was filled.
         */
        public void parseResponse(NetworkResult<SplashSlot> result) {
            try {
                if (DebugLog.DEBUG) {
                    DebugLog.logInfo("SplashConstants", "query splash result : " + responseJson);
                }
                JSONObject j = new JSONObject(responseJson);
                // optInt yields 0 when status is missing or not numeric.
                int status = j.optInt("status");
                result.setStatus(status);
                if (result.isSuccess()) {
                    int error = j.optInt("error_code");
                    result.setErrorCode(error);
                    if (j.has("data") && !j.isNull("data")) {
                        JSONObject data = j.getJSONObject("data");

                        SplashSlot slot = new SplashSlot();
                        // The slot is attached before any field is parsed, so a later
                        // JSONException still leaves a partly filled slot in the result.
                        result.setData(slot);

                        // Shared by every ad in this reply; 0 when absent.
                        long timeStamp = data.optLong("timestamp");

                        if (data.has("least_id") && !data.isNull("least_id")) {
                            JSONArray array = data.getJSONArray("least_id");
                            List<Integer> list = new ArrayList<Integer>(array.length());
                            for (int i = 0; i < array.length(); i++) {
                                try {
                                    // optInt does not throw; non-numeric elements become 0, so
                                    // ["x",4] gives [0,4] and index 0.
                                    Integer item = array.optInt(i);
                                    list.add(item);
                                } catch (Exception e) {
                                    if (DebugLog.DEBUG) {
                                        DebugLog.logMessage(Log.getStackTraceString(e));
                                    }
                                }
                            }
                            // Only the first element is used: least_id [3,7] sets index 3; an
                            // empty array leaves the index unset.
                            if (!list.isEmpty()) {
                                Integer index = list.get(0);
                                slot.setIndex(index);
                            }
                        }

                        if (data.has("retry_id") && !data.isNull("retry_id")) {
                            JSONArray array = data.getJSONArray("retry_id");
                            List<Integer> list = new ArrayList<Integer>(array.length());
                            for (int i = 0; i < array.length(); i++) {
                                try {
                                    Integer item = array.optInt(i);
                                    list.add(item);
                                } catch (Exception e) {
                                    if (DebugLog.DEBUG) {
                                        DebugLog.logMessage(Log.getStackTraceString(e));
                                    }
                                }
                            }
                            if (!list.isEmpty()) {
                                // Same rule as least_id: retry_id [2,5] sets count 2.
                                Integer count = list.get(0);
                                slot.setCount(count);
                            }
                        }


                        if (data.has("ads") && !data.isNull("ads")) {
                            JSONArray array = data.getJSONArray("ads");
                            List<SplashAd> list = new ArrayList<SplashAd>(array.length());
                            for (int i = 0; i < array.length(); i++) {
                                try {
                                    // An element that is not an object, or that SplashAd.parse
                                    // rejects, is skipped, so the slot gets the first ad that
                                    // parsed, which is not necessarily the first element.
                                    JSONObject o = array.getJSONObject(i);
                                    SplashAd splash = SplashAd.parse(o);
                                    splash.setTimeStamp(timeStamp);
                                    list.add(splash);
                                } catch (Exception e) {
                                    if (DebugLog.DEBUG) {
                                        DebugLog.logMessage(Log.getStackTraceString(e));
                                    }
                                }
                            }
                            if (!list.isEmpty()) {
                                SplashAd splash = list.get(0);
                                slot.setAd(splash);
                            }
                        }
                    }
                } else {
                    // A non-success status with error_code 0 or missing is turned into status 1;
                    // any other error code keeps the server status.
                    int error = j.optInt("error_code");
                    result.setErrorCode(error);
                    if (error == 0) {
                        result.setStatus(1);
                    }
                }
            } catch (JSONException e) {
                DebugLog.logException(e);
            }
        }

        @Override
        public void setApmRecord(ApmRecord record) {
            // Stored in the outer protocol's field, so the record stays reachable after this
            // handler is gone.
            apmMonitor = record;
        }

        @Override
        public void onContentException(int statusCode, String statusLine, int errType, byte[] body) {
        }

        @Override
        public void onHeaderException(int statusCode, String statusLine, int errType, Header[] fieldHeads) {
        }

    }

}
