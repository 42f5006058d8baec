/*
 * Fetches one singer's rank from a configured endpoint and returns it as a RankResponse. fetchRank
 * builds the query parameters and sends a GET RankRequest through NetworkManager with a
 * RankResponseHandler. It then has the handler parse the JSON text it holds into the response
 * object, and failures show only through status.
 */
package com.zaltatro.android.netmusic.bills.singer.main.rank;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class RankFetcher {
    public static class RankResponse {
        public int status;
        public int rank;
        public int errorCode;
        public String errorMessage;
    }

    private static class RankRequest extends AbstractNetRequest {

        public RankRequest(Hashtable<String, Object> pairs){
            super();
            this.params = pairs;
        }

        @Override
        public String getRequestModuleName() {
            return RankFetcher.class.getName();
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConstants.SINGER_RANK;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }
    }

    /**
     * getResponseData casts its argument, so it must be given a RankResponse. Parsing reads the
     * responseText inherited from BaseHttpCallback.
     */
    private static class RankResponseHandler extends BaseHttpCallback {
        @Override
        public void getResponseData(Object res) {
            parseResponse((RankResponse) res);
        }

        public void parseResponse(RankResponse resp){
            if(responseText != null && !TextUtils.isEmpty(responseText)){
                try {
                    JSONObject obj = new JSONObject(responseText);
                    // Missing keys fall back to 0 from optInt and "" from optString. rank is read
                    // only when status is 1 and a data object exists, so
                    // {"status":1,"data":{"rank":5}} gives 5 and anything else leaves 0.
                    resp.status = obj.optInt("status");
                    resp.errorCode = obj.optInt("errcode");
                    resp.errorMessage = obj.optString("error");
                    if(resp.status == 1){
                        JSONObject dataJsonObj = obj.optJSONObject("data");
                        if(dataJsonObj != null){
                            resp.rank = dataJsonObj.optInt("rank");
                        }
                    }
                } catch (Exception e){
                    // Malformed JSON is printed and ignored, and fields parsed before the error
                    // keep their values.
                    e.printStackTrace();
                }
            }
        }
    }

    public static RankResponse fetchRank(int rankType, String rankId, long singerId) {
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("plat", DisplayUtils.getPlatform(KGApplication.getContext()));
        params.put("uuid", PreferenceManager2.getInstance().getUuid());
        params.put("mid", DisplayUtils.getMid(KGApplication.getContext()));
        params.put("version", DisplayUtils.getVersion(KGApplication.getContext()));
        params.put("singer_id", singerId);
        // rankId must not be null, because Hashtable rejects null values with a
        // NullPointerException, thrown before the try block below.
        params.put("rank_id", rankId);
        params.put("rank_type", rankType);

        RankResponse resp = new RankResponse();
        RankRequest req = new RankRequest(params);
        RankResponseHandler handler = new RankResponseHandler();

        try {
            NetworkManager.getInstance().request(req, handler);
            // Parsing happens right after request returns, from whatever text the handler holds at
            // that moment. Any exception forces status to 0, so callers can test status == 1 for
            // success.
            handler.getResponseData(resp);
        } catch (Exception e){
            e.printStackTrace();
            resp.status = 0;
        }

        return resp;
    }
}
