/*
 * Queries the splash-ad service with a signed JSON POST and turns the text reply into a
 * NetworkResult holding SplashAdData. `query` stores the splash type in a field and builds the
 * request, whose constructor fills the body, signs it together with the common parameters, and
 * sets those as request parameters. It then runs the request through NetworkManager with a
 * response handler. The handler keeps the raw body from setContext and parses it only when query
 * calls getResponseData right after execute returns. During parsing, the stored splash type
 * decides which splash manager records the ids of the returned ads. Parsed ads are stamped with
 * the server timestamp, and JSON errors reset the status to 0.
 */
package com.zaltatro.android.splash.protocol;

import android.util.Log;

import com.zaltatro.android.ads.feev4.AdSignatureUtil;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.boot.splash.BootSplashManager;
import com.zaltatro.android.app.splash.foresplash.ForeSplashManager;
import com.zaltatro.android.common.utils.TimeCostMonitor;
import com.zaltatro.android.splash.model.SplashAd;
import com.zaltatro.android.splash.model.SplashAdData;
import com.zaltatro.android.splash.model.SplashDisplayRecord;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.apm.monitor.ApmResponseHandler;
import com.zaltatro.common.business.unicom.UnicomFlowHelper;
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
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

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
 * 开屏查询接口v3
 */

public class SplashQueryProtocol extends BaseSplashProtocol {

    /**
     * Filled by the response handler through setApmRecord while the request runs.
     */
    public ApmRecord apmStat;
    /**
     * Set at the start of each query and read by the parser to route ad-id tracing.
     */
    private int splashType;

    /**
     * Keeps the decoded reply text in setContext and parses it later, in getResponseData.
     */
    class SplashQueryResponse extends ApmResponseHandler {

        private String responseBody;

        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            return NetworkResponseTypes.ResponseType.TEXT;
        }

        @Override
        public void getResponseData(Object responeData) {
            parseResponse((NetworkResult<SplashAdData>) responeData);
        }

        @Override
        public void setContext(byte[] body) {
            // A null or empty body leaves responseBody unset.
            if (body != null && body.length > 0) {
                try {
                    responseBody = new String(body, "UTF-8");
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
            }
        }

        @Override
        public void onContentException(int contentLength, String type, int httpCode, byte[] contentData) {
        }

        @Override
        public void onHeaderException(int statusCode, String contentType, int httpCode, Header[] headers) {
        }

        @Override
        public void setApmRecord(ApmRecord record) {
            SplashQueryProtocol.this.apmStat = record;
        }

        /**
         * Reads "status" first. On success with a "data" object it builds ads and discard types;
         * on failure it records "error_code". Any JSONException resets the status to 0.
         */
        public void parseResponse(NetworkResult<SplashAdData> result) {
            try {
                if (DebugLog.isDebug) {
                    DebugLog.logDebug("SplashConstants", "query splash result : " + responseBody);
                }
                JSONObject jresult = new JSONObject(responseBody);
                result.setStatus(jresult.optInt("status"));
                if (result.isSuccess()) {
                    if (jresult.has("data") && !jresult.isNull("data")) {
                        result.setErrorCode(jresult.optInt("error_code"));
                        JSONObject jdata = jresult.getJSONObject("data");
                        // A missing timestamp defaults to Long.MAX_VALUE and is stamped on every
                        // parsed ad.
                        long serverTimestamp = jdata.optLong("timestamp", Long.MAX_VALUE);
                        SplashAdData data = new SplashAdData();
                        // Data is attached as soon as "data" exists, so a success reply without
                        // "ads" or "discard" still yields an empty SplashAdData.
                        result.setData(data);
                        if (jdata.has("ads") && !jdata.isNull("ads")) {
                            JSONArray jads = jdata.getJSONArray("ads");
                            List<SplashAd> adList = new ArrayList(jads.length());
                            StringBuilder ids = new StringBuilder();
                            // Each ad is parsed on its own, and a failing entry is skipped. The id
                            // string only lists parsed ads with a trailing comma, for example
                            // "12,15,".
                            for (int i = 0; i < jads.length(); i++) {
                                try {
                                    SplashAd ad = SplashAd.parse(jads.getJSONObject(i));
                                    ad.setTimeStamp(serverTimestamp);
                                    adList.add(ad);

                                    int id = ad.getId();
                                    ids.append(id);
                                    ids.append(",");
                                } catch (Exception e) {
                                    if (DebugLog.isDebug) {
                                        DebugLog.logMessage(Log.getStackTraceString(e));
                                    }
                                    continue;
                                }

                            }
                            // Type 0 traces through the boot manager with 0. Any other value,
                            // including the default -1, traces through the fore manager with 1.
                            // The appended count is the raw array length, failed entries included.
                            if (splashType == 0) {
                                BootSplashManager.getInstance().traceAdIds(ids.toString(), EasyTraceKeys.SPLASH_QUERY_ADS, 0, "非广点通" + jads.length());
                            } else {
                                ForeSplashManager.getInstance().traceAdIds(ids.toString(), EasyTraceKeys.SPLASH_QUERY_ADS, 1, "非广点通" + jads.length());
                            }
                            data.setAds(adList);
                        }
                        // A non-integer entry makes getInt throw, and the outer catch then sets
                        // status 0 even though data and ads are already set.
                        if (jdata.has("discard") && !jdata.isNull("discard")) {
                            JSONArray jDiscard = jdata.getJSONArray("discard");
                            List<Integer> discardTypes = new ArrayList<>();
                            for (int i = 0; i < jDiscard.length(); i++) {

                                discardTypes.add(jDiscard.getInt(i));
                            }
                            data.setDiscardTypes(discardTypes);
                        }
                    }
                } else {
                    // getInt throws when "error_code" is absent, which ends in status 0. An error
                    // code of 0 is turned into status 1, so {"status":0,"error_code":0} counts as
                    // success without data.
                    int errorCode = jresult.getInt("error_code");
                    result.setErrorCode(errorCode);
                    if (errorCode == 0) {
                        result.setStatus(1);
                    }
                }
            } catch (JSONException e) {
                result.setStatus(0);
                DebugLog.logException(e);
            }
        }

    }

    /**
     * All query fields go into a JSON object that becomes the POST body. The common parameters
     * plus the signature are passed to setRequestParams.
     */
    class SplashQueryRequest extends BaseRequest {

        private JSONObject params = new JSONObject();

        /**
         * The splashType parameter shadows the outer field, and a negative value leaves
         * "splash_type" out of the body.
         */
        SplashQueryRequest(List<SplashDisplayRecord> displayRecords, JSONArray successTypes, int splashType) {
            try {
                this.params.put("own_ads", SplashDisplayRecord.toJson(displayRecords));
                this.params.put("enough", successTypes);
                this.params.put("plat", DisplayUtils.getPlatform(KGApplication.getContext()));
                this.params.put("channel", DisplayUtils.getChannel(KGApplication.getContext()));
                this.params.put("operator", DisplayUtils.getOperator());
                this.params.put("networktype", DisplayUtils.getNetworkType(KGApplication.getContext()));
                int[] wh = DisplayUtils.getScreenSize(KGApplication.getContext());
                int width = wh[0];
                int height = wh[1];
                this.params.put("width", width);
                this.params.put("height", height);
                this.params.put("imei", DisplayUtils.getImei(KGApplication.getContext()));
                this.params.put("tags", UserLabelManager.getInstance().getUserLabelEncoded());
                this.params.put("mode", isYoungMode() ? "young" : "normal");
                this.params.put("userid", UserPrefs.getValidUserId());
                this.params.put("m_type", UserPrefs.getMusicVipType());
                this.params.put("vip_type", UserPrefs.getVipType());
                this.params.put("oneshot", 1);
                this.params.put("apiver", 4);
                this.params.put("ability", 1);
                if (splashType >= 0) {
                    this.params.put("splash_type", splashType);
                }
                // Sends 1 when UnicomFlowHelper reports unlimited traffic, otherwise 0.
                boolean isVip = UnicomFlowHelper.isUnlimitedTraffic();
                this.params.put("unlimited_traffic", isVip ? 1 : 0);
                boolean en = AudioEffectPreferences.getInstance().isPreciseAdEnabled();
                this.params.put("precise", en ? "1" : "0");

                // Device info is added before signing, so it is part of the signed body.
                RequestParams.putDeviceInfo(this.params);

                Hashtable Signature = buildCommonParams();
                String appSignature = AdSignatureUtil.joinParams(Signature);
                // Signs the joined common parameters concatenated with the body string.
                // getPostRequestEntity serializes the same object again, so nothing may be added
                // to `params` after this line.
                String signature = AdSignatureUtil.sign(appSignature + this.params.toString());
                Signature.put("signature", signature);
                setRequestParams(Signature);
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.logException(e);
            }
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            StringEntity entity = null;
            try {
                entity = new StringEntity(this.params.toString(), "UTF-8");
                entity.setContentType("application/json");
            } catch (UnsupportedEncodingException e) {
                if (DebugLog.isDebug) {
                    DebugLog.logError(
                            "QuerySplashProtocolV3", "JsonRequestPackage ALBUM DETAIL getPostRequestEntity error");
                }

                DebugLog.logException(e);
            }

            return entity;
        }

        @Override
        public String getUrl() {
            // The endpoint comes from configuration.
            return ConfigManager.getInstance().getConfig(AppConstants.SPLASH_QUERY_URL);
        }

        @Override
        public String getRequestModuleName() {
            return "new splash query";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

    }

    public NetworkResult<SplashAdData> query(List<SplashDisplayRecord> displayRecords, JSONArray successTypes) {
        // Uses -1 as the splash type, which omits "splash_type" and routes tracing to the fore
        // manager.
        return query(displayRecords, successTypes, -1);
    }

    public NetworkResult<SplashAdData> query(List<SplashDisplayRecord> displayRecords, JSONArray successTypes, int splashType) {

        // Set before the request is built and sent, because the parser reads it.
        this.splashType = splashType;
        NetworkResult<SplashAdData> result = new NetworkResult();
        SplashQueryRequest request = new SplashQueryRequest(displayRecords, successTypes, splashType);
        ResponseHandler handler = new SplashQueryResponse();
        TimeCostMonitor timeCost = new TimeCostMonitor("QuerySplashProtocolV3");
        timeCost.start();
        try {
            NetworkManager networkManager = NetworkManager.getInstance();
            networkManager.execute(request, handler);
            // Fills the result from the stored body. If execute throws, this is skipped and the
            // result keeps its defaults.
            handler.getResponseData(result);

        } catch (Exception e) {
            DebugLog.logException(e);
        }

        // Logs the total time whether or not the request succeeded.
        timeCost.logTotalCost("all cost");
        return result;
    }


}
