package com.zaltatro.android.app.dialog.confirmdialog;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DownloadUtil;
import com.zaltatro.common.utils.Md5Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads the new version's package that the update dialog offers, to the apk path, in the
 * background; one download at a time. A package whose MD5 differs from the one the server gave is
 * dropped. With auto install on, the finished package goes to the system's installer.
 */
public class UpdateApkDownloader {

    private static final UpdateApkDownloader INSTANCE = new UpdateApkDownloader();

    private String apkPath;
    private String apkHash;
    private String downloadUrl;
    private boolean autoInstall;
    /** The signature the server gave for the package; kept with the other values of the version. */
    private String signature;
    private String md5;
    private int versionCode;
    private boolean downloading;

    public static UpdateApkDownloader getInstance() {
        return INSTANCE;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public void setApkHash(String apkHash) {
        this.apkHash = apkHash;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setAutoInstall(boolean autoInstall) {
        this.autoInstall = autoInstall;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    /** Starts the download (listener may be null); nothing while one runs or without a url and path. */
    public synchronized void startDownload(final DownloadUtil.DownloadListener listener) {
        if (downloading || TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(apkPath)) {
            return;
        }
        downloading = true;
        final String url = downloadUrl;
        final String path = apkPath;
        final String expectedMd5 = md5;
        final boolean install = autoInstall;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(url, path, expectedMd5, install, listener);
                } finally {
                    synchronized (UpdateApkDownloader.this) {
                        downloading = false;
                    }
                }
            }
        }, "update-apk-download");
        thread.start();
    }

    private void download(String url, String path, String expectedMd5, boolean install,
                          DownloadUtil.DownloadListener listener) {
        if (listener != null) {
            listener.onStart(url);
        }
        File target = new File(path);
        File temp = new File(path + ".tmp");
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        try {
            Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                response.close();
                if (listener != null) {
                    listener.onError(url, response.code());
                }
                return;
            }
            long total = body.contentLength();
            long done = 0;
            int lastPercent = -1;
            InputStream in = body.byteStream();
            OutputStream out;
            try {
                out = new FileOutputStream(temp);
            } catch (Exception e) {
                response.close();
                throw e;
            }
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    if (total > 0 && listener != null) {
                        int percent = (int) (done * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            listener.onProgress(url, percent);
                        }
                    }
                }
            } finally {
                out.close();
                response.close();
            }
            if (!TextUtils.isEmpty(expectedMd5) && !expectedMd5.equalsIgnoreCase(Md5Utils.getFileMd5(temp))) {
                temp.delete();
                if (listener != null) {
                    listener.onError(url, -2);
                }
                return;
            }
            if (target.exists()) {
                target.delete();
            }
            if (!temp.renameTo(target)) {
                if (listener != null) {
                    listener.onError(url, -3);
                }
                return;
            }
            if (listener != null) {
                listener.onComplete(url, path);
            }
            if (install) {
                DisplayUtils.installApk(KGCommonApplication.getContext(), path);
            }
        } catch (Exception e) {
            DebugLog.e(e);
            temp.delete();
            if (listener != null) {
                listener.onError(url, -1);
            }
        }
    }
}
