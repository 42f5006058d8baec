/*
 * Fetches the list of FM radio channels from a configured URL and turns the JSON reply into an
 * FmListResult. fetchFmList builds a signed JSON body with FmListJsonBuilder and wraps it in a
 * POST FmListRequest. It passes that request to the shared NetworkManager along with an
 * FmListCallback. After the request call returns, it has that callback run FmListParser over the
 * response text it holds. Success is read from FmListResult.isSuccess, not from the parser's
 * boolean, which applyResult discards.
 */
package com.zaltatro.android.netmusic.radio.protocol.fm;

import android.content.Context;
import android.text.format.Time;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.RequestPackage;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FmListLoader {
    private Context context;
    private String requestUrl;

    public FmListLoader(Context app) {
        this.context = app;
        // The URL is read from configuration once per loader, so a config change does not reach an
        // existing instance.
        this.requestUrl = ConfigManager.getInstance().getConfig(AppConstants.FM_LIST_REQUEST_URL);
    }

    /**
     * Returns null if the request throws before the result object is made. Otherwise it returns a
     * result whose isSuccess tells whether the reply parsed with status 1, so callers must check
     * both. The two arguments are copied into the request's data entry as fmid and fmtype.
     */
    public FmListResult fetchFmList(int playingFmId, int playingFmType) {
        FmListRequest request = new FmListRequest(this.requestUrl, FmListJsonBuilder.buildRequestBody(playingFmId, playingFmType, this.context), true);
        FmListCallback responseHandler = new FmListCallback();
        FmListResult fmListResult = null;
        try {
            // The handler keeps the raw reply in responseBody, which applyResult reads next, so
            // parsing has to come after this call.
            NetworkManager.getInstance().request(request, (ResponseHandler) responseHandler);
            fmListResult = new FmListResult();
            // Parse failures are not thrown here; they leave status or items unset, so isSuccess
            // stays false.
            responseHandler.applyResult(fmListResult);
        } catch (Exception e) {
            DebugLog.printException(e);
        }
        return fmListResult;
    }

    /**
     * Request description consumed by the network manager: a fixed URL, a body string and an HTTP
     * method chosen at construction.
     */
    public static class FmListRequest extends RequestPackage {
        private String body;
        private String requestType;
        private String url;

        /**
         * isPostRequest true gives "POST" and false gives "GET"; fetchFmList always passes true.
         */
        public FmListRequest(String url, String body, boolean isPostRequest) {
            this.body = body;
            if (isPostRequest) {
                this.requestType = "POST";
            } else {
                this.requestType = "GET";
            }
            this.url = url;
        }

        @Override
        public String getRequestModuleName() {
            return getClass().getSimpleName();
        }

        @Override
        public String getUrl() {
            return this.url;
        }

        @Override
        public Header[] getHttpHeaders() {
            return null;
        }

        /**
         * Encodes the body as UTF-8. If that charset is reported unsupported, it logs and returns
         * null instead of an entity.
         */
        @Override
        public HttpEntity getPostRequestEntity() {
            StringEntity stringEntity = null;
            try {
                return new StringEntity(this.body, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                if (DebugLog.logEnabled) {
                    DebugLog.logDebug("BLUE", "JsonRequestPackage getPostRequestEntity error");
                }
                DebugLog.printException(e);
                return stringEntity;
            }
        }

        @Override
        public String getRequestType() {
            return this.requestType;
        }

        /**
         * Supplies the device id from PreferenceManager2 as the dfid query parameter.
         */
        @Override
        public String getGetRequestParams() {
            return "?dfid=" + PreferenceManager2.getInstance().getDfid();
        }
    }

    /**
     * Declares a STRING response type so the reply is kept as plain text in responseBody for
     * FmListParser to read.
     */
    public static class FmListCallback extends BaseHttpCallback {

        /**
         * The object passed in must be an FmListResult; any other type fails with a
         * ClassCastException.
         */
        @Override
        public void getResponseData(Object responseObject) {
            applyResult((FmListResult) responseObject);
        }

        public void applyResult(FmListResult result) {
            FmListParser.parseFmList(this.responseBody, result);
        }

        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            return NetworkResponseTypes.ResponseType.STRING;
        }
    }

    public static class FmListParser {
        /**
         * Returns true only when the reply has status 1, an integer error_code and a data array;
         * each data entry becomes one FmItem. For example,
         * {"status":1,"error_code":0,"data":[{"fmid":7,"fmName":"A"}]} gives one item with fmId 7
         * and fmName "A", fmType -1, classId -1 and imgUrl "".
         */
        public static boolean parseFmList(String responseJson, FmListResult result) {
            boolean success = false;
            try {
                JSONObject jsonObject = new JSONObject(responseJson);
                int status = jsonObject.getInt("status");
                // Any status other than 1 returns before anything is written, so result.status
                // keeps its default 0 and isSuccess is false.
                if (status != 1) {
                    return false;
                }
                result.status = status;
                result.errorCode = jsonObject.getInt("error_code");
                // getJSONArray throws when "data" is missing or not an array. The catch then
                // returns false with status and errorCode already set but items still null.
                JSONArray dataArray = jsonObject.getJSONArray("data");
                result.items = new ArrayList<>();
                if (dataArray != null) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject item = dataArray.getJSONObject(i);
                        FmListResult.FmItem fm = new FmListResult.FmItem();
                        // optInt and optString do not throw: a missing key gives -1 or "", and a
                        // value that cannot be read as an int also gives -1.
                        fm.classId = item.optInt("ClassID", -1);
                        fm.fmName = item.optString("fmName", "");
                        fm.fmId = item.optInt("fmid", -1);
                        fm.fmType = item.optInt("fmtype", -1);
                        fm.imgUrl = item.optString("imgurl", "");
                        // Fall back to the camel-case key when "fmid" is absent
                        if (fm.fmId == -1) {
                            fm.fmId = item.optInt("fmId", -1);
                        }
                        result.items.add(fm);
                    }
                }
                success = true;
            } catch (JSONException e) {
                DebugLog.printException(e);
            }
            return success;
        }
    }

    public static class FmListJsonBuilder {
        /**
         * Returns "" if any put fails, so the request then carries an empty body.
         */
        public static String buildRequestBody(int fmId, int fmType, Context context) {
            JSONObject request = new JSONObject();
            try {
                String appid = ConfigManager.getInstance().getConfig(AppConstants.APP_ID);
                String appkey = ConfigManager.getInstance().getConfig(AppConstants.APP_KEY);
                String clientver = String.valueOf(DisplayUtils.getVersionCode(context));
                String mid = DisplayUtils.getMid(context);
                Time now = new Time();
                now.setToNow();
                // The client time is the current wall clock in milliseconds since the epoch, sent
                // as a decimal string.
                String clienttime = String.valueOf(now.toMillis(false));
                // Signature over appid, appkey, client version and client time
                String key = new Md5Utils().getMd5(appid + appkey + clientver + clienttime);
                // The app key itself is not put in the body; it only enters the MD5 digest sent as
                // "key".
                request.put("appid", appid);
                request.put("clientver", clientver);
                request.put("mid", mid);
                request.put("clienttime", clienttime);
                request.put("key", key);
                // data holds a single object. For example, fmId 12 and fmType 3 give
                // [{"fmid":12,"fmtype":3,"fields":"fmId,fmName,ClassID"}].
                JSONArray data = new JSONArray();
                JSONObject fm = new JSONObject();
                fm.put("fmid", fmId);
                fm.put("fmtype", fmType);
                fm.put("fields", "fmId,fmName,ClassID");
                data.put(fm);
                request.put("data", data);
            } catch (JSONException e) {
                DebugLog.printException(e);
                return "";
            }
            return request.toString();
        }
    }

    /**
     * status is 1 on success and errorCode copies the reply's error_code. items stays null until a
     * data array has been read.
     */
    public static class FmListResult {
        public int errorCode;
        public List<FmItem> items;
        public int status;

        public static class FmItem {
            /**
             * classId, fmId and fmType are -1 when the reply entry lacks the key.
             */
            public int classId;
            public int fmId;
            public String fmName;
            public int fmType;
            /** The channel's picture ("" when the entry has none). */
            public String imgUrl;
        }

        /**
         * Both parts matter, because a reply with status 1 but no readable data array leaves items
         * null.
         */
        public boolean isSuccess() {
            return this.status == 1 && this.items != null;
        }
    }
}
