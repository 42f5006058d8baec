/*
 * Tells the server that a fingerprint recognition session has stopped, using a signed query, and
 * reads back a status and an error code. The constructor links a RecognizeParamsRequest to a
 * StatusResponseHandler and keeps the type, which later picks the hum or song stop URL.
 * setFingerprintId and setMid should come before execute, because the query is built from whatever
 * fpid and mid hold at send time. execute passes both objects to NetworkManager. The handler only
 * parses bytes that setContext stored earlier, so it needs that call to come before
 * getResponseData.
 */
package com.zaltatro.framework.musichunter.fp2013.fingerprint;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.audioidentify.AudioIdentifyAppInfo;
import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.framework.musichunter.fp2013.FingerprintConfig;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class FingerprintTask {

    /**
     * Built once per task; fpid and mid are its only per-task inputs, and the rest of the query is
     * read when it is built.
     */
    RecognizeParamsRequest request;
    ResponseHandler responseHandler;
    /**
     * A value of 1 selects the hum stop URL in getConfigKey; any other value selects the song stop
     * URL.
     */
    int type;

    /**
     * mid goes through setMid, so a null mid is sent as the text "null"; fpid stays unset until
     * setFingerprintId runs.
     */
    public FingerprintTask(String mid, int type) {
        this.request = new RecognizeParamsRequest();
        this.responseHandler = new StatusResponseHandler();
        this.type = type;
        setMid(mid);
    }

    public void setFingerprintId(long fingerprintId) {
        // The id is sent as its decimal text, so 42 becomes "42".
        request.setFpid("" + fingerprintId);
    }

    public void setMid(String mid) {
        request.setMid("" + mid);
    }

    /**
     *  执行
     */
    public void execute() {
        try {
            // Any exception from the request is logged and dropped, so the caller gets no sign of
            // failure from execute.
            NetworkManager.getInstance().request(request, responseHandler);
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    /**
     *  请求参数封装
     */
    class RecognizeParamsRequest extends AbstractNetRequest {

        private String fpid;
        private String mid;

        public void setFpid(String fpid) {
            this.fpid = fpid;
        }

        public void setMid(String mid) {
            this.mid = mid;
        }

        @Override
        public String getGetRequestParams() {
            // Builds the query in the order fpid, appid, clientver, mid, clienttime, key, fptype,
            // with no URL encoding, so fpid and mid go in exactly as stored.
            StringBuilder sb = new StringBuilder("fpid=");
            sb.append(this.fpid);
            sb.append("&appid=");
            sb.append(AudioIdentifyAppInfo.getAppId());
            int appId = AudioIdentifyAppInfo.getAppId();
            String appKey = AudioIdentifyAppInfo.getAppKey();
            int clientVer = DisplayUtils.getVersionCode(KGApplication.getContext());
            sb.append("&clientver=");
            sb.append(clientVer);
            sb.append("&mid=");
            sb.append(this.mid);
            // Seconds, not milliseconds: 1234567 ms gives 1234.
            long currentTimeMillis = System.currentTimeMillis() / 1000;
            sb.append("&clienttime=");
            sb.append(currentTimeMillis);
            sb.append("&key=");
            // The key is the MD5 of appId, appKey, client version and this same clienttime joined
            // as text, so clienttime and key must come from one timestamp for the other parameters
            // to match the key.
            sb.append(new Md5Utils().getMd5("" + appId + appKey + clientVer + currentTimeMillis));
            sb.append("&fptype=");
            // fptype is "2" when the V2 fingerprint type is on, otherwise "1".
            sb.append(FingerprintConfig.getInstance().isFpTypeV2()?"2":"1");
            return sb.toString();
        }

        @Override
        public Header[] getHttpHeaders() {
            return null;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getRequestModuleName() {
            return null;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public ConfigKey getConfigKey() {
            // Reads the type field of the enclosing task.
            if(type==1){
                return AppConstants.HUM_RECOGNIZE_STOP_URL;
            }else{
                return AppConstants.SONG_RECOGNIZE_STOP_URL;
            }
        }
    }

    class StatusResponseHandler extends BaseHttpCallback {

        /**
         * Raw body bytes from setContext; parseResponse reads them, so they must be set before
         * getResponseData is called.
         */
        private byte[] responseData;

        @Override
        public void getResponseData(Object response) {
            // The response object must be a StatusResult, or the cast throws ClassCastException.
            parseResponse((StatusResult) response);
        }

        @Override
        public void setContext(byte[] data) {
            this.responseData = data;
        }

        public void parseResponse(StatusResult statusResult) {
            // A null result, or a null or empty body, leaves the result untouched.
            if (statusResult != null) {
                byte[] data = this.responseData;
                if (data != null && data.length > 0) {
                    try {
                        String str = new String(data, "utf-8");
                        JSONObject json = new JSONObject(str);
                        // status is set before error_code is read; if error_code is missing or not
                        // numeric, the JSONException path resets status to 0, so a status from a
                        // partly valid body is not kept.
                        statusResult.status = json.getInt("status");
                        statusResult.errorCode = json.getInt("error_code");
                        if (DebugLog.isDebug) {
                            DebugLog.d("jordanlee", "stop_success");
                        }
                    } catch (UnsupportedEncodingException e) {
                        statusResult.status = 0;
                        DebugLog.e(e);
                    } catch (JSONException e) {
                        statusResult.status = 0;
                        DebugLog.e(e);
                    }
                }
            }
        }
    }

    /**
     * Filled in place by parseResponse; both ints start at 0 and stay there when nothing is
     * parsed.
     */
    class StatusResult {
        int errorCode;
        int status;
    }
}
