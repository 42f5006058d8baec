package com.zaltatro.framework.netmusic.bills.protocol.singerfollow;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.mymusic.cloudlist.BaseCloudRequest;
import com.zaltatro.framework.mymusic.cloudlist.BaseResponseHandler;
import com.zaltatro.framework.mymusic.cloudlist.protocol.crypto.AesCipher;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

/**
 * A question about one singer for the signed-in user, sent like the follow itself: the body
 * {"singerid":id} AES-encrypted with the request's key and iv, the answer encrypted the same way.
 * The request goes out once more when the first try throws.
 */
class SingerFollowRequest extends BaseCloudRequest {
    private final long singerId;
    private final ConfigKey urlKey;
    private final String defaultUrl;
    private final String moduleName;

    SingerFollowRequest(long singerId, ConfigKey urlKey, String defaultUrl, String moduleName) {
        this.singerId = singerId;
        this.urlKey = urlKey;
        this.defaultUrl = defaultUrl;
        this.moduleName = moduleName;
    }

    /** The answer as JSON, or null when no readable answer came. */
    JSONObject send() {
        Handler handler = new Handler(getCryptKey(), getCryptIv());
        try {
            NetworkManager.getInstance().request(this, handler);
        } catch (Exception e) {
            DebugLog.logException(e);
            reset();
            try {
                NetworkManager.getInstance().request(this, handler);
            } catch (Exception e2) {
                DebugLog.logException(e2);
            }
        }
        if (TextUtils.isEmpty(handler.text)) {
            return null;
        }
        try {
            return new JSONObject(handler.text);
        } catch (Exception e) {
            DebugLog.logException(e);
            return null;
        }
    }

    @Override
    public String getUrl() {
        String url = ConfigManager.getInstance().getString(urlKey);
        return TextUtils.isEmpty(url) ? defaultUrl : url;
    }

    @Override
    public HttpEntity getPostRequestEntity() {
        try {
            JSONObject json = new JSONObject();
            json.put("singerid", singerId);
            return new ByteArrayEntity(AesCipher.encrypt(json.toString(), "UTF-8", key, iv));
        } catch (Exception e) {
            DebugLog.logException(e);
            return null;
        }
    }

    @Override
    public String getRequestModuleName() {
        return moduleName;
    }

    @Override
    public String getRequestType() {
        return "POST";
    }

    private static class Handler extends BaseResponseHandler {
        String text;

        Handler(String key, String iv) {
            super(key, iv);
        }

        @Override
        public void setContext(byte[] content) {
            if (content != null && content.length > 0) {
                try {
                    text = decrypt(content);
                } catch (Exception e) {
                    // an answer that does not decrypt counts as none
                }
            }
        }

        @Override
        public void getResponseData(Object data) {
        }
    }
}
