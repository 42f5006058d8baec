/*
 * Loads one page of a user's video list or article list with a GET request, chosen by the listType
 * given at construction. It parses the response into a StatusPage whose groups hold UserInfoDetail
 * entries and caches the first page of the logged-in user's own list. fetchList records page and
 * user id in fields, builds the query params and their signature for the chosen list, and runs
 * VideoListRequest through NetworkManager. VideoListRequest reads listType to pick its URL and
 * headers. VideoListResponseHandler reads responseBody from ListResponseHandler, calls parseList
 * and writes the cache.
 */
package com.zaltatro.android.userCenter.newest.request;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.netmusic.discovery.flow.zone.utils.ZoneSignature;
import com.zaltatro.android.userCenter.newest.entity.StatusPage;
import com.zaltatro.android.userCenter.newest.entity.UserInfoDetail;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.BaseRequest;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.SecureSignShareUtils;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户主页获取视频、文章列表的接口
 */
public class VideoListFetcher {

    private Context context;
    private long userId;
    private int page;
    private int listType = 0;
    private final String signKey = "YOUR_SIGN_KEY";

    /**
     * listType 1 selects the video endpoint and its signing scheme; any other value selects the
     * article endpoint, but only 2 is cached.
     */
    public VideoListFetcher(int listType, Context context) {
        this.listType = listType;
        this.context = context;
    }

    /**
     * page and userId are stored before the request runs because the handler's cache step reads
     * them; pageSize is only sent as a query param.
     */
    public StatusPage fetchList(long targetUserId, int page, int pageSize) {
        this.page = page;
        this.userId = targetUserId;
        StatusPage result = new StatusPage();
        VideoListRequest request = new VideoListRequest();
        VideoListResponseHandler handler = new VideoListResponseHandler();
        // Video branch: kguid names the user, clienttime is sent as text seconds, and
        // ZoneSignature signs the whole table with the APP_KEY config value. If this throws, the
        // error is logged and the request still runs without these params.
        if (listType == 1) {
            try {
                Hashtable<String, Object> params = new Hashtable<>();
                params.put("clientver", DisplayUtils.getVersion(KGCommonApplication.getContext()));
                params.put("appid", ConfigManager.getInstance().getString(AppConstants.APP_ID));
                params.put("clienttime", String.valueOf((System.currentTimeMillis() / 1000)));
                params.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));
                params.put("dfid", PreferenceManager2.getInstance().getDfid());
                params.put("kguid", targetUserId);
                params.put("page", page);
                params.put("pagesize", pageSize);
                String signature = ZoneSignature.getSignature(params, ConfigManager.getInstance().getString(ConfigKeys.APP_KEY));
                params.put("signature", signature);
                request.setParams(params);
            } catch (Exception e) {
                DebugLog.printException(e);
            }

        } else {
            // Article branch: khuid names the user, _t is in seconds, and the sign is computed
            // over the table before sign itself is added.
            Hashtable<String, Object> params = new Hashtable<>();
            params.put("khuid", targetUserId);
            params.put("page", page);
            params.put("pagesize", pageSize);
            params.put("plat", DisplayUtils.getPlatform(KGCommonApplication.getContext()));
            params.put("version", DisplayUtils.getVersion(KGCommonApplication.getContext()));
            params.put("_t", System.currentTimeMillis() / 1000);
            params.put("sign", SecureSignShareUtils.getSign(signKey, params, null, null));
            request.setParams(params);
        }

        try {
            NetworkManager.getInstance().execute(request, handler);
            // The result is filled only after execute returns; on any exception the StatusPage
            // goes back with whatever was filled before the failure.
            handler.getResponseData(result);
        } catch (Exception e) {
            DebugLog.printException(e);
        }
        return result;
    }

    /**
     * 获取视频、文章列表的Request参数组装类
     */
    private class VideoListRequest extends BaseRequest {
        @Override
        public String getUrl() {
            if (listType == 1) {
                return ConfigManager.getInstance().getString(AppConstants.VIDEO_LIST_URL);
            }
            return ConfigManager.getInstance().getString(AppConstants.ARTICLE_LIST_URL);
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            // Both lists are plain GET queries, so there is no body.
            return null;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return "UserCenter";
        }

        @Override
        public Header[] getHttpHeaders() {
            // The video endpoint gets no extra headers; the article endpoint uses the base class
            // headers.
            if (listType == 1)
                return null;
            return super.getHttpHeaders();
        }
    }

    /**
     * 获取视频、文章列表Response参数解析类
     */
    private class VideoListResponseHandler extends ListResponseHandler {
        @Override
        public void getResponseData(Object data) {
            this.cacheList((StatusPage) data);
        }

        @Override
        public void cacheList(StatusPage result) {
            // Caches only when parseList returns true for page 1 of the logged-in user. The key is
            // userId-page, e.g. "12345-1", in a store chosen by listType, so a listType other than
            // 1 or 2 is parsed but never cached.
            if (!TextUtils.isEmpty(this.responseBody)) {
                if (VideoListFetcher.this.parseList(result, this.responseBody)) {
                    if (VideoListFetcher.this.page == 1
                            && VideoListFetcher.this.userId == UserPrefs.getValidUserId()) {
                        if (listType == 1) {
                            KeyValueStore.open(VideoListFetcher.this.context, "UserCenterVideoList").put("" + VideoListFetcher.this.userId + "-" + VideoListFetcher.this.page, this.responseBody);
                        } else if (listType == 2) {
                            KeyValueStore.open(VideoListFetcher.this.context, "UserCenterArticleList").put("" + VideoListFetcher.this.userId + "-" + VideoListFetcher.this.page, this.responseBody);
                        }
                    }

                }
            }
        }
    }

    /**
     * Returns true only for status 1 with complete data. The status is copied into pageIndex, so
     * on failure pageIndex holds the server's status, errcode goes to pageSize and error to
     * pageTitle. timestamp, total, list and each item's id are required; a missing one is logged
     * and the method returns false.
     */
    public boolean parseList(StatusPage result, String uResult) {
        try {
            JSONObject jsonObject = new JSONObject(uResult);
            result.pageIndex = jsonObject.getInt("status");
            if (result.pageIndex == 1) {
                // On success the full response text is kept in message.
                result.message = uResult;
                JSONObject data = jsonObject.getJSONObject("data");
                result.updateTime = data.getLong("timestamp");
                result.totalCount = data.getInt("total");
                JSONArray videoArray = data.getJSONArray("list");
                int count = videoArray.length();
                ArrayList<UserInfoDetail> groups = new ArrayList<UserInfoDetail>(count);
                for (int i = 0; i < count; i++) {
                    UserInfoDetail bean = new UserInfoDetail();
                    JSONObject curObject = videoArray.getJSONObject(i);
                    // Each list item is stored in UserInfoDetail fields as listed below, e.g.
                    // title in nickname and cover in city; code that reads these groups has to use
                    // the same mapping.
                    bean.userId = curObject.getInt("id");
                    bean.nickname = curObject.optString("title");
                    bean.avatarUrl = curObject.optString("intro");
                    bean.signature = curObject.optString("video_hash");
                    bean.level = curObject.optInt("video_id");
                    bean.city = curObject.optString("cover");
                    bean.fansCount = curObject.optInt("heat");
                    bean.vipType = curObject.optInt("duration");
                    bean.province = curObject.optString("url");
                    bean.backgroundUrl = curObject.optString("publish_time");

                    // Only the first song's filename is kept, in birthday; a missing or empty
                    // songs array leaves it unset.
                    if (curObject.has("songs")) {
                        JSONArray sonsArray = curObject.getJSONArray("songs");
                        if (sonsArray != null && sonsArray.length() > 0) {
                            JSONObject jsongobject = sonsArray.optJSONObject(0);
                            if (jsongobject != null) {
                                bean.birthday = jsongobject.optString("filename");
                            }
                        }
                    }
                    bean.isVerified = curObject.optInt("play_count");
                    bean.gender = curObject.optInt("check_status");
                    bean.followCount = curObject.optInt("like_count");
                    bean.songCount = curObject.optInt("read_count");
                    bean.listenCount = curObject.optInt("comment_count");
                    bean.giftCount = curObject.optInt("pass_type");
                    groups.add(bean);
                }
                result.groups = groups;
                return true;
            } else {
                result.pageSize = jsonObject.optInt("errcode");
                result.pageTitle = jsonObject.optString("error");
            }
        } catch (Exception e) {
            DebugLog.printException(e);
        }
        return false;
    }
}
