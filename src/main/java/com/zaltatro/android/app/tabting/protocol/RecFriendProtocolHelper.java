/*
 * Builds the signed GET request for the logged-in user's friend recommendation list and parses the
 * returned list. getRequestJson returns null unless GlobalUser2 reports a login; otherwise it
 * fills the inherited url, body, method and module fields and copies them into one JSONObject. The
 * URL query collects app, account, device and permission values in key order, signs them with
 * SignUtils and appends the sign as one more parameter. assembleData hands the response body to
 * RecommendUserList.parseCachedList and stores the result as messageEntity.
 */
package com.zaltatro.android.app.tabting.protocol;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.tabting.x.feed.data.response.MessageResponse;
import com.zaltatro.android.userCenter.collect.RecommendUserList;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.entity.MsgFilterConfig;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.ktv.android.common.account.GlobalUser2;
import com.zaltatro.ktv.framework.common.sign.CommonUtil;
import com.zaltatro.ktv.framework.common.sign.SignUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐好友接口
 */
public class RecFriendProtocolHelper extends BaseProtocolHelper {
    public JSONObject getRequestJson() {
        JSONObject requestJson = null;
        // When logged out nothing is built and null is returned, so callers must check for null.
        if (GlobalUser2.isLoggedIn()) {
            try {
                requestJson = new JSONObject();
                url = getUrl();
                body = getBody();
                method = getMethod();
                module = getModule();
                requestJson.put("url", this.url);
                requestJson.put("body", this.body);
                requestJson.put("method", this.method);
                requestJson.put("module", this.module);
                // getHeaders returns null and putOpt skips null values, so this request JSON never
                // holds a headers key.
                requestJson.putOpt("headers", getHeaders());
                if (DebugLog.enabled) {
                    DebugLog.d("RecFriendProtocolHelper", "getRequestJson: " + requestJson.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (DebugLog.enabled) {
                    DebugLog.d("RecFriendProtocolHelper", "getRequestJson exception: " +
                            (e != null ? e.getMessage() : ""));
                }
            }
        }

        return requestJson;
    }

    public String getUrl() {
        return NetworkUtils.getKeyValuesOrDefault(AppConstants.FRIEND_RECOMMEND_URL,
                "http://friend.sing.service.musicidc.example/sing7/relation/surface/friend_recommend_list")[0] + "?" +
                buildQueryString();
    }

    private String buildQueryString() {
        int appId = ConfigManager.getInstance().getInt(ConfigKeys.APP_ID);
        String token = UserPrefs.getLoginAccountName();
        String dev_type = PreferenceManager2.getInstance().getLastLaunchType();
        String version = DisplayUtil.getVersionCode(KGCommonApplication.getContext()) + "";
        String channel = DisplayUtils.getChannel(KGCommonApplication.getContext());
        Md5Utils md5Utils = new Md5Utils();
        // device2 is the device id passed through Md5Utils.getMd5 with utf-8, not the raw id.
        String device2 = md5Utils.getMd5(DisplayUtil.getDeviceId(KGCommonApplication.getContext()), "utf-8");
        new MsgFilterConfig();
        // The TreeMap keeps the keys sorted, so the sign and the query string share one order
        Map<Object, Object> sortParams = Collections.synchronizedMap(new TreeMap<>());
        sortParams.put("appid", appId);
        sortParams.put("token", token);
        sortParams.put("pid", CommonUtil.getCurrentUserId());
        sortParams.put("version", version);
        sortParams.put("platform", 1);
        sortParams.put("device", dev_type);
        // times is read on each call, so each query and its sign differ from the previous ones.
        sortParams.put("times", System.currentTimeMillis());
        sortParams.put("channel", channel);
        sortParams.put("device2", device2);
        sortParams.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));

        sortParams.put("playerId", GlobalUser2.getKtvPlayerId());
        // addrStatus is 1 when the read contacts permission is granted and 0 when it is not.
        sortParams.put("addrStatus", PermissionHandler.hasReadContactsPermission(KGCommonApplication.getContext()) ? 1 : 0);

        // The sign is computed over the twelve other parameters before it is itself added; it then
        // sorts between playerId and times. Full key order: addrStatus, appid, channel, device,
        // device2, mid, pid, platform, playerId, sign, times, token, version.
        String mettle = SignUtils.getSign(sortParams);
        sortParams.put("sign", mettle);

        if (sortParams.isEmpty()) {
            return "";
        }

        // All keys are Strings, which the TreeMap orders by natural String order and the casts
        // below rely on; a key of another type would break both.
        Iterator<Object> iterator = sortParams.keySet().iterator();

        StringBuilder buffer = new StringBuilder();
        String key = ((String) iterator.next());
        // Values are URL-encoded as UTF-8. String.valueOf writes a null value as the text
        // null.
        String value = encodeValue(String.valueOf(sortParams.get(key)));
        // Add the first element
        buffer.append(key)
                .append('=')
                .append(value);

        // The first pair is written before this loop so that '&' only goes between pairs, giving
        // for example addrStatus=1&appid=...&version=....
        while (iterator.hasNext()) {
            buffer.append('&');
            key = ((String) iterator.next());
            value = encodeValue(String.valueOf(sortParams.get(key)));
            buffer.append(key)
                    .append('=')
                    .append(value);
        }
        return buffer.toString();
    }

    /**
     * URL-encodes with UTF-8, so a space becomes + and & becomes %26; the catch returns the value
     * unencoded.
     */
    private static String encodeValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * The RecommendUserList is created even for a null result; only a non-null result gets
     * messageEntity set from parseCachedList on its body.
     */
    public void assembleData(MessageResponse result) {

        RecommendUserList data = new RecommendUserList(0);
        if (result != null) {
            result.messageEntity = data.parseCachedList(result.responseBody);
        }
    }

    public String getBody() {
        // An empty body goes with the GET method; all parameters travel in the URL query.
        return "";
    }

    public String getMethod() {
        return "GET";
    }

    public String getModule() {
        return "friend_sing";
    }

    public JSONObject getHeaders() {
        return null;
    }
}
