package com.zaltatro.android.voicehelper.api;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Downloads a device firmware into the app's cache, on a thread of its own, telling the listener its progress. */
public final class FirmwareDownloader {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private FirmwareDownloader() {
    }

    public static void download(Context context, final String url, String fileName, final DownloadListener2 listener) {
        final File file = new File(context.getCacheDir(), fileName);
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (!response.isSuccessful() || response.body() == null) {
                        listener.onFailed();
                        return;
                    }
                    long total = response.body().contentLength();
                    long read = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            read += n;
                            if (total > 0) {
                                listener.onProgress((int) (read * 100 / total));
                            }
                        }
                    }
                    listener.onDownloaded(file);
                } catch (Exception e) {
                    listener.onFailed();
                }
            }
        }, "FirmwareDownloader").start();
    }
}
