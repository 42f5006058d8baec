/*
 * Posts a user id and a global id to the play-count endpoint and returns the reply's status, error
 * code, key and times. fetchPlayCount sends a PlayCountRequest whose JSON body holds client
 * fields, a lookup value k and an MD5 signature. After execute returns or throws, it has the
 * PlayCountCallback parse the stored response into a PlayCountResult.
 */
package com.zaltatro.android.userCenter.collect;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.android.common.entity.GlobalIdUtils;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取收听总人数
 */
public class PlayCountManager {
    /**
     * 请求收听总人数
     */
    public PlayCountResult fetchPlayCount(long userId, String gid) {
        PlayCountResult result = new PlayCountResult();
        PlayCountRequest request = new PlayCountRequest(userId, gid);
        PlayCountCallback callback = new PlayCountCallback();
        try {
            NetworkManager.getInstance().execute(request, callback);
        } catch (Exception localException) {
            DebugLog.printException(localException);
        }
        // Parsing runs even if execute threw; an empty response yields status 0.
        callback.parseResult(result);
        return result;
    }

    /**
     * 收听总人数请求
     */
    private class PlayCountRequest extends AbstractNetRequest {
        private String gidHash;
        private long userId;

        public PlayCountRequest(long userId, String gid) {
            this.userId = userId;
            // An empty gid leaves gidHash null, so the k field later reads as the user id followed
            // by "-null".
            if (!TextUtils.isEmpty(gid)) {
                this.gidHash = GlobalIdUtils.withZeroSuffix(gid);
            }
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConstants.PLAY_COUNT_URL;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            JSONObject json = new JSONObject();
            try {
                // clientTime is read once so that the body and the signature input carry the same
                // value.
                long clientTime = System.currentTimeMillis();
                String key = ConfigManager.getInstance().getString(AppConstants.PLAY_COUNT_KEY);
                String appId = ConfigManager.getInstance().getString(ConfigKeys.APP_ID);
                int version = UserAccountUtils.getVersionCode(KGApplication.getContext());
                json.put("appid", appId);
                json.put("clientver", version);
                json.put("mid", DisplayUtils.getMid(KGApplication.getContext()));
                json.put("clienttime", clientTime);
                json.put("namespace", "sl");
                json.put("bucket", "c");

                // 签名key，为以下参数拼接后的MD5
                StringBuilder paramsStr = new StringBuilder();
                // The signature input is appid, the configured PLAY_COUNT_KEY, version and
                // clientTime joined with no separators, in that order; changing the order changes
                // the MD5.
                paramsStr.append(appId);
                paramsStr.append(key);
                paramsStr.append(String.valueOf(version));
                paramsStr.append(String.valueOf(clientTime));

                // k joins the user id and gidHash with a hyphen, so user 42 with gidHash "abc"
                // gives "42-abc".
                json.put("k", userId + "-" + gidHash);
                json.put("key", new Md5Utils().getMd5(paramsStr.toString()));
            } catch (Exception e) {
                // A failure here is logged, and the partly filled JSON is still sent.
                DebugLog.printException(e);
            }

            String params = json.toString();
            StringEntity entity = null;
            try {
                entity = new StringEntity(params, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                DebugLog.printException(e);
            }
            return entity;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "GetPlayCountProtocol";
        }
    }

    /**
     * 收听总人数Callback
     */
    private class PlayCountCallback extends BaseHttpCallback {
        @Override
        public void getResponseData(Object response) {
            PlayCountResult commentInfo = (PlayCountResult) response;
            parseResult(commentInfo);
        }

        /**
         * status and errorCode read as 0 when absent; key and times are copied only when data is
         * an object, and a parse error leaves fields that were already set unchanged.
         */
        public void parseResult(PlayCountResult result) {
            if (TextUtils.isEmpty(responseString)) {
                result.status = 0;
            } else {
                JSONObject json;
                try {
                    json = new JSONObject((responseString));
                    result.status = json.optInt("status");
                    result.errorCode = json.optInt("error_code");
                    JSONObject jData = json.optJSONObject("data");
                    if (jData != null) {
                        result.key = jData.optString("key");
                        result.times = jData.optLong("times");
                    }
                } catch (JSONException e) {
                    DebugLog.printException(e);
                }
            }
        }
    }

    /**
     * 收听总人数数据
     */
    public class PlayCountResult {
        /**
         * Mirrors the reply's status field, or 0 when the response was empty.
         */
        public int status;
        public int errorCode;
        public String key;
        public long times;
    }
}
