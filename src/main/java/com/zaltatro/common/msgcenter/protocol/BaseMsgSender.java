package com.zaltatro.common.msgcenter.protocol;

import android.text.TextUtils;

import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.apm.monitor.ApmResponseHandler;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.badge.RequestSigner;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.SendResult2;
import com.zaltatro.common.msgcenter.params.CommonParams;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.utils.DebugLog;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one message to the message server as a signed JSON POST and reads the answer into a
 * {@link SendResult2}: status, errcode (also as code), error (also as tips), and the stored message
 * under "data" (with a second copy under "data.second" when the server stored it twice).
 */
abstract class BaseMsgSender {

    /** The module name the request is filed under. */
    protected abstract String moduleName();

    /** The config key of the address, and the address used when the config has none. */
    protected abstract ConfigKey urlKey();

    protected abstract String defaultUrl();

    protected SendResult2 post(final JSONObject body) {
        final String payload = body.toString();
        final String url = resolveUrl();
        AbstractNetRequest request = new AbstractNetRequest() {
            @Override
            public String getRequestModuleName() {
                return moduleName();
            }

            @Override
            public ConfigKey getConfigKey() {
                return urlKey();
            }

            @Override
            public String getUrl() {
                return url;
            }

            @Override
            public String getRequestType() {
                return "POST";
            }

            @Override
            public HttpEntity getPostRequestEntity() {
                try {
                    return new StringEntity(payload, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    DebugLog.logError(e);
                    return null;
                }
            }
        };
        Hashtable<String, Object> params = CommonParams.buildCommonParams();
        String appTag = ConfigManager.getInstance().getString(ConfigKeys.appTag);
        String appKey = ConfigManager.getInstance().getString(ConfigKeys.appKey);
        request.setSignedParams(RequestSigner.signParams(params, appTag, appKey,
                System.currentTimeMillis() / 1000L, payload, true));

        SendHandler handler = new SendHandler();
        SendResult2 result = new SendResult2();
        try {
            NetworkManager.getInstance().execute(request, handler);
            parse(handler.body(), result, body);
        } catch (Exception e) {
            DebugLog.logError(e);
        }
        result.apmRecord = handler.getApmRecord();
        return result;
    }

    private String resolveUrl() {
        String url = null;
        try {
            url = ConfigManager.getInstance().getString(urlKey());
        } catch (Exception e) {
            DebugLog.logError(e);
        }
        return TextUtils.isEmpty(url) || !url.startsWith("http") ? defaultUrl() : url;
    }

    /** Fills result from the server's answer; an empty or unreadable answer leaves status 0. */
    static void parse(String text, SendResult2 result, JSONObject sent) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        try {
            JSONObject root = new JSONObject(text);
            result.status = root.optInt("status");
            result.errcode = root.optInt("errcode", root.optInt("error_code"));
            result.code = result.errcode;
            result.error = root.optString("error", "");
            result.tips = root.optString("tips", result.error);
            JSONObject data = root.optJSONObject("data");
            if (data != null) {
                result.data = toEntity(data, sent);
                result.entity = result.data;
                JSONObject second = data.optJSONObject("second");
                if (second != null) {
                    result.secondEntity = toEntity(second, sent);
                }
            }
        } catch (JSONException e) {
            DebugLog.logError(e);
        }
    }

    /** A stored message; the message text and tag fall back to what was sent. */
    private static MsgEntity toEntity(JSONObject data, JSONObject sent) {
        MsgEntity entity = new MsgEntity();
        entity.myuid = UserPrefs.getValidUserId();
        entity.uid = data.optLong("uid", entity.myuid);
        entity.msgid = data.optLong("msgid");
        entity.addtime = data.optLong("addtime", System.currentTimeMillis() / 1000L);
        entity.tag = data.optString("tag", sent.optString("tag", ""));
        Object message = data.opt("message");
        entity.message = message != null ? message.toString() : sent.optString("message", "");
        return entity;
    }

    private static class SendHandler extends ApmResponseHandler<Object> {
        @Override
        public void getResponseData(Object data) {
        }

        String body() {
            return downloadLayout;
        }
    }
}
