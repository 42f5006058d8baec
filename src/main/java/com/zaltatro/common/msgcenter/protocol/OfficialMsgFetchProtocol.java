/*
 * Fetches official messages for a user and splits them into one history group per sender.
 * fetchOfficialMsg builds user, device and client parameters, signs them with the message secret
 * and sends a GET to the address under MSG_OFFICIAL_FETCH. OfficialMsgFetchResponse keeps the
 * reply text, parses it with HistoryResult.parseJson, and then groups the parsed messages by their
 * uid into MultiHistoryResult.groups.
 */
package com.zaltatro.common.msgcenter.protocol;

import android.content.Context;
import android.support.v4.util.LongSparseArray;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.protocol.MsgHistoryProtocol.HistoryResult;
import com.zaltatro.common.msgcenter.protocol.MsgHistoryProtocol.MultiHistoryResult;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ParamSigner;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class OfficialMsgFetchProtocol {

    public OfficialMsgFetchProtocol() {
        
    }
    
    /**
     * userid is always sent, but token only when uid is positive, so a call with uid 0 carries no
     * token. Hashtable rejects null values, so a null token with a positive uid, or a null
     * machine, dfid, mid or uuid, throws NullPointerException before any request. Returns null if
     * the request throws.
     */
    public MultiHistoryResult fetchOfficialMsg(long uid, String token) {
        Hashtable<String, Object> commonParams = new Hashtable<String, Object>();
        commonParams.put("userid", uid);
        if (uid > 0) {
            commonParams.put("token", token);
        }
        String machine = DisplayUtils.getMachine();
        commonParams.put("machine", machine);
        
        ConfigManager configManager = ConfigManager.getInstance();
        configManager.getString(ConfigKeys.MSG_APP_KEY);
        String secretkey = configManager.getString(ConfigKeys.MSG_SECRET_KEY);
        long clienttime = System.currentTimeMillis() / 1000;
        
        Context context = KGCommonApplication.getContext();
        commonParams.put("dfid", PreferenceManager2.getInstance().getDfid());
        commonParams.put("mid", DisplayUtils.getMid(context));
        commonParams.put("uuid", PreferenceManager2.getInstance().getUuid());
        commonParams.put("clientver", String.valueOf(UserAccountUtils.getClientVersion(context)));
        commonParams.put("clienttime", String.valueOf(clienttime));
        commonParams.put("appid", "3258");
        
        OfficialMsgFetchRequest request = new OfficialMsgFetchRequest();
        OfficialMsgFetchResponse response = new OfficialMsgFetchResponse(uid);
        // Called after all parameters are in the map, and the same map is then handed to the
        // request.
        ParamSigner.sign(commonParams, null, secretkey);
        request.setParams(commonParams);
        MultiHistoryResult result = null;
        
        try {
            NetworkManager.getInstance().request(request, response);
            result = new MultiHistoryResult();
            response.parseResponse(result);
        }
        catch (Exception e) {
            DebugLog.e(e);
        }
        
        return result;
    }

    private static class OfficialMsgFetchRequest extends AbstractNetRequest {
        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }
        
        @Override
        public ConfigKey getConfigKey() {
            return ConfigKeys.MSG_OFFICIAL_FETCH;
        }
        
        @Override
        public String getRequestModuleName() {
            return "MsgOfficalFetch";
        }
    }
    
    private static class OfficialMsgFetchResponse implements ResponseHandler {
        private String response;
        private long uid;
        
        /**
         * The uid is kept for HistoryResult.parseJson during parsing.
         */
        public OfficialMsgFetchResponse(long uid) {
            this.uid = uid;
        }
        
        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            return NetworkResponseTypes.ResponseType.CONTENT;
        }

        @Override
        public void setContext(byte[] rawbody) {
            if (rawbody != null && rawbody.length != 0) {
                try {
                    response = new String(rawbody, "UTF-8");
                    if (DebugLog.DEBUG) {
                        DebugLog.d("BLUE",  "OfficalMsgFetchProtocol return result is " +response);
                    }
                } catch (UnsupportedEncodingException e) {
                    DebugLog.e(e);
                }
            }
        }

        @Override
        public void getResponseData(Object responseData) {
            parseResponse((MultiHistoryResult)responseData);
        }

        // 按发送者uid把消息分组
        public void parseResponse(MultiHistoryResult result) {
            // With no reply text the result is left untouched.
            if (response == null) {
                return;
            }
            
            HistoryResult historyResult = new HistoryResult();
            try {
                JSONObject jsonObject = new JSONObject(response);
                historyResult.parseJson(jsonObject, uid, false);
            } catch (JSONException e) {
                DebugLog.e(e);
            }
            
            // status and error are copied even when parsing failed; in that case they carry
            // HistoryResult's defaults.
            result.status = historyResult.status;
            result.error = historyResult.error;
            // groups is assigned only for a successful reply with a message list. Example:
            // messages from uids 7, 9, 7 give two groups in first-seen order, 7 holding the first
            // and third message and 9 the second. Each group copies status, error and errorCode
            // from the whole reply and takes its tag from the first message seen for that uid.
            if (historyResult.isSuccess() && historyResult.messages != null) {
                LongSparseArray<HistoryResult> historyResultHashMap = new LongSparseArray<HistoryResult>();
                result.groups = new ArrayList<HistoryResult>();
                for (MsgEntity msgEntity : historyResult.messages) {
                    if (hasEntry(historyResultHashMap, msgEntity.uid) == false) {
                        HistoryResult historyResult1 = new HistoryResult();
                        historyResult1.messages = new ArrayList<MsgEntity>();
                        historyResult1.error = historyResult.error;
                        historyResult1.status = historyResult.status;
                        historyResult1.errorCode = historyResult.errorCode;
                        historyResult1.tag = msgEntity.tag;
                        historyResultHashMap.put(msgEntity.uid, historyResult1);
                        result.groups.add(historyResult1);
                    }
 
                    historyResultHashMap.get(msgEntity.uid).messages.add(msgEntity);
                }
                // The map only indexes groups by uid during the loop; the groups themselves remain
                // in result.groups.
                historyResultHashMap.clear();
            }
            
        }
        
        /**
         * LongSparseArray.get returns null for an absent key, so true means a group already exists
         * for that uid.
         */
        private boolean hasEntry(LongSparseArray<HistoryResult> map, long key) {
            if (map != null && map.get(key) != null) {
                return true;
            }
            return false;
        }
        
        @Override
        public void onHeaderException(int paramInt1, String paramString,
                int paramInt2, Header[] headers) {
            
        }

        @Override
        public void onContentException(int paramInt1, String paramString,
                int paramInt2, byte[] paramArrayOfByte) {
        }
    }
}
