/*
 * Makes synchronous music photo requests through AudioAdRequestBuilder: a like or unlike call by
 * GET, and a paged opus list by POST. Both add the same set of identity query parameters and sign
 * them. Both turn any failure into a null return instead of throwing, so callers must treat null
 * as a failed request. The opus request picks its URL and its body depending on whether the target
 * user is the logged-in one.
 */
package com.zaltatro.android.userCenter.newest.protocol;

import android.text.TextUtils;

import com.zaltatro.android.userCenter.newest.entity.UserCenterMusicPhotoInfoEntity;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.framework.audioad.request.AudioAdRequestBuilder;

import org.json.JSONObject;

public class MusicPhotoProtocol {
    /**
     * 乐迹点赞或取消点赞操作
     */
    public static Boolean requestLike(String articleId, int type) {
        // Returns one of three results: null for an empty response or any exception, including bad
        // JSON or a missing status; true when status is 1; and false for any other status.
        try {
            String json = new AudioAdRequestBuilder<>(String.class)
                    .setPathSegments(NetworkUtils.getKeyValuesOrDefault(ConfigKeys.MUSIC_PHOTO_LIKE_URL, "https://musicphoto.example/v1/article/like"))
                    .setTag("UserCenterMusicPhoto")
                    .setMethod("GET")
                    .setQueryParams(ApiParams.create()
                            .putUid("userid")
                            .putToken("token")
                            .putAppId("appid")
                            .putClientVer("clientver")
                            .putClientTime("clienttime")
                            .putMid("mid")
                            .putUuid("uuid")
                            .putImei("imei")
                            .putDfid("dfid")
                            .putParam("article_id", articleId)
                            .putParam("type", String.valueOf(type))
                            .sign(""))
                    .execute();
            if (TextUtils.isEmpty(json)) {
                return null;
            } else {
                return new JSONObject(json).getInt("status") == 1;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 请求乐迹
     *
     * @return status 为 1 时返回结果，否则返回 null
     */
    public static UserCenterMusicPhotoInfoEntity requestOpusPage(long userId, int page, int pagesize) {
        try {
            // When viewing another user (for example userId 5 while the logged-in id is 7),
            // be_visited_uid is added to the body and the guest URL is used; for one's own id,
            // neither happens.
            boolean isOther = userId != UserPrefs.getValidUserId();
            JSONObject json = new JSONObject();
            json.put("page", page);
            json.put("pagesize", pagesize);
            if (isOther) {
                json.put("be_visited_uid", userId);
            }
            // The same string is both sent as the body and passed to sign, so the signature covers
            // exactly the text that is sent.
            String postData = json.toString();
            UserCenterMusicPhotoInfoEntity data = new AudioAdRequestBuilder<>(UserCenterMusicPhotoInfoEntity.class)
                    .setPathSegments(getOpusUrls(isOther))
                    .setTag("UserCenterMusicPhoto")
                    .setMethod("POST")
                    .setJsonBody(postData)
                    .setQueryParams(ApiParams.create()
                            .putUid("userid")
                            .putToken("token")
                            .putAppId("appid")
                            .putClientVer("clientver")
                            .putClientTime("clienttime")
                            .putMid("mid")
                            .putUuid("uuid")
                            .putImei("imei")
                            .putDfid("dfid")
                            .sign(postData))
                    .execute();
            // A parsed response whose status is not 1 is treated the same as a failed request.
            if (data == null || data.getStatus() != 1) {
                return null;
            }
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the configured URL segments for the guest or the own opus list, each with its own
     * default.
     */
    private static String[] getOpusUrls(boolean isOther) {
        if (isOther) {
            return NetworkUtils.getKeyValuesOrDefault(ConfigKeys.MUSIC_PHOTO_GUEST_OPUS_URL, "https://musicphoto.example/v1/article/guest_opus");
        } else {
            return NetworkUtils.getKeyValuesOrDefault(ConfigKeys.MUSIC_PHOTO_OPUS_URL, "https://musicphoto.example/v1/article/opus");
        }
    }
}
