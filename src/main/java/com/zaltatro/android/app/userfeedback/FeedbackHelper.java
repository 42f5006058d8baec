package com.zaltatro.android.app.userfeedback;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.constant.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads the app's log files for a feedback thread (fid). The upload address is the config's
 * "feedback.log_upload_url"; without one (the default) nothing is sent. Runs on the caller's thread.
 */
public class FeedbackHelper {
    public static final ConfigKey LOG_UPLOAD_URL = new ConfigKey("feedback.log_upload_url");
    private static final MediaType OCTET = MediaType.parse("application/octet-stream");

    /** The logs of the last 7 days for the feedback, tagged with its type. */
    public static boolean uploadFeedback(String fid, int type) {
        return upload(fid, String.valueOf(type), true, 7);
    }

    /** The logs of the last days (all of the log folder when all, else the cached logs only). */
    public static boolean uploadLog(String fid, boolean all, int days) {
        return upload(fid, "", all, days);
    }

    private static boolean upload(String fid, String type, boolean all, int days) {
        String url = ConfigManager.getInstance().getString(LOG_UPLOAD_URL, "");
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        File[] files = new File(all ? StoragePaths.logDir : StoragePaths.LOG_CACHE_DIR).listFiles();
        if (files == null) {
            return false;
        }
        long since = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days);
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("fid", fid).addFormDataPart("type", type);
        int count = 0;
        for (File file : files) {
            if (file.isFile() && file.lastModified() >= since) {
                body.addFormDataPart("file", file.getName(), RequestBody.create(OCTET, file));
                count++;
            }
        }
        if (count == 0) {
            return false;
        }
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).post(body.build()).build()).execute()) {
            return response.isSuccessful();
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }
}
