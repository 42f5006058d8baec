/*
 * Follows or unfollows a user in the music zone with a GET request whose parameters carry the user
 * id and token from UserPrefs plus client details. submitFollow builds a FollowGetRequest and a
 * FollowResponseHandler and runs them through NetworkManager. It then calls parseFollowResponse,
 * which reads status, error_code and msg from the reply only to log them. Nothing is returned to
 * the caller, so the outcome shows only in the log.
 */
package com.zaltatro.android.musiccircle.protocol2;

import android.text.TextUtils;

import com.zaltatro.android.musiccircle.bean.CommonEntity;
import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.android.app.config.AppConstants;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class MusicZoneFollowRequest {

    public void submitFollow(long ownerId, int followType) {
        CommonEntity entity = new CommonEntity();
        FollowGetRequest request = new FollowGetRequest(ownerId, followType);
        FollowResponseHandler responseHandler = new FollowResponseHandler();
        try {
            // Exceptions from execute or parsing are logged here and not passed on to the caller.
            NetworkManager.getInstance().execute(request, (ResponseHandler) responseHandler);
            responseHandler.parseFollowResponse(entity);
        } catch (Exception e) {
            DebugLog.printException(e);
        }
    }

    private class FollowGetRequest extends AbstractNetRequest {

        private long ownerId;
        private int followType;

        public FollowGetRequest(long ownerId, int followType) {
            this.ownerId = ownerId;
            this.followType = followType;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getRequestModuleName() {
            return "KgMusicZone";
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConstants.MUSIC_ZONE_FOLLOW_URL;
        }

        @Override
        public String getGetRequestParams() {
            // Builds a query string such as
            // ?kugouid=123&clienttoken=T&appid=7&clientver=9000&ver=6&area_code=A&module=musiccircl&new_user=456.
            // Each value is appended as it is, with no URL encoding.
            StringBuilder builder = new StringBuilder();
            long deviceMID = DisplayUtils.getAppId();
            UserInfo2 user = UserPrefs.getUserInfo();
            builder.append("?kugouid=");
            builder.append(user.userId);
            builder.append("&clienttoken=");
            builder.append(user.token);
            builder.append("&appid=");
            builder.append(deviceMID);
            builder.append("&clientver=");
            builder.append(DisplayUtils.getClientVersion(KGCommonApplication.getContext()));
            builder.append("&ver=6");
            builder.append("&area_code=");
            builder.append(UserPrefs.getKey80Value());
            builder.append("&module=");
            builder.append("musiccircl");
            // followType 1 adds the user, anything else removes it
            if (followType == 1) {
                builder.append("&new_user=");
                builder.append(ownerId);
            } else {
                builder.append("&del_user=");
                builder.append(ownerId);
            }
            return builder.toString();
        }
    }

    private class FollowResponseHandler extends BaseHttpCallback {

        public void parseFollowResponse(CommonEntity result) {
            // Parses the inherited indicatorView text. Null or empty text skips parsing entirely.
            if (!TextUtils.isEmpty(indicatorView))
                try {
                    JSONObject jsonObject = new JSONObject(indicatorView);
                    // getInt throws when status, error_code or msg is missing or not a number. The
                    // catch then logs the exception instead of the values.
                    int status = jsonObject.getInt("status");
                    int error_code = jsonObject.getInt("error_code");
                    int msg = jsonObject.getInt("msg");
                    if (DebugLog.LOG_ENABLED) {
                        DebugLog.info("updateFollowRel", "getResponseData-->" + "status=" + status + " errorCode=" + error_code + " msg=" + msg);
                    }
                } catch (Exception e) {
                    DebugLog.printException(e);
                }
        }

        @Override
        public void getResponseData(Object obj) {
            parseFollowResponse((CommonEntity) obj);
        }
    }
}
