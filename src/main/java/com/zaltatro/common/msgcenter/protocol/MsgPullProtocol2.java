/*
 * Pulls pending messages for one user by posting uid, tag and ismiui as JSON to msgPullUrl, and
 * turns the reply into per-tag lists of MsgEntity. pullMessages puts the body into a PullRequest
 * and reads it back as text so RequestSigner can sign it together with the CommonParams values. It
 * then sends the request through NetworkManager with a PullHandler and has the handler parse its
 * text into a PullResult. The reply nests a list of tag groups, each with its own list of
 * messages.
 */
package com.zaltatro.common.msgcenter.protocol;

import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.msgcenter.badge.RequestSigner;
import com.zaltatro.common.msgcenter.params.CommonParams;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PUsh消息回捞协议
 * 
 */
public class MsgPullProtocol2 {

    public MsgPullProtocol2() {
    }

    /**
     * No argument is checked, so userId 0 is still sent. tags goes in as one string under the key
     * tag, and org.json drops the key when the value is null.
     */
    public PullResult pullMessages(long userId, String tags) {
        String json = null;
        try {
            JSONObject root = new JSONObject();
            root.put("uid", userId);
            root.put("tag", tags);
            // Sent as 1 when DisplayUtils.isMiui is true, otherwise 0.
            root.put("ismiui", DisplayUtils.isMiui() ? 1 : 0);
            json = root.toString();
        } catch (JSONException e) {
            DebugLog.e(e);
        }

        PullRequest request = new PullRequest(json);
        PullHandler handler = new PullHandler(userId);
        Hashtable<String, Object> params = new Hashtable<String, Object>();

        String body = null;
        // Each getPostRequestEntity call builds a new entity from the same json, so the text read
        // here is the body that is posted and signed.
        if (null != request.getPostRequestEntity()) {
            try {
                body = EntityUtils.toString(request.getPostRequestEntity());
            } catch (IOException e) {
                DebugLog.e(e);
            }
        }
        String appId = ConfigManager.getInstance().getConfig(ConfigKeys.msgAppId);
        String secret = ConfigManager.getInstance().getConfig(ConfigKeys.msgAppSecret);

        // Every query parameter comes from CommonParams; the signer then returns the table that
        // replaces params.
        params.putAll(CommonParams.buildCommonParams());
        

        // signature
        long timestamp = System.currentTimeMillis() / 1000;
        // RequestSigner gets the seconds timestamp and the body text along with the configured app
        // id and secret.
        params = RequestSigner.signParams(params, appId, secret, timestamp, body, true);
        request.setParams(params);

        // Stays null when request throws; otherwise a PullResult is returned even if the reply
        // could not be parsed.
        PullResult result = null;
        try {
            NetworkManager.getInstance().request(request, (ResponseHandler) handler);
            result = new PullResult();
            handler.parseResponse(result);
        } catch (Exception e) {
            DebugLog.e(e);
        }
        return result;
    }

    private static class PullRequest extends AbstractNetRequest {

        /**
         * Set once in the constructor and read on each getPostRequestEntity call.
         */
        public String json;

        public PullRequest(String json) {
            this.json = json;
        }

        @Override
        public ConfigKey getUrlConfigKey() {
            return ConfigKeys.msgPullUrl;
        }

        @Override
        public String getRequestModuleName() {
            return "MsgPull";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            // Returns null only if the utf-8 encoding is rejected.
            StringEntity entity = null;
            try {
                entity = new StringEntity(json, "utf-8");
            } catch (UnsupportedEncodingException e) {
                DebugLog.e(e);
            }
            return entity;
        }

    }

    private static class PullHandler extends BaseHttpCallback {

        /**
         * Passed to MsgEntity.buildFromJson for every pulled message.
         */
        private long userId;

        public PullHandler(long userId) {
            super();
            this.userId = userId;
        }

        @Override
        public void getResponseData(Object obj) {
            MsgPullProtocol2.PullResult receiver = (MsgPullProtocol2.PullResult) obj;
            parseResponse(receiver);
        }

        /**
         * status, errcode and error are required; a missing one is logged and stops parsing,
         * leaving groups null.
         */
        public void parseResponse(MsgPullProtocol2.PullResult result) {

            if (indicatorView == null)
                return;

            try {
                JSONObject json = new JSONObject(indicatorView);
                result.status = json.getInt("status");
                result.errorCode = json.getInt("errcode");
                result.error = json.getString("error");

                JSONArray list = json.optJSONArray("list");
                // groups stays null for a missing or empty list, so callers see null rather than
                // an empty list.
                if (list != null && list.length() > 0) {
                    result.groups = new ArrayList<MsgPullProtocol2.TagMessages>();

                    // A group that is not an object or has no tag throws out of this loop, and
                    // groups keeps only the groups before it. For example, three groups whose
                    // second lacks tag leave groups with one entry.
                    for (int i = 0; i < list.length(); i++) {
                        TagMessages tagMessages = new TagMessages();
                        JSONObject msg = list.getJSONObject(i);

                        tagMessages.tag = msg.getString("tag");
                        tagMessages.messages = new ArrayList<MsgEntity>();

                        // Each group gets a non-null messages list even when its own list is
                        // missing or empty. A message that throws or builds to null is skipped,
                        // and the last argument to buildFromJson is always false here.
                        JSONArray info = msg.optJSONArray("list");
                        if (null != info && info.length() > 0) {
                            for (int j = 0; j < info.length(); j++) {
                                try {
                                    JSONObject obj = info.getJSONObject(j);
                                    MsgEntity entity = MsgEntity.buildFromJson(obj, userId, false);
                                    if (null != entity) {
                                        tagMessages.messages.add(entity);
                                    }
                                } catch (JSONException e) {
                                    DebugLog.e(e);
                                }
                            }
                        }
                        result.groups.add(tagMessages);
                    }
                }
            } catch (JSONException e) {
                DebugLog.e(e);
            }

        }

    }

    /**
     * 群标签返回信息结构体，包括错误状态，群标签内的消息列表等信息
     * 
     */
    public static class PullResult {
        public int status;
        public int errorCode;
        public String error;
        /**
         * Null unless the reply held a non-empty list; see parseResponse.
         */
        public List<TagMessages> groups;

        public boolean isSuccess() {
            return status == 1;
        }
    }

    public static class TagMessages {
        /**
         * messages is never null for a group produced by PullHandler.
         */
        public String tag;
        public List<MsgEntity> messages;
    }
}
