/*
 * Requests profile data for a comma-separated list of user ids and, on success, stores the
 * returned friends through UserInfoCache.cacheFriends. Each entry point builds a
 * FriendInfoListRequest and sends it with a FriendInfoListResponse via NetworkManager. The handler
 * then parses its reply text into a FriendInfoListResult, and any exception in these steps sets
 * status 0. getFriendInfoListByIds joins a set of ids and passes them through
 * getAndCacheFriendInfoList, which calls fetchFriendInfoList with caching on. getFriendInfoList
 * performs the same steps without the input checks.
 */
package com.zaltatro.common.userinfo.cache;

import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.useraccount.entity.BaseRequest;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.userinfo.entity.FriendEntity;
import com.zaltatro.common.userinfo.entity.FriendInfoEntity;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.userinfo.cache.UserInfoCache;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：获取好友信息列表的协议
 */
public class FriendInfoListProtocol {
    /**
     * Tag used for the debug dump of each result and for the raw-reply log in the response parser.
     */
    private static String logTag = "GetFriendInfoListProtocol";

    /**
     * 获取好友信息列表
     *
     * @param t_userid_list 好友uid列表，逗号隔开
     * @param source        来源
     * @return 好友信息列表
     */
    public static FriendInfoListResult getFriendInfoList(String t_userid_list, int source) {
        // Unlike fetchFriendInfoList, this method does not check the id list, so an empty or "0"
        // list is still sent.
        FriendInfoListResult result = new FriendInfoListResult();
        FriendInfoListRequest request = new FriendInfoListRequest(t_userid_list, source);
        ResponseHandler respHandler = new FriendInfoListResponse();

        try {
            NetworkManager.getInstance().sendRequest(request, respHandler);
            respHandler.getResponseData(result);
        } catch (Exception e) {
            DebugLog.error(e);
            result.status = 0;
        }

        if (DebugLog.DEBUG) {
            DebugLog.d(logTag, result.toString());
        }

        // Caching needs status 1 and parsed data with a friend list. Status can be 1 with null
        // data when parsing failed after status was read.
        if (result.status == 1) {
            if (result.data != null && result.data.getFriendList() != null) {
                UserInfoCache.cacheFriends(result.data.getFriendList());
            }
        }

        return result;
    }

    public static FriendInfoListResult getFriendInfoListByIds(Set<Long> t_userids, int source) {
        // A null or empty set returns null. Ids are joined in the set's iteration order, e.g. {5,
        // 9} gives "5,9". A set holding only 0 gives "0", which fetchFriendInfoList rejects with
        // null.
        if (t_userids == null || t_userids.size() == 0) {
            return null;
        }
        String t_userid_list = new String();
        for (long uid : t_userids) {
            if (t_userid_list.length() != 0) {
                t_userid_list += ",";
            }
            t_userid_list += uid;
        }
        return getAndCacheFriendInfoList(t_userid_list, source);
    }

    public static FriendInfoListResult fetchFriendInfoList(String t_userid_list, int source, boolean cacheOnly) {
        // A null, empty, or exactly "0" list returns null without a request; a list such as "0,5"
        // is still sent.
        if (TextUtils.isEmpty(t_userid_list) || "0".equals(t_userid_list)) {
            return null;
        }
        FriendInfoListResult result = new FriendInfoListResult();
        FriendInfoListRequest request = new FriendInfoListRequest(t_userid_list, source);
        ResponseHandler respHandler = new FriendInfoListResponse();

        try {
            NetworkManager.getInstance().sendRequest(request, respHandler);
            respHandler.getResponseData(result);
        } catch (Exception e) {
            DebugLog.error(e);
            result.status = 0;
        }

        if (DebugLog.DEBUG) {
            DebugLog.d(logTag, result.toString());
        }

        // Friends are cached only when cacheOnly is true and the reply parsed fully. With false,
        // the caller just gets the result.
        if (cacheOnly && result.status == 1 && result.data != null && result.data.getFriendList() != null) {
            UserInfoCache.cacheFriends(result.data.getFriendList());
        }
        return result;
    }

    /**
     * 获取并缓存好友列表
     */
    public static FriendInfoListResult getAndCacheFriendInfoList(String t_userid_list, int source) {
        return fetchFriendInfoList(t_userid_list, source, true);
    }

    /**
     * 好友信息列表结果数据结构
     */
    public static class FriendInfoListResult {
        /**
         * status is 1 on success, and 0 by default or after an exception. errorCode is set only
         * for other parsed statuses, and data only on status 1.
         */
        public int status;
        public int errorCode;
        public FriendInfoEntity data;
    }

    /**
     * 获取好友信息列表返回的 response
     */
    static class FriendInfoListResponse extends BaseHttpCallback {
        @Override
        public void getResponseData(Object pObject) {
            parseFriendInfoListResponse((FriendInfoListResult) pObject);
        }

        public void parseFriendInfoListResponse(FriendInfoListResult result) {
            // A missing status, error_code, nickname or pic key makes getString or getInt throw
            // JSONException. The exception is logged, and result keeps the fields set so far.
            if (responseText != null && !TextUtils.isEmpty(responseText)) {
                try {
                    Log.e("devlog", logTag + "-respStr:" + responseText);
                    JSONObject jsonObj = new JSONObject(responseText);

                    if (null == jsonObj.getString("status")) {
                        return;
                    }
                    result.status = jsonObj.getInt("status");
                    if (result.status == 1) {
                        // The top-level userid, nickname and pic fill the data object itself,
                        // while the friends come from t_list. data is attached only after every
                        // entry parses, so a single entry without nickname or pic leaves
                        // result.data null.
                        JSONObject obj = jsonObj.getJSONObject("data");
                        FriendInfoEntity data = new FriendInfoEntity();
                        ArrayList<FriendEntity> friendList = new ArrayList<FriendEntity>();
                        data.setUserId(obj.optLong("userid"));
                        data.setNickname(obj.getString("nickname"));
                        data.setPic(obj.getString("pic"));
                        // 好友列表的信息
                        JSONArray list = obj.getJSONArray("t_list");
                        for (int i = 0; i < list.length(); i++) {
                            FriendEntity friend = FriendEntity.create();
                            JSONObject firstObj = list.getJSONObject(i);
                            // userId is stored as text built from optLong, so a missing userid
                            // becomes "0". optInt gives gender 0 when the key is absent.
                            friend.setUserId("" + firstObj.optLong("userid"));
                            friend.setNickname(firstObj.getString("nickname"));
                            friend.setGender(firstObj.optInt("gender"));
                            friend.setPic(firstObj.getString("pic"));
                            friendList.add(friend);
                        }
                        data.setFriendList(friendList);
                        result.data = data;
                    } else {
                        result.errorCode = jsonObj.getInt("error_code");
                    }
                } catch (JSONException e) {
                    DebugLog.error(e);
                }
            }
        }
    }

    /**
     * 【Request】获取用户好友信息列表
     */
    static class FriendInfoListRequest extends BaseRequest {
        private String userIds;
        private int source;

        public FriendInfoListRequest(String userids, int source) {
            this.userIds = userids;
            this.source = source;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            HttpEntity ret = null;
            try {
                UserInfo2 mUserInfo = UserPrefs.getLoginUserInfo();
                jsonBody.put("userid", mUserInfo.userId);

                HashMap params = new HashMap();
                // k is the MD5 of the exact id string, so the same ids in another order give a
                // different k. Unlike the blacklist requests, no clienttime is sent.
                params.put("token", mUserInfo.token);
                Md5Utils mMd5 = new Md5Utils();
                String md5Str = mMd5.digest(userIds);
                params.put("k", md5Str);
                String encryptedParams = ParamEncryptor.encrypt(UserAccountUtils.encode(params), ConfigManager.getInstance().getConfig(ConfigKeys.SIGN_KEY));
                jsonBody.put("p", encryptedParams);

                jsonBody.put("source", source);
                jsonBody.put("t_userid_list", userIds);
                // source and t_userid_list are put after p but before the whole body is encoded,
                // so all of them are sent. Any exception yields a null entity.
                String aesStr = UserAccountUtils.encode(jsonBody);
                ret = new StringEntity(aesStr, "utf-8");
            } catch (Exception e) {
                DebugLog.error(e);
            }
            return ret;
        }

        @Override
        public String getGetRequestParams() {
            return "";
        }

        @Override
        public ConfigKey getConfigKey() {
            return ConfigKeys.FRIEND_INFO_LIST;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "friend";
        }
    }

}
