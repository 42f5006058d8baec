/*
 * Decides which splash ad to show at launch or on return to the foreground. After network and
 * quota checks, it sends the locally cached ads to the server. It then either picks cached ads by
 * the ids the server returns, or takes the single ad the server sends and, when needed, downloads
 * its image and audio before decoding it. loadSplash drives the flow, fetchSplashFromServer runs
 * the request and reports its outcome to the fore or boot splash manager, and the
 * prepare/ensure/downloadFile methods fetch media files into the splash storage directories. The
 * subscription field links loadSplash to cancel(), and the static requesting flag is raised by
 * loadSplash and lowered only by cancel().
 */
package com.zaltatro.android.app.splash;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.boot.splash.BootSplashManager;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.splash.foresplash.ForeSplashManager;
import com.zaltatro.android.common.utils.TimeCostMonitor;
import com.zaltatro.android.splash.SplashManager;
import com.zaltatro.android.splash.SplashStatReporter;
import com.zaltatro.android.splash.apm.SplashApmReporter;
import com.zaltatro.android.splash.cache.DownloadRecordManager;
import com.zaltatro.android.splash.cache.SplashDownloader;
import com.zaltatro.android.splash.data.SplashAdController;
import com.zaltatro.android.splash.model.SplashBundle;
import com.zaltatro.android.splash.model.SplashAd;
import com.zaltatro.android.splash.model.SplashDisplayRecord;
import com.zaltatro.android.splash.model.SplashSlot;
import com.zaltatro.android.splash.protocol.RealTimeSplashProtocol;
import com.zaltatro.android.splash.util.SplashUtil;
import com.zaltatro.android.splash.util.SplashUtils;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.common.apm.data.record.ApmErrorParser;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.entity.NetworkResult;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.RequestPackage;
import com.zaltatro.common.statistics.error.ExceptionCodeUtil;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvents;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func2;

/**
 * 实时启动页请求/下载/解析
 */
public class RealTimeSplashDelegate extends com.zaltatro.android.app.splash.RealTimeSplashFinder {

    private final String TAG = "RealTimeSplashDelegate";

    /**
     * Holds the zipped image/audio preparation started by loadSplash so that cancel() can
     * unsubscribe it; each run that starts a preparation replaces it.
     */
    private Subscription subscription;

    /**
     * Static and volatile so other classes and threads see the latest value; loadSplash sets it
     * once a server ad is about to be prepared, and only cancel() clears it.
     */
    public static volatile boolean requesting;

    /**
     * Timing log shared by loadSplash and fetchSplashFromServer; start() is called in loadSplash
     * just before the point1 mark, so the later logCost and logTotalCost calls measure from there.
     */
    private TimeCostMonitor stopwatch = new TimeCostMonitor("RealTimeSplashDelegate");

    /**
     * Ignores type and returns the same default pointer that loadSplash returns for every
     * no-splash outcome.
     */
    public SplashPointer emptyResult(int type) {
        return SplashPointer.createDefault();
    }

    /**
     * Runs the whole lookup synchronously on the calling thread and returns a SplashPointer. It
     * returns the default pointer when offline, out of quota or when the request yields no slot, a
     * pair of cached ads when the server answers with a positive index, and otherwise a single ad.
     * managerEnable switches the single-ad path to caching only, so no media is downloaded here in
     * that mode.
     */
    public SplashPointer loadSplash(int type, boolean managerEnable) {

        long t1 = System.currentTimeMillis();

        final Context context = KGApplication.getContext();

        // No network or not online: the front or boot manager gets code 1 and a no-network event,
        // alongside codes 2 (request not successful) and 3 (no ad) set in fetchSplashFromServer.
        if (!DisplayUtils.isNetworkAvailable(context) || !EnvManager.isOnline()) {
            if (SplashAllConfig.isTypeFront(type)) {
                ForeSplashManager.getInstance().setFsCode(1);
                ForeSplashManager.getInstance()
                        .reportStatistic("", EasyTraceEvents.SPLASH_NO_NETWORK, type, "0");
            } else {
                BootSplashManager.getInstance().setFsCode(1);
                BootSplashManager.getInstance()
                        .reportStatistic("", EasyTraceEvents.SPLASH_NO_NETWORK, type, "0");
            }
            return SplashPointer.createDefault();
        }

        // 真实的配额检查
        if (!SplashManager.hasQuota()) {
            DebugLog.w(TAG, "canShowSplashToday return false! donot request 'splash_sort' protocol");
            return SplashPointer.createDefault();
        }

        stopwatch.start();
        // The cached ads of this type; they feed both the request (after filtering) and the later
        // id lookups, so they are read before the request.
        List<SplashAd> localSplashes = com.zaltatro.android.splash.cache.SplashManager.getInstance().getSplashes(type);
        stopwatch.logCost("point1");

        // The bundle supplies the filtered ad list and the preloaded ids that the request sends;
        // the id lookups below still search the unfiltered localSplashes.
        SplashBundle splashBundle = SplashUtil.buildSplashBundle(localSplashes);
        stopwatch.logCost("filterMyLocalSplashs");
        long t2 = System.currentTimeMillis();
        // Blocking network call; a null slot means the result carried no data, and the lookup ends
        // with the default pointer.
        SplashSlot slot = fetchSplashFromServer(splashBundle.getSplashes(), type, splashBundle.getPreloadedIds());
        if (slot == null) {
            return SplashPointer.createDefault();
        }

        long t3 = System.currentTimeMillis();
        // Collects the timestamps of this run: start, after filtering and after the query here,
        // plus prepare and end later on the download path.
        EaseOutInterpolator interpolator = EaseOutInterpolator.obtain();
        interpolator.setStartTime(t1);
        interpolator.setFilterTime(t2);
        interpolator.setQueryTime(t3);

        int id = slot.getIndex();
        // A positive index means the server chose among cached ads: index selects the fore ad and
        // count the boot ad, both looked up by id in localSplashes and possibly null. For example,
        // index 12 and count 7 return the pair (ad 12, ad 7) with no download.
        if (id > 0) {
            int cId = slot.getCount();

            final SplashAd foreSplash = findValidSplashById(id, localSplashes);
            final SplashAd bootSplash = findValidSplashById(cId, localSplashes);

            // Only one ad is decoded here: the fore ad, unless it is null or a special type, and
            // otherwise the boot ad.
            boolean doResolve = false;
            if (foreSplash != null) {
                foreSplash.setFromCache(true);
                if (!foreSplash.isSpecialType()) {
                    SplashUtil.decodeSplashV2(foreSplash);
                    doResolve = true;
                }
            }

            if (bootSplash != null) {
                bootSplash.setFromCache(true);
                if (!doResolve) {
                    SplashUtil.decodeSplashV2(bootSplash);
                }
            }

            // Schedules a delayed stat report when a usable cached ad exists but the chosen fore
            // ad is not downloaded. The front type checks for downloaded ads and passes true, 5;
            // the boot type checks for displayable ads and passes false, 10.
            if (SplashAllConfig.isTypeFront(type)) {
                if (SplashUtil.hasDownloadedSplash(localSplashes)) {
                    if (!SplashUtil.isDownloaded(foreSplash)) {
                        SplashStatReporter.getInstance().reportAfterDelay(true, 5);
                    }
                }
            } else {
                if (SplashUtil.hasDisplayableSplash(localSplashes)) {
                    if (!SplashUtil.isDownloaded(foreSplash)) {
                        SplashStatReporter.getInstance().reportAfterDelay(false, 10);
                    }
                }
            }

            stopwatch.logTotalCost("without Res");

            return SplashPointer.ofPair(foreSplash, bootSplash);
        }
        // A non-positive index: the server's own ad, if there is one, is used instead of a cached
        // one.
        SplashAd splashAd = slot.getAd();

        if (splashAd != null) {
            List<SplashAd> list = new ArrayList<>(1);
            list.add(splashAd);
            // The ad is cached in both modes; managerEnable is passed on to the cache call.
            SplashManager.cacheSplashList(list, managerEnable);
            if (managerEnable) {
                // In manager mode, a front single-show ad is returned ready only when its image
                // already sits in the recommend directory. Otherwise a placeholder from
                // SplashAd.newInstance(true) is returned, so this method never downloads in
                // manager mode.
                if (splashAd.isSingleShow() && SplashAllConfig.isTypeFront(type)) {
                    String value = SplashUtil.toImageFileName(splashAd.getImage());
                    if (new LocalFile(StoragePaths.splashFxRecommendDir, value).exists()) {
                        SplashUtil.resolveFilePath(splashAd);
                        SplashUtil.decodeSplashV2(splashAd);
                        return SplashPointer.ofSingle(splashAd);
                    }
                }
                return SplashPointer.ofSingle(SplashAd.newInstance(true));
            }

        }
        // The same delayed stat report as in the index branch, judged here on the server ad, which
        // may be null.
        if (SplashAllConfig.isTypeFront(type)) {
            if (SplashUtil.hasDownloadedSplash(localSplashes)) {
                if (!SplashUtil.isDownloaded(splashAd)) {
                    SplashStatReporter.getInstance().reportAfterDelay(true, 5);
                }
            }
        } else {
            if (SplashUtil.hasDisplayableSplash(localSplashes)) {
                if (!SplashUtil.isDownloaded(splashAd)) {
                    SplashStatReporter.getInstance().reportAfterDelay(false, 10);
                }
            }
        }

        // Reached in manager mode only when the server sent no ad, because a non-null ad has
        // already returned above.
        if (managerEnable) {
            return SplashPointer.createDefault();
        }

        if (splashAd != null) {
            requesting = true;
            // When download records are disabled, the file path is resolved first, and an ad that
            // is not available after that is returned as it is, without downloading.
            if (!DownloadRecordManager.getInstance().isEnabled()) {
                SplashUtil.resolveFilePath(splashAd);

                if (!splashAd.isAvailable())
                    return SplashPointer.ofSingle(splashAd);
            }
            long t4 = System.currentTimeMillis();

            // With an image present, the image and audio tasks are zipped. No scheduler is given,
            // so Observable.create runs both on this thread during subscribe, image first, and the
            // downloads finish before t5 is taken. The combiner keeps only the image result, so a
            // failed audio download still lets the ad be resolved and decoded.
            if (!TextUtils.isEmpty(splashAd.getImage())) {
                subscription = rx.Observable.zip(
                        prepareImageTask(splashAd),
                        prepareAudioTask(splashAd),
                        new Func2<Boolean, Boolean, Boolean>() {
                            @Override
                            public Boolean call(Boolean aBoolean, Boolean aBoolean2) {
                                return aBoolean;
                            }
                        }
                ).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            SplashUtil.resolveFilePath(splashAd);
                            SplashUtil.decodeSplashV2(splashAd);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are only printed; the ad is still returned below, unresolved and
                        // undecoded.
                        throwable.printStackTrace();
                    }
                });
            } else if (splashAd.isSpecialType()) {
                // A special-type ad with no image is resolved and decoded without any download.
                SplashUtil.resolveFilePath(splashAd);
                SplashUtil.decodeSplashV2(splashAd);
            }
            long t5 = System.currentTimeMillis();
            interpolator.setPrepareTime(t4);
            interpolator.setEndTime(t5);
        }

        stopwatch.logTotalCost("with Res ");
        // Can wrap a null ad when the server sent none and manager mode is off.
        return SplashPointer.ofSingle(splashAd);
    }

    /**
     * Also works when nothing was started, since subscription is checked for null before it is
     * unsubscribed.
     */
    public void cancel() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        requesting = false;
    }

    /**
     * Sends the display records of localSplashes plus the preloaded ids in jsonArray, and returns
     * the response slot, possibly null. Along the way it reports a query-done event, APM success
     * or failure, and the query duration to the manager chosen by parentType; for example, a start
     * at 1000 ms and an end at 1350 ms give 350.
     */
    private SplashSlot fetchSplashFromServer(List<SplashAd> localSplashes, int parentType, JSONArray jsonArray) {
        // APM time points and APM reports are made only when the background executor has a queue.
        boolean isExecutorPoolQueueNull = (BackgroundExecutor.getInstance().getQueue() == null);
        long queryStartTime = System.currentTimeMillis();

        if (!isExecutorPoolQueueNull) {
            ApmReporter2.getInstance().recordTimePoint(ApmDataEnum.APM_QUERY_SPLASH, queryStartTime);
        }

        List<SplashDisplayRecord> displayRecords = SplashDisplayRecord.fromAds(localSplashes);
        RealTimeSplashProtocol splashProtocol = new RealTimeSplashProtocol();
        NetworkResult networkResult = splashProtocol.requestSplash(displayRecords, parentType, jsonArray);

        if (SplashAllConfig.isTypeFront(parentType)) {
            ForeSplashManager.getInstance()
                    .reportStatistic("0", EasyTraceEvents.SPLASH_QUERY_DONE, parentType, "");
        } else {
            BootSplashManager.getInstance()
                    .reportStatistic("0", EasyTraceEvents.SPLASH_QUERY_DONE, parentType, "");
        }

        // Read before the success check, so a failed request still returns whatever data the
        // result holds.
        SplashSlot slot = (SplashSlot) networkResult.getData();
        stopwatch.logCost("point2");

        long queryEndTime = System.currentTimeMillis();
        ApmRecord record = null;

        if (!networkResult.isSuccess()) {
            // An APM record is built only for a positive error code; otherwise record stays null,
            // and null is what reaches setApmParam.
            if (networkResult.getErrorCode() > 0) {
                // The same code yields two records: one stored on the protocol for the failure
                // report below, and one for the splash manager.
                splashProtocol.apmMonitor = UserAccountUtils.getApmRecord(networkResult.getErrorCode() + "", 1);
                record = UserAccountUtils.getApmRecord(networkResult.getErrorCode() + "", 1);
            }
            if (!isExecutorPoolQueueNull) {
                SplashApmReporter.reportSplashApm(false, splashProtocol.apmMonitor, true);
            }
            if (SplashAllConfig.isTypeFront(parentType)) {
                ForeSplashManager.getInstance().setApmParam(record);
                ForeSplashManager.getInstance().setFsCode(2);
                ForeSplashManager.getInstance().setApmDuration(queryEndTime - queryStartTime);
            } else {
                BootSplashManager.getInstance().setApmParam(record);
                BootSplashManager.getInstance().setFsCode(2);
                BootSplashManager.getInstance().setApmDuration(queryEndTime - queryStartTime);
            }
        } else {
            if (!isExecutorPoolQueueNull) {
                SplashApmReporter.reportSplashApm(true, splashProtocol.apmMonitor, true);
            }

            // && binds before ||, so "no ad" means no slot, or a negative index with no ad. Index
            // 0 with no ad is not reported here; it leads loadSplash into its null-ad path.
            if (slot == null || slot.getIndex() < 0 && slot.getAd() == null) {
                // 无广告上报
                if (SplashAllConfig.isTypeFront(parentType)) {
                    ForeSplashManager.getInstance().setFsCode(3);
                    ForeSplashManager.getInstance().reportStatistic("", EasyTraceEvents.SPLASH_NO_AD,
                            parentType, "");
                } else {
                    BootSplashManager.getInstance().setFsCode(3);
                    BootSplashManager.getInstance().reportStatistic("", EasyTraceEvents.SPLASH_NO_AD,
                            parentType, "");
                }
            }
        }
        // Runs for both outcomes, so on failure the duration set above is written again with the
        // same value.
        if (SplashAllConfig.isTypeFront(parentType)) {
            ForeSplashManager.getInstance()
                    .setApmDuration(queryEndTime - queryStartTime);

        } else {
            BootSplashManager.getInstance()
                    .setApmDuration(queryEndTime - queryStartTime);

        }
        return slot;
    }

    /**
     * Cold Observable that downloads the ad's audio when subscribed and emits one Boolean;
     * ensureAudioDownloaded catches download errors, so a failure arrives as false rather than as
     * onError.
     */
    private Observable<Boolean> prepareAudioTask(final SplashAd splashAd) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {

            @Override
            public void call(Subscriber<? super Boolean> subscriber) {

                boolean success = ensureAudioDownloaded(splashAd.getVoice(), splashAd.getId());

                if (DebugLog.enabled) {
                    DebugLog.d("devlog" + "_" + "RealTimeSplashDelegate" + "_doDownloadAudio:" + success);
                }

                subscriber.onNext(success);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * The same pattern for the image; it is the first source of the zip in loadSplash, and its
     * value is the one the zip keeps.
     */
    private Observable<Boolean> prepareImageTask(final SplashAd splashAd) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {

            @Override
            public void call(Subscriber<? super Boolean> subscriber) {

                boolean success = ensureImageDownloaded(splashAd, splashAd.getImage(), splashAd.getMediaType());

                if (DebugLog.enabled) {
                    DebugLog.d("devlog" + "_" + "RealTimeSplashDelegate" + "_doDownloadImg:" + success);
                }

                subscriber.onNext(success);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Returns false only when a needed download threw. An existing file is kept, except that for
     * media types 1 and 2 a file that fails image validation is deleted and fetched again; files
     * of other media types are never validated.
     */
    private boolean ensureImageDownloaded(SplashAd splashAd, String url, int mediaType) {
        boolean success = true;
        String fileName;
        File file;
        // Single-show ads live in the recommend directory under a converted name, the same place
        // loadSplash checks for single-show front ads; other ads use the splash directory under
        // the name from getOrEmpty.
        if (splashAd.isSingleShow()) {
            fileName = SplashUtil.toImageFileName(splashAd.getImage());
            file = new LocalFile(StoragePaths.splashFxRecommendDir, fileName);
        } else {
            fileName = SplashUtils.getOrEmpty(splashAd.getImage());
            file = new LocalFile(StoragePaths.splashDir, fileName);
        }

        if (!file.exists()) {

            if (DebugLog.enabled) {
                DebugLog.d(TAG, fileName + " does not exist");
            }
            SplashAdController controller = new SplashAdController(true);
            ApmReporter2.getInstance().recordTimePoint(ApmDataEnum.APM_DOWNLOAD_SPLASH, System.currentTimeMillis());
            try {
                // Maps the media type to a download type: 3 becomes 2, and anything else becomes
                // 3. On failure, downloadFile turns these into error codes 102 and 104.
                int downloadType = mediaType != 3 ? 3 : 2;
                downloadFile(url, file, controller, downloadType);
            } catch (Exception e) {
                DebugLog.e(e);
                success = false;
            }
            // Reported whether or not the download failed, so the error code and APM record that
            // downloadFile sets on the controller reach the report.
            SplashApmReporter.reportDownloadSplash(controller, splashAd.getId());
        }
        // 已存在的图片无法解码时重新下载
        else if (mediaType == 1 || mediaType == 2) {
            if (!SplashUtils.isValidImage(file.getAbsolutePath())) {

                if (DebugLog.enabled) {
                    DebugLog.d(TAG, fileName + " can not be decoded");
                }

                FileUtils2.delete(file);

                SplashAdController controller = new SplashAdController(true);
                ApmReporter2.getInstance().recordTimePoint(ApmDataEnum.APM_DOWNLOAD_SPLASH,
                        System.currentTimeMillis());
                try {
                    // The re-download always uses download type 3, since only media types 1 and 2
                    // reach this branch.
                    downloadFile(url, file, controller, 3);
                } catch (Exception e) {
                    DebugLog.e(e);
                    success = false;
                }
                SplashApmReporter.reportDownloadSplash(controller, splashAd.getId());
            }
        }
        return success;
    }

    /**
     * An empty url returns true because no audio is needed. An existing file is kept without
     * validation, and download type 1 marks the fetch as audio.
     */
    private boolean ensureAudioDownloaded(String url, int recId) {

        boolean success = true;
        if (TextUtils.isEmpty(url)) {
            return true;
        }

        String fileName = SplashUtils.getValueOrEmpty(url);
        File file = new LocalFile(StoragePaths.splashAudiosDir, fileName);
        if (!file.exists()) {
            DebugLog.d("SplashConstants", url + " does not exist");
            SplashAdController controller = new SplashAdController(true);
            ApmReporter2.getInstance().recordTimePoint(ApmDataEnum.APM_DOWNLOAD_SPLASH, System.currentTimeMillis());
            try {
                downloadFile(url, file, controller, 1);
            } catch (Exception e) {
                DebugLog.e(e);
                success = false;
            }
            SplashApmReporter.reportDownloadSplash(controller, recId);
        }
        return success;
    }

    /**
     * Runs a blocking GET for url and streams the body into file through ResponseFileWriter. On
     * failure it builds an APM record from the exception and sets an error code by mediaType
     * (1→103, 2→102, 3→104, else 106). It then attaches the controller's details and rethrows, so
     * the caller marks the download as failed.
     */
    private void downloadFile(final String url, File file, SplashAdController controller, int mediaType) throws Exception {
        RequestPackage task = new RequestPackage() {

            @Override
            public String getUrl() {
                return url;
            }

            @Override
            public String getGetRequestParams() {
                // No query string is added; url is fetched exactly as given.
                return "";
            }

            @Override
            public Header[] getHttpHeaders() {
                return null;
            }

            @Override
            public String getRequestType() {
                return "GET";
            }

            @Override
            public HttpEntity getPostRequestEntity() {
                return null;
            }

            @Override
            public String getRequestModuleName() {
                return "Splash image";
            }
        };
        try {
            NetworkManager.getInstance().execute(task, new SplashDownloader.ResponseFileWriter(file, mediaType));
        } catch (Exception e) {
            ApmErrorParser parser = new ApmErrorParser();
            ApmRecord record = parser.parse(ExceptionCodeUtil.getCode(e), e.getMessage());
            int errorCode = 106;
            if (1 == mediaType) {
                errorCode = 103;
            } else if (2 == mediaType) {
                errorCode = 102;
            } else if (3 == mediaType) {
                errorCode = 104;
            }
            controller.setErrorCode(errorCode);
            record.setDetails(controller.getDetails());
            controller.setApmRecord(record);
            throw e;
        }
    }
}
