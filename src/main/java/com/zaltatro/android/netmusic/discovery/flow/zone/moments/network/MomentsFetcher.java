package com.zaltatro.android.netmusic.discovery.flow.zone.moments.network;

import android.text.TextUtils;

import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.network.model.MomentsResult;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * Asks the moments service how many moments a user has posted, through a blocking GET. The answer
 * is {"status":1,"data":{"total":N}}; null when the request or its answer fails.
 */
public class MomentsFetcher {
    static final ConfigKey MOMENTS_COUNT_URL = new ConfigKey("moments_user_count_url");

    public MomentsResult fetch(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        CountHandler handler = new CountHandler();
        try {
            NetworkManager.getInstance().request(new CountRequest(userId), handler);
        } catch (Exception e) {
            DebugLog.printException(e);
            return null;
        }
        return handler.parse();
    }

    private static class CountHandler extends BaseHttpCallback<Object> {
        MomentsResult parse() {
            if (TextUtils.isEmpty(responseText)) {
                return null;
            }
            try {
                JSONObject answer = new JSONObject(responseText);
                MomentsResult result = new MomentsResult();
                result.status = answer.optInt("status");
                result.errorCode = answer.optInt("error_code");
                if (result.status != 1) {
                    return null;
                }
                JSONObject data = answer.optJSONObject("data");
                result.count = data == null ? 0 : data.optInt("total", 0);
                return result;
            } catch (Exception e) {
                DebugLog.printException(e);
                return null;
            }
        }
    }

    private static class CountRequest extends AbstractNetRequest {
        private final String userId;

        CountRequest(String userId) {
            this.userId = userId;
        }

        @Override
        public String getGetRequestParams() {
            return "userid=" + userId + "&kugouid=" + UserPrefs.getValidUserId();
        }

        @Override
        public ConfigKey getUrlConfigKey() {
            return MOMENTS_COUNT_URL;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getRequestModuleName() {
            return "momentsCount";
        }

        @Override
        public String getRequestType() {
            return "GET";
        }
    }
}
