/*
 * Fetches a zip of letter-strip assets once and unpacks it, reporting the outcome through a
 * Callback listener. startDownload returns early with onSuccess when the strip directory already
 * exists. Otherwise it reads the URL from ConfigManager, falling back to a built-in one, and hands
 * the fetch to BackgroundExecutor. downloadFile streams the response body to disk and then calls
 * unzipFile, whose extractor callbacks report onSuccess or onFailure. checkDownloadStatus is a
 * separate path: it polls a DownloadManager entry by id and also leads to unzipFile on success.
 * Set the listener before startDownload, since each outcome reads the field only when it fires.
 */
package com.zaltatro.android.netmusic.discovery.video.download;

import android.app.DownloadManager;
import android.database.Cursor;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.ZipExtractor;

import d.ae;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * 字母条下载工具类
 */
public class LetterStripDownloader {
    /**
     * Single receiver of outcomes, read from background and extractor callbacks without locking;
     * each use null-checks it, so an unset listener simply drops the result.
     */
    private Callback listener;
    /**
     * checkDownloadStatus does nothing unless this manager is non-null and downloadId is positive.
     */
    private DownloadManager downloadManager;
    private long downloadId;

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    /**
     * Returns false with no network work when the strip directory exists, after firing onSuccess
     * synchronously on the caller's thread; returns true once the download task is queued, with
     * the result arriving later through the listener.
     */
    public boolean startDownload() {
        String pathDir = StoragePaths.videoLettersStripDir;
        if (FileUtils2.exists(pathDir)) {
            if (listener != null) {
                listener.onSuccess();
            }
            return false;
        }
        // A missing or empty config value falls back to the built-in URL below.
        String url = ConfigManager.getInstance().getString(AppConstants.LETTERS_STRIP_URL_KEY);
        if (TextUtils.isEmpty(url)) {
            url = "http://files.example/upload/android/letters_strip.zip";
        }
        // Copied into a final local because the anonymous Runnable can only capture effectively
        // final variables, and url is reassigned above.
        final String finalUrl = url;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (DebugLog.enabled) {
                    DebugLog.log("SelectVideoFragment", ">>>下载开始");
                }
                // The zip is written into the dynamic video cache directory under a fixed name.
                downloadFile(finalUrl, StoragePaths.dynamicVideoCacheDir, "letters_strip.zip");
            }
        });
        return true;
    }

    /**
     * 解压缩文件
     */
    private void unzipFile() {
        // Extracts letters_strip.zip from the dynamic video directory into that same directory.
        // onComplete maps to the listener's onSuccess and onError to onFailure; onStart,
        // onProgress and onStop only log.
        new ZipExtractor().unzip(StoragePaths.dynamicVideoDir + "letters_strip.zip", StoragePaths.dynamicVideoDir,
                new ZipExtractor.ExtractCallback() {
                    @Override
                    public void onStart() {
                        if (DebugLog.enabled) {
                            DebugLog.log("SelectVideoFragment", ">>>解压开始");
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        if (DebugLog.enabled) {
                            DebugLog.log("SelectVideoFragment", ">>>解压错误：" + e.getMessage());
                        }
                        if (listener != null) {
                            listener.onFailure();
                        }
                    }

                    @Override
                    public void onProgress(int currentProgress) {
                        if (DebugLog.enabled) {
                            DebugLog.log("SelectVideoFragment", ">>>解压进度：" + currentProgress);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (DebugLog.enabled) {
                            DebugLog.log("SelectVideoFragment", ">>>解压完成");
                        }
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }

                    @Override
                    public void onStop() {
                        if (DebugLog.enabled) {
                            DebugLog.log("SelectVideoFragment", ">>>解压停止");
                        }
                    }

                }, false);
    }

    /**
     * 检查下载状态
     */
    public void checkDownloadStatus() {
        // Both a manager and a positive id are required before querying.
        if (downloadManager != null && downloadId > 0) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor cursor = null;
            try {
                cursor = downloadManager.query(query);
                // An empty cursor, as DownloadManager returns for an id it does not have, leaves
                // the listener untouched.
                if (cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    // PAUSED and PENDING have no break, so a paused download logs all three
                    // in-progress messages and a pending one logs two; every in-progress state
                    // ends without notifying the listener.
                    switch (status) {
                        //下载暂停
                        case DownloadManager.STATUS_PAUSED:
                            if (DebugLog.enabled) {
                                DebugLog.log("SelectVideoFragment", ">>>下载暂停");
                            }
                        case DownloadManager.STATUS_PENDING:
                            if (DebugLog.enabled) {
                                DebugLog.log("SelectVideoFragment", ">>>下载延迟");
                            }
                        case DownloadManager.STATUS_RUNNING:
                            if (DebugLog.enabled) {
                                DebugLog.log("SelectVideoFragment", ">>>正在下载");
                            }
                            break;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            if (DebugLog.enabled) {
                                DebugLog.log("SelectVideoFragment", ">>>下载完成");
                            }
                            // A finished download goes straight to extraction, which reports the
                            // final outcome.
                            unzipFile();
                            break;
                        //下载失败
                        case DownloadManager.STATUS_FAILED:
                            // COLUMN_REASON holds the manager's failure reason code, which is only
                            // logged here.
                            int errorCode = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
                            if (DebugLog.enabled) {
                                DebugLog.log("SelectVideoFragment", ">>>下载失败:" + errorCode);
                            }
                            if (listener != null) {
                                listener.onFailure();
                            }
                            break;
                    }
                }
            } catch (Exception e) {
                // Any query error, including a missing column, is printed and swallowed, so the
                // listener hears nothing.
                e.printStackTrace();
            }
        }
    }

    /**
     * 下载文件
     *
     * @param fileUrl 文件下载链接
     */
    private void downloadFile(final String fileUrl, final String dir, final String fileName) {
        // enqueue is asynchronous, so both callbacks below run on an OkHttp worker thread and the
        // listener is notified off the caller's thread.
        ae.a().build().newCall(new Request.Builder().url(fileUrl).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection-level failures report onFailure; unlike the other messages, this log
                // is not gated on DebugLog.enabled.
                e.printStackTrace();
                if (listener != null) {
                    listener.onFailure();
                }
                DebugLog.log("SelectVideoFragment", ">>>下载失败：" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                BufferedSink bufferedSink = null;
                try {
                    // A status outside 200 to 299 becomes an IOException, so it takes the same
                    // catch path as write errors and reports onFailure.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response.code());
                    }
                    FileUtils2.createFile(dir + fileName);
                    bufferedSink = Okio.buffer(Okio.sink(new File(dir, fileName)));
                    // writeAll drains the whole body into the file before extraction starts.
                    bufferedSink.writeAll(response.body().source());
                    bufferedSink.close();
                    // A finished download alone does not notify the listener; the extractor's
                    // onComplete or onError does.
                    unzipFile();
                    if (DebugLog.enabled) {
                        DebugLog.log("SelectVideoFragment", ">>>下载成功");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onFailure();
                    }
                    if (DebugLog.enabled) {
                        DebugLog.log("SelectVideoFragment", ">>>下载失败：" + e.getMessage());
                    }
                } finally {
                    // Closes the sink when an exception skipped the close inside the try block.
                    if (bufferedSink != null) {
                        bufferedSink.close();
                    }
                }
            }
        });
    }

    /**
     * 下载状态回调
     */
    public interface Callback {
        /**
         * Also fired synchronously from startDownload when the assets are already present.
         */
        void onSuccess();

        /**
         * Fired for HTTP, write, status-poll and extraction failures.
         */
        void onFailure();
    }
}
