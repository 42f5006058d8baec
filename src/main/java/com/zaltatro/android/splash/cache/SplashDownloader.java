/*
 * Downloads splash-ad media into local storage ahead of time so splashes can later be shown from
 * disk. Callers pass a list to enqueue/startDownload (any network) or to downloadAll (Wi-Fi only).
 * Both prune the list with filterList and then run downloadItem on each item under a class-wide
 * lock. downloadItem picks a directory and file name, fetches any audio and extra shot images, and
 * calls downloadToFile. downloadToFile tries SplashFileManager first and falls back to an HTTP GET
 * whose body ResponseFileWriter writes through a .tmp file. Every attempt fills a
 * SplashAdController, which is handed to SplashApmReporter.
 */
package com.zaltatro.android.splash.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.fanxing.live.gifplay.GifPlayManager;
import com.zaltatro.android.splash.apm.SplashApmReporter;
import com.zaltatro.android.splash.data.SplashAdController;
import com.zaltatro.android.splash.model.SplashAd;
import com.zaltatro.android.splash.preload.SplashGdtPreloader;
import com.zaltatro.android.splash.util.SplashUtil;
import com.zaltatro.android.splash.util.SplashUtils;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.common.apm.data.record.ApmErrorParser;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.filemanager.queue.DownloadTask2;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetConfig;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.statistics.error.ExceptionCodeUtil;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class SplashDownloader {
    /**
     * Items from the latest startDownload call that are not special-type and have a non-zero media
     * type; it is cleared only when that call gets past its network and empty-list checks, and
     * downloadPending drains it.
     */
    private List<SplashAd> pendingItems = new ArrayList();

    /**
     * Same as startDownload, but special-type items are never handed to the preloader.
     */
    public void enqueue(List<SplashAd> items) {
        startDownload(items, false);
    }

    /**
     * Does nothing in offline mode, without a network, or on a null or empty list. filterList
     * removes entries from the caller's own list, so the caller sees the pruned list afterwards.
     * Special-type items go only to SplashGdtPreloader, and only when enablePreloadYLH is set;
     * items with media type 0 are dropped. Passing Integer.MAX_VALUE to downloadPending means
     * every pending item is attempted.
     */
    public void startDownload(List<SplashAd> items, boolean enablePreloadYLH) {
        Context context = KGApplication.getContext();
        if (NetworkUtils.isOfflineMode(context)) {
            return;
        }
        if ((DisplayUtils.isNetworkAvailable(context) && items != null) && !items.isEmpty()) {
            this.pendingItems.clear();
            filterList(items);
            List<SplashAd> preloadSplasheList = new ArrayList<>();
            for (SplashAd item : items) {
                if (item != null) {
                    if (item.isSpecialType()) {
                        preloadSplasheList.add(item);
                    } else if (item.getMediaType() != 0) {
                        this.pendingItems.add(item);
                    }
                }
            }
            if (!preloadSplasheList.isEmpty() && enablePreloadYLH) {
                SplashGdtPreloader.getInstance().preloadSplash(preloadSplasheList);
            }
            downloadPending(Integer.MAX_VALUE);
        }
    }

    /**
     * Returns true only when every remaining item reports success. downloadItem returns false for
     * an image that is already cached and decodes, so such an item lowers the count. Wi-Fi is
     * checked again before each item, and losing it mid-loop returns false at once. An exception
     * from one item is logged and the loop moves on. The list is pruned in place, and an empty
     * list after pruning returns true (0 >= 0).
     */
    public boolean downloadAll(List<SplashAd> items) {
        if (!isWifiConnected()) {
            return false;
        }
        filterList(items);
        int successCount = 0;
        for (SplashAd item : items) {
            boolean success = false;
            try {
                if (!isWifiConnected()) {
                    return false;
                }
                success = downloadItem(item);
            } catch (Exception e) {
                DebugLog.logException(e);
            }
            if (success) {
                successCount++;
            }
        }
        return successCount >= items.size();
    }

    /**
     * Removes entries from the given list in place; null entries stay. On small screens it drops
     * media type 2, and media type 1 when a voice URL is set. When DisplayUtils reports a total
     * memory of 1024 or less, it drops types 3 and 4. An item that matches two rules is added to
     * toRemove twice, which removeAll handles without trouble.
     */
    private void filterList(List<SplashAd> items) {
        if (SplashAd.isSmallScreen()) {
            List<SplashAd> toRemove = new ArrayList<>();
            for (SplashAd item : items) {
                if (item != null && item.getMediaType() == 2) {
                    toRemove.add(item);
                }
                if (item != null && item.getMediaType() == 1 && !TextUtils.isEmpty(item.getVoice())) {
                    toRemove.add(item);
                }
            }
            items.removeAll(toRemove);
        }
        if (DisplayUtils.getTotalMemory(KGCommonApplication.getContext()) <= 1024) {
            List<SplashAd> toRemove2 = new ArrayList<>();
            for (SplashAd item2 : items) {
                if (item2 != null && (item2.getMediaType() == 3 || item2.getMediaType() == 4)) {
                    toRemove2.add(item2);
                }
            }
            items.removeAll(toRemove2);
        }
    }

    /**
     * Any net type other than exactly "wifi", including null, gives false.
     */
    private boolean isWifiConnected() {
        String type = NetworkUtils.getNetType(KGApplication.getContext());
        return "wifi".equals(type);
    }

    /**
     * Tries items in list order until maxCount successes are reached or the list ends; maxCount is
     * first capped at the list size, and 0 tries nothing. Because i only grows and the loop stops
     * at the size, each item is tried at most once. Example: 5 pending, maxCount 2, items 0 and 2
     * succeed, so the loop stops with i at 3.
     */
    private void downloadPending(int maxCount) {
        if (this.pendingItems.size() < maxCount) {
            maxCount = this.pendingItems.size();
        }
        int i = 0;
        while (maxCount != 0 && i < this.pendingItems.size()) {
            boolean success = false;
            try {
                success = downloadItem(this.pendingItems.get(i % this.pendingItems.size()));
            } catch (Exception e) {
                DebugLog.logException(e);
            }
            i++;
            if (success) {
                maxCount--;
            }
        }
    }

    /**
     * Returns true once downloadToFile has returned normally for the main image, and for every
     * single-show item. Returns false when there is no image URL, no file name can be derived, or
     * the file already exists and passes its check. Locking on the class makes downloads from all
     * instances and threads run one at a time.
     */
    private boolean downloadItem(SplashAd item) throws Exception {
        if (item == null) {
            return false;
        }
        int adType = item.getMediaType();
        String imageUrl = item.getImage();
        String audioUrl = item.getVoice();
        if (TextUtils.isEmpty(imageUrl)) {
            return false;
        }
        synchronized (SplashDownloader.class) {
            SplashAdController completeApmReport = new SplashAdController();
            try {
                // Single-show items go to splashFxRecommendDir with SplashUtil naming and download
                // type 3. The main image and each non-empty tag value are fetched only when the
                // file is missing, with no decode check.
                if (item.isSingleShow()) {
                    GifPlayManager.ensureDirectory(StoragePaths.splashFxRecommendDir);
                    if (!TextUtils.isEmpty(item.getImage())) {
                        String imageUrl2 = item.getImage();
                        String SplashImageName = SplashUtil.toImageFileName(imageUrl);
                        ApmReporter2.getInstance().recordTimePoint(ApmDataEnum.APM_DOWNLOAD_SPLASH, System.currentTimeMillis());
                        LocalFile splashFile = new LocalFile(StoragePaths.splashFxRecommendDir, SplashImageName);
                        if (!splashFile.exists()) {
                            DebugLog.debug("SplashConstants", SplashImageName + " does not exist");
                            downloadToFile(imageUrl2, splashFile, completeApmReport, 3);
                            SplashApmReporter.reportDownloadSplash(completeApmReport, item.getId());
                        }
                    }
                    if (item.getTags() != null && !item.getTags().isEmpty()) {
                        for (SplashAd.SplashTag tag : item.getTags()) {
                            if (tag != null && !TextUtils.isEmpty(tag.value)) {
                                String imageUrl3 = tag.value;
                                String SplashImageName2 = SplashUtil.toImageFileName(imageUrl3);
                                ApmReporter2.getInstance().recordTimePoint(ApmDataEnum.APM_DOWNLOAD_SPLASH, System.currentTimeMillis());
                                LocalFile splashFile2 = new LocalFile(StoragePaths.splashFxRecommendDir, SplashImageName2);
                                if (!splashFile2.exists()) {
                                    DebugLog.debug("SplashConstants", SplashImageName2 + " does not exist");
                                    downloadToFile(imageUrl3, splashFile2, completeApmReport, 3);
                                    SplashApmReporter.reportDownloadSplash(completeApmReport, item.getId());
                                }
                            }
                        }
                    }
                    return true;
                }
                // Other items use SplashUtils naming in splashDir. Audio and the one-shot/EPC
                // images are fetched before the main image, and both helpers swallow their own
                // exceptions, so their failures never stop the main image.
                String SplashImageName3 = SplashUtils.getImageFileName(imageUrl);
                if (TextUtils.isEmpty(SplashImageName3)) {
                    return false;
                }
                ApmReporter2.getInstance().recordTimePoint(ApmDataEnum.APM_DOWNLOAD_SPLASH, System.currentTimeMillis());
                downloadSplashFile(audioUrl, completeApmReport);
                preloadOneShotRes(item);
                LocalFile splashFile3 = new LocalFile(StoragePaths.splashDir, SplashImageName3);
                if (!splashFile3.exists()) {
                    DebugLog.debug("SplashConstants", SplashImageName3 + " does not exist");
                    // Types 3 and 4 are fetched as download type 2 and all other types as type 3.
                    // The download type picks the error code in downloadToFile, and type 3 also
                    // adds a DownloadRecordManager entry.
                    downloadToFile(imageUrl, splashFile3, completeApmReport, (adType == 3 || adType == 4) ? 2 : 3);
                    SplashApmReporter.reportDownloadSplash(completeApmReport, item.getId());
                    return true;
                }
                // An existing file is re-checked only for media types 1, 2 and 5; a file that
                // cannot be decoded is deleted and fetched again. For types 3 and 4, an existing
                // file is kept as it is.
                if ((adType == 1 || adType == 5 || adType == 2) && !SplashUtils.isValidImage(splashFile3.getAbsolutePath())) {
                    DebugLog.debug("SplashConstants", SplashImageName3 + " can not be decoded");
                    FileUtils2.deleteFile(splashFile3);
                    downloadToFile(imageUrl, splashFile3, completeApmReport, (adType == 3 || adType == 4) ? 2 : 3);
                    SplashApmReporter.reportDownloadSplash(completeApmReport, item.getId());
                    return true;
                }
                DebugLog.debug("SplashConstants", SplashImageName3 + " exists");
                return false;
            } catch (Exception e) {
                if (!completeApmReport.isCompleted()) {
                    completeApmReport = new SplashAdController(106);
                }
                SplashApmReporter.reportDownloadSplash(completeApmReport, item.getId());
                throw e;
            }
        }
    }

    /**
     * Acts only on API level 21 or higher and only for media types 4 and 5. Type 4 fetches its
     * one-shot image. An EPC bean that is not a widget fetches its fallback image and may also
     * warm Glide's cache with it. A widget bean fetches its base and fallback images only when it
     * is dual-image.
     */
    private void preloadOneShotRes(SplashAd splash) {
        if (splash == null) {
            DebugLog.warn("SplashConstants", "method downLoadOneShotResIfNeed return.because splash null");
        } else if (DisplayUtils.getSdkInt() >= 21 && (splash.getMediaType() == 4 || splash.getMediaType() == 5)) {
            if (splash.getMediaType() == 4) {
                downloadShotImage(splash.getOneShot() == null ? null : splash.getOneShot().shotImage, splash.getId());
            }
            if (splash.getEpcBean() != null) {
                if (!splash.getEpcBean().isWidget()) {
                    downloadShotImage(splash.getEpcBean().fallbackImage, splash.getId());
                    if (splash.getEpcBean().shouldPreload() && !TextUtils.isEmpty(splash.getEpcBean().fallbackImage)) {
                        glidePreloadImage(splash.getEpcBean().fallbackImage);
                    }
                } else if (splash.getEpcBean().isDualImage()) {
                    downloadShotImage(splash.getEpcBean().getBaseImage(), splash.getId());
                    downloadShotImage(splash.getEpcBean().getFallbackImage(), splash.getId());
                }
            }
        }
    }

    /**
     * Glide's into() must be called on the main thread, so from any other thread the request is
     * posted to the main looper.
     */
    private void glidePreloadImage(final String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            DebugLog.warn("SplashDownloader", "glidePreloadImage fail because imageUrl null!");
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            preloadImage(imageUrl);
        } else {
            new SafeHandler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    SplashDownloader.this.preloadImage(imageUrl);
                }
            });
        }
    }

    /**
     * Loads the URL as an ARGB_8888 bitmap with the SOURCE strategy, so Glide's disk cache keeps
     * the original download. The target only logs success or failure and keeps nothing.
     */
    private void preloadImage(String imageUrl) {
        com.bumptech.glide.Glide.with(KGCommonApplication.getContext()).load(imageUrl).asBitmap().format(DecodeFormat.PREFER_ARGB_8888).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new com.bumptech.glide.request.target.SimpleTarget() {
            @Override
            public void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation animation) {
                onPreloadSuccess((Bitmap) resource, animation);
            }

            public void onPreloadSuccess(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> animation) {
                DebugLog.info("SplashDownloader", "onpreloadSuccess");
            }

            @Override
            public void onLoadFailed(Exception exception, Drawable errorDrawable) {
                super.onLoadFailed(exception, errorDrawable);
                DebugLog.info("SplashDownloader", "onpreloadFail");
            }
        });
    }

    /**
     * The second argument only reaches SplashApmReporter; callers pass the ad id. The directory is
     * created when it is missing or is not a directory. The image is fetched as download type 4
     * when it is absent or cannot be decoded. A failure is logged and still reported, so every
     * attempt produces one report.
     */
    private void downloadShotImage(String imgUrl, int adType) {
        if (TextUtils.isEmpty(imgUrl)) {
            DebugLog.warn("SplashConstants", "method downloadShotImage return.because resUrl null");
            return;
        }
        SplashAdController completeApmReport = new SplashAdController();
        String SplashImageName = SplashUtils.getImageFileName(imgUrl);
        if (!FileUtils2.fileExists(StoragePaths.splashSlashDir) || !FileUtils2.isDirectory(StoragePaths.splashSlashDir)) {
            FileUtils2.createDirectory(StoragePaths.splashSlashDir, 1);
        }
        LocalFile splashFile = new LocalFile(StoragePaths.splashSlashDir, SplashImageName);
        if (!splashFile.exists() || !SplashUtils.isValidImage(splashFile.getAbsolutePath())) {
            try {
                DebugLog.debug("SplashConstants", imgUrl + " start download");
                downloadToFile(imgUrl, splashFile, completeApmReport, 4);
            } catch (Exception e) {
                DebugLog.logException(e);
            }
            SplashApmReporter.reportDownloadSplash(completeApmReport, adType);
        }
    }

    /**
     * Fetches the voice file into splashAudiosDir as download type 1 when it is missing.
     * Exceptions are discarded here, but the shared controller may still carry the error code that
     * downloadToFile set.
     */
    private void downloadSplashFile(String audioUrl, SplashAdController completeApmReport) {
        if (TextUtils.isEmpty(audioUrl)) {
            return;
        }
        String SplashImageName = SplashUtils.getAudioFileName(audioUrl);
        LocalFile splashFile = new LocalFile(StoragePaths.splashAudiosDir, SplashImageName);
        if (!splashFile.exists()) {
            try {
                DebugLog.debug("SplashConstants", audioUrl + " does not exist");
                downloadToFile(audioUrl, splashFile, completeApmReport, 1);
            } catch (Exception e) {
            }
        }
    }

    /**
     * A SplashFileManager result of 0 means the file is done, and type 3 also records it. A
     * positive result is that path's error code, and a negative result means it could not start;
     * both, like an exception from it (logged only in debug), fall through to HTTP. Only
     * exceptions from startAttempt or the HTTP request reach the outer catch. That catch stores an
     * error code and a parsed ApmRecord on the controller and rethrows.
     */
    private void downloadToFile(final String url, final File file, SplashAdController completeApmReport, int downloadType) throws Exception {
        // A plain GET with no query string, body or extra headers.
        AbstractNetRequest splashRequest = new AbstractNetRequest() {
            @Override
            public String getUrl() {
                return url;
            }

            @Override
            public String getRequestType() {
                return "GET";
            }

            @Override
            public String getGetRequestParams() {
                return "";
            }

            @Override
            public HttpEntity getPostRequestEntity() {
                return null;
            }

            @Override
            public Header[] getHttpHeaders() {
                return null;
            }

            @Override
            public String getRequestModuleName() {
                return "Splash image";
            }
        };
        try {
            completeApmReport.startAttempt();
            // Try the P2P download first and fall back to HTTP unless it succeeded
            try {
                int result = SplashFileManager.downloadSplash(url, file, downloadType);
                if (result > 0) {
                    DebugLog.debug(DownloadTask2.TAG, "P2P download splash " + url + " failed with error " + result + ", continue http");
                } else if (result == 0) {
                    if (3 == downloadType) {
                        DownloadRecordManager.getInstance().addDownloadRecord(file.getAbsolutePath());
                    }
                    return;
                } else {
                    DebugLog.debug(DownloadTask2.TAG, "Can't start download splash file of " + url + ", continue http");
                }
            } catch (Exception e) {
                if (DebugLog.isDebug) {
                    DebugLog.logException(e);
                }
            }
            NetworkManager.getInstance().request(splashRequest, new ResponseFileWriter(file, downloadType));
        } catch (Exception e2) {
            ApmErrorParser apmErrorParser = new ApmErrorParser();
            ApmRecord apmRecord = ApmErrorParser.parse(ExceptionCodeUtil.getErrorCode(e2), e2.getMessage());
            // Download type maps to an error code: 1→103, 2→102, 3→104, 4→105, anything else 106.
            // Example: a type 4 shot image that fails over HTTP ends with 105.
            int errorCode = 106;
            if (1 == downloadType) {
                errorCode = 103;
            } else if (2 == downloadType) {
                errorCode = 102;
            } else if (3 == downloadType) {
                errorCode = 104;
            } else if (4 == downloadType) {
                errorCode = 105;
            }
            completeApmReport.setErrorCode(errorCode);
            // The record reads the code back from the controller, so both hold the same number.
            apmRecord.setErrorCode(completeApmReport.getErrorCode());
            completeApmReport.setApmRecord(apmRecord);
            throw e2;
        }
    }

    /**
     * Accepts every header and only 2xx status codes. Writes the body through a temp file.
     */
    public static class ResponseFileWriter implements NetConfig.ResponseHandler, NetConfig.RequestFilter,
            com.zaltatro.common.network.protocol.ResponseHandler<Object> {
        /**
         * The final destination; the body is first written next to it under a .tmp suffix.
         */
        private final File file;
        /**
         * Type 1 (audio) accepts any content type and ensures splashAudiosDir exists. Type 3
         * records the saved file in DownloadRecordManager.
         */
        private int downloadType;

        public ResponseFileWriter(File file, int downloadType) {
            this.file = file;
            this.downloadType = downloadType;
        }

        /** The body as NetworkManager hands it: written as a streamed body is. */
        @Override
        public void setContext(byte[] content) {
            // A null body becomes an empty one. Write failures are only logged, so
            // NetworkManager's call never sees them.
            byte[] body = content == null ? new byte[0] : content;
            try {
                onResponse(new java.io.ByteArrayInputStream(body), body.length, null);
            } catch (Exception e) {
                DebugLog.debug("SplashConstants", "splash file not written: " + e);
            }
        }

        /** The file is the result; there is nothing else to hand back. */
        @Override
        public void getResponseData(Object data) {
        }

        /** NetworkManager throws after telling: the caller reports the failure. */
        @Override
        public void onHeaderException(int errorType, String message, int statusCode, Header[] headers) {
        }

        @Override
        public void onContentException(int errorType, String message, int statusCode, byte[] content) {
        }

        @Override
        public boolean acceptHeaders(Header[] headers) {
            return true;
        }

        @Override
        public boolean acceptContentType(String contentType) {
            // Matching is case-insensitive and by substring, so types such as "image/webp" or
            // "video/mp4; codecs=..." pass. Audio downloads (type 1) pass whatever the content
            // type.
            return contentType.toLowerCase().indexOf("image") != -1 || contentType.toLowerCase().indexOf("video/mp4") != -1 || 1 == this.downloadType;
        }

        @Override
        public boolean acceptStatusCode(int statusCode) {
            return statusCode >= 200 && statusCode < 300;
        }

        @Override
        public void onResponse(InputStream inputStream, long contentLength, NetConfig.ProgressListener listener) throws Exception {
            // A null stream writes nothing and raises nothing.
            if (inputStream == null) {
                return;
            }
            // Makes sure splashDir exists, and splashAudiosDir for audio, before writing.
            if (FileUtils2.fileExists(StoragePaths.splashDir) && FileUtils2.isDirectory(StoragePaths.splashDir)) {
                if (1 == this.downloadType && (FileUtils2.fileExists(StoragePaths.splashAudiosDir) || !FileUtils2.isDirectory(StoragePaths.splashAudiosDir))) {
                    FileUtils2.createDirectory(StoragePaths.splashAudiosDir, 1);
                }
            } else {
                FileUtils2.createDirectory(StoragePaths.splashDir, 1);
                if (1 == this.downloadType) {
                    FileUtils2.createDirectory(StoragePaths.splashAudiosDir, 1);
                }
            }
            // A leftover .tmp from an earlier attempt is removed first. The target is renamed into
            // place only after saveStreamToFile reports success. The rename result is only logged;
            // the record and the DownloadManager2 registration happen either way.
            LocalFile tempFile = new LocalFile(this.file.getAbsolutePath() + ".tmp");
            if (tempFile.exists()) {
                FileUtils2.deleteFile(tempFile);
            }
            if (BitmapUtil.saveStreamToFile(tempFile, inputStream)) {
                DebugLog.debug("SplashConstants", "picture is downloaded : " + tempFile.renameTo(this.file) + ", " + this.file.getName());
                if (3 == this.downloadType) {
                    DownloadRecordManager.getInstance().addDownloadRecord(this.file.getAbsolutePath());
                }
                DownloadManager2.addFile(this.file.getAbsolutePath(), this.file.getParent(), 4);
            }
        }
    }
}
