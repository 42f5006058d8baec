/*
 * Fetches images by URL into the app cache directory in the background and announces each saved
 * file on the default EventBus. downloadImage maps the URL to a cache file name and returns that
 * file at once if it exists. Otherwise it queues a task on LocalMusicManager's executor and
 * returns null, so callers learn of the file only through the BackgroundUpdateEvent that
 * DownloadCallback posts. fetchToFile builds a bare GET request and hands NetworkManager a
 * DownloadCallback as both response checker and stream handler. That callback writes the body
 * under a .tmp name and renames it afterwards, so a body still being written never sits under the
 * name downloadImage checks.
 */
package com.zaltatro.android.userCenter.newest.task;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.android.userCenter.newest.event.BackgroundUpdateEvent;
import com.zaltatro.common.network.NetConfig;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class ImageDownloader {
    /**
     * Set once per downloader and handed to every DownloadCallback this instance creates.
     */
    private int type;

    public ImageDownloader(int type) {
        this.type = type;
    }

    /**
     * Same as downloadImage(url, -1): returns the cached file if it exists, or null once a
     * download has been queued.
     */
    public File downloadImage(String url) {
        return downloadImage(url, -1);
    }

    /**
     * 此方法只将图片下载到缓存里面
     */
    public File downloadImage(final String url, final int width) {
        // A null or empty URL returns null and queues no download.
        if (TextUtils.isEmpty(url))
            return null;
        String path = StringUtils.toCacheName(url);
        if (path == null)
            path = "";
        final File cacheFile = new LocalFile(KGApplication.getContext().getCacheDir(), path);
        if (cacheFile.exists()) {
            //下载过的常规文件无需再次获取
            return cacheFile;
        }
        // The fetch runs on LocalMusicManager's executor and any exception it throws is dropped. A
        // failed download therefore leaves no file and posts no event, and a later call with the
        // same URL queues the download again.
        LocalMusicManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (DebugLog.enabled) {
                        DebugLog.print("ucenter-log", "开始下载：" + width + "  url:" + url);
                    }
                    fetchToFile(url, cacheFile, width);
                } catch (Exception e) {
                }
            }
        });
        // Null here means the download was only queued; the file arrives later through
        // BackgroundUpdateEvent.
        return null;
    }

    /**
     * Wraps the URL in an AbstractNetRequest with no query string, headers or body, sent as GET.
     * The DownloadCallback then writes the response to the given file.
     */
    private void fetchToFile(final String url, File fetch, final int width) throws Exception {
        AbstractNetRequest request = new AbstractNetRequest() {
            @Override
            public String getUrl() {
                return url;
            }

            @Override
            public String getGetRequestParams() {
                return "";
            }

            @Override
            public Header[] getHttpHeaders() {
                return null;
            }

            @Override
            public HttpEntity getPostRequestEntity() {
                return null;
            }

            @Override
            public String getRequestModuleName() {
                return "user center image";
            }

            @Override
            public String getRequestType() {
                return "GET";
            }
        };
        try {
            // Exceptions thrown by sendRequest are swallowed here too, so none of them reach the
            // executor task.
            NetworkManager.getInstance().sendRequest(request, new DownloadCallback(fetch, type, width));
        } catch (Exception e) {
        }
    }

    /**
     * Payload of BackgroundUpdateEvent: the two sizes held by the callback and the path of the
     * saved cache file.
     */
    public static class ImageInfo {
        int width;
        int height;
        private String path;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public ImageInfo(int width, int height, String path) {
            this.width = width;
            this.height = height;
            this.path = path;
        }
    }

    /**
     * Created by fetchToFile for a single request and bound to one target file.
     */
    public static class DownloadCallback implements NetConfig.ResponseChecker, NetConfig.StreamHandler {
        private final File file;
        private int height;
        private int width;
        private final String tempSuffix = ".tmp";

        public DownloadCallback(File file, int width, int height) {
            this.file = file;
            this.width = width;
            this.height = height;
        }

        @Override
        public void handleStream(InputStream inputStream, long l, NetConfig.ProgressCallback progressCallback) throws Exception {
            // A null stream ends the call with no file written and no event posted.
            if (inputStream == null)
                return;
            // The body goes to the target path plus .tmp. A leftover temp file from an earlier
            // attempt is deleted first so that none of its content remains.
            File out = new LocalFile(file.getAbsolutePath() + tempSuffix);
            if (out.exists())
                FileUtils2.delete(out);
            boolean res = FileUtils2.writeToFile(inputStream, out.getAbsolutePath());
            if (res) {
                // The rename onto the cache name happens only after writeToFile reports success.
                // If the write or renameTo returns false, the temp file stays and no event is
                // posted.
                boolean ok = out.renameTo(file);
                if (DebugLog.enabled)
                    DebugLog.print("ucenter-log", "download finish --" + ok + " --path:" + file.getAbsolutePath() + "--:" + file.getPath());
                if (ok) {
                    // Subscribers receive file.getPath(), the same file that downloadImage returns
                    // for this URL once it exists.
                    EventBus.getDefault().post(new BackgroundUpdateEvent(new ImageInfo(width, height, file.getPath())));
                }
            }
        }

        /**
         * Only 2xx status codes are accepted, while every URL and header set is accepted, so each
         * successful response body reaches handleStream.
         */
        @Override
        public boolean acceptStatusCode(int i) {
            return i >= 200 && i < 300;
        }

        @Override
        public boolean acceptUrl(String s) {
            return true;
        }

        @Override
        public boolean acceptHeaders(Header[] headers) {
            return true;
        }
    }
}
