/*
 * Requests face information from a configured URL with a POST and turns the JSON reply into a
 * FaceInfoResult. fetchFaceInfo builds a FaceInfoRequest, whose constructor gathers app, version,
 * device, user and time fields plus an encrypted p parameter. It hands the request to the network
 * manager with a response handler, and once execute returns it parses whatever body the handler
 * stored. Network exceptions are only logged, so a failed call returns a result that keeps its
 * initial field values.
 */
package com.zaltatro.android.face;

import android.content.Context;

import com.zaltatro.android.module.entity.FaceInfoResult;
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

public class FaceInfoFetcher {
    public FaceInfoResult fetchFaceInfo(int type, String img_url, String extra) {
        FaceInfoResult result = new FaceInfoResult();
        FaceInfoRequest request = new FaceInfoRequest(type, img_url, extra);
        FaceInfoResponseHandler handler = new FaceInfoResponseHandler();
        try {
            NetworkManager.getInstance().execute(request, handler);
        } catch (Exception e) {
            DebugLog.e(e);
        }
        // Parsing here does not depend on the network manager calling getResponseData; when no
        // body was stored, responseStr is null and the result is returned untouched.
        handler.parseResponse(result);
        return result;
    }

    /**
     * All parameters are computed once in the constructor, so clienttime, key and p reflect the
     * moment the request was created, not when it is sent.
     */
    private static final class FaceInfoRequest extends BaseRequest {
        private HashMap<String, Object> params;

        public FaceInfoRequest(int type, String img_url, String extra) {
            Context context = KGCommonApplication.getContext();
            long appId = ConfigManager.getInstance().getLong(ConfigKeys.APP_ID);
            int ver = UserAccountUtils.getVersionCode(context);
            // Milliseconds are divided down to whole seconds and narrowed to int, e.g. 12,345,678
            // ms becomes 12,345.
            int time = (int) (System.currentTimeMillis() / 1000L);
            //userid
            long user_id = UserPrefs.getUserId();
            String salt = ConfigManager.getInstance().getString(ConfigKeys.APP_KEY);
            UserInfo2 userData = UserPrefs.getUserInfo();
            // The clienttime and the user's token are serialized into a parameter string that is
            // sent only in encrypted form as p; getUserInfo must return a user here because its
            // token is read directly.
            HashMap<String, Object> pMap = new HashMap<String, Object>();
            pMap.put("clienttime", Integer.valueOf(time));
            pMap.put("token", userData.token);
            String pStr = UserAccountUtils.toParamString(pMap);
            //各种参数
            params = new HashMap<String, Object>();
            params.put("appid", Long.valueOf(appId));
            params.put("clientver", Integer.valueOf(ver));
            params.put("mid", DisplayUtils.getMid(context));
            // The same seconds value feeds clienttime, the key and p, so all three agree.
            params.put("clienttime", Integer.valueOf(time));
            // The key is derived from the app id, the configured app key, the version code and the
            // time as a decimal string.
            params.put("key", UserAccountUtils.generateKey(appId, salt, ver, time + ""));
            params.put("uuid", PreferenceManager2.getInstance().getUuid());
            params.put("userid", Long.valueOf(user_id));
            params.put("type", Integer.valueOf(type));
            params.put("img_url", img_url);
            params.put("extra", extra);
            //加密p字符串
            params.put("p", ParamEncryptor.encrypt(pStr, ConfigManager.getInstance().getString(ConfigKeys.P_ENCRYPT_KEY)));
            if (DebugLog.enabled) {
                DebugLog.f("KsFaceInfoProtocol", "map:" + params);
            }
        }

        @Override
        public String getUrl() {
            String url = ConfigManager.getInstance().getString(ConfigKeys.FACE_INFO_URL);
            return url;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            // The body is the parameter string of the whole map; StringEntity without a charset
            // encodes as ISO-8859-1, and if building it throws, null is returned as the entity.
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
            return "get_face_info";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }
    }

    /**
     * Inner, non-static class; it holds the reply body between setContext and parseResponse.
     */
    class FaceInfoResponseHandler implements ResponseHandler {
        private String responseStr;

        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            // BYTES means the body arrives as raw bytes through setContext.
            return NetworkResponseTypes.ResponseType.BYTES;
        }

        @Override
        public void onHeaderException(int chars, String ip, int port, Header[] headers) {

        }

        @Override
        public void onContentException(int chars, String ip, int port, byte[] content) {

        }

        @Override
        public void setContext(byte[] arg0) {
            // A null or empty body leaves responseStr null, and a decoding failure is swallowed
            // the same way, so parseResponse then changes nothing.
            if (arg0 != null && arg0.length > 0) {
                try {
                    responseStr = new String(arg0, "UTF-8");
                } catch (Exception e) {

                }
            }
        }

        @Override
        public void getResponseData(Object obj) {
            FaceInfoResult result = (FaceInfoResult) obj;
            parseResponse(result);
        }

        public void parseResponse(FaceInfoResult result) {
            if (responseStr != null) {
                if (DebugLog.enabled) {
                    DebugLog.f("KsFaceInfoProtocol", "respStr:" + responseStr);
                }
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    // A missing status makes getInt throw, which the catch below absorbs and
                    // leaves the result unchanged.
                    if (jsonObject.getInt("status") == 1) {
                        // status and errorCode are set before the data fields, so if data or one
                        // of its keys is missing the exception is caught and the result keeps
                        // status 1 with only the fields filled so far.
                        result.status = 1;
                        result.errorCode = 0;
                        JSONObject data = jsonObject.optJSONObject("data");
                        result.timeUsed = data.getInt("time_used");
                        result.bizNo = data.getString("biz_no");
                        result.bizToken = data.getString("biz_token");
                        result.requestId = data.getString("request_id");
                        if (DebugLog.enabled) {
                            DebugLog.f("KsFaceInfoProtocol", "result:" + result);
                        }
                    } else {
                        // error_code is required; if it is absent, the throw skips the status
                        // update and status stays as it was.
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
