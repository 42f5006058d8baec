/*
 * Asks the server whether the current user has collected another user's song list and returns the
 * answer as a CollectStatusResult. queryCollectStatus puts app, client, device and user
 * identifiers, the list owner, list id, source and an optional gid into a parameter table. It
 * hands that table to a GET request and runs the request through NetworkManager with a
 * CollectStatusCallback. Once execute returns or throws, the callback parses the response text it
 * holds into the result, so the caller gets a result instance even when the request fails.
 */
package com.zaltatro.android.userCenter.collect;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 获取其他用户歌单收藏状态
 */
public class CollectStatusManager {
    /**
     * 根据歌单所属者ID、歌单ID以及来源请求接口获得收藏状态
     * @param listCreateUserId  歌单所属者ID
     * @param listCreateListId  歌单ID
     * @param source 来源
     * @return 收藏状态
     */
    public CollectStatusResult getCollectStatus(long listCreateUserId, int listCreateListId, int source) {
        // Passes an empty gid, which queryCollectStatus treats as absent, so list_create_gid is
        // left out of the parameters.
        return queryCollectStatus(listCreateUserId, listCreateListId, source, "");
    }

    /**
     * 根据歌单所属者ID、歌单ID、来源以及gid请求接口获得收藏状态
     * @param listCreateUserId 歌单所属者ID
     * @param listCreateListId 歌单ID
     * @param source 来源
     * @param gid 全局id，为空时不传
     * @return 收藏状态
     */
    public CollectStatusResult queryCollectStatus(long listCreateUserId, int listCreateListId, int source, String gid) {
        CollectStatusResult result = new CollectStatusResult();
        CollectStatusRequest request = new CollectStatusRequest();
        CollectStatusCallback callback = new CollectStatusCallback();

        // 向集合Hashtable添加元素
        Hashtable<String, Object> get_status_params = new Hashtable<String, Object>(8);
        get_status_params.put("appid", ConfigManager.getInstance().getString(ConfigKeys.APP_ID));
        get_status_params.put("clientver", UserAccountUtils.getVersionCode(KGApplication.getContext()));
        get_status_params.put("mid", DisplayUtils.getMid(KGApplication.getContext()));
        get_status_params.put("userid", UserPrefs.getValidUserId());
        get_status_params.put("list_create_userid", listCreateUserId);
        get_status_params.put("list_create_listid", listCreateListId);
        // list_create_gid is sent only for a non-empty gid; both null and "" skip it.
        if (!TextUtils.isEmpty(gid)) {
            get_status_params.put("list_create_gid", gid);
        }
        get_status_params.put("source", source);
        request.setParams(get_status_params);
        try {
            NetworkManager.getInstance().execute(request, callback);
        } catch (Exception localException) {
            DebugLog.printException(localException);
        }
        // Parsing runs after the try, so even when execute throws it reads whatever response text
        // the callback holds, and its own catch turns a missing or bad body into status 0 with the
        // exception text in errorMessage.
        callback.parseStatus(result);

        return result;
    }

    /**
     * 获取收藏状态的请求
     */
    private class CollectStatusRequest extends AbstractNetRequest {

        @Override
        public ConfigKey getConfigKey() {
            return AppConstants.COLLECT_STATUS_URL;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return "GuestCloudMusicListFragment";
        }
    }

    /**
     * 获取收藏状态的回调
     */
    private class CollectStatusCallback extends BaseHttpCallback {
        @Override
        public void getResponseData(Object response) {
            CollectStatusResult commentInfo = (CollectStatusResult) response;
            parseStatus(commentInfo);
        }

        /**
         * A top-level status of 0 copies error_code into the result. Any other status reads the
         * data object: when it exists, status becomes 1 and total and isCollected are set; when it
         * is absent, status becomes 0 and errorMessage is "dataobject is null".
         */
        public void parseStatus(CollectStatusResult result) {
            JSONObject jsonObj;
            try {
                jsonObj = new JSONObject(responseString);
                if (jsonObj.optInt("status") == 0) {
                    result.status = 0;
                    result.errorCode = jsonObj.optInt("error_code");
                    result.success = true;
                } else {
                    JSONObject dataJson = jsonObj.optJSONObject("data");
                    if (dataJson != null) {
                        // total is read as a string and then parsed, so {"total":"12"} gives 12,
                        // while a missing total yields "" and a NumberFormatException that the
                        // catch records.
                        result.total = Long.valueOf(dataJson.optString("total")).longValue();
                        result.status = 1;
                        // Only an is_collected value of exactly 1 counts as collected; 0, 2 or a
                        // missing field give false.
                        result.isCollected = (1 == dataJson.optInt("is_collected"));
                    } else {
                        result.status = 0;
                        result.errorMessage = "dataobject is null";
                        result.success = true;
                    }
                }
            } catch (Exception e) {
                result.status = 0;
                result.errorMessage = e.toString();
                result.success = true;
            }

            if (DebugLog.DEBUG) {
                DebugLog.log("ruwen_fav_get", "favstatusentity1 : " + result.isCollected);
            }
        }

    }

    /**
     * 收藏状态
     */
    public class CollectStatusResult {
        public long total;
        public int status;
        public int errorCode;
        public String errorMessage;
        public boolean isCollected;
        public boolean success;
    }
}
