package com.zaltatro.android.app.flexowebview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.zaltatro.common.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Saves a picture that a web page shows into the phone's pictures folder, off the main thread,
 * and tells the user whether it worked.
 */
public class ImageSaver {
    private static OkHttpClient client;
    private final Fragment fragment;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ImageSaver(Fragment fragment) {
        this.fragment = fragment;
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public void saveImage(final String url) {
        final Context context = fragment.getContext() == null ? null : fragment.getContext().getApplicationContext();
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = download(context, url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (file != null) {
                            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                        }
                        ToastUtils.showToast(context, file != null ? "图片已保存到" + file.getParent() : "图片保存失败");
                    }
                });
            }
        }, "web-image-saver").start();
    }

    /** The saved file, or null when the picture could not be fetched or written. */
    static File download(Context context, String url) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }
        if (dir == null) {
            return null;
        }
        String name = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(name) || !name.matches("[\\w.-]+\\.(jpg|jpeg|png|gif|webp)")) {
            name = "web_" + Integer.toHexString(url.hashCode()) + ".jpg";
        }
        File file = new File(dir, name);
        try (Response response = client().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            return file;
        } catch (IOException | IllegalArgumentException e) {
            file.delete();
            return null;
        }
    }
}
