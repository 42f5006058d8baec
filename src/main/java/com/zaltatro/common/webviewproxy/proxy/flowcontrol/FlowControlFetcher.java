/*
 * Fetches flow-control settings from the URL configured under FLOW_CONTROL_URL and maps them to a
 * FlowControlInfo. The GET describes the device: platform, version, encoded model, network type,
 * mid and uuid. The handler keeps the body as UTF-8, and parseResponse then rearranges the data
 * field, URL-safe decodes it and replaces it with a nested decodedata object before Gson binds the
 * whole JSON. Any failure is logged and yields null.
 */
package com.zaltatro.common.webviewproxy.proxy.flowcontrol;

import com.google.gson.Gson;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.BaseRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.useraccount.utils.UserAccountUrlUtils;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.NetworkUtils;

import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class FlowControlFetcher {
    public static FlowControlInfo fetchFlowControlInfo(){
        FlowControlInfo result = null;
            FlowControlRequest request = new FlowControlRequest();
            FlowControlResponseHandler handler = new FlowControlResponseHandler();

            try{
                NetworkManager.getInstance().execute(request,handler);
                Gson gson = new Gson();
                // When parseResponse returns null, Gson's fromJson returns null instead of
                // throwing, so a status other than 1 also ends in a null result.
                result = gson.fromJson(handler.parseResponse(),FlowControlInfo.class);
            }catch(Exception e){
                DebugLog.logError(e);
            }
        return result;
    }

    static class FlowControlRequest  extends BaseRequest{
        @Override
        public String getGetRequestParams() {
            // params is rebuilt on every call, so only these six device fields are set before the
            // base implementation runs.
            params = new Hashtable<String,Object>();
            params.put("plat", DisplayUtils.getPlatform(KGCommonApplication.getContext()));
            params.put("version",UserAccountUtils.getVersionName(KGCommonApplication.getContext()));
            params.put("model",com.zaltatro.common.utils.EncodeUtils.encode(DisplayUtils.getDeviceModel()));
            params.put("net_type",NetworkUtils.getNetType(KGCommonApplication.getContext()));
            params.put("mid",DisplayUtils.getMid(KGCommonApplication.getContext()));
            params.put("uuid",PreferenceManager2.getInstance().getUuid());
            return super.getGetRequestParams();
        }

        @Override
        public String getUrl() {
            return ConfigManager.getInstance().getValue(ConfigKeys.FLOW_CONTROL_URL);
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getRequestModuleName() {
            return "Proxy";
        }

        @Override
        public String getRequestType() {
            return "GET";
        }
    }

    static class  FlowControlResponseHandler implements ResponseHandler{
        private String responseBody;
        private String aesKey = new Md5Utils().md5("test").substring(0,16);
        private String aesIv = new Md5Utils().md5("test").substring(16,32);

        @Override
        public void setContext(byte[] body) {
            // A null or empty body leaves responseBody null. new JSONObject then throws inside
            // parseResponse's try, so the result is null.
            if (body != null && body.length > 0) {
                try {
                    responseBody = new String(body, "UTF-8");
                } catch (Exception e) {
                    DebugLog.logError(e);
                }
            }
        }
        // data 末两位换成 "==" 后分成四段，按 2、3、1、4 的顺序重排再解码
        private String parseResponse() {
            String result = null;
            try{
                JSONObject jsonObject = new JSONObject(responseBody);
                // getInt throws when status is missing or not numeric, so such a response is
                // logged and yields null. Any status other than 1 also yields null.
                if(jsonObject.getInt("status") == 1){
                    String data = jsonObject.getString("data");
                    data = data.substring(0,data.length()-2) + "==";
                    // Worked example: 18 characters of data give step 4, so the output is
                    // characters 4–7, 8–11, 0–3 and then 12–17. The last piece absorbs the
                    // remainder of length/4. Data shorter than 2 characters makes substring throw,
                    // which is caught and yields null.
                    int step = data.length()/4;
                    data = data.substring(step,2*step) + data.substring(2*step,3*step)
                            + data.substring(0,step) + data.substring(3*step,data.length());

                    byte[] decodeData = UserAccountUrlUtils.decodeUrlSafe(data) ;
                    String decodeDataStr = new String(decodeData);
                    jsonObject.remove("data");
                    // The decoded text must itself be a JSON object. The envelope keeps status and
                    // its other fields, with decodedata in place of data, and this combined text
                    // is what Gson maps.
                    jsonObject.put("decodedata",new JSONObject(decodeDataStr));
                    result = jsonObject.toString();
                }
            }catch (Exception e){
                DebugLog.logError(e);
            }
            return result;
        }
        @Override
        public void getResponseData(Object o) {
            // Whatever object is supplied is cast to FlowControlInfo. Any other type throws
            // ClassCastException.
            FlowControlInfo info = (FlowControlInfo) o;
            handleInfo(info);
        }

        public void handleInfo(FlowControlInfo info) {

        }

        @Override
        public NetworkResponseTypes.Type getResponseType() {
            return NetworkResponseTypes.Type.BYTES;
        }

        @Override
        public void onHeaderException(int i, String s, int i1, Header[] headers) {

        }

        @Override
        public void onContentException(int i, String s, int i1, byte[] bytes) {

        }
    }
}
