/*
 * Loads music-circle feed pages in three ways and fills a DynamicInfoEntity with the parsed
 * result. requestDynamicFeed sends a DynamicFeedRequest through NetworkManager and parses the
 * reply with DynamicInfoCallback. fetchMusicZoneFeed posts a signed parameter map to an address
 * picked by feed type. fetchRecommendFeed posts the stored session tag and parses with
 * DynamicFeedCallback, whose parser writes any new session back through DynamicFeedPresenter.
 * Options such as tab, lastFileId, fromBottom and listener live on the instance and must be set
 * before a fetch, because the inner request and callback classes read them when they run. The two
 * map-based fetches catch every exception and report it as an ApmRecord on netApmData instead of
 * throwing.
 */
package com.zaltatro.android.musiccircle.protocol2;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.request.CommentDataHelper;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.callback.DynamicBaseCallback;
import com.zaltatro.android.musiccircle.Utils.DynamicInfoParser;
import com.zaltatro.android.musiccircle.Utils.ReportSwitch;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.musiccircle.bean.DynamicInfoEntity;
import com.zaltatro.android.musiccircle.dynamic.DynamicFeedPresenter;
import com.zaltatro.android.musiczone.net.MusicZoneHttp;
import com.zaltatro.android.musiczone.net.MusicZoneParams;
import com.zaltatro.common.apm.data.record.ApmErrorParser;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.statistics.error.ExceptionCodeUtil;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicFeedProtocol {

    ArrayList<String> fileIds;

    private String tab = null;

    private String lastFileId = null;

    /**
     * Passed to MusicZoneParams.appendSign, and for feed type 1 only, also to
     * MusicZoneHttp.postWithBody.
     */
    private Object listener = null;


    /**
     * When true, both the query-string request and fetchMusicZoneFeed add from_bottom=1.
     */
    private boolean fromBottom = false;

    private boolean needUpdateUserRelation = false;

    public void setTab(String tab) {
        this.tab = tab;
    }


    /**
     * Returns this so the call can be chained before a fetch.
     */
    public DynamicFeedProtocol setFromBottom(boolean fromBottom) {
        this.fromBottom = fromBottom;
        return this;
    }


    public void setLastFileId(String fileId) {
        this.lastFileId = fileId;
    }

    public DynamicInfoEntity requestDynamicFeed(String fileid, int page_index, String startTime) {
        DynamicInfoEntity result_ = new DynamicInfoEntity();

        DynamicFeedRequest request = new DynamicFeedRequest(fileid, page_index, startTime);
        DynamicInfoCallback callback = new DynamicInfoCallback();
        try {
            // Parsing runs after request returns and reads whatever responseText the callback
            // holds by then. An exception from either step is only logged, and the entity,
            // possibly left unfilled, is still returned.
            NetworkManager.getInstance().request(request, callback);
            callback.onFeedLoaded(result_);
        } catch (Exception e) {
            DebugLog.e(e);
        }
        // apmData holds whatever the callback's setApmData received, and stays null if that method
        // was never called.
        result_.netApmData = callback.apmData;
        return result_;
    }

    public void setFileIds(ArrayList<String> fileIds) {
        this.fileIds = fileIds;

    }

    public void setListener(Object listener) {
        this.listener = listener;
    }

    public DynamicInfoEntity fetchMusicZoneFeed(int feedType, String last_fileid, int page_index, String startTime) {

        Map<String, Object> map = MusicZoneParams.createParams();

        map.put("kugouid", String.valueOf(UserPrefs.getValidUserId()));
        map.put("token", String.valueOf(UserPrefs.getLoginAccountName()));
        // String concatenation turns a null id or start time into the text "null" rather than
        // dropping the parameter.
        map.put("start_fileid", "" + last_fileid);
        map.put("opttype", page_index);
        map.put("ver", 20);
        map.put("area_code", "" + UserPrefs.getKey80Value());
        map.put("module", "musiccircl");
        map.put("ext", "" + startTime);
        if (fromBottom) {
            map.put("from_bottom", 1);
        }

        String url = getFeedUrl(feedType);

        MusicZoneParams.appendSign(map, listener);
        DynamicInfoEntity result_ = new DynamicInfoEntity();
        // Stays 0 if the exception comes before errorCode is assigned from the response, so the
        // failure record then carries 0 as its HTTP code.
        int errorCode = 0;
        try {
            c.s apiResponse = null;

            // 主入口请求需要带上 listener
            if (1 == feedType) {
                // Each branch tags the request with the feed type; for example, type 3 gives
                // "MusicZoneFeedProtocol3".
                apiResponse = MusicZoneHttp.postWithBody(new String[]{url}, map, listener, "MusicZoneFeedProtocol" + feedType).a();
            } else {
                apiResponse = MusicZoneHttp.post(new String[]{url}, map, "MusicZoneFeedProtocol" + feedType).a();
            }

            errorCode = apiResponse.a();
            // The body text is handed to a fresh DynamicInfoCallback, which parses it into
            // result_.
            String responseString = ((okhttp3.ResponseBody) apiResponse.d()).string();
            DynamicInfoCallback callback_ = new DynamicInfoCallback();
            callback_.responseText = responseString;
            callback_.onFeedLoaded(result_);
        } catch (Exception e) {
            // Any failure in the request, in reading the body or in parsing ends here, so the
            // caller gets an entity with netApmData set instead of an exception.
            int netCode = ExceptionCodeUtil.getErrorCode(e);
            ApmRecord apmRecord = ApmErrorParser.create(netCode, e.getMessage());
            apmRecord.setErrorCode(String.valueOf(netCode));
            apmRecord.setHttpCode(errorCode);//http code
            apmRecord.setMessage(e.getMessage());//msg
            result_.netApmData = apmRecord;
        }

        return result_;
    }

    /**
     * Builds the request that requestDynamicFeed sends. Its type is POST and its address comes
     * from the DYNAMIC_FEED_URL config key, but all parameters go in the query string because no
     * body entity is produced.
     */
    private class DynamicFeedRequest extends AbstractNetRequest {
        private String fileId;
        private int opType;
        private String ext;

        public DynamicFeedRequest(String fileid, int page_index, String startTime) {
            super();
            this.fileId = fileid;
            this.opType = page_index;
            this.ext = startTime;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public ConfigKey getUrlConfigKey() {
            return AppConstants.DYNAMIC_FEED_URL;
        }

        @Override
        public String getRequestModuleName() {
            return "KgMusicZone";
        }

        @Override
        public String getGetRequestParams() {

            StringBuilder url = new StringBuilder();
            long appId, clientTime;
            String key;
            UserInfo2 userInfo = UserPrefs.getUserInfo();
            appId = DisplayUtils.getAppId();
            // Seconds since the epoch; the same value goes into the signed key and into the
            // clienttime parameter.
            clientTime = System.currentTimeMillis() / 1000;
            String mac = StringUtils.toMid(DisplayUtils.getDeviceId(KGCommonApplication.getContext()));

            String accesskey = ConfigManager.getInstance().getString(AppConstants.ACCESS_KEY);

            int versionCode = DisplayUtils.getVersionCode(KGCommonApplication.getContext());

            // key is the MD5 of the app id, access key, version code and client time, joined by
            // DisplayUtils.joinParams.
            String signatureParams = DisplayUtils.joinParams(appId, accesskey, versionCode, clientTime);
            key = Md5Utils.md5(signatureParams);
            try {
                url.append("?uid=");
                url.append(userInfo.userId);
                url.append("&token=");
                url.append(userInfo.token);
                url.append("&appid=");
                url.append(appId);
                url.append("&start_fileid=");
                // Only start_fileid is URL-encoded; ext, tab and lastest_fileid are appended as
                // given.
                url.append(URLEncoder.encode(fileId, "utf-8"));
                url.append("&opttype=");
                url.append(opType);
                url.append("&clientver=");
                url.append(DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
                url.append("&ver=20");
                url.append("&area_code=");
                url.append(UserPrefs.getKey80Value());
                url.append("&module=");
                url.append("musiccircl");
                url.append("&key=");
                url.append(key);
                url.append("&mid=");
                url.append(mac);
                url.append("&clienttime=");
                url.append(clientTime);
                url.append("&ext=");
                url.append(ext);
                url.append("&contacts_allowed=");
                url.append(PermissionHandler.hasReadContactsPermission(KGApplication.getContext()) ? "1" : "0");  //使用通信录

                // tab is left out when it is empty or equals "follow" in any letter case: "Follow"
                // adds nothing, while "hot" adds &tab=hot.
                if (!TextUtils.isEmpty(tab) && !"follow".equalsIgnoreCase(tab)) {
                    url.append("&tab=");
                    url.append(tab);
                }

                if (!TextUtils.isEmpty(lastFileId)) {
                    url.append("&lastest_fileid=");
                    url.append(lastFileId);
                }

                if (fromBottom) {
                    url.append("&from_bottom=1");
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return url.toString();
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }
    }



    /**
     * The callback is an inner class, so when it parses it reads this instance's
     * needUpdateUserRelation.
     */
    public DynamicInfoCallback createCallback() {
        return new DynamicInfoCallback();
    }

    /**
     * offset is sent as opttype, the same parameter that page_index fills in the other fetches.
     */
    public DynamicInfoEntity fetchRecommendFeed(int feedType, String lastFileId, int offset, String extData) {

        Map<String, Object> requestParams = MusicZoneParams.createParams();

        requestParams.put("kugouid", String.valueOf(UserPrefs.getValidUserId()));
        requestParams.put("token", String.valueOf(UserPrefs.getLoginAccountName()));
        requestParams.put("opttype", offset);
        requestParams.put("area_code", String.valueOf(UserPrefs.getKey80Value()));

        String friendUrl = ConfigManager.getInstance().getString(AppConstants.FRIEND_FEED_URL);
        String recomendUrl = "http://feedservice.example/v4/feeds/recommend";

        DynamicInfoEntity result_ = new DynamicInfoEntity();
        int errorCode = 0;
        try {
            // The session tag saved by an earlier parse is sent back. With none stored, an empty
            // JSON object goes out, and a stored tag that is not a JSON object throws into the
            // catch below.
            String sessionStr = DynamicFeedPresenter.getSharedTag();
            JsonObject sessionJsonObject = new JsonObject();
            if (sessionStr != null) {
                JsonParser parser = new JsonParser();
                sessionJsonObject = parser.parse(sessionStr).getAsJsonObject();
            }

            Map<String, Object> postBodys = new HashMap<>();
            postBodys.put("session", sessionJsonObject);

            // Unlike fetchMusicZoneFeed, this passes the body map to appendSign rather than the
            // listener.
            MusicZoneParams.appendSign(requestParams, postBodys);
            // The configured friend address and the fixed recommend address are passed together in
            // one array to a single call.
            c.s<okhttp3.ResponseBody> response = MusicZoneHttp.postWithBody(new String[]{friendUrl, recomendUrl}, requestParams, postBodys, "MusicZoneFeedProtocol" + feedType).a();

            errorCode = response.a();
            String responseStr = response.d().string();
            // DynamicFeedCallback parses with parseFeedResponse, which also stores any new session
            // for the next call.
            DynamicFeedCallback callback_ = new DynamicFeedCallback();
            callback_.responseText = responseStr;
            callback_.onFeedLoaded(result_);
        } catch (Exception e) {
            int netCode = ExceptionCodeUtil.getErrorCode(e);
            ApmRecord apmRecord = ApmErrorParser.create(netCode, e.getMessage());
            apmRecord.setErrorCode(String.valueOf(netCode));
            apmRecord.setHttpCode(errorCode);//http code
            apmRecord.setMessage(e.getMessage());//msg
            result_.netApmData = apmRecord;
        }

        return result_;
    }

    /**
     * 解析动态信息
     */
    private void parseFeedResponse(DynamicInfoEntity result, String responseStr, boolean isNeedRela) {
        // A null result or empty text leaves the entity untouched, including needUpdatUserRela.
        if (result == null || TextUtils.isEmpty(responseStr)) {
            return;
        }

        result.needUpdatUserRela = isNeedRela;

        JSONObject dataArray;

        try {
            JSONObject responseJson = new JSONObject(responseStr);
            // getInt throws when status is missing, so the catch then skips everything below;
            // error_code defaults to 0.
            result.status = responseJson.getInt("status");
            result.err_code = responseJson.optInt("error_code");

            dataArray = responseJson.optJSONObject("data");
            if (dataArray != null) {
                result.isMore = dataArray.optInt("ismore");
                result.feedsnum = dataArray.optLong("feedsnum");

                // 更新session
                // Only a reply that carries a session overwrites the stored tag.
                if (dataArray.has("session")) {
                    String session = dataArray.optString("session");
                    DynamicFeedPresenter.setSharedTag(session);
                }

                JSONArray mArray = dataArray.optJSONArray("list");
                ArrayList list = new ArrayList<>();

                if (mArray != null && mArray.length() > 0) {
                    int i;
                    for (i = 0; i < mArray.length(); i++) {
                        CommentDataHelper.populateEntity(new DynamicEntity(), mArray, list, i);
                    }

                    result.list = list;

                    // Finds the first non-null entry whose goodFeed is not 1. With goodFeed values
                    // 1, 1, 0 it stops at pos 2; if every entry has goodFeed 1, pos reaches the
                    // size and realFirstFileId is left unset.
                    int pos = 0;
                    DynamicEntity feed = null;
                    // 取第一条 goodFeed 不为 1 的动态
                    for (; pos < result.list.size(); pos++) {
                        feed = result.list.get(pos);
                        if (feed != null && feed.goodFeed != 1) {
                            break;
                        }
                    }
                    if (feed != null && pos < result.list.size()) {
                        // An entry with an empty fileid is recorded as "0".
                        result.realFirstFileId = TextUtils.isEmpty(feed.fileid) ? "0" : feed.fileid;
                    }

                    // realLastFileId comes from the last entry whatever its goodFeed, and is
                    // copied without the "0" substitution.
                    feed = (DynamicEntity) list.get(list.size() - 1);
                    if (feed != null) {
                        result.realLastFileId = feed.fileid;
                    }
                }
            }

        } catch (Exception e) {
            // A JSON error is only logged; fields set before it stay set.
            DebugLog.e(e);
        }
    }

    /**
     * 按类型返回动态请求地址
     *
     * @param feedType 3：作品  4：主播  6：评论  其他：主入口
     * @return String
     */
    private String getFeedUrl(int feedType) {
        String url;

        // Types other than 3, 4 and 6, including 1, fall through to the main-entry address.
        switch (feedType) {
            case 3:
                url = "http://feedservice.example/v4/feeds/opus";
                break;
            case 6:
                url = "http://feedservice.example/v4/feeds/cmt";
                break;
            case 4:
                url = "http://feedservice.example/v4/feeds/anchor";
                break;
            case 1:
            default:
                url = "http://feedservice.example/v4/feeds/index";
                break;
        }

        return url;
    }

    /**
     * Callback for fetchRecommendFeed that parses with parseFeedResponse; DynamicInfoCallback
     * below is the same except that it parses with DynamicInfoParser.
     */
    public class DynamicFeedCallback extends DynamicBaseCallback {
        public ApmRecord apmData;

        @Override
        public void setApmData(ApmRecord record) {
            apmData = record;
        }

        @Override
        public void getResponseData(Object paramObject) {
            // paramObject must be a DynamicInfoEntity, or the cast throws.
            onFeedLoaded((DynamicInfoEntity) paramObject);
        }

        public void onFeedLoaded(DynamicInfoEntity result_) {

            // The base-class handling runs first, and only then is the response text parsed into
            // the entity.
            super.getResponseData(result_);

            parseFeedResponse(result_, this.responseText, needUpdateUserRelation);

            // After a parse that yields status 1, and with ReportSwitch on, the report time is
            // recorded only when the last recorded time falls outside the current period.
            if (result_ != null && result_.status == 1 && ReportSwitch.isEnabled) {//有数据
                long lastUfoReport = SettingPreferences.getInstance().getMusicZoneReportSongInfoLastTime();
                if (!DateUtils2.isSamePeriod(lastUfoReport, System.currentTimeMillis())) {
                    SettingPreferences.getInstance().recordMusicZoneReportSongInfoTime();
                }
            }
        }
    }

    /**
     * Callback used by requestDynamicFeed, fetchMusicZoneFeed and createCallback.
     */
    public class DynamicInfoCallback extends DynamicBaseCallback {

        public ApmRecord apmData;

        @Override
        public void setApmData(ApmRecord record) {
            apmData = record;
        }

        @Override
        public void getResponseData(Object paramObject) {
            onFeedLoaded((DynamicInfoEntity) paramObject);
        }

        public void onFeedLoaded(DynamicInfoEntity result_) {

            super.getResponseData(result_);

            DynamicInfoParser.parseDynamicInfo(result_, this.responseText, needUpdateUserRelation);

            if (result_ != null && result_.status == 1 && ReportSwitch.isEnabled) {//有数据
                long lastUfoReport = SettingPreferences.getInstance().getMusicZoneReportSongInfoLastTime();
                if (!DateUtils2.isSamePeriod(lastUfoReport, System.currentTimeMillis())) {
                    SettingPreferences.getInstance().recordMusicZoneReportSongInfoTime();
                }
            }
        }
    }
}
