/*
 * Sends face verification data to a configured URL with a POST and turns the JSON reply into a
 * VerifyResult that says whether the check passed. fetchVerify builds a VerifyRequest carrying the
 * biz token, the meglive data, type, image URL and extra, plus the same app, version, device,
 * user, time and encrypted p fields as the face info request. It runs the request through the
 * network manager with a handler, then parses the stored body after execute returns. Network
 * exceptions are only logged, so a failed call returns a result with its initial values.
 */
package com.zaltatro.android.face;

import android.content.Context;

import com.zaltatro.android.module.entity.VerifyResult;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.BaseRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class VerifyFetcher {
    public VerifyResult fetchVerify(String bizToken, String megLiveData, int type, String img_url, String extra) {
        VerifyResult result = new VerifyResult();
        VerifyRequest request = new VerifyRequest(bizToken, megLiveData, type, img_url, extra);
        VerifyResponseHandler handler = new VerifyResponseHandler();
        try {
            NetworkManager.getInstance().execute(request, handler);
        } catch (Exception e) {
            DebugLog.e(e);
        }
        // Parsing after execute does not rely on getResponseData being called; without a stored
        // body the result is returned unchanged.
        handler.parseResponse(result);
        return result;
    }

    /**
     * Parameters are fixed at construction, so the time-based key and p belong to the moment the
     * request object was made.
     */
    private static final class VerifyRequest extends BaseRequest {
        private HashMap<String, Object> params;

        public VerifyRequest(String bizToken, String megLiveData, int type, String img_url, String extra) {
            Context context = KGCommonApplication.getContext();
            long appId = ConfigManager.getInstance().getLong(ConfigKeys.APP_ID);
            int ver = UserAccountUtils.getVersionCode(context);
            // Whole seconds narrowed to int, e.g. 98,765,432 ms gives 98,765.
            int time = (int) (System.currentTimeMillis() / 1000L);
            //userid
            long user_id = UserPrefs.getUserId();
            String salt = ConfigManager.getInstance().getString(ConfigKeys.APP_KEY);
            UserInfo2 userData = UserPrefs.getUserInfo();
            // Only clienttime and the user's token go into p, which is encrypted with the
            // configured key; getUserInfo must return a user since its token is read directly.
            HashMap<String, Object> pMap = new HashMap<String, Object>();
            pMap.put("clienttime", Integer.valueOf(time));
            pMap.put("token", userData.token);
            String pStr = UserAccountUtils.toParamString(pMap);
            //各种参数
            params = new HashMap<String, Object>();
            params.put("appid", Long.valueOf(appId));
            params.put("clientver", Integer.valueOf(ver));
            params.put("mid", DisplayUtils.getMid(context));
            params.put("clienttime", Integer.valueOf(time));
            // Uses the same seconds value as clienttime and p, combined with app id, app key and
            // version code, so the server sees matching times.
            params.put("key", UserAccountUtils.generateKey(appId, salt, ver, time + ""));
            params.put("uuid", PreferenceManager2.getInstance().getUuid());
            params.put("userid", Long.valueOf(user_id));
            // The biz token and meglive data are the values this verification step submits.
            params.put("biz_token", bizToken);
            params.put("meglive_data", megLiveData);
            //加密p字符串
            params.put("p", ParamEncryptor.encrypt(pStr, ConfigManager.getInstance().getString(ConfigKeys.P_ENCRYPT_KEY)));
            //type img_url extra
            params.put("type", Integer.valueOf(type));
            params.put("img_url", img_url);
            params.put("extra", extra);
            if (DebugLog.enabled) {
                DebugLog.f("KsVerifyProtocol", "map:" + params);
            }
        }

        @Override
        public String getUrl() {
            String url = ConfigManager.getInstance().getString(ConfigKeys.VERIFY_FACE_INFO_URL);
            return url;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            // The full map is serialized into the body; StringEntity defaults to ISO-8859-1, and
            // on UnsupportedEncodingException the entity is null.
            String content = UserAccountUtils.toParamString(params);
            try {
                StringEntity entity = new StringEntity(content);
                return entity;
            } catch (UnsupportedEncodingException e) {
                DebugLog.e(e);
            }
            return null;
        }

        @Override
        public String getRequestModuleName() {
            return "verify_face_info";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }
    }

    class VerifyResponseHandler implements ResponseHandler {
        private String responseStr;

        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            // BYTES makes the network manager deliver the body to setContext as a byte array.
            return NetworkResponseTypes.ResponseType.BYTES;
        }

        @Override
        public void onHeaderException(int arg0, String arg1, int arg2, Header[] arg3) {
        }

        @Override
        public void onContentException(int arg0, String arg1, int arg2, byte[] arg3) {

        }

        @Override
        public void setContext(byte[] arg0) {
            // An empty or null body, or a failed UTF-8 decode, leaves responseStr null, so
            // parseResponse leaves the result alone.
            if (arg0 != null && arg0.length > 0) {
                try {
                    responseStr = new String(arg0, "UTF-8");
                } catch (Exception e) {

                }
            }
        }

        @Override
        public void getResponseData(Object obj) {
            VerifyResult result = (VerifyResult) obj;
            parseResponse(result);
        }

        public void parseResponse(VerifyResult result) {
            if (responseStr != null) {
                if (DebugLog.enabled) {
                    DebugLog.f("KsVerifyProtocol", "respStr:" + responseStr);
                }
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    // A missing status key throws inside the try and leaves the result as it was.
                    if (jsonObject.getInt("status") == 1) {
                        result.status = 1;
                        result.errorCode = 0;
                        // data must be a JSON boolean or a string "true"/"false"; otherwise
                        // getBoolean throws, and the result keeps status 1 with passed left at its
                        // prior value.
                        result.passed = jsonObject.getBoolean("data");
                        if (DebugLog.enabled) {
                            DebugLog.f("KsVerifyProtocol", "result:" + result);
                        }
                    } else {
                        // When status is anything but 1, error_code must be present; if it is
                        // missing, the throw skips setting status to 0.
                        result.errorCode = jsonObject.getInt("error_code");
                        result.status = 0;
                    }
                } catch (Exception e) {
                    if (DebugLog.isDebugMode()) {
                        DebugLog.e(e);
                    }
                }
            }
        }

    }
}
