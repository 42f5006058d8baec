/*
 * Asks the server whether a feedback alert should be shown and reduces the answer to a boolean.
 * isFeedbackAlert puts user and device fields in a parameter table and attaches it to an
 * AlertRequest, a GET with no body. It then passes the request and handler to NetworkManager. The
 * handler keeps the reply bytes as UTF-8 text, and once execute returns, the checker parses that
 * text into an AlertResult. Any failure along the way leaves the result at its default of false.
 */
package com.zaltatro.android.app.feedback;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

//反馈提醒检查
public class FeedbackAlertChecker {

    /**
     * Returns true only when the reply has a non-zero status and data.is_alert equal to 1; an
     * empty reply, a thrown exception or a missing field all give false.
     */
    boolean isFeedbackAlert() {
        AlertResult result = new AlertResult();
        Hashtable<String, Object> reqParams = new Hashtable<String, Object>();
        Context context = KGCommonApplication.getContext();
        reqParams.put("uid", UserPrefs.getUserData().userId);
        reqParams.put("mid", DisplayUtils.getMid(context));
        reqParams.put("plat", DisplayUtils.getPlatform(context));
        reqParams.put("version", DisplayUtils.getVersion(context));
        reqParams.put("channel", DisplayUtils.getChannel(context));

        AlertRequest request = new AlertRequest();
        request.setParams(reqParams);

        AlertResponseHandler handler = new AlertResponseHandler();
        try {
            NetworkManager.getInstance().execute(request, handler);
            // Parsing runs here directly on the text stored by setContext; if execute throws,
            // parsing is skipped and false is returned.
            handler.parseResponse(result);
        } catch (Exception e) {
            DebugLog.e(e);
        }

        return result.alert;
    }

    /**
     * Holder that parseResponse writes into through its argument; alert starts false.
     */
    private class AlertResult {
        boolean alert;
    }

    private class AlertResponseHandler implements ResponseHandler {

        private String responseText;

        @Override
        public void getResponseData(Object result) {
            // The object passed in must be an AlertResult, or the cast throws ClassCastException.
            parseResponse((AlertResult) result);
        }

        @Override
        public void setContext(byte[] data) {
            try {
                // If decoding fails, responseText stays null and parseResponse treats it as empty.
                responseText = new String(data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                DebugLog.e(e);
            }
        }

        @Override
        public void onHeaderException(int code, String message, int length, Header[] headers) {
        }

        @Override
        public void onContentException(int code, String message, int length, byte[] content) {
        }

        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            return NetworkResponseTypes.ResponseType.TEXT;
        }

        public void parseResponse(AlertResult result) {
            if (TextUtils.isEmpty(responseText))
                return;

            try {
                JSONObject json = new JSONObject(responseText);

                // A missing status counts as 0, so the reply is ignored unless status is present
                // and non-zero.
                if (json.optInt("status", 0) == 0)
                    return;

                json = json.optJSONObject("data");
                if (json == null)
                    return;
                // Example: {"status":1,"data":{"is_alert":1}} sets alert to true; is_alert 0, 2 or
                // absent (optInt gives 0) sets it to false.
                result.alert = json.optInt("is_alert") == 1;

            } catch (Exception e) {
                DebugLog.e(e);
            }
        }
    }

    private class AlertRequest extends AbstractNetRequest {

        @Override
        public String getRequestModuleName() {
            return "feedbackAlert";
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConstants.FEEDBACK_ALERT;
        }
    }

}
