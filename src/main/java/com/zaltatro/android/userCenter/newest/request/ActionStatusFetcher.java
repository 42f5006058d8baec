/*
 * Asks the server for the status of one dynamic item, identified by id and type, with a single
 * blocking POST and reports the outcome in a StatusPage. fetchActionStatus builds an
 * ActionStatusRequest. Its constructor fills the inherited params table with app id, version code,
 * device id, client time and a derived key, and its getPostRequestEntity merges those params into
 * a JSON body with the logged-in user's id and an encrypted block. NetworkManager runs the request
 * and hands the raw bytes to ActionStatusResponseHandler, which parses the stored body into the
 * caller's StatusPage.
 */
package com.zaltatro.android.userCenter.newest.request;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.userCenter.newest.entity.StatusPage;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.BaseRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;

import java.util.Hashtable;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 按动态id和类型请求动态状态的接口
 */

public class ActionStatusFetcher {
    /**
     * Always returns a new StatusPage, even on failure: if execute or parsing throws, the
     * exception is logged and the page keeps its default fields, so callers read pageIndex instead
     * of catching. getResponseData must come after execute, because the handler only receives its
     * body through setContext while the request runs.
     */
    public StatusPage fetchActionStatus(int dynamicId, int type) {
        StatusPage result = new StatusPage();
        ActionStatusRequest request = new ActionStatusRequest(dynamicId, type);
        ActionStatusResponseHandler handler = new ActionStatusResponseHandler();
        try {
            NetworkManager.getInstance().execute(request, handler);
            handler.getResponseData(result);
        } catch (Exception e) {
            DebugLog.printException(e);
        }
        return result;
    }

    /**
     * 动态状态的Request参数组装类
     */
    class ActionStatusRequest extends BaseRequest {

        private int dynamicId;
        private int type;

        protected long clientTime;

        public ActionStatusRequest(int dynamicId, int type) {
            this.dynamicId = dynamicId;
            this.type = type;
            long appid = 0;
            try {
                // If the configured app id is missing or not a number, Long.valueOf throws and the
                // fixed fallback below is used, so the request is still built.
                appid = Long.valueOf(ConfigManager.getInstance().getString(
                        ConfigKeys.APP_ID));
            } catch (Exception e) {
                if (DebugLog.DEBUG) {
                    DebugLog.log("AbsUserInfoRequestPackage", "get appid error");
                }
                appid = 1005;
            }

            String clientver = ConfigManager.getInstance().getString(
                    ConfigKeys.APP_KEY);

            int version = UserAccountUtils.getVersionCode(KGCommonApplication
                            .getContext());

            String mid = DisplayUtils.getMid(KGCommonApplication.getContext
                    ());

            // Seconds since the epoch; this one value goes into both the clienttime param and the
            // key derivation below, so the two always match.
            clientTime = (int) (System.currentTimeMillis() / 1000);

            params = new Hashtable();
            params.put("appid", appid);
            // clientver is sent as the numeric version code, while the APP_KEY string read above
            // is used only as an input to createKey.
            params.put("clientver", version);
            params.put("mid", mid);
            params.put("clienttime", clientTime);
            // The key is derived from the same appid, version and clientTime placed in params,
            // plus the APP_KEY string, with the time passed as its decimal text.
            params.put("key", UserAccountUtils.createKey(appid, clientver, version,
                    "" + clientTime));
        }

        @Override
        public String getUrl() {
            return ConfigManager.getInstance().getString(AppConstants.ACTION_STATUS_URL);
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                // Needs a logged-in user record; if the field access throws, the catch logs it and
                // the method returns null, so the request has no body.
                UserInfo2 info = UserPrefs.getLoginUserInfo();
                long userId = info.userId;
                String token = info.token;

                JSONObject jsonObject ;
                JSONObject postObject = new JSONObject();

                postObject.put("userid", userId);
                postObject.put("did", dynamicId);
                postObject.put("type", type);
                // Copies each entry of the params table from the constructor into the body, so the
                // plain JSON holds both the item fields and the common client fields.
                for (Map.Entry<String, Object> e : params.entrySet()) {
                    postObject.put(e.getKey(), e.getValue());
                }

                jsonObject = new JSONObject();
                jsonObject.put("token", token);

                Md5Utils md5Utils = new Md5Utils();
                // The inner key is the MD5 of id and type joined by a colon, e.g. dynamicId 42 and
                // type 3 give the MD5 of "42:3".
                String test = dynamicId + ":" + type;
                String key = md5Utils.getMd5(test);
                jsonObject.put("key", key);

                // Only the token and that key are encrypted into the p field with the configured
                // PARAM_ENCRYPT_KEY; every other field stays plain.
                postObject.put("p", ParamEncryptor.encrypt(jsonObject.toString(), ConfigManager.getInstance().getString(ConfigKeys.PARAM_ENCRYPT_KEY)));

                String resultObject = postObject.toString();
                StringEntity entity = new StringEntity(resultObject);

                return entity;
            } catch (Exception e) {
                if (DebugLog.isDebugEnabled()) {
                    DebugLog.printException(e);
                }
            }
            return null;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "User";
        }
    }


    /**
     * 动态状态Response参数解析类
     */
    class ActionStatusResponseHandler implements ResponseHandler {

        /**
         * Raw response text; stays null when setContext gets no bytes or decoding fails, and
         * parseStatus then leaves the result untouched.
         */
        private String body;

        @Override
        public void onHeaderException(int i, String s, int i1, Header[] headers) {

        }

        @Override
        public void onContentException(int i, String s, int i1, byte[] bytes) {

        }

        @Override
        public void setContext(byte[] bytes) {
            if (bytes != null && bytes.length > 0) {
                try {
                    this.body = new String(bytes, "UTF-8");
                } catch (Exception e) {
                }
            }
        }

        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            return NetworkResponseTypes.ResponseType.TEXT;
        }

        @Override
        public void getResponseData(Object data) {
            this.parseStatus((StatusPage) data);
        }

        /**
         * Status 1 sets pageIndex to 1; any other status stores error_code in pageSize and sets
         * pageIndex to 0, e.g. {"status":0,"error_code":20018} gives pageIndex 0 and pageSize
         * 20018. Malformed JSON or a missing status is only logged, so pageIndex keeps its
         * default.
         */
        public void parseStatus(StatusPage result) {
            if (this.body != null) {
                try {
                    JSONObject jsonObject = new JSONObject(this.body);
                    int status = jsonObject.getInt("status");
                    if (status != 1) {
                        result.pageSize = jsonObject.getInt("error_code");
                        result.pageIndex = 0;
                        return;
                    } else {
                        result.pageIndex = 1;
                    }
                } catch (Exception e) {
                    if (DebugLog.isDebugEnabled()) {
                        DebugLog.printException(e);
                    }
                }
            }
        }
    }
}
