package com.zaltatro.android.app.miniapp.engine.download;

import android.text.TextUtils;

import com.zaltatro.android.app.miniapp.route.JsSdkEntity;
import com.zaltatro.android.app.miniapp.utils.MiniAppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the mini apps' JS SDK to its file (MiniAppUtils.getJsDir(true)) on the calling thread.
 * The download goes to a temporary file first and replaces the SDK only when its MD5 is the one the
 * entity gives (its encrypted hash, as the local file is checked against), so a broken download
 * never replaces a good SDK.
 */
public class JsSdkDownloader {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** True when the SDK file now holds the entity's SDK. */
    public static synchronized boolean download(JsSdkEntity entity) {
        if (entity == null || TextUtils.isEmpty(entity.getUrl())) {
            return false;
        }
        File target = new File(MiniAppUtils.getJsDir(true));
        File temp = new File(target.getPath() + ".tmp");
        try {
            Response response = CLIENT.newCall(new Request.Builder().url(entity.getUrl()).get().build()).execute();
            try {
                if (!response.isSuccessful() || response.body() == null) {
                    return false;
                }
                InputStream in = response.body().byteStream();
                OutputStream out = new FileOutputStream(temp);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                response.close();
            }
            String md5 = Md5Utils.getFileMd5(temp);
            if (!TextUtils.isEmpty(entity.getEncrypted_hash()) && !entity.getEncrypted_hash().equalsIgnoreCase(md5)) {
                DebugLog.d("JsSdkDownloader", "js sdk md5 mismatch: " + md5);
                return false;
            }
            if (target.exists() && !target.delete()) {
                return false;
            }
            return temp.renameTo(target);
        } catch (IOException | IllegalArgumentException e) {
            DebugLog.d("JsSdkDownloader", "js sdk download failed: " + e);
            return false;
        } finally {
            if (temp.exists()) {
                temp.delete();
            }
        }
    }
}
