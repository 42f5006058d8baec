package com.zaltatro.shortvideo.protocol;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.pro.net.HttpRequest;

/**
 * Reports how long a video was watched: the id of the video, the seconds played and the source
 * path of the control that opened it.
 */
public class VideoViewReportProtocol extends HttpRequest {

    private static final ConfigKey VIEW_REPORT_KEY = new ConfigKey("shortvideo.video_view_report");
    private static final String VIEW_REPORT_URL = "https://live-status.example/shortvideo/video/view_report";

    public VideoViewReportProtocol(Context context) {
        super(context);
    }

    public void request(String sourcePath, int duration, String id) {
        put("id", id);
        put("duration", duration);
        put("source", sourcePath == null ? "" : sourcePath);
        request(VIEW_REPORT_KEY, VIEW_REPORT_URL, new DataCallback<String>(String.class) {
            @Override
            public void success(String data, long time) {
            }

            @Override
            public void fail(int errorCode, String errorMsg, ErrorType errorType) {
                DebugLog.d("VideoViewReport", "view report failed: " + errorCode + " " + errorMsg);
            }
        });
    }
}
