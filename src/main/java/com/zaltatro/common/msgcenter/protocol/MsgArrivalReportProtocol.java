/*
 * Confirms to the server that a batch of messages has arrived. The request builds a JSON body with
 * the user id and a list of tag and msgid pairs. requestMsgArrivalReport reads that body back as
 * text so RequestSigner can sign the common parameters together with it, then sends a POST through
 * the shared NetworkManager. MsgArrivalReportResponse keeps the reply text, and parseResponse
 * copies status, errcode and error into the result.
 */
package com.zaltatro.common.msgcenter.protocol;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.badge.RequestSigner;
import com.zaltatro.common.msgcenter.params.CommonParams;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CollectionUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息到达上报接口：
 * 客户端把消息的tag和msgid组装成一个list发到服务端确认
 */
public class MsgArrivalReportProtocol {

    /**
     * An empty or null list returns an empty result without sending anything; a request that
     * throws returns null.
     */
    public MsgArrivalReportResult requestMsgArrivalReport(List<MsgEntity> entityList) {
        if(CollectionUtils.isEmpty(entityList)) {
            return new MsgArrivalReportResult();
        }
        MsgArrivalReportRequest request = new MsgArrivalReportRequest(entityList);
        MsgArrivalReportResponse response = new MsgArrivalReportResponse();

        // 添加签名字段
        Hashtable<String, Object> customParams = new Hashtable<String, Object>();
        // The body is read before signing so its text can be passed to the signer. Because
        // getPostRequestEntity wraps the same body string on every call, the bytes sent later are
        // the same text that was signed.
        HttpEntity httpEntity = request.getPostRequestEntity();
        String postbody = null;
        if (httpEntity != null) {
            try {
                postbody = EntityUtils.toString(httpEntity);
            } catch (IOException e) {
                DebugLog.e(e);
            }
        }

        String appkey = ConfigManager.getInstance().getString(ConfigKeys.MSG_APP_KEY);
        String secretkey = ConfigManager.getInstance().getString(ConfigKeys.MSG_SECRET_KEY);
        customParams.putAll(CommonParams.buildCommonParams());
        // postbody is still null if reading the entity failed, and is passed to the signer as is.
        Hashtable<String,Object> params = RequestSigner.signParams(customParams, appkey, secretkey, System.currentTimeMillis() / 1000, postbody, true);
        request.setParams(params);
        
        MsgArrivalReportResult result = null;
        try {
            NetworkManager.getInstance().request(request, response);
            result = new MsgArrivalReportResult();
            response.parseResponse(result);
        }
        catch (Exception e) {
            DebugLog.e(e);
        }
        
        return result;
    }

    /**
     * Holds the UTF-8 reply between setContext and parseResponse; a null or empty body leaves
     * resultString null.
     */
    private static class MsgArrivalReportResponse implements ResponseHandler {

        private String resultString;

        @Override
        public void onHeaderException(int statusCode, String msg, int contentLength, Header[] headers) {
            
        }

        @Override
        public void onContentException(int statusCode, String msg, int contentLength, byte[] rawContent) {
            
        }

        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            return NetworkResponseTypes.ResponseType.CONTENT;
        }

        @Override
        public void setContext(byte[] bytes) {
            if (bytes != null && bytes.length != 0) {
                try {
                    resultString = new String(bytes, "UTF-8");
                }
                catch (UnsupportedEncodingException e) {
                    DebugLog.e(e);
                }
            }
        }

        @Override
        public void getResponseData(Object responseData) {
            parseResponse((MsgArrivalReportResult)responseData);
        }
        
        public void parseResponse(MsgArrivalReportResult result) {
            // With no reply text the result keeps its defaults.
            if (resultString == null)
                return;
            
            try {
                // getInt and getString throw on a missing key, so fields set before the missing
                // one keep their values.
                JSONObject resultObj = new JSONObject(resultString);
                result.status = resultObj.getInt("status");
                result.errorCode = resultObj.getInt("errcode");
                result.error = resultObj.getString("error");
            }
            catch (JSONException e) {
                DebugLog.e(e);
            }
        }

    }

    public static class MsgArrivalReportResult {
        public int status;
        public int errorCode;
        public String error;        
    }

    private static class MsgArrivalReportRequest extends AbstractNetRequest {

        private String body = null;

        /**
         * uid is read from UserPrefs when the request is built. An entity with tag "sys" and msgid
         * 42 becomes {"tag":"sys","msgid":"42"}, so msgid is always sent as a string. An entity
         * whose put throws is left out, while the others are still added.
         */
        public MsgArrivalReportRequest(List<MsgEntity> entityList) {
            JSONObject root = new JSONObject();
            try {
                root.put("uid", UserPrefs.getValidUserId());
                JSONArray array = new JSONArray();
                for(MsgEntity entity : entityList) {
                    JSONObject temp = new JSONObject();
                    try {
                        temp.put("tag", entity.tag);
                        temp.put("msgid", String.valueOf(entity.msgid));
                        array.put(temp);
                    }
                    catch (JSONException e) {
                        DebugLog.e(e);
                    }
                }
                root.put("list", array);
            } catch (JSONException e) {
                DebugLog.e(e);
            }
            body = root.toString();
        }
        
        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                // Each call creates a new StringEntity from the same body, so the entity can be
                // obtained more than once.
                return new StringEntity(body, "UTF-8");
            }
            catch (UnsupportedEncodingException e) {
                DebugLog.e(e);
                return null;
            }
        }

        @Override
        public String getRequestType() {
            return "POST";
        }
        
        @Override
        public ConfigKey getConfigKey() {
            return ConfigKeys.MSG_ARRIVAL_REPORT;
        }
        
        @Override
        public String getRequestModuleName() {
            return "MsgArrivrep";
        }

    }
}
