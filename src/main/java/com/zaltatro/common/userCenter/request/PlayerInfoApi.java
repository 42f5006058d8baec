/*
 * Fetches a player's profile and list of works (opuses), and fills a ShareInfo from the reply.
 * fetchPlayerInfo compares playerId with the logged-in user's id. If they match, it sends a signed
 * POST that also carries appid, channel, device, user id and token. Otherwise it sends a signed
 * GET with version, platform, playerId and a timestamp. Both requests run through NetworkManager
 * with a PlayerInfoCallback, whose stored reply parsePlayerInfo then maps onto ShareInfo setters.
 * The ShareInfo is returned even when the request or the parse fails.
 */
package com.zaltatro.common.userCenter.request;

import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.userCenter.PlayerOpus;
import com.zaltatro.common.userCenter.ShareInfo;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.util.ParamUtils;
import com.zaltatro.ktv.framework.common.sign.SignUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class PlayerInfoApi {
    /**
     * The reply is kept in the inherited responseString. The object passed to getResponseData must
     * be a ShareInfo, or the cast throws.
     */
    private static class PlayerInfoCallback extends BaseHttpCallback {

        @Override
        public void getResponseData(Object userCenterInfo) {
            parseResponse((ShareInfo) userCenterInfo);
        }

        public void parseResponse(ShareInfo shareInfo) {
            if ( this.responseString != null ) {
                parsePlayerInfo(shareInfo,  this.responseString);
            }
        }

    }
    /**
     * A GET request for another player's info. It is sent to PLAYER_INFO_URL with no body, and it
     * is signed without a token.
     */
    private static class PlayerInfoGetRequest extends BaseUserInfoRequest {
        private long playerId = -1L;

        @Override
        public ConfigKey getUrlConfigKey() {
            return ConfigKeys.PLAYER_INFO_URL;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        /**
         * sign is computed over version, platform, playerId and times before it is added itself.
         * times is in milliseconds. The output is sorted by key, e.g.
         * "platform=1&playerId=42&sign=...&times=...&version=...".
         */
        @Override
        public String getGetRequestParams() {
            Map<String, Object> params = Collections.synchronizedMap(new TreeMap<String, Object>());
            // The running app's version code, sent as a decimal string.
            String clientVer = String.valueOf(DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
            String platform = "1";
            // 拼接参数
            params.put("version", clientVer);
            params.put("platform", platform);
            params.put("playerId", playerId);

            params.put("times", System.currentTimeMillis());
            String signature = SignUtils.signWithoutToken(params);
            params.put("sign", signature);

            ArrayList<BasicNameValuePair> nameValuePair = new ArrayList<BasicNameValuePair>();
            Set<String> keys = params.keySet();
            // 对键值对按Key进行排序
            TreeSet<String> sortedKeys = new TreeSet<String>(keys);
            String value;
            for (String key : sortedKeys) {
                // Every value put above is non-null, so toString cannot fail here. playerId and
                // times are boxed Longs.
                value = params.get(key).toString();
                nameValuePair.add(new BasicNameValuePair(key, value));
            }
            String paramString = "";
            // Each name and value is percent-encoded as UTF-8 and the pairs are joined with &.
            paramString = URLEncodedUtils.format(nameValuePair, "UTF-8");
            return paramString;
        }

        @Override
        public String getRequestModuleName() {
            return "User";
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        //在拼接请求参数的时候是需要使用的。
        public PlayerInfoGetRequest(long playerId) {
            this.playerId = playerId;
        }

    }

    /**
     * A POST request to PLAYER_INFO_SELF_URL, used only when the requested player is the logged-in
     * user. Unlike the GET request, it signs with SignUtils.sign over a map that includes the user
     * id as pid and the login token.
     */
    private static class PlayerInfoPostRequest extends AbstractNetRequest {
        private long playerId = -1L;

        @Override
        public ConfigKey getUrlConfigKey() {
            return ConfigKeys.PLAYER_INFO_SELF_URL;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            Map<String, Object> params = Collections.synchronizedMap(new TreeMap<String, Object>());

            String clientVer = String.valueOf(DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
            long appId;
            try {
                // The APP_ID config value is parsed as a long. A missing or non-numeric value
                // falls to the catch, which sets appId to 1005 and logs only in debug builds.
                appId = Long.valueOf(ConfigManager.getInstance().getConfig(ConfigKeys.APP_ID));
            } catch (Exception e) {
                if (DebugLog.DEBUG) {
                    DebugLog.logMessage("AbsUserInfoRequestPackage", "get appid error");
                }
                appId = 1005L;
            }
            String device = PreferenceManager2.getInstance().getDeviceId();
            String channel = DisplayUtils.getChannel(KGCommonApplication.getContext());
            // Reads userId and token from the stored user info, the same object fetchPlayerInfo
            // compared against when it chose this request.
            UserInfo2 user = UserPrefs.getUserInfo();
            long userId = user.userId;
            String token = user.token;
            String platform = "1";

            // 拼接参数
            params.put("appid", appId);
            params.put("channel", channel);
            params.put("device", device);
            params.put("pid", userId);
            params.put("platform", platform);
            params.put("playerId", playerId);
            // The timestamp is in milliseconds. It is put before signing, so the signature covers
            // all nine entries put here; sign is added afterwards.
            params.put("times", System.currentTimeMillis());
            params.put("token", token);
            params.put("version", clientVer);

            String signature = SignUtils.sign(params);
            params.put("sign", signature);
            UrlEncodedFormEntity urlEncodedFormEntity = null;
            if (params.size() >= 0) {
                try {
                    // ParamUtils.toNameValuePairs turns the sorted map into form pairs. If
                    // building the entity throws, the error is logged and null is returned as the
                    // body.
                    urlEncodedFormEntity = new UrlEncodedFormEntity(ParamUtils.toNameValuePairs(params), "UTF-8");
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
            }
            return urlEncodedFormEntity;
        }

        @Override
        public String getRequestModuleName() {
            return "User";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        //在拼接请求参数的时候是需要使用的。
        public PlayerInfoPostRequest(long playerId) {
            this.playerId = playerId;
        }

    }

    /**
     * Example: a logged-in user 42 asking for player 42 gets PlayerInfoPostRequest, while asking
     * for player 7 gets PlayerInfoGetRequest.
     */
    public static ShareInfo fetchPlayerInfo(long playerId){
        ShareInfo shareInfo = new ShareInfo();
        AbstractNetRequest abstractNetRequest;
        if (playerId == UserPrefs.getUserInfo().userId) {
            abstractNetRequest = new PlayerInfoPostRequest(playerId);
        } else {
            abstractNetRequest = new PlayerInfoGetRequest(playerId);
        }
        ResponseHandler playerInfoCallback = new PlayerInfoCallback();
        try {
            NetworkManager.getInstance().execute(abstractNetRequest, playerInfoCallback);
            // The callback's response string is parsed right after execute returns. Any exception
            // is logged, and the fresh ShareInfo is returned.
            playerInfoCallback.getResponseData(shareInfo);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return shareInfo;
    }

    /**
     * Success means code 0 plus a data object. Other codes leave shareInfo untouched, and
     * exceptions are swallowed and logged only in debug builds.
     */
    public static void parsePlayerInfo(ShareInfo shareInfo, String result) {
        try {
            JSONObject mJson = new JSONObject(result);
            int status = mJson.getInt("code");
            ArrayList<PlayerOpus> items;
            int len;

            if (status == 0) {//获取数据成功
                JSONObject content = mJson.getJSONObject("data");
                // The ShareInfo setters used here don't match the JSON keys: playerId goes to
                // timestamp, opusNum to page, competitionRate to width, judgeRate to height, and
                // forwardNum to quality.
                shareInfo.setTimestamp(content.optInt("playerId"));
                shareInfo.setTitle(content.optString("titleName"));
                shareInfo.setPage(content.optInt("opusNum"));
                shareInfo.setWidth(content.optInt("competitionRate"));
                shareInfo.setHeight(content.optInt("judgeRate"));
                shareInfo.setQuality(content.optInt("forwardNum"));

                JSONArray songList = content.optJSONArray("playerOpusInfo");
                // Unlike the MV parser, this does not return early. An absent or empty list still
                // stores the raw reply and an empty items list.
                if (songList == null || songList.length() == 0) {
                    shareInfo.setTotal(1);
                }
                items = new ArrayList<>();
                // The null guard makes the loop run zero times when playerOpusInfo is absent, so
                // getJSONObject is never called on null.
                len = songList == null ? 0 : songList.length();
                for (int i = 0; i < len; i++) {
                    PlayerOpus item = new PlayerOpus();
                    item.setOpusId(songList.getJSONObject(i).optInt("opusId"));
                    item.setOpusHash(songList.getJSONObject(i).optString("opusHash"));
                    item.setOpusName(songList.getJSONObject(i).optString("opusName"));
                    item.setOpusType(songList.getJSONObject(i).optInt("opusType"));
                    item.setScore(songList.getJSONObject(i).optString("score"));
                    item.setCoverUrl(songList.getJSONObject(i).optString("coverUrl"));
                    item.setListenNum(songList.getJSONObject(i).optInt("listenNum"));
                    items.add(item);
                }
                // The raw reply is stored in the url field. total ends up 1 on every parse that
                // reaches this point, whether or not the list was empty.
                shareInfo.url = result;
                shareInfo.setItems(items);
                shareInfo.setTotal(1);
            }
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                DebugLog.logException(e);
            }
        }
    }
}
