/*
 * Looks up star, VIP and certification flags for a list of user ids, and exposes them per user
 * through StarVipResult. There are three entry points, and all use one parser. getStarVipStatus
 * and getStarVipStatusAsync build a signed JSON POST through StarVipService, and
 * StarVipConverterFactory parses those replies with the list read from data.lists.
 * fetchStarVipStatus sends a StarVipRequest through NetworkManager and parses that reply with the
 * list read directly from data. The parser fills StarRecord rows keyed by user id, and also writes
 * each user's starId, or 0, into UserTimestampCache. The entry points and the nested request and
 * callback classes are instance members, so they need a StarVipApi object.
 */
package com.zaltatro.common.userCenter.request;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.userCenter.UserTimestampCache;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StarVipApi {

    /**
     * fetchStatus is used by getStarVipStatus and fetchStatusObservable by getStarVipStatusAsync.
     * Both take the same signed query map and JSON body.
     */
    private interface StarVipService {
        @retrofit2.http.POST
        c.b_2<StarVipResult> fetchStatus(@retrofit2.http.QueryMap Map<String, String> params, @retrofit2.http.Body okhttp3.RequestBody jsonBody);

        @retrofit2.http.POST
        rx.Observable<StarVipResult> fetchStatusObservable(@retrofit2.http.QueryMap Map<String, String> params, @retrofit2.http.Body okhttp3.RequestBody jsonBody);
    }

    /**
     * A non-static inner class, so it can only be built from a StarVipApi instance. It posts a
     * JSON body to STAR_VIP_STATUS_URL with an empty module name.
     */
    private class StarVipRequest extends AbstractNetRequest {
        private String userIdList = "";

        public StarVipRequest(String str) {
            this.userIdList = str;
        }

        @Override
        public ConfigKey getUrlConfigKey() {
            return ConfigKeys.STAR_VIP_STATUS_URL;
        }

        @Override
        public String getRequestModuleName() {
            return "";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            String appId = ConfigManager.getInstance().getConfig(AppConfigKeys.APP_ID);
            String appKey = ConfigManager.getInstance().getConfig(AppConfigKeys.APP_KEY);
            String clientVer = String.valueOf(DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
            String mid = DisplayUtils.getMid(KGCommonApplication.getContext());
            // toMillis(false) / 1000 truncates to whole seconds, so 12345678 ms becomes clienttime
            // 12345.
            android.text.format.Time time = new android.text.format.Time();
            time.setToNow();
            String clientTime = String.valueOf(time.toMillis(false) / 1000);
            // The strings are joined in this order with no separator, then MD5-hashed into key.
            // Changing the order or the time unit changes key.
            String keySource = appId + appKey + clientVer + clientTime;
            Md5Utils md5Utils = new Md5Utils();
            String key = md5Utils.getMd5(keySource);
            JSONObject jSONObject = new JSONObject();
            try {
                jSONObject.put("appid", appId);
                jSONObject.put("clientver", clientVer);
                jSONObject.put("mid", mid);
                jSONObject.put("clienttime", clientTime);
                jSONObject.put("key", key);
                jSONObject.put("useridlist", userIdList);
                // p carries clienttime and the MD5 of the id list. It is serialized to JSON and
                // passed to ParamEncryptor with USER_PARAM_ENCRYPT_KEY.
                Map hashMap = new HashMap();
                hashMap.put("clienttime", clientTime);
                hashMap.put("value", md5Utils.getMd5(userIdList));
                jSONObject.put("p", ParamEncryptor.encrypt(UserAccountUtils.toJsonString(hashMap), ConfigManager.getInstance().getConfig(ConfigKeys.USER_PARAM_ENCRYPT_KEY)));
            } catch (JSONException e) {
                DebugLog.logException(e);
            }
            StringEntity stringEntity = null;
            try {
                // If the UTF-8 encoding is rejected, the entity stays null and null is returned as
                // the body.
                stringEntity = new StringEntity(jSONObject.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e2) {
                DebugLog.logException(e2);
            }
            return stringEntity;
        }
    }

    /**
     * One row of the reply. The int fields are 0 when the reply omits them, and authInfo and
     * kqTalentDesc default to an empty string.
     */
    public static class StarRecord {
        public int bizStatus;
        public int kqTalent;
        public String kqTalentDesc;
        public long userId;
        public int status;
        public int tmeStarStatus;
        public int starStatus;
        public int starId;
        public String authInfo;
        public int actorStatus;
        public int singerStatus;
        /** The user's VIP type, yearly VIP type and live status, as the list row gives them. */
        public int vipType;
        public int yearVipType;
        public int liveStatus;
    }

    /**
     * Per-user lookup over the parsed rows. Every getter returns 0, false or an empty string for a
     * user with no row. Only hasRecord or hasUser tells a missing user apart from one whose flags
     * are all 0.
     */
    public static class StarVipResult {
        /**
         * Copied from the reply's top level, but forced to 0 by the parser when no rows are found
         * or parsing fails, so isStarVip is then false.
         */
        public int status;
        public int errorCode;
        /**
         * Keyed by user id. A later row with the same id replaces the earlier one.
         */
        public HashMap<Long, StarRecord> records = new HashMap<Long, StarRecord>();

        public HashMap<Long, StarRecord> getRecords() {
            return records;
        }

        public boolean isStarVip() {
            return status == 1;
        }

        /**
         * Returns null for an unknown user, unlike the typed getters below.
         */
        public StarRecord getRecord(long userId) {
            return records.get(userId);
        }

        public boolean isStar(long userId) {
            StarRecord starRecord = records.get(userId);
            return starRecord != null && starRecord.starStatus == 1;
        }

        public int getStarId(long userId) {
            StarRecord starRecord = records.get(userId);
            return starRecord != null ? starRecord.starId : 0;
        }

        public boolean hasRecord(long userId) {
            return records.get(userId) != null;
        }

        public int getStarStatus(long userId) {
            StarRecord starRecord = records.get(userId);
            return starRecord != null ? starRecord.starStatus : 0;
        }

        public int getTmeStarStatus(long userId) {
            StarRecord starRecord = records.get(userId);
            return starRecord != null ? starRecord.tmeStarStatus : 0;
        }

        public boolean isTmeStar(long userId) {
            StarRecord starRecord = records.get(userId);
            return starRecord != null && starRecord.tmeStarStatus == 1;
        }

        public int getActorStatus(long userId) {
            StarRecord starRecord = records.get(userId);
            return starRecord != null ? starRecord.actorStatus : 0;
        }

        public boolean isActor(long userId) {
            StarRecord starRecord = records.get(userId);
            return starRecord != null && starRecord.actorStatus == 1;
        }

        /** Whether the user is a certified musician (singer_status 1). */
        public boolean isCertifiedMusician(long userId) {
            StarRecord starRecord = records.get(userId);
            return starRecord != null && starRecord.singerStatus == 1;
        }

        public int getBizStatus(long userId) {
            StarRecord starRecord = records.get(userId);
            return starRecord != null ? starRecord.bizStatus : 0;
        }

        public String getKqTalentDesc(long userId) {
            StarRecord starRecord = records.get(userId);
            return starRecord != null ? starRecord.kqTalentDesc : "";
        }

        public String getAuthInfo(long userId) {
            return getAuthInfo(userId, false);
        }

        /**
         * When isWholeString is true, the fixed prefix is removed from the stored authInfo itself.
         * The change persists, so later calls with false also see the shortened text.
         */
        public String getAuthInfo(long userId, boolean isWholeString) {
            StarRecord starRecord = records.get(userId);
            // A row whose auth_info was absent holds an empty string, which is returned unchanged.
            if (starRecord != null) {
                // 去掉前缀，处理成展示内容
                if (isWholeString && !TextUtils.isEmpty(starRecord.authInfo)
                        && starRecord.authInfo.contains("酷狗超人：")) {
                    starRecord.authInfo = starRecord.authInfo.replaceFirst("酷狗超人：", "");
                }
                return starRecord.authInfo;
            } else {
                return "";
            }
        }

        public boolean hasUser(long userId) {
            return hasRecord(userId);
        }

        public int getVipType(long userId) {
            StarRecord starRecord = records.get(userId);
            return starRecord != null ? starRecord.vipType : 0;
        }

        public int getYearVipType(long userId) {
            StarRecord starRecord = records.get(userId);
            return starRecord != null ? starRecord.yearVipType : 0;
        }

        /** The star's shown description: its auth info (see getAuthInfo). */
        public String getStarInfo(long userId, boolean isWholeString) {
            return getAuthInfo(userId, isWholeString);
        }

        /** The user's talent type: the kq_talent flag of the row. */
        public int getTalentType(long userId) {
            StarRecord starRecord = records.get(userId);
            return starRecord != null ? starRecord.kqTalent : 0;
        }

        public int getLiveStatus(long userId) {
            StarRecord starRecord = records.get(userId);
            return starRecord != null ? starRecord.liveStatus : 0;
        }

        /**
         * Keyed by starRecord.userId, so a record with an existing id replaces the previous one.
         */
        public void addRecord(StarRecord starRecord) {
            records.put(starRecord.userId, starRecord);
        }

        /**
         * Rows from the other result win on duplicate ids. This result's status and errorCode are
         * left as they were.
         */
        public void merge(StarVipResult starVipResult) {
            records.putAll(starVipResult.records);
        }
    }

    /**
     * Every converter this factory returns parses the body into a StarVipResult, reading the list
     * from data.lists whatever target type is asked for.
     */
    public static class StarVipConverterFactory extends c.f_2.a_2 {
        @Override
        public c.f_2<ResponseBody, ?> a(Type type, Annotation[] annotationArr, c.t retrofit) {
            return new c.f_2() {
                public StarVipResult convertBody(ResponseBody responseBody) throws IOException {
                    // Reads the whole body into a string. An IOException from reading propagates,
                    // while JSON errors inside the parser only end in status 0.
                    String responseString = responseBody.string();
                    StarVipResult starVipResult = new StarVipResult();
                    parseStarVipStatus(starVipResult, responseString, true);
                    return starVipResult;
                }

                @Override
                public Object a(Object responseBody) throws IOException {
                    return convertBody((ResponseBody) responseBody);
                }
            };
        }
    }

    /**
     * A blocking lookup. It builds the service, signs the request and posts it. Any exception, and
     * any response that fails the check below, gives a new StarVipResult with status 0 and no
     * records.
     */
    public StarVipResult getStarVipStatus(String userIdList) {
        StarVipService starVipService = new c.t.a_2()
                .b("getStarVipStatusV2")
                .a(new StarVipConverterFactory())
                .a(NetworkUtils.getKeyValuesOrDefault(ConfigKeys.STAR_VIP_STATUS_V2_URL, "http://relation.user.service.example/v1/get_status_list"))
                .a(c.a.a.i.a())
                .b()
                .a(StarVipService.class);

        // The same clienttime goes into the query parameters and inside the encrypted p, so both
        // come from this one value.
        String clientTime = String.valueOf(DisplayUtils.getClientTime());
        ApiParams put = ApiParams.create().putCommonParams().putParam("plat", "1").putParam("clienttime", clientTime);
        Map<String, String> params = put.getParams();

        JSONObject jsonBody = new JSONObject();
        try {
            JSONObject pJson = new JSONObject();
            pJson.put("clienttime", clientTime);
            // The login account name is sent as token, encrypted into p together with clienttime.
            pJson.put("token", UserPrefs.getLoginAccountName());
            jsonBody.put("p", ParamEncryptor.encrypt(pJson.toString(), ConfigManager.getInstance().getConfig(ConfigKeys.USER_PARAM_ENCRYPT_KEY)));
            jsonBody.put("useridlist", userIdList);
            jsonBody.put("userid", UserPrefs.getValidUserId());
        } catch (JSONException e) {
            DebugLog.logException(e);
        }

        // The signature covers the query params and the exact body text, and is added to params
        // only afterwards. The body is serialized again below from the same unchanged object.
        String signature = NetworkUtils.signUrlWithSuffix(DisplayUtils.getSignKey(), params, jsonBody.toString());
        params.put("signature", signature);

        okhttp3.RequestBody body = okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), jsonBody.toString());

        try {
            // The call runs on the calling thread. Its exceptions are printed and fall through to
            // the empty result.
            c.s<StarVipResult> response = starVipService.fetchStatus(params, body).a();
            if (response.c() && response.d() != null) {
                return response.d();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new StarVipResult();
    }

    /**
     * Builds the same signed request as getStarVipStatus but returns the Observable. Errors from
     * the call are not caught here, so they go to the subscriber.
     */
    public rx.Observable<StarVipResult> getStarVipStatusAsync(String userIdList) {
        StarVipService starVipService = new c.t.a_2()
                .b("getStarVipStatusV2")
                .a(new StarVipConverterFactory())
                .a(NetworkUtils.getKeyValuesOrDefault(ConfigKeys.STAR_VIP_STATUS_V2_URL, "http://relation.user.service.example/v1/get_status_list"))
                .a(c.a.a.i.a())
                .b()
                .a(StarVipService.class);

        String clientTime = String.valueOf(DisplayUtils.getClientTime());
        ApiParams put = ApiParams.create().putCommonParams().putParam("plat", "1").putParam("clienttime", clientTime);
        Map<String, String> params = put.getParams();

        JSONObject jsonBody = new JSONObject();
        try {
            JSONObject pJson = new JSONObject();
            pJson.put("clienttime", clientTime);
            pJson.put("token", UserPrefs.getLoginAccountName());
            jsonBody.put("p", ParamEncryptor.encrypt(pJson.toString(), ConfigManager.getInstance().getConfig(ConfigKeys.USER_PARAM_ENCRYPT_KEY)));
            jsonBody.put("useridlist", userIdList);
            jsonBody.put("userid", UserPrefs.getValidUserId());
        } catch (JSONException e) {
            DebugLog.logException(e);
        }

        String signature = NetworkUtils.signUrlWithSuffix(DisplayUtils.getSignKey(), params, jsonBody.toString());
        params.put("signature", signature);

        okhttp3.RequestBody body = okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), jsonBody.toString());
        return starVipService.fetchStatusObservable(params, body);
    }

    // nestedData 为 true 时列表在 data.lists 中，否则在 data 中
    private static void parseStarVipStatus(StarVipResult starVipResult, String response, boolean nestedData) {
        try {
            JSONObject jSONObject = new JSONObject(response);
            // status and error_code are copied first, then overwritten with 0 below if no rows are
            // found. A reply with status 1 but an empty list therefore reads as not star VIP.
            starVipResult.status = jSONObject.optInt("status");
            starVipResult.errorCode = jSONObject.optInt("error_code");
            JSONObject dataObject = null;
            if (nestedData) {
                dataObject = jSONObject.optJSONObject("data");
            }
            // Without nestedData this branch is always taken. With it, a missing data object, or
            // one without lists, goes to the else branch and sets status 0.
            if ((dataObject != null && dataObject.has("lists")) || !nestedData) {
                JSONArray listArray = nestedData ? dataObject.optJSONArray("lists") : jSONObject.optJSONArray("data");
                // An absent or empty array also sets status 0 and adds no records.
                if (listArray == null || listArray.length() <= 0) {
                    starVipResult.status = 0;
                } else {
                    for (int i = 0; i < listArray.length(); i++) {
                        JSONObject item = listArray.getJSONObject(i);
                        StarRecord starRecord = new StarRecord();
                        starRecord.status = item.optInt("status");
                        starRecord.starStatus = item.optInt("star_status");
                        starRecord.tmeStarStatus = item.optInt("tme_star_status", 0);
                        starRecord.userId = item.optLong("userid");
                        starRecord.starId = item.optInt("star_id", 0);
                        starRecord.authInfo = item.optString("auth_info", "");
                        starRecord.bizStatus = item.optInt("biz_status");
                        starRecord.actorStatus = item.optInt("actor_status");
                        starRecord.singerStatus = item.optInt("singer_status");
                        starRecord.kqTalent = item.optInt("kq_talent");
                        starRecord.kqTalentDesc = item.optString("kq_talent_desc");
                        starRecord.vipType = item.optInt("vip_type");
                        starRecord.yearVipType = item.optInt("y_type");
                        starRecord.liveStatus = item.optInt("live_status");
                        // 去掉前缀，处理成展示内容
                        if (!TextUtils.isEmpty(starRecord.kqTalentDesc) && starRecord.kqTalentDesc.contains("酷狗超人：")) {
                            starRecord.kqTalentDesc = starRecord.kqTalentDesc.replaceFirst("酷狗超人：", "");
                        }
                        starVipResult.addRecord(starRecord);
                        // A user flagged by starStatus, tmeStarStatus or actorStatus caches
                        // starId, and every other user caches 0. Each parsed row therefore
                        // overwrites that user's cached value.
                        if (starRecord.starStatus == 1 || starRecord.tmeStarStatus == 1 || starRecord.actorStatus == 1) {
                            UserTimestampCache.putTimestamp(starRecord.userId, (long) starRecord.starId);
                        } else {
                            UserTimestampCache.putTimestamp(starRecord.userId, 0L);
                        }
                    }
                }
            } else {
                starVipResult.status = 0;
            }
        } catch (Exception e) {
            // Any exception, including one partway through the list, sets status 0 but keeps the
            // rows already added.
            starVipResult.status = 0;
        }
    }

    /**
     * Parses even when execute threw, working from whatever responseString the callback holds. Any
     * failure there is caught inside parseStarVipStatus and ends in status 0.
     */
    public StarVipResult fetchStarVipStatus(String userIdList) {
        StarVipRequest starVipRequest = new StarVipRequest(userIdList);
        StarVipCallback starVipCallback = new StarVipCallback();
        StarVipResult starVipResult = new StarVipResult();
        try {
            NetworkManager.getInstance().execute(starVipRequest, (ResponseHandler) starVipCallback);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        starVipCallback.parseResponse(starVipResult);
        return starVipResult;
    }

    /**
     * Parses with nestedData false, so this path expects the list directly under data.
     */
    public class StarVipCallback extends BaseHttpCallback {
        @Override
        public void getResponseData(Object userCenterInfo) {
            parseResponse((StarVipResult) userCenterInfo);
        }

        public void parseResponse(StarVipResult starVipResult) {
            parseStarVipStatus(starVipResult, this.responseString, false);
        }

    }
}
