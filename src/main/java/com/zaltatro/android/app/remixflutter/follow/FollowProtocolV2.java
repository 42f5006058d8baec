/*
 * Sends the app's user-relation requests: follow and unfollow, following and fan lists for the
 * current user or for another user, block-list reads and updates, and lookups of relation status
 * and relation user id. Each public method runs the same sequence: build a FollowApi for one
 * endpoint, take the common query parameters, read clienttime from them, build a JSON body with
 * one of the private builders, sign the query map together with that body, add the signature, then
 * issue the call and read its response. The private builders share one layout: readable fields
 * plus a "p" field and a "params" field, both encrypted with a key generated fresh for each
 * request. Most methods return null when anything fails. fetchMyFollowList differs: it may send
 * several page requests, returns null only on an exception, and returns an empty AllFollowListData
 * when the first response is rejected.
 */
package com.zaltatro.android.app.remixflutter.follow;

import c.a.a.i;
import retrofit2.http.POST;
import c.s;
import c.t;

import com.zaltatro.android.app.remixflutter.follow.data.AllFollowListData;
import com.zaltatro.android.app.remixflutter.follow.data.FollowListResponse;
import com.zaltatro.android.app.remixflutter.follow.data.MyFansListResult;
import com.zaltatro.android.app.remixflutter.follow.data.MyFollowListResult;
import com.zaltatro.android.app.remixflutter.follow.data.OtherFansListrResult;
import com.zaltatro.android.app.remixflutter.follow.data.OtherFollowListResult;
import com.zaltatro.android.app.remixflutter.follow.data.RelationStatuResultEntity;
import com.zaltatro.android.app.remixflutter.follow.data.RelationUserIdResultEntity;
import com.zaltatro.android.app.remixflutter.follow.data.converter.BlackListRequestConfig;
import com.zaltatro.android.app.remixflutter.follow.data.converter.FansListRequestConfig;
import com.zaltatro.android.app.remixflutter.follow.data.converter.FollowRequestConfig;
import com.zaltatro.android.app.remixflutter.follow.data.converter.FollowListRequestConfig;
import com.zaltatro.android.app.remixflutter.follow.data.converter.OtherFansListRequestConfig;
import com.zaltatro.android.app.remixflutter.follow.data.converter.OtherFollowListRequestConfig;
import com.zaltatro.android.app.remixflutter.follow.data.converter.RelationStatusRequestConfig;
import com.zaltatro.android.app.remixflutter.follow.data.converter.RelationUserIdRequestConfig;
import com.zaltatro.android.app.remixflutter.follow.data.converter.UnFollowRequestConfig;
import com.zaltatro.android.common.dynamicentry.GsonConverterFactory;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.useraccount.utils.PasswordCrypto;
import com.zaltatro.fanxing.base.entity.PtcBaseEntity;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.mymusic.cloudlist.protocol.crypto.AesEncryptor;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.Map;

import org.json.JSONObject;

/**
 * Keeps no per-request state between calls. Every method builds its own FollowApi, parameter map
 * and body, so calls share no mutable data through an instance.
 */
public class FollowProtocolV2 {

    private String logTag = FollowProtocolV2.class.getSimpleName();

    public RelationUserIdResultEntity fetchRelationUserId(long singerId) {
        // A new FollowApi is built on every call from this endpoint's URL and
        // RelationUserIdRequestConfig. Nothing is cached, so each request pays the build cost
        // again.
        FollowApi api = new t.a_2().b("FollowProtocolV2").a(new RelationUserIdRequestConfig())
                .a(new String[]{"https://relationuser.zaltatro.com/v1/relation/get_userid_data"}).a(i.a()).b().a(FollowApi.class);
        Map<String, String> requestParams = ApiParams.create().withCommonParams().toMap();
        // clienttime is read back from the common parameters so the encrypted "p" field carries
        // the same time as the query string. A missing or non-numeric value falls back to 0.
        long time = StringUtils.parseLong(requestParams.get("clienttime"), 0L);
        // singerId goes into the body twice, in plain form and inside the encrypted params, as
        // buildRelationUserIdParams shows.
        String json = buildRelationUserIdParams(time, singerId);
        // The signature covers both the query map and the finished JSON body, so the body must be
        // complete before this step and is sent unchanged afterwards. The map is signed before its
        // own signature entry is added to it.
        String signature = NetworkUtils.buildSignature(DisplayUtils.getSignKey(), requestParams, json);
        requestParams.put("signature", signature);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        // Stays null if the call throws, if the response check fails, or if the response carries
        // no body, so a caller cannot tell these cases apart.
        RelationUserIdResultEntity result = null;
        try {
            c.b_2<RelationUserIdResultEntity> call = api.getUserIdData(requestParams, body);
            s<RelationUserIdResultEntity> response = call.a();
            if (response.c() && response.d() != null) {
                result = response.d();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public RelationStatuResultEntity fetchRelationStatus(long userId) {
        FollowApi api = new t.a_2().b("FollowProtocolV2").a(new RelationStatusRequestConfig())
                .a(new String[]{"https://relationuser.zaltatro.com/v2/relation/get_status"}).a(i.a()).b().a(FollowApi.class);
        Map<String, String> requestParams = ApiParams.create().withCommonParams().toMap();
        long time = StringUtils.parseLong(requestParams.get("clienttime"), 0L);
        // isSinger is fixed to false here, so the target always goes out as t_userid, never as
        // t_singerid.
        String json = buildRelationParams(time, userId, false);
        String signature = NetworkUtils.buildSignature(DisplayUtils.getSignKey(), requestParams, json);
        requestParams.put("signature", signature);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        RelationStatuResultEntity result = null;
        try {
            c.b_2<RelationStatuResultEntity> call = api.getStatus(requestParams, body);
            s<RelationStatuResultEntity> response = call.a();
            if (response.c() && response.d() != null) {
                result = response.d();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * With isAll false, only page 1 is requested, holding up to 20 entries. With isAll true, later
     * pages are fetched until the loop below stops.
     */
    public AllFollowListData fetchMyFollowList(boolean isAll) {
        FollowApi api = new t.a_2().b("FollowProtocolV2").a(new FollowListRequestConfig())
                .a(new String[]{"https://relationuser.zaltatro.com/v2/relation/follow_list"}).a(i.a()).b().a(FollowApi.class);
        String signature;
        // Paging starts at 1, and pageSize 20 applies to every page this method requests.
        int page = 1;
        int pageSize = 20;
        Map<String, String> requestParams = ApiParams.create().withCommonParams().toMap();
        long time = StringUtils.parseLong(requestParams.get("clienttime"), 0L);
        String json = buildFollowListParams(time, page, pageSize);
        signature = NetworkUtils.buildSignature(DisplayUtils.getSignKey(), requestParams, json);
        requestParams.put("signature", signature);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        // Created before the call, so a rejected first response returns this empty object rather
        // than null. Only an exception makes the method return null.
        AllFollowListData allFriendInfo = new AllFollowListData();
        try {
            c.b_2<MyFollowListResult> call = api.getFollowList(requestParams, body);
            s<MyFollowListResult> response = call.a();
            if (response.c() && response.d() != null) {
                // Entries are added only when page 1 is non-empty, but the list version, total,
                // error code and status are copied either way. So an empty first page still
                // reports the server's count.
                if (CollectionUtils.isNotEmpty(response.d().data.getUserInfos())) {
                    allFriendInfo.addUserInfos(response.d().data.getUserInfos());
                }
                allFriendInfo.errorCode = response.d().error_code;
                allFriendInfo.status = response.d().status;
                allFriendInfo.setListVer(response.d().data.getList_ver());
                allFriendInfo.setCount(response.d().data.getTotal());
                // Paging starts only if page 1 returned entries. Example with a total of 45: page
                // 1 loads 20, page 2 brings the list to 40, page 3 adds 5 to reach 45, and the
                // while condition then fails.
                if (isAll && CollectionUtils.isNotEmpty(allFriendInfo.getUserSaveInfos())) {
                    // Request the following pages until the loaded list reaches the reported total
                    // or a page adds no further entries
                    while (allFriendInfo.getUserSaveInfos().size() < allFriendInfo.getCount()) {
                        // Size before this page, checked after adding to detect a page that
                        // brought no growth.
                        int loadedCount = allFriendInfo.getUserSaveInfos().size();
                        page += 1;
                        // The common params, clienttime, body and signature are all rebuilt for
                        // each page. The body embeds a fresh clienttime and key, and the signature
                        // must cover that new body.
                        requestParams = ApiParams.create().withCommonParams().toMap();
                        time = StringUtils.parseLong(requestParams.get("clienttime"), 0L);
                        json = buildFollowListParams(time, page, pageSize);
                        signature = NetworkUtils.buildSignature(DisplayUtils.getSignKey(), requestParams, json);
                        requestParams.put("signature", signature);
                        body = RequestBody.create(MediaType.parse("application/json"), json);
                        call = api.getFollowList(requestParams, body);
                        s<MyFollowListResult> pageResponse = call.a();
                        // A rejected page, a page with no body, or a page with no entries ends
                        // paging, and the entries gathered so far are kept.
                        if (pageResponse.c() && pageResponse.d() != null
                                && CollectionUtils.isNotEmpty(pageResponse.d().data.getUserInfos())) {
                            allFriendInfo.addUserInfos(pageResponse.d().data.getUserInfos());
                            // The total is refreshed from every page, so a count that changes on
                            // the server moves the loop's target while it runs.
                            allFriendInfo.setCount(pageResponse.d().data.getTotal());
                        } else {
                            break;
                        }
                        if (allFriendInfo.getUserSaveInfos().size() <= loadedCount) {
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including one raised while reading a page's data, discards the pages
            // already gathered and makes the method return null.
            if (DebugLog.enabled) {
                DebugLog.log("FollowRelationMannger", "getMyFollowLisit Exception: " + e.getMessage());
            }
            e.printStackTrace();
            return null;
        }
        return allFriendInfo;
    }

    /**
     * Reuses the body builder of the own-following list, so the fans request sends the same fields
     * with the caller's page and pageSize. Only the endpoint and the request config differ.
     */
    public MyFansListResult fetchMyFansList(int page, int pageSize) {
        FollowApi api = new t.a_2().b("FollowProtocolV2").a(new FansListRequestConfig())
                .a(new String[]{"https://relationuser.zaltatro.com/v2/relation/fans_list"}).a(i.a()).b().a(FollowApi.class);
        Map<String, String> requestParams = ApiParams.create().withCommonParams().toMap();
        long time = StringUtils.parseLong(requestParams.get("clienttime"), 0L);
        String json = buildFollowListParams(time, page, pageSize);
        String signature = NetworkUtils.buildSignature(DisplayUtils.getSignKey(), requestParams, json);
        requestParams.put("signature", signature);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        // Null unless a parsed body came back. The caller chooses page and pageSize, and this
        // method requests only that one page.
        MyFansListResult result = null;
        try {
            c.b_2<MyFansListResult> call = api.getFansList(requestParams, body);
            s<MyFansListResult> response = call.a();
            if (response.c() && response.d() != null) {
                result = response.d();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public FollowListResponse fetchBlackList(int page, int pageSize) {
        // Unlike the other methods, this one passes GsonConverterFactory.createDefault() instead
        // of a request-config object, and it parses into FollowListResponse.
        FollowApi api = new t.a_2().b("FollowProtocolV2").a(GsonConverterFactory.createDefault())
                .a(new String[]{"https://relationuser.zaltatro.com/v2/relation/black_list"}).a(i.a()).b().a(FollowApi.class);
        Map<String, String> requestParams = ApiParams.create().withCommonParams().toMap();
        long time = StringUtils.parseLong(requestParams.get("clienttime"), 0L);
        // The block-list body has the same fields as the following-list body: userid, page and
        // pagesize, plus p and params.
        String json = buildBlackListParams(time, page, pageSize);
        String signature = NetworkUtils.buildSignature(DisplayUtils.getSignKey(), requestParams, json);
        requestParams.put("signature", signature);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        FollowListResponse result = null;
        try {
            c.b_2<FollowListResponse> call = api.getBlackList(requestParams, body);
            s<FollowListResponse> response = call.a();
            if (response.c() && response.d() != null) {
                result = response.d();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public OtherFollowListResult fetchOtherFollowList(long userId, int page, int pageSize) {
        FollowApi api = new t.a_2().b("FollowProtocolV2").a(new OtherFollowListRequestConfig())
                .a(new String[]{"https://relationuser.zaltatro.com/v2/relation/t_follow_list"}).a(i.a()).b().a(FollowApi.class);
        Map<String, String> requestParams = ApiParams.create().withCommonParams().toMap();
        long time = StringUtils.parseLong(requestParams.get("clienttime"), 0L);
        // userId is sent as t_userid, while userid stays the value from UserPrefs. Both ids
        // therefore travel in the same body.
        String json = buildOtherFollowListParams(time, page, pageSize, userId);
        String signature = NetworkUtils.buildSignature(DisplayUtils.getSignKey(), requestParams, json);
        requestParams.put("signature", signature);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        OtherFollowListResult result = null;
        try {
            c.b_2<OtherFollowListResult> call = api.getOtherFollowList(requestParams, body);
            s<OtherFollowListResult> response = call.a();
            if (response.c() && response.d() != null) {
                result = response.d();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public OtherFansListrResult fetchOtherFansList(long otherId, int page, int pageSize) {
        FollowApi api = new t.a_2().b("FollowProtocolV2").a(new OtherFansListRequestConfig())
                .a(new String[]{"https://relationuser.zaltatro.com/v2/relation/t_fans_list"}).a(i.a()).b().a(FollowApi.class);
        Map<String, String> requestParams = ApiParams.create().withCommonParams().toMap();
        long time = StringUtils.parseLong(requestParams.get("clienttime"), 0L);
        // Shares the other-user list builder with fetchOtherFollowList, with otherId sent as
        // t_userid. Only the endpoint, the request config and the result type tell the two
        // requests apart.
        String json = buildOtherFollowListParams(time, page, pageSize, otherId);
        String signature = NetworkUtils.buildSignature(DisplayUtils.getSignKey(), requestParams, json);
        requestParams.put("signature", signature);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        OtherFansListrResult result = null;
        try {
            c.b_2<OtherFansListrResult> call = api.getOtherFansList(requestParams, body);
            s<OtherFansListrResult> response = call.a();
            if (response.c() && response.d() != null) {
                result = response.d();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * isSinger decides whether userId is written as t_singerid or as t_userid. unfollowUser makes
     * the same choice through the same builder.
     */
    public FollowResult followUser(long userId, boolean isSinger) {
        FollowApi api = new t.a_2().b("FollowProtocolV2").a(new FollowRequestConfig())
                .a(new String[]{"https://relationuser.zaltatro.com/v2/relation/follow"}).a(i.a()).b().a(FollowApi.class);
        Map<String, String> requestParams = ApiParams.create().withCommonParams().toMap();
        long time = StringUtils.parseLong(requestParams.get("clienttime"), 0L);
        String json = buildRelationParams(time, userId, isSinger);
        String signature = NetworkUtils.buildSignature(DisplayUtils.getSignKey(), requestParams, json);
        requestParams.put("signature", signature);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        // A non-null result only means a body was parsed; its status and error_code carry the
        // server's own outcome.
        FollowResult result = null;
        try {
            c.b_2<FollowResult> call = api.follow(requestParams, body);
            s<FollowResult> response = call.a();
            if (response.c() && response.d() != null) {
                result = response.d();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    public UnFollowResult unfollowUser(long userId, boolean isSinger) {
        FollowApi api = new t.a_2().b("FollowProtocolV2").a(new UnFollowRequestConfig())
                .a(new String[]{"https://relationuser.zaltatro.com/v2/relation/unfollow"}).a(i.a()).b().a(FollowApi.class);
        Map<String, String> requestParams = ApiParams.create().withCommonParams().toMap();
        long time = StringUtils.parseLong(requestParams.get("clienttime"), 0L);
        // Same body as followUser for the same arguments; only the endpoint and the result type
        // differ.
        String json = buildRelationParams(time, userId, isSinger);

        String signature = NetworkUtils.buildSignature(DisplayUtils.getSignKey(), requestParams, json);
        requestParams.put("signature", signature);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        UnFollowResult result = null;
        try {
            c.b_2<UnFollowResult> call = api.unfollow(requestParams, body);
            s<UnFollowResult> response = call.a();
            if (response.c() && response.d() != null) {
                result = response.d();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public BlackListResult updateBlackList(long userId, boolean isAddBlackList) {
        // isAddBlackList picks the add endpoint or the delete endpoint, and the request body is
        // the same for both.
        FollowApi api = new t.a_2().b("FollowProtocolV2").a(new BlackListRequestConfig())
                .a(new String[]{isAddBlackList ? "https://relationuser.zaltatro.com/v2/relation/add_black"
                : "https://relationuser.zaltatro.com/v2/relation/del_black"}).a(i.a()).b().a(FollowApi.class);
        Map<String, String> requestParams = ApiParams.create().withCommonParams().toMap();
        long time = StringUtils.parseLong(requestParams.get("clienttime"), 0L);
        String json = buildBlackListUpdateParams(time, userId);
        String signature = NetworkUtils.buildSignature(DisplayUtils.getSignKey(), requestParams, json);
        requestParams.put("signature", signature);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        // Null on an exception, on a rejected response, or on a missing body, whichever endpoint
        // was used.
        BlackListResult result = null;
        try {
            c.b_2<BlackListResult> call = api.updateBlackList(requestParams, body);
            s<BlackListResult> response = call.a();
            if (response.c() && response.d() != null) {
                result = response.d();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Each method takes the signed common parameters as a query map and a builder's JSON as the
     * body. No method declares a path of its own, and each is called by exactly one public method
     * above.
     */
    interface FollowApi {

        @POST
        c.b_2<MyFollowListResult> getFollowList(@retrofit2.http.QueryMap Map<String, String> requestParams, @retrofit2.http.Body RequestBody body);

        @POST
        c.b_2<MyFansListResult> getFansList(@retrofit2.http.QueryMap Map<String, String> requestParams, @retrofit2.http.Body RequestBody body);

        @POST
        c.b_2<FollowListResponse> getBlackList(@retrofit2.http.QueryMap Map<String, String> requestParams, @retrofit2.http.Body RequestBody body);

        @POST
        c.b_2<OtherFollowListResult> getOtherFollowList(@retrofit2.http.QueryMap Map<String, String> requestParams, @retrofit2.http.Body RequestBody body);

        @POST
        c.b_2<OtherFansListrResult> getOtherFansList(@retrofit2.http.QueryMap Map<String, String> requestParams, @retrofit2.http.Body RequestBody body);

        @POST
        c.b_2<FollowResult> follow(@retrofit2.http.QueryMap Map<String, String> requestParams, @retrofit2.http.Body RequestBody body);

        @POST
        c.b_2<UnFollowResult> unfollow(@retrofit2.http.QueryMap Map<String, String> requestParams, @retrofit2.http.Body RequestBody body);

        @POST
        c.b_2<BlackListResult> updateBlackList(@retrofit2.http.QueryMap Map<String, String> requestParams, @retrofit2.http.Body RequestBody body);

        @POST
        c.b_2<RelationUserIdResultEntity> getUserIdData(@retrofit2.http.QueryMap Map<String, String> requestParams, @retrofit2.http.Body RequestBody body);

        @POST
        c.b_2<RelationStatuResultEntity> getStatus(@retrofit2.http.QueryMap Map<String, String> requestParams, @retrofit2.http.Body RequestBody body);

    }

    // "p" carries the client time and a per-request key encrypted with the configured key;
    // "params" carries the token encrypted with that per-request key.
    private static String buildFollowListParams(long clientTime, int page, int pageSize) {
        // If any step below throws, the exception is logged and the JSON built so far is still
        // returned. A failure in key generation or encryption therefore yields a body that lacks p
        // or params, or both.
        JSONObject json = new JSONObject();
        JSONObject paramsJson = new JSONObject();
        try {
            json.put("label", "19");
            // userid always comes from UserPrefs, never from the arguments, in this builder and in
            // every other builder.
            json.put("userid", UserPrefs.getValidUserId());
            json.put("page", page);
            json.put("pagesize", pageSize);
            // A new key is made for each request. It travels inside "p" under the configured
            // relation parameter key and then encrypts "params", so params can only be opened
            // after p is decrypted.
            String aesKey = PasswordCrypto.generateKey();
            JSONObject pJson = new JSONObject();
            pJson.put("clienttime", clientTime);
            pJson.put("key", aesKey);
            json.put("p", AesEncryptor.encrypt(pJson.toString(), ConfigManager.getInstance().getConfigValue(ConfigKeys.RELATION_PARAM_KEY)));
            // The token is sent only inside the encrypted params, never in plain form.
            paramsJson.put("token", UserPrefs.getToken());
            json.put("params", PasswordCrypto.encrypt(paramsJson.toString(), aesKey));
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return json.toString();
    }

    /**
     * Same layout as buildFollowListParams plus t_userid for the target user. Both
     * fetchOtherFollowList and fetchOtherFansList call it.
     */
    private static String buildOtherFollowListParams(long clientTime, int page, int pageSize, long userId) {
        JSONObject json = new JSONObject();
        JSONObject paramsJson = new JSONObject();
        try {
            json.put("label", "19");
            json.put("userid", UserPrefs.getValidUserId());
            json.put("t_userid", userId);
            json.put("page", page);
            json.put("pagesize", pageSize);
            // As in the other builders, the per-request key is generated after the plain fields
            // are set, so a failure here leaves only those fields in the output.
            String aesKey = PasswordCrypto.generateKey();
            JSONObject pJson = new JSONObject();
            pJson.put("clienttime", clientTime);
            pJson.put("key", aesKey);
            json.put("p", AesEncryptor.encrypt(pJson.toString(), ConfigManager.getInstance().getConfigValue(ConfigKeys.RELATION_PARAM_KEY)));
            paramsJson.put("token", UserPrefs.getToken());
            json.put("params", PasswordCrypto.encrypt(paramsJson.toString(), aesKey));
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return json.toString();
    }


    /**
     * Writes exactly the same fields as buildFollowListParams. A separate method lets the
     * block-list body change without affecting the list requests.
     */
    private static String buildBlackListParams(long clientTime, int page, int pageSize) {
        JSONObject json = new JSONObject();
        JSONObject paramsJson = new JSONObject();
        try {
            json.put("label", "19");
            json.put("userid", UserPrefs.getValidUserId());
            json.put("page", page);
            json.put("pagesize", pageSize);
            String aesKey = PasswordCrypto.generateKey();
            JSONObject pJson = new JSONObject();
            pJson.put("clienttime", clientTime);
            pJson.put("key", aesKey);
            json.put("p", AesEncryptor.encrypt(pJson.toString(), ConfigManager.getInstance().getConfigValue(ConfigKeys.RELATION_PARAM_KEY)));
            paramsJson.put("token", UserPrefs.getToken());
            json.put("params", PasswordCrypto.encrypt(paramsJson.toString(), aesKey));
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return json.toString();
    }

    /**
     * Unlike the other builders, t_singerid appears both in plain form and inside the encrypted
     * params next to the token, and rtype is fixed to 2.
     */
    private static String buildRelationUserIdParams(long clientTime, long singerId) {
        JSONObject json = new JSONObject();
        JSONObject paramsJson = new JSONObject();
        try {
            json.put("label", "19");
            json.put("userid", UserPrefs.getValidUserId());
            json.put("t_singerid", singerId);
            json.put("rtype", 2);
            String aesKey = PasswordCrypto.generateKey();
            JSONObject pJson = new JSONObject();
            pJson.put("clienttime", clientTime);
            pJson.put("key", aesKey);
            json.put("p", AesEncryptor.encrypt(pJson.toString(), ConfigManager.getInstance().getConfigValue(ConfigKeys.RELATION_PARAM_KEY)));
            paramsJson.put("token", UserPrefs.getToken());
            paramsJson.put("t_singerid", singerId);
            json.put("params", PasswordCrypto.encrypt(paramsJson.toString(), aesKey));
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return json.toString();

    }

    /**
     * Writes only one of t_singerid or t_userid, chosen by isSinger, and the encrypted params hold
     * the token alone. fetchRelationStatus, followUser and unfollowUser all rely on this switch.
     */
    private static String buildRelationParams(long clientTime, long userId, boolean isSinger) {
        JSONObject json = new JSONObject();
        JSONObject paramsJson = new JSONObject();
        try {
            json.put("label", "19");
            json.put("userid", UserPrefs.getValidUserId());
            if (isSinger) {
                json.put("t_singerid", userId);
            } else {
                json.put("t_userid", userId);
            }
            String aesKey = PasswordCrypto.generateKey();
            JSONObject pJson = new JSONObject();
            pJson.put("clienttime", clientTime);
            pJson.put("key", aesKey);
            json.put("p", AesEncryptor.encrypt(pJson.toString(), ConfigManager.getInstance().getConfigValue(ConfigKeys.RELATION_PARAM_KEY)));
            paramsJson.put("token", UserPrefs.getToken());
            json.put("params", PasswordCrypto.encrypt(paramsJson.toString(), aesKey));
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return json.toString();
    }
    /**
     * Carries no page fields. The same body serves both adding and removing, since only the
     * endpoint decides which happens.
     */
    private static String buildBlackListUpdateParams(long clientTime, long userId) {
        JSONObject json = new JSONObject();
        JSONObject paramsJson = new JSONObject();
        try {
            json.put("label", "19");
            json.put("userid", UserPrefs.getValidUserId());
            json.put("t_userid", userId);
            String aesKey = PasswordCrypto.generateKey();
            JSONObject pJson = new JSONObject();
            pJson.put("clienttime", clientTime);
            pJson.put("key", aesKey);
            json.put("p", AesEncryptor.encrypt(pJson.toString(), ConfigManager.getInstance().getConfigValue(ConfigKeys.RELATION_PARAM_KEY)));
            paramsJson.put("token", UserPrefs.getToken());
            json.put("params", PasswordCrypto.encrypt(paramsJson.toString(), aesKey));
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return json.toString();
    }

    /**
     * Parsed response of unfollowUser: status, error_code and data as a plain string. toString
     * prints all three fields, with data in quotes.
     */
    public static class UnFollowResult implements PtcBaseEntity {
        public int status;
        public int error_code;
        public String data;

        @Override
        public String toString() {
            return "UnFollowResult{" +
                    "status=" + status +
                    ", error_code=" + error_code +
                    ", data='" + data + '\'' +
                    '}';
        }
    }

    /**
     * Parsed response of updateBlackList for both adding and removing; it has the same three
     * fields as the other result types here.
     */
    public static class BlackListResult implements PtcBaseEntity {
        public int status;
        public int error_code;
        public String data;

        @Override
        public String toString() {
            return "BlackListResult{" +
                    "status=" + status +
                    ", error_code=" + error_code +
                    ", data='" + data + '\'' +
                    '}';
        }
    }

    /**
     * Parsed response of followUser, with the same shape as UnFollowResult. A non-null instance
     * only says a body was received; status and error_code hold the server's own outcome.
     */
    public static class FollowResult implements PtcBaseEntity {
        public int status;
        public int error_code;
        public String data;

        @Override
        public String toString() {
            return "FollowResult{" +
                    "status=" + status +
                    ", error_code=" + error_code +
                    ", data='" + data + '\'' +
                    '}';
        }
    }
}
