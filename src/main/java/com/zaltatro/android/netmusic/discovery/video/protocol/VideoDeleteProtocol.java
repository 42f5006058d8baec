package com.zaltatro.android.netmusic.discovery.video.protocol;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONObject;

import java.util.Map;

/**
 * Deletes one of the user's published videos, blocking: run it off the main thread. The answer is
 * {status, errcode}. The address comes from the online config; {@link TalentVideoDeleteProtocol}
 * deletes a talent's video instead.
 */
public class VideoDeleteProtocol {
    static final ConfigKey VIDEO_DELETE_URL = new ConfigKey("ugc.video_delete_url");

    /** status 1 when the video was deleted. */
    public static class DeleteResult {
        public int status;
        public int errorCode;
    }

    protected ConfigKey getUrlKey() {
        return VIDEO_DELETE_URL;
    }

    protected String getDefaultUrl() {
        return "http://ugc.service.example/v1/video/delete";
    }

    /** null when the request fails. */
    public DeleteResult deleteVideo(long userId, long videoId) {
        Map<String, String> params = ApiParams.create().putCommonParams()
                .putParam("kguid", String.valueOf(userId))
                .putParam("video_id", String.valueOf(videoId))
                .getParams();
        String text = VideoListProtocol.requestText(getUrlKey(), getDefaultUrl(), params);
        if (text == null) {
            return null;
        }
        DeleteResult result = new DeleteResult();
        if (!TextUtils.isEmpty(text)) {
            try {
                JSONObject json = new JSONObject(text);
                result.status = json.optInt("status");
                result.errorCode = json.optInt("errcode");
            } catch (Exception e) {
                DebugLog.logError(e);
            }
        }
        return result;
    }
}
