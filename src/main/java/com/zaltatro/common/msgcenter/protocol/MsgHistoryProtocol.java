/*
 * Fetches message history from two endpoints: a GET for one tag (fetchHistory) and a signed POST
 * for several tags at once (fetchMultiHistory). Both fill a Hashtable with user, device and client
 * values, sign it with ParamSigner and the configured msgAppSecret, and send it through
 * NetworkManager. Afterwards each has its handler parse the reply into a HistoryResult or
 * MultiHistoryResult. HistoryResult.parseJson turns each list item into a MsgEntity and queues
 * saveUnsavedMessages on BackgroundExecutor. Under a class-wide lock, that method finds messages
 * with arep 1 that MsgStore does not hold yet and reports their arrival, retrying once.
 */
package com.zaltatro.common.msgcenter.protocol;

import android.content.Context;

import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.follow.MsgStore;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ParamSigner;
import com.zaltatro.common.utils.CollectionUtils;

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

public class MsgHistoryProtocol {
    public MsgHistoryProtocol() {
    }

    /**
     * Returns null without a request when userId is not positive. maxid is added only for a
     * positive firstMsgId, pagesize only for a positive count, and iseq and isguest as 1 only when
     * set; filter is always 1. For example (7, "t", 0, 20, false, true) sends userid 7, tag t,
     * pagesize 20, isguest 1 and filter 1, but no maxid or iseq.
     */
    public HistoryResult fetchHistory(long userId, String tag, long firstMsgId, int
            count, boolean isSeq, boolean isGuest) {
        if (userId <= 0)
            return null;
        MsgHistoryProtocol.HistoryResult result = null;
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("userid", Long.valueOf(userId));
        // Hashtable.put throws NullPointerException on null values, so token, tag and every value
        // put below must be non-null.
        String token = UserPrefs.getLoginAccountName();
        params.put("token", token);
        params.put("tag", tag);
        if (firstMsgId > 0L) {
            params.put("maxid", Long.valueOf(firstMsgId));
        }

        if (count > 0)
            params.put("pagesize", Integer.valueOf(count));
        if (isSeq)
            params.put("iseq", Integer.valueOf(1));
        if (isGuest)
            params.put("isguest", Integer.valueOf(1));

        params.put("filter", Integer.valueOf(1));

        String appId = ConfigManager.getInstance().getConfig(ConfigKeys.msgAppId);
        String secret = ConfigManager.getInstance().getConfig(ConfigKeys.msgAppSecret);
        // Seconds since the epoch, sent as clienttime.
        long timestamp = System.currentTimeMillis() / 1000;
        Context context = KGCommonApplication.getContext();
        final String dfid = PreferenceManager2.getInstance().getDfid();
        final String imei = DisplayUtils.getMid(context);
        final String uuid = PreferenceManager2.getInstance().getUuid();
        final String appVersion = String.valueOf(UserAccountUtils.getClientVersion(context));
        final String appTime = String.valueOf(timestamp);
        final String appid = "YOUR_APP_ID";

        params.put("dfid", dfid);
        params.put("mid", imei);
        params.put("uuid", uuid);
        params.put("clientver", appVersion);
        params.put("clienttime", appTime);
        params.put("appid", appid);

        HistoryRequest request = new HistoryRequest();
        HistoryHandler handler = new HistoryHandler(userId);
        // Signing runs after every parameter has been put, so the signature covers the full table
        // that setParams then attaches.
        ParamSigner.sign(params, null, secret);
        request.setParams(params);
        try {

            NetworkManager.getInstance().request(request, (ResponseHandler) handler);
            // result stays null if request throws; a HistoryResult is returned even when nothing
            // could be parsed.
            result = new HistoryResult();
            handler.parseResponse(result);
        } catch (Exception e) {
            DebugLog.e(e);
        }
        return result;
    }

    public MultiHistoryResult fetchMultiHistory(List<String> tags, long minMsgId) {
        // Returns null without a request for a negative minMsgId or a null or empty tag list.
        if (minMsgId < 0 || null == tags || tags.size() == 0)
            return null;

        MultiHistoryRequest request = new MultiHistoryRequest(minMsgId, tags);
        MultiHistoryHandler handler = new MultiHistoryHandler(minMsgId);

        String body = null;
        // signature
        HttpEntity entity = request.getPostRequestEntity();
        if (null != entity) {
            try {
                body = EntityUtils.toString(entity);
            } catch (IOException e) {
                DebugLog.e(e);
            }
        }

        Hashtable<String, Object> params = new Hashtable<String, Object>();
        String appId = ConfigManager.getInstance().getConfig(ConfigKeys.msgAppId);
        String secret = ConfigManager.getInstance().getConfig(ConfigKeys.msgAppSecret);

        // userid and token come from UserPrefs, not from the arguments.
        final long userId = UserPrefs.getValidUserId();
        final String token = UserPrefs.getLoginAccountName();
        params.put("userid", userId);
        params.put("token", token);

        long timestamp = System.currentTimeMillis() / 1000;
        Context context = KGCommonApplication.getContext();
        final String dfid = PreferenceManager2.getInstance().getDfid();
        final String imei = DisplayUtils.getMid(context);
        final String uuid = PreferenceManager2.getInstance().getUuid();
        final String appVersion = String.valueOf(UserAccountUtils.getClientVersion(context));
        final String appTime = String.valueOf(timestamp);
        final String appid = "YOUR_APP_ID";

        params.put("dfid", dfid);
        params.put("mid", imei);
        params.put("uuid", uuid);
        params.put("clientver", appVersion);
        params.put("clienttime", appTime);
        params.put("appid", appid);
        ParamSigner.signWithBody(params, body, secret);
        request.setParams(params);

        MultiHistoryResult result = null;
        try {
            NetworkManager.getInstance().request(request, (ResponseHandler) handler);
            result = new MultiHistoryResult();
            handler.parseResponse(result);
        } catch (Exception e) {
            DebugLog.e(e);
        }

        return result;
    }

    /**
     * GET with no body; all data travels in the signed parameters that fetchHistory sets.
     */
    private static class HistoryRequest extends AbstractNetRequest {

        @Override
        public ConfigKey getUrlConfigKey() {
            return ConfigKeys.msgHistoryUrl;
        }

        @Override
        public String getRequestModuleName() {
            return "MsgHistory";
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

    }

    /**
     * The JSON is built once in the constructor as {"uid":…, "tags":[…]} with the tags in list
     * order; for example tags a and b give "tags":["a","b"].
     */
    private static class MultiHistoryRequest extends AbstractNetRequest {

        private long userId;
        private List<String> tags;
        private String json = null;

        public MultiHistoryRequest(long userId, List<String> tags) {
            super();
            this.userId = userId;
            this.tags = tags;
            JSONObject root = new JSONObject();
            try {
                root.put("uid", userId);
                JSONArray list = new JSONArray();
                // Checking tags for null in the loop condition makes a null list yield an empty
                // array instead of throwing.
                for (int i = 0; tags != null && i < tags.size(); i++) {
                    list.put(tags.get(i));
                }
                root.put("tags", list);
            } catch (JSONException e) {
                DebugLog.e(e);
            }

            this.json = root.toString();
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public ConfigKey getUrlConfigKey() {
            return ConfigKeys.msgMultiHistoryUrl;
        }

        @Override
        public String getRequestModuleName() {
            return "MsgMultiHis";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            StringEntity entity = null;
            try {
                // A new entity is made on each call from the same json, so every call yields
                // identical text.
                entity = new StringEntity(json, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                DebugLog.e(e);
            }
            return entity;
        }

    }

    private static class HistoryHandler extends BaseHttpCallback {

        /**
         * Passed on to MsgEntity.buildFromJson for each message.
         */
        private long userId;

        @Override
        public void getResponseData(Object obj) {
            MsgHistoryProtocol.HistoryResult receiver = (MsgHistoryProtocol.HistoryResult) obj;
            parseResponse(receiver);
        }

        public HistoryHandler(long userId) {
            this.userId = userId;
        }

        /**
         * Parses without a tag; a JSONException from parseJson, such as a missing status, errcode
         * or error, is logged and leaves the later fields unset.
         */
        public void parseResponse(MsgHistoryProtocol.HistoryResult result) {
            if (indicatorView == null)
                return;
            try {
                JSONObject json = new JSONObject(indicatorView);
                result.parseJson(json, userId, false);

            } catch (JSONException e) {
                DebugLog.e(e);
            }
        }
    }

    private static class MultiHistoryHandler extends BaseHttpCallback {

        private long userId;

        public MultiHistoryHandler(long userId) {
            super();
            this.userId = userId;
        }

        @Override
        public void getResponseData(Object obj) {
            MsgHistoryProtocol.MultiHistoryResult receiver = (MsgHistoryProtocol.MultiHistoryResult) obj;
            parseResponse(receiver);
        }

        /**
         * status and errcode are required, but error may be missing. Each data element is parsed
         * with its tag; one that fails is logged and skipped, so the rest still arrive. For
         * example, three elements where the second lacks tag give groups of size 2. groups stays
         * null when data is absent.
         */
        public void parseResponse(MsgHistoryProtocol.MultiHistoryResult result) {
            if (indicatorView == null)
                return;

            try {
                JSONObject json = new JSONObject(indicatorView);
                result.status = json.getInt("status");
                result.errorCode = json.getInt("errcode");
                result.error = json.optString("error");

                JSONArray data = json.optJSONArray("data");
                if (null != data) {
                    result.groups = new ArrayList<MsgHistoryProtocol.HistoryResult>();
                    for (int i = 0; i < data.length(); i++) {
                        try {
                            MsgHistoryProtocol.HistoryResult group = new MsgHistoryProtocol.HistoryResult();
                            JSONObject obj = data.getJSONObject(i);
                            group.parseJson(obj, userId, true);
                            result.groups.add(group);
                        } catch (JSONException e) {
                            DebugLog.e(e);
                        }
                    }
                }
            } catch (JSONException e) {
                DebugLog.e(e);
            }
        }

    }

    /**
     * 标签消息返回信息结构体，包括错误状态，标签内的消息列表等信息
     *
     */
    public static class HistoryResult {
        /**
         * status, errorCode and error are filled by parseJson from status, errcode and error.
         */
        public int status;
        public int errorCode;
        public String error;
        /**
         * Holds the reply's isend, 0 when absent; isEnd compares it with 1.
         */
        private int endFlag;
        public List<MsgEntity> messages;
        /**
         * Set only when parseJson runs with withTag true.
         */
        public String tag;

        public HistoryResult() {
            endFlag = 0;
        }

        public boolean isEnd() {
            return endFlag == 1;
        }

        public boolean isOverLimit() {
            // True when errorCode equals 3003, whatever the status.
            return errorCode == 3003;
        }

        public boolean isSuccess() {
            return status == 1;
        }

        public boolean isNoPermission() {
            // True when errorCode equals 2003, whatever the status.
            return errorCode == 2003;
        }

        /**
         * Requires status, errcode and error, and also tag when withTag is set; isend and list are
         * optional. The third argument to buildFromJson is true only for the last item of a list
         * whose isend is 1. With three items and isend 1, items 0 and 1 get false and item 2 gets
         * true. Items that throw or build to null are skipped. An element that is not an object
         * aborts the whole parse, because getJSONObject sits outside the inner try.
         */
        public void parseJson(JSONObject root, final long userId, boolean withTag) throws
                JSONException {
            status = root.getInt("status");
            errorCode = root.getInt("errcode");
            error = root.getString("error");
            endFlag = root.optInt("isend");
            if (withTag)
                tag = root.getString("tag");
            JSONArray list = root.optJSONArray("list");
            // When list is missing, messages stays null and no background save is queued.
            if (list != null) {
                this.messages = new ArrayList<MsgEntity>();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    try {
                        MsgEntity msg = MsgEntity.buildFromJson(item, userId,
                                (this.isEnd() && i == list.length() - 1));
                        if (msg != null) {
                            messages.add(msg);
                        }
                    } catch (JSONException e) {
                        DebugLog.e(e);
                    }
                }

                // The background task receives this same list object; saveUnsavedMessages copies
                // it under the class lock before iterating.
                final HistoryResult self = this;
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        MsgHistoryProtocol.saveUnsavedMessages(self.messages);
                    }
                });
            }
        }
    }

    private static void saveUnsavedMessages(List<MsgEntity> messages) {
        // Locking on the class makes concurrent background saves run one at a time.
        synchronized (MsgHistoryProtocol.class) {
            List<MsgEntity> list = new ArrayList<MsgEntity>();
            list.addAll(messages);

            // check saved
            List<MsgEntity> unsaved = new ArrayList<MsgEntity>();

            // Only non-null messages with arep equal to 1 are checked; one counts as unsaved when
            // MsgStore finds no index for its tag and msgid under the current user, which it
            // signals with -1.
            for (MsgEntity msg : list) {
                if (null != msg && msg.arep == 1) {
                    int pos = MsgStore.findMessageIndex(msg.tag, UserPrefs
                            .getValidUserId(), msg.msgid);
                    if (pos == -1) {
                        unsaved.add(msg);
                    }
                }
            }
            // report arrival
            if (!CollectionUtils.isEmpty(unsaved)) {
                // The report is sent once more if the first call returns null or a status other
                // than 1; the second outcome is not checked.
                MsgArrivalReportProtocol protocol = new MsgArrivalReportProtocol();
                MsgArrivalReportProtocol.MsgArrivalReportResult result = protocol
                        .requestMsgArrivalReport(unsaved);
                if (null == result || result.status != 1)
                    protocol.requestMsgArrivalReport(unsaved);
            }
        }
    }

    /**
     * 多标签消息返回信息结构体
     *
     */
    public static class MultiHistoryResult {
        public int status;
        public int errorCode;
        public String error;

        /**
         * Null when the reply had no data array; otherwise holds one HistoryResult per element
         * that parsed.
         */
        public List<HistoryResult> groups;

        public boolean isSuccess() {
            return status == 1;
        }
    }
}
