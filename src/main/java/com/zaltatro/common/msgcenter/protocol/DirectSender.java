package com.zaltatro.common.msgcenter.protocol;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.entity.SendResult2;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a direct message from sourceId to targetId. push asks the server to push it on to the
 * receiver; extra is passed along when not empty.
 */
public class DirectSender extends BaseMsgSender {

    private static final ConfigKey URL_KEY = new ConfigKey("msgcenter.direct_send_url");

    public SendResult2 send(long sourceId, long targetId, String content, boolean push, String extra) {
        JSONObject body = new JSONObject();
        try {
            body.put("uid", sourceId);
            body.put("token", UserPrefs.getToken());
            body.put("tid", targetId);
            body.put("message", content);
            body.put("push", push ? 1 : 0);
            if (!TextUtils.isEmpty(extra)) {
                body.put("extra", extra);
            }
        } catch (JSONException e) {
            DebugLog.logError(e);
        }
        return post(body);
    }

    @Override
    protected String moduleName() {
        return "DirectSend";
    }

    @Override
    protected ConfigKey urlKey() {
        return URL_KEY;
    }

    @Override
    protected String defaultUrl() {
        return "http://msg.mobile.example/v3/direct/send";
    }
}
