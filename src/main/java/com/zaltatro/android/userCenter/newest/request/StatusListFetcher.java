/*
 * Fetches one page of a user's activity feed for their home page, parses it into a StatusPage of
 * UCenterStatusEntity items, and caches the raw first page of the logged-in user's own feed.
 * fetchStatusList stores the context, target user, cursor and star flag in fields. It then builds
 * a StatusListRequest, whose constructor signs the sorted params together with the JSON body, and
 * executes it through NetworkManager. StatusListResponseHandler keeps the response text, passes it
 * to parseStatusList and then writes the cache. The inner request and handler read the outer
 * fields, so a second fetch on the same instance while one runs changes what the first one sends
 * and caches.
 */
package com.zaltatro.android.userCenter.newest.request;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.musiccircle.bean.DynamicMiniProTweet;
import com.zaltatro.android.musiczone.net.MusicZoneParams;
import com.zaltatro.android.userCenter.newest.entity.StatusPage;
import com.zaltatro.android.userCenter.newest.entity.UCenterStatusEntity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.BaseRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.KeyValueStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户主页获取动态列表的接口
 */
public class StatusListFetcher {

    private Context context;
    private long targetUserId;
    private String nextInfo;
    private boolean starDynamic;

    /**
     * starDynamic must be set before the request is built, because the request constructor already
     * calls getPostRequestEntity, which reads it.
     */
    public StatusPage fetchStatusList(Context context, long targetUserId, String nextInfo, int page, boolean isStar) {
        this.context = context;
        this.targetUserId = targetUserId;
        this.nextInfo = nextInfo;
        this.starDynamic = isStar;
        StatusPage result = new StatusPage();
        // Passes the stored cursor, so the request body and the handler's first-page check see the
        // same value.
        StatusListRequest request = new StatusListRequest(targetUserId, this.nextInfo, page);
        StatusListResponseHandler handler = new StatusListResponseHandler();
        try {
            NetworkManager.getInstance().execute(request, handler);
            handler.getResponseData(result);
        } catch (Exception e) {
            DebugLog.printException(e);
        }
        return result;
    }


    /**
     * Returns true when the response was handled: a server error (pageIndex 0, error_code in
     * pageSize), an empty list (pageIndex 1, statuses untouched) or a parsed page (pageIndex 1,
     * statuses filled with the items that pass the filters). Returns false only when parsing
     * throws.
     */
    public boolean parseStatusList(StatusPage result, String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            int status = jsonObject.getInt("status");
            if (status != 1) {
                result.pageSize = jsonObject.getInt("error_code");
                result.pageIndex = 0;
                return true;
            }

            JSONObject data = jsonObject.getJSONObject("data");

            // hasMore defaults to 0 when next is absent; nextCursor is the next_info string the
            // caller passes back to ask for the following page.
            result.flags = data.optInt("next_did");
            result.hasMore = data.optInt("next", 0);
            result.nextCursor = data.optString("next_info");
            result.totalCount = data.optInt("total");

            JSONArray list = data.optJSONArray("list");
            if (list != null && list.length() != 0) {
                int count = list.length();
                if (count == 0) {
                    result.pageIndex = 1;
                    return false;
                }

                result.statuses = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    UCenterStatusEntity status2 = new UCenterStatusEntity();
                    JSONObject item = list.getJSONObject(i);
                    // The whole item JSON is kept on the entity, so fields not mapped here are
                    // still available.
                    status2.extraJson = item;

                    JSONObject mainObject = item.optJSONObject("detail");

                    // did, addtime, type and uniq_key are required: if one is missing, the method
                    // returns false, items added so far stay in statuses, and pageIndex is not set
                    // to 1.
                    status2.statusFlags = item.getInt("did");
                    status2.statusTime = item.getInt("addtime");
                    status2.statusType = item.getInt("type");
                    status2.songName = item.getString("uniq_key");
                    status2.commentId = item.optInt("commentid");
                    // 红心
                    status2.likeCount = item.optInt("like_count");
                    // 评论
                    status2.shareCount = item.optInt("comment_count");
                    status2.playCount = item.optInt("share_count");
                    status2.isLiked = item.optBoolean("haslike");
                    status2.content = item.optString("allow");

                    status2.tweet = DynamicMiniProTweet.parse(item.optJSONObject("mini_app"));

                    // Items without a detail object are parsed and then dropped.
                    if (mainObject == null) {
                        continue;
                    }

                    // The star feed drops only type 32. The normal feed also drops types 8 to 11,
                    // and for types 31, 61 and 62 it drops items whose detail.s is
                    // shortvideo_liked or kdy_liked.
                    if (starDynamic) {
                        if (status2.statusType == 32) continue;
                    } else {
                        switch (status2.statusType) {
                            case 31:
                            case 61:
                            case 62:
                                if (item.optJSONObject("detail") != null && ("shortvideo_liked".equals(item.optJSONObject("detail").optString("s"))
                                        || "kdy_liked".equals(item.optJSONObject("detail").optString("s")))) {
                                    continue;
                                }
                                break;
                            case 32:
                                continue;
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                                continue;
                            default:
                                break;
                        }
                    }

                    result.statuses.add(status2);
                }

            } else {
                // A missing or empty list still counts as success: pageIndex 1, with statuses left
                // at the StatusPage default.
                result.pageIndex = 1;
                return true;
            }

            result.pageIndex = 1;
        } catch (Exception e) {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.printException(e);
            }
            return false;
        }

        return true;
    }


    /**
     * 获取动态列表的Request参数组装类
     */
    class StatusListRequest extends BaseRequest {

        private long targetUserId = 0;
        private String nextInfo;
        private int page;

        protected long clientTime;

        public StatusListRequest(long targetUserId, String nextInfo, int page) {
            this.targetUserId = targetUserId;
            this.nextInfo = nextInfo;
            this.page = page;

            long appid = 0;
            try {
                appid = Long.valueOf(ConfigManager.getInstance().getString(
                        ConfigKeys.APP_ID));
            } catch (Exception e) {
                if (DebugLog.DEBUG) {
                    DebugLog.log("AbsUserInfoRequestPackage", "get appid error");
                }
                appid = 1005;
            }

            String clientver = ConfigManager.getInstance().getString(
                    ConfigKeys.APP_KEY);

            int version = UserAccountUtils.getVersionCode(KGCommonApplication
                            .getContext());

            String mid = DisplayUtils.getMid(KGCommonApplication.getContext());

            clientTime = (int) (System.currentTimeMillis() / 1000);
            params = new Hashtable();
            params.put("appid", appid);
            params.put("clientver", version);
            params.put("mid", mid);
            params.put("clienttime", clientTime);
            params.put("uuid", PreferenceManager2.getInstance()
                    .getUuid());
            params.put("dfid", PreferenceManager2.getInstance()
                    .getDfid());
            params.put("plat", DisplayUtils.getPlatform(KGCommonApplication
                    .getContext()));

            // The body is built here so the signature covers it. This relies on clientTime,
            // targetUserId and nextInfo being set above and on the outer starDynamic. If no body
            // can be built, the signature is computed over an empty string.
            String postBody = "";
            if (getPostRequestEntity() != null) {
                try {
                    postBody = EntityUtils.toString(getPostRequestEntity(),
                            "utf-8");
                } catch (IOException e) {
                    DebugLog.printException(e);
                }
            }

            // 按key排序后参与签名
            TreeMap<String, Object> tm = new TreeMap<>();
            // The TreeMap copy orders the keys alphabetically (appid, clienttime, clientver, dfid,
            // mid, plat, uuid); signature is added to params afterwards, so it is not part of its
            // own input.
            for (String key : params.keySet()) {
                tm.put(key, params.get(key));
            }
            params.put("signature", MusicZoneParams.getSignature(tm, postBody));
        }

        @Override
        public String getUrl() {
            return ConfigManager.getInstance().getString(AppConstants.STATUS_LIST_URL);
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                UserInfo2 info = UserPrefs.getLoginUserInfo();
                long userId = info.userId;
                String token = info.token;

                JSONObject postObject = new JSONObject();

                postObject.put("userid", userId);
                postObject.put("t_userid", targetUserId);
                // next_info is sent only for later pages; a null or empty cursor asks for the
                // first page.
                if (!TextUtils.isEmpty(nextInfo))
                    postObject.put("next_info", nextInfo);
                // star_dynamic is sent only when true, never as 0.
                if (starDynamic) {
                    postObject.put("star_dynamic", 1);
                }

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("clienttime", this.clientTime);
                jsonObject.put("token", token);
                // t_userid is sent both as a plain field and inside the encrypted block.
                jsonObject.put("t_userid", targetUserId);

                postObject.put("p", ParamEncryptor.encrypt(jsonObject.toString(), ConfigManager.getInstance().getString(ConfigKeys.PARAM_ENCRYPT_KEY)));

                String resultObject = postObject.toString();
                StringEntity entity = new StringEntity(resultObject);

                return entity;
            } catch (Exception e) {
                if (DebugLog.isDebugEnabled()) {
                    DebugLog.printException(e);
                }
            }
            return null;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "User";
        }
    }


    /**
     * 获取动态列表Response参数解析类
     */
    class StatusListResponseHandler implements ResponseHandler {

        /**
         * Raw UTF-8 response; when no bytes arrive it stays null, nothing is parsed or cached, and
         * the StatusPage keeps its defaults.
         */
        private String body;

        @Override
        public void onHeaderException(int i, String s, int i1, Header[] headers) {

        }

        @Override
        public void onContentException(int i, String s, int i1, byte[] bytes) {

        }

        @Override
        public void setContext(byte[] bytes) {
            if (bytes != null && bytes.length > 0) {
                try {
                    this.body = new String(bytes, "UTF-8");
                } catch (Exception e) {
                }
            }
        }

        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            return NetworkResponseTypes.ResponseType.TEXT;
        }

        @Override
        public void getResponseData(Object data) {
            this.cacheStatusList((StatusPage) data);
        }

        /**
         * The raw body is cached under the target user id only for the current user's first page,
         * and only when parsing returns true with pageIndex 1, so a server error body is not
         * cached.
         */
        public void cacheStatusList(StatusPage result) {
            if (this.body != null) {
                if (StatusListFetcher.this.parseStatusList(result, this.body) && result.pageIndex == 1) {
                    // nextInfo is the outer field, so only a request without a cursor counts as
                    // the first page. The cache key is the target user id as decimal text, e.g.
                    // "12345".
                    if (StatusListFetcher.this.targetUserId == UserPrefs.getValidUserId() && TextUtils.isEmpty(nextInfo)) {
                        KeyValueStore.open(StatusListFetcher.this.context, "UserCenterStatusList").put("" + StatusListFetcher.this.targetUserId, this.body);
                    }
                }

            }
        }
    }
}
