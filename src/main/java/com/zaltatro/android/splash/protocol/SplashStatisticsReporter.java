/*
 * Reports per-item offline and online values for splash ads to a statistics endpoint as a GET
 * request whose data travels entirely in request parameters. `report` builds the request, executes
 * it through NetworkManager and then asks the handler to fill a StatisticsResult. Success only
 * means that the network layer delivered a body to setContext; the body itself is never read. A
 * JSONException while building the request, or a swallowed network exception, leaves the result
 * false.
 */
package com.zaltatro.android.splash.protocol;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.android.ksplugin.bannerstats.StatisticsItem;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.BaseRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.EncodeUtils;

import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开屏统计信息
 */
public class SplashStatisticsReporter {

    /**
     * Records only whether a reply arrived and ignores its content.
     */
    class StatisticsResponse extends BaseHttpCallback {

        boolean responded = false;

        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            return NetworkResponseTypes.ResponseType.RAW;
        }

        @Override
        public void getResponseData(Object result) {
            fillResult((StatisticsResult) result);
        }

        @Override
        public void setContext(byte[] body) {
            // Any call counts as a reply, including one with an empty body.
            responded = true;
        }

        public void fillResult(StatisticsResult result) {
            result.success = responded;
        }

    }

    /**
     * Puts every value into the inherited `params` table, so the request carries no body.
     */
    class StatisticsRequest extends BaseRequest {

        private List<? extends StatisticsItem> items;

        /**
         * Throws when building the JSON content fails, and report catches that.
         */
        StatisticsRequest(List<? extends StatisticsItem> adList, int type) throws JSONException {
            this.items = adList;
            this.params = new Hashtable();
            this.params.put("type", type);
            this.params.put("appid", 2001);
            this.params.put("os", 1);
            this.params.put("ver", DisplayUtils.getVersionName(KGApplication.getContext()));
            this.params.put("user_id", String.valueOf(UserPrefs.getValidUserId()));
            // The device id is passed through EncodeUtils.encode before sending.
            this.params.put("mid", EncodeUtils.encode(DisplayUtils.getImei(KGApplication.getContext())));
            this.params.put("nettype", DisplayUtils.getNetTypeName(KGApplication.getContext()));
            JSONArray content = new JSONArray();
            // One object per item with its id and offline and online values. An empty list sends
            // "[]".
            for (StatisticsItem item : adList) {
                JSONObject i = new JSONObject();
                i.put("id", item.getId());
                i.put("offline", item.getOffline());
                i.put("online", item.getOnline());
                content.put(i);
            }
            // The JSON array string is passed through EncodeUtils.encode and sent as one
            // parameter.
            this.params.put("content", EncodeUtils.encode(content.toString()));
        }

        @Override
        public String getUrl() {
            StringBuilder builder = new StringBuilder(ConfigManager.getInstance().getConfig(AppConstants.SPLASH_STATISTICS_URL));
            return builder.toString();
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            // A GET request has no entity.
            return null;
        }

        @Override
        public String getRequestModuleName() {
            return "splash statistics";
        }

        @Override
        public String getRequestType() {
            return "GET";
        }
    }

    static class StatisticsResult {

        /**
         * Stays false unless the handler saw a reply.
         */
        boolean success = false;

    }

    public boolean report(List<? extends StatisticsItem> adList, int type) {
        StatisticsResult result = new StatisticsResult();
        try {
            StatisticsRequest request = new StatisticsRequest(adList, type);
            ResponseHandler responseHandler = new StatisticsResponse();
            // Network exceptions are swallowed here so that the result is still filled from the
            // handler below.
            try {
                NetworkManager networkManager = NetworkManager.getInstance();
                networkManager.execute(request, responseHandler);
            } catch (Exception e) {
            }

            // Runs even after a network failure, yielding false if setContext was never called.
            responseHandler.getResponseData(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (DebugLog.isDebug) {
            DebugLog.logDebug("SplashConstants", "statistics result : " + result.success);
        }
        // Returns false when the request could not be built, because the result was never filled.
        return result.success;
    }


}
