package com.zaltatro.android.ads.comment.ad.report;

import android.text.TextUtils;

import com.zaltatro.android.ads.comment.ad.report.model.ReportRequest;
import com.zaltatro.common.utils.DebugLog;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Tells the advertiser that a comment-flow ad was shown: calls the ad's exposure tracking address.
 * Blocking; run it off the main thread. An ad without a tracking address reports nothing.
 */
public class CommentAdReporter {
    private static final String TAG = "CommentAdReporter";
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** True when the tracking address answered with a success code. */
    public boolean report(ReportRequest request) {
        if (request == null || TextUtils.isEmpty(request.getExposeTrack())) {
            return false;
        }
        String url = request.getExposeTrack();
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return false;
        }
        Response response = null;
        try {
            response = CLIENT.newCall(new Request.Builder().url(url).get().build()).execute();
            return response.isSuccessful();
        } catch (Exception e) {
            DebugLog.d(TAG, "expose track of ad " + request.getId() + " failed: " + e);
            return false;
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }
}
