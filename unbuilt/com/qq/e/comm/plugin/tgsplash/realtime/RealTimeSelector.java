/*
 * Picks a splash order in real time by asking the server which order to show, then either reuses a
 * matching locally cached order or downloads the image of the server's own order within a time
 * limit. startRealTimeSelect sends a request that describes every local order, built by
 * buildRequest. handleResponse validates the reply and chooses a target order. matchLocalByUoid,
 * downloadImage and DownloadCallback finish the work by calling the inherited callback with
 * onSelected, onError or onSelectFailed; onSelectFailed hands control to local selection. The
 * response handler and the download callback share selectedOrder, fullVolume, secondAd and
 * startTime. Events reported through reportEvent, and every callback call, are skipped while
 * callback is null.
 */
package com.qq.e.comm.plugin.tgsplash.realtime;

import android.text.TextUtils;

import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.managers.status.SDKStatus;
import com.qq.e.comm.plugin.config.AdProductType;
import com.qq.e.comm.plugin.config.AdResponseContext;
import com.qq.e.comm.plugin.config.AdSizeInfo;
import com.qq.e.comm.plugin.config.AdSizeProvider;
import com.qq.e.comm.plugin.config.PluginSettings;
import com.qq.e.comm.plugin.error.AdError2;
import com.qq.e.comm.plugin.net.downloader.DownloadException;
import com.qq.e.comm.plugin.net.downloader.DownloadListener2;
import com.qq.e.comm.plugin.net.downloader.DownloadManager2;
import com.qq.e.comm.plugin.net.downloader.DownloadRequest;
import com.qq.e.comm.plugin.preload.download.MaterialReadyChecker;
import com.qq.e.comm.plugin.qimei.AdLoadRequest;
import com.qq.e.comm.plugin.qimei.ErrorReporter;
import com.qq.e.comm.plugin.qimei.RealTimeAdLoader;
import com.qq.e.comm.plugin.ssp.OrderSource;
import com.qq.e.comm.plugin.ssp.AdSlot;
import com.qq.e.comm.plugin.tgsplash.SplashStage;
import com.qq.e.comm.plugin.tgsplash.report.SplashReporter;
import com.qq.e.comm.plugin.tgsplash.video.SplashCache;
import com.qq.e.comm.plugin.tgsplash.video.SplashPolicy;
import com.qq.e.comm.plugin.tgsplash.video.SplashResourceFile;
import com.qq.e.comm.plugin.util.AdResponseParser;
import com.qq.e.comm.plugin.util.AdUtil;
import com.qq.e.comm.plugin.util.SdkExecutors;
import com.qq.e.comm.util.GDTLogger;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

@SdkMark(code = 55)
public class RealTimeSelector extends ItemInfo {
    /**
     * Time at which selection began. reportEvent subtracts it from the current time to get elapsed
     * durations for most events.
     */
    private long startTime;
    /**
     * Decides whether the hot-start or the cold-start index is sent in the request and updated
     * after an empty order.
     */
    private boolean hotStart;
    /**
     * Set to true only when the server's own order is chosen because no local uoid matched. It
     * picks the wait time from SplashPolicy and decides which branch DownloadCallback.onFailed
     * takes.
     */
    private boolean fullVolume;
    /**
     * Second entry of the server list. It is set only when the list has at least two entries and
     * no parse error stopped the loop first, and it is used only after a full-volume image
     * download fails.
     */
    private OrderSource secondAd = null;

    static {
        SdkLoadIndicator_55.trigger();
    }

    /**
     * hotStart is set before buildRequest runs because the request's start index depends on it.
     * The load is asynchronous, so this method always returns false and the outcome arrives later
     * through the listener and callback.
     */
    @Override
    protected boolean startRealTimeSelect() {
        startTime = System.currentTimeMillis();
        hotStart = SplashPolicy.isHotStart(config.loadParams);
        GDTLogger.d("开始实时选单--" + (hotStart ? "热启动" : "冷启动"));
        SplashReporter.reportStart(1310205, config.posId, config.extras, hotStart);
        AdLoadRequest request = new AdLoadRequest(config.context, AdProductType.SPLASH, config.posId);
        RealTimeAdLoader.load(buildRequest(), request, new RealTimeAdLoader.AdLoadListener() {
            @Override
            public void onSuccess(JSONObject adResponse) {
                GDTLogger.d("RealTimeSelector: SplashOnADLoadSuccess");
                handleResponse(adResponse);
            }

            @Override
            public void onFailure(AdError2 error) {
                // A failed load is reported with return code -1, and selection then falls back to
                // local mode.
                GDTLogger.e("RealTimeSelector: LoadGDTSplashADFail", error);
                reportEvent(1310207, -1, startTime);
                fallbackToLocal();
            }
        });

        return false;
    }

    /**
     * Builds a real-time splash request for one ad at this position. It sends the hot- or
     * cold-start index that SplashCache stores for the position, so it must run after hotStart has
     * been set.
     */
    private PluginSettings buildRequest() {
        PluginSettings settings = new PluginSettings();
        settings.setPosId(config.posId);
        settings.setAdCount(1);

        settings.setPosType(1);

        settings.setRequestType(2);

        settings.setProductType(AdProductType.SPLASH.getCode());

        // Width and height come from the splash ad size for the current device density.
        AdSizeInfo adSizeInfo = AdSizeProvider.getAdSize(AdProductType.SPLASH, GDTADManager.getInstance().getDeviceStatus().getDeviceDensity());
        settings.setAdWidth(adSizeInfo.getWidth());
        settings.setAdHeight(adSizeInfo.getHeight());

        if (hotStart) {
            settings.setStartIndex(SplashCache.getHotStartIndex(config.posId));
        } else {
            settings.setStartIndex(SplashCache.getColdStartIndex(config.posId));
        }
        settings.setHotStart(hotStart);
        settings.setRealTime(true);

        LoadAdParams loadAdParams = config.loadParams;
        // Login fields are copied only when load parameters exist. uid also needs SDK version code
        // 70 or higher, and the experiment fields need 90 or higher.
        if (loadAdParams != null) {
            settings.setUin(loadAdParams.getUin());
            settings.setLoginOpenId(loadAdParams.getLoginOpenid());
            settings.setLoginAppId(loadAdParams.getLoginAppId());
            settings.setLoginType(loadAdParams.getLoginType());
            if (SDKStatus.getSDKVersionCode() >= 70) {
                settings.setUid(loadAdParams.getUid());
            }
            if (SDKStatus.getSDKVersionCode() >= 90) {
                settings.setExperimentId(loadAdParams.getExperimentId());
                settings.setExperimentType(loadAdParams.getExperimentType());
            }

        }
        // Describe every locally cached order so the server can answer with a matching uoid
        List<OrderSource> localAds = LocalSplashAds.localAds;
        if (localAds != null && localAds.size() > 0) {
            JSONObject dataObject = new JSONObject();
            for (OrderSource orderSource : localAds) {
                List<AdSlot> adSlots = orderSource.getAdSlots();
                if (adSlots != null && adSlots.size() > 0) {
                    for (AdSlot adSlot : adSlots) {
                        List<Integer> vids = adSlot.getVids();
                        if (vids != null && vids.size() > 0) {
                            for (Integer vid : vids) {
                                JSONObject adAndUoid = new JSONObject();
                                try {
                                    adAndUoid.put("ad_id", orderSource.getAdId());
                                    adAndUoid.put("cid", orderSource.getCid());
                                    adAndUoid.put("uoid", orderSource.getUoid());
                                    adAndUoid.put("is_empty", orderSource.isEmptyOrder() ? 1 : 0);
                                    adAndUoid.put("is_contract", orderSource.isContract() ? 1 : 0);
                                    // Entries are keyed by vid, so an order with several vids
                                    // appears several times. For example, an order with vids 3 and
                                    // 5 produces keys "3" and "5" with the same fields. If two
                                    // orders share a vid, put replaces the earlier entry, so only
                                    // the later order's entry is kept.
                                    dataObject.put(vid.toString(), adAndUoid);
                                } catch (JSONException e) {
                                    GDTLogger.e("real time selector error", e);
                                }
                            }
                        }
                    }
                }
            }
            settings.setLocalOrders(dataObject);
        } else {
            // With no local orders, the field is set explicitly to null rather than to an empty
            // object.
            settings.setLocalOrders((JSONObject) null);
        }


        return settings;
    }

    /**
     * Checks the reply layer by layer: the top-level ret must be 0, then data must exist, then the
     * entry keyed by posId must exist, its ret must be 0, and its list must be non-empty. Each
     * failed check reports 1310207 with its own code from -2 to -6 and falls back to local
     * selection.
     */
    private void handleResponse(JSONObject response) {
        int ret = response.optInt("ret");
        if (ret != 0) {
            reportEvent(1310207, -2, startTime);
            fallbackToLocal();
            return;
        }
        JSONObject data = response.optJSONObject("data");
        if (data == null) {
            reportEvent(1310207, -3, startTime);
            fallbackToLocal();
            return;
        }
        JSONObject posData = data.optJSONObject(config.posId);
        JSONArray adArray;
        if (posData == null) {
            reportEvent(1310207, -4, startTime);
            fallbackToLocal();
            return;
        } else {
            ret = posData.optInt("ret");
            if (ret != 0) {
                reportEvent(1310207, -5, startTime);
                fallbackToLocal();
                return;
            } else {
                adArray = posData.optJSONArray("list");
                if (adArray == null || adArray.length() <= 0) {
                    reportEvent(1310207, -6, startTime);
                    fallbackToLocal();
                    return;
                }
                // A null callback ends selection here with no fallback. The -7 report goes through
                // reportEvent, which does nothing while callback is null.
                if (callback == null) {
                    GDTLogger.d("RealTimeSelector: 请求超全局设限时间，结束实时选单逻辑。");
                    reportEvent(1310207, -7, startTime);
                    return;
                }

                AdResponseContext responseContext = new AdResponseContext(config.posId, AdProductType.SPLASH, null);
                for (int i = 0; i < adArray.length(); i++) {
                    // Every list entry goes through AdResponseParser with one shared response
                    // context before any order is chosen.
                    AdResponseParser.parse(adArray.optJSONObject(i), responseContext, config.context);
                }
            }
        }
        reportEvent(1310206, Integer.MAX_VALUE, startTime);
        if (callback != null) {
            callback.onStage(SplashStage.RealtimeOver);
        }

        // The first returned order is the target, the second one is kept as a fallback
        OrderSource targetOrderSource = new OrderSource(config.container, config.posId, config.context, AdProductType.SPLASH);
        // Only indexes 0 and 1 are read, and later entries are ignored. A JSONException is sent to
        // ErrorReporter and stops the loop, so if entry 1 fails, the parsed entry 0 is still used.
        for (int i = 0; i < adArray.length(); i++) {
            try {
                if (i == 0) {
                    targetOrderSource.parse(adArray.getJSONObject(i));
                }
                if (i == 1) {
                    secondAd = new OrderSource(config.container, config.posId, config.context, AdProductType.SPLASH);
                    secondAd.parse(adArray.getJSONObject(i));

                }
            } catch (JSONException e) {
                e.printStackTrace();
                ErrorReporter.report(config.posId, AdProductType.SPLASH.getCode(), System.currentTimeMillis() - startTime, 1310231, 200, e.getMessage(), ret, data.toString());
                break;
            }
        }
        // An empty order ends selection with error -1008. Before that, the stored hot or cold
        // start index for this position is updated, and for a hot start the order's own start
        // index is set to 0.
        if (targetOrderSource.isEmptyOrder()) {
            GDTLogger.d("RealTimeSelector: 实时返回是空单,先上报，再回调错误");
            if (callback != null) {
                reportEvent(1310225, 0, startTime);
                if (hotStart) {
                    SplashCache.updateHotStartIndex(config.posId);
                    targetOrderSource.setStartIndex(0);
                } else {
                    SplashCache.updateColdStartIndex(config.posId);
                }

                if (targetOrderSource.shouldReportEmpty()) {
                    AdUtil.sendReport(targetOrderSource.getEmptyReport());
                }

                callback.onError(-1008, "实时选单结果为空单");
            }
            return;
        }
        // When the server order's uoid matches a local order, matchLocalByUoid takes over fully
        // and delivers the result itself.
        if (matchLocalByUoid(targetOrderSource)) {
            return;
        }
        // Otherwise the server order itself becomes the selection. Setting fullVolume makes a
        // later image failure try secondAd.
        selectedOrder = targetOrderSource;
        fullVolume = true;
        // The setting "tg_splash_rl_select_continue" defaults to 1. A value of 1 downloads the
        // image; any other value gives up and falls back to local selection.
        int inter = GDTADManager.getInstance().getSM().getInteger("tg_splash_rl_select_continue", 1);
        if (inter == 1) {
            reportEvent(1310227, 2, startTime);
            downloadImage(selectedOrder.getImageUrl());
        } else {
            GDTLogger.d("RealTimeSelector: 实时选单无合适单，使用本地选单");
            reportEvent(1310208, Integer.MAX_VALUE, startTime);
            fallbackToLocal();
        }
    }

    /**
     * Makes sure the order's image is on disk before reporting success. An empty URL fails at once
     * with -1009, and an existing file succeeds at once. Otherwise a download starts and a timer
     * calls onTimeout after SplashPolicy.getWaitTime(fullVolume) milliseconds; whichever of
     * completion or failure/timeout reaches tryFinish first decides the result.
     */
    private void downloadImage(String imageUrl) {
        GDTLogger.d("downloadImage url = " + imageUrl);
        if (TextUtils.isEmpty(imageUrl)) {
            reportEvent(1310228, 2, startTime);
            if (callback != null) {
                callback.onError(-1009, "全量实单图片地址为空");
            }
            return;
        }
        File file = SplashResourceFile.getImageFile(config.posId, imageUrl);
        if (!file.exists()) {
            String path = SplashResourceFile.getFileName(imageUrl);
            // The file is saved in this position's folder under a name that SplashResourceFile
            // derives from the URL.
            DownloadRequest downloadRequest = new DownloadRequest.DownloadRequestBuilder().setUrl(imageUrl)
                    .setFolder(SplashResourceFile.getFolder(config.posId)).setFileName(path).build();
            int requestDuration = SplashPolicy.getWaitTime(fullVolume);
            GDTLogger.d("RealTimeSelector: 当前时间为：" + System.currentTimeMillis()
                    + ", 可用请求时间为：" + requestDuration + ", 下载图片地址为：" + imageUrl);
            final DownloadCallback downloadCallback = new DownloadCallback();
            DownloadManager2.getInstance(GDTADManager.getInstance().getAppContext()).download(downloadRequest, imageUrl,
                    downloadCallback);
            // Give up on the download once the allowed time has passed
            SdkExecutors.scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    downloadCallback.onTimeout();
                }
            }, requestDuration, TimeUnit.MILLISECONDS);
        } else {
            GDTLogger.d("RealTimeSelector: 图片资源已存在，选单成功");
            // The current time is passed as the start, so the reported duration is about zero.
            reportEvent(1310229, 3, System.currentTimeMillis());
            onSelectSuccess();
        }
    }

    /**
     * Asks the caller to switch to local selection by reporting failure of the REALTIME mode. It
     * does nothing while callback is null.
     */
    private void fallbackToLocal() {
        if (callback != null) {
            callback.onSelectFailed(SelectMode.REALTIME);
        }
    }

    /**
     * selectedOrder must be set before this is called, because it is both reported and delivered
     * with mode REALTIME.
     */
    private void onSelectSuccess() {
        if (callback != null) {
            SplashReporter.reportOrderEvent(1310223, -1104, selectedOrder, config);
            callback.onSelected(SelectMode.REALTIME, selectedOrder);
        }

    }

    /**
     * timeDuration is a start timestamp, not a duration; the reported value is now minus that
     * timestamp. For example, a start at 1000 and a call at 1350 report 350 ms. selectedOrder may
     * still be null for events reported before an order is chosen.
     */
    private void reportEvent(int eventReasonCode, int returnCode, long timeDuration) {
        if (callback != null) {
            long duration = System.currentTimeMillis() - timeDuration;
            SplashReporter.reportTimedEvent(eventReasonCode, config, selectedOrder, duration, returnCode);
        }
    }

    /**
     * The first local order with an equal uoid wins. It takes the server order's start index and
     * has the server order attached. Any match returns true, even when the outcome is an error or
     * a pending download, so the caller must stop. False means there are no local orders, the uoid
     * is empty, or nothing matched.
     */
    private boolean matchLocalByUoid(OrderSource targetAd) {
        GDTLogger.d("RealTimeSelector: 获取后台下发的uOid");
        List<OrderSource> localAds = LocalSplashAds.localAds;
        String targetUOid = targetAd.getUoid();

        if (localAds != null && localAds.size() > 0 && !TextUtils.isEmpty(targetUOid)) {
            for (OrderSource orderSource : localAds) {
                if (targetUOid.equals(orderSource.getUoid())) {
                    GDTLogger.d("RealTimeSelector: 后台下发的uOid命中本地列表");
                    selectedOrder = orderSource;
                    selectedOrder.setStartIndex(targetAd.getStartIndex());
                    selectedOrder.setRealTimeOrder(targetAd);
                    reportEvent(1310226, 1, startTime);
                    // Materials are checked only when the policy asks for it. If a download for
                    // the image already exists, which canCreateTask reports as false, a new
                    // listener replaces the old one and waits with a timeout. If the replacement
                    // fails, selection ends with -1009.
                    if (SplashPolicy.needCheckMaterial() && !MaterialReadyChecker.isReady(selectedOrder)) {
                        GDTLogger.d("RealTimeSelector: 非全量实单下，实时uOid数据未下载完毕，进行等待/下载");
                        String imageUrl = targetAd.getImageUrl();
                        if (!DownloadManager2.getInstance(GDTADManager.getInstance().getAppContext()).canCreateTask(imageUrl)) {
                            GDTLogger.d("RealTimeSelector: 非全量实单下，实时uOid数据未下载完毕，已有下载任务，进行等待");
                            final DownloadCallback downloadCallback = new DownloadCallback();
                            if (DownloadManager2.getInstance(GDTADManager.getInstance().getAppContext()).replaceListener(imageUrl, downloadCallback)) {
                                GDTLogger
                                        .d("RealTimeSelector: 非全量实单下，开始下载时间/开始等待时间："
                                                + System.currentTimeMillis() + "，等待时间为："
                                                + SplashPolicy.getWaitTime(fullVolume));

                                SdkExecutors.scheduler.schedule(new Runnable() {
                                    @Override
                                    public void run() {
                                        downloadCallback.onTimeout();
                                    }
                                }, SplashPolicy.getWaitTime(fullVolume), TimeUnit.MILLISECONDS);
                            } else {
                                GDTLogger
                                        .e("RealTimeSelector: 非全量实单下，实时uOid数据未下载完毕，已有下载任务，进行等待，callback 行为替换失败，直接返回失败");
                                SplashReporter.reportOrderEvent(1310222, -1104, selectedOrder, config);
                                if (callback != null) {
                                    callback.onError(-1009, "本地单图片更新失败");
                                }
                            }
                        } else {
                            GDTLogger.d("RealTimeSelector: 非全量实单下，实时uoid数据未下载完毕，无下载任务，创建新的下载任务");
                            // fullVolume is still false here, so if this download fails,
                            // DownloadCallback takes the non-full-volume path and reports -1010.
                            downloadImage(targetAd.getImageUrl());
                        }
                    } else {
                        GDTLogger.d("RealTimeSelector: 实时选单成功");
                        onSelectSuccess();
                    }
                    return true;
                }
            }
        }
        GDTLogger.d("RealTimeSelector: 后台下发的uOid没有命中本地列表");
        return false;
    }


    /**
     * Uses the same uoid matching as matchLocalByUoid, but for the fallback order and without
     * waiting: if materials are not ready, it fails at once with -1010. When the list is empty,
     * the uoid is empty, or nothing matches, it returns without calling callback.
     */
    private void selectSecondAd(OrderSource secondAd) {
        GDTLogger.d("RealTimeSelector: 选择后台下发的第二个单。");
        List<OrderSource> localAds = LocalSplashAds.localAds;
        String targetUOid = secondAd.getUoid();

        if (localAds == null || localAds.size() <= 0 || TextUtils.isEmpty(targetUOid)) {
            return;
        }
        for (OrderSource orderSource : localAds) {
            if (targetUOid.equals(orderSource.getUoid())) {
                GDTLogger.d("RealTimeSelector: 后台下发的第二个单命中本地列表");
                selectedOrder = orderSource;
                selectedOrder.setStartIndex(secondAd.getStartIndex());
                selectedOrder.setRealTimeOrder(secondAd);
                reportEvent(1310226, 1, startTime);

                if (SplashPolicy.needCheckMaterial() && !MaterialReadyChecker.isReady(selectedOrder)) {
                    GDTLogger.e("RealTimeSelector: 后台下发第二单，素材未下载完毕，直接失败");
                    SplashReporter.reportOrderEvent(1310222, -1104, selectedOrder, config);
                    if (callback != null) {
                        callback.onError(-1010, "全量实单与后台下发第二单图片地址均下载失败");
                    }
                    return;
                }
                GDTLogger.d("RealTimeSelector: 实时选单成功，选择后台下发第二单");
                onSelectSuccess();
                return;
            }

        }
    }

    @SdkMark(code = 55)
    public class DownloadCallback implements DownloadListener2 {
        /**
         * Set when the object is created and reset in onStart, so durations are measured from the
         * download start when onStart fires, and from creation otherwise.
         */
        long downloadStart = System.currentTimeMillis();
        private volatile boolean finished = false;
        @Override
        public void onStart() {
            downloadStart = System.currentTimeMillis();
        }

        @Override
        public void onProgress(long downloaded, long total, int dur) {
        }

        @Override
        public void onPause(long remain, boolean fromJs) {
        }

        @Override
        public void onConnected() {
        }

        /**
         * The 1310229 report is sent before tryFinish, so a completion that arrives after a
         * timeout is still reported but does not call onSelectSuccess.
         */
        @Override
        public void onCompleted() {
            GDTLogger.d("RealTimeSelector: 图片下载成功");
            reportEvent(1310229, 3, downloadStart);
            if (!tryFinish()) {

                GDTLogger.d("RealTimeSelector: 选单剩余时间为：" + SplashPolicy.getRemainingTime());
                onSelectSuccess();
            } else {
                GDTLogger.d("RealTimeSelector: 由于时间问题，此前已cancel任务。");
            }
        }

        @Override
        public void onCanceled() {

        }

        /**
         * This quick check of finished skips a needless failure path after success. The real race
         * is settled by tryFinish inside onFailed.
         */
        @Override
        public void onTimeout() {
            if (!finished) {
                GDTLogger.d("RealTimeSelector：图片下载超时，cancel任务");
                onFailed(new DownloadException("下载图片超时，cancel任务"));
            }
        }

        /**
         * Only the first call that reaches tryFinish goes on. In full-volume mode it may fall back
         * to secondAd; otherwise it reports 1310222 and ends with -1010.
         */
        @Override
        public void onFailed(DownloadException e) {
            if (tryFinish()) {
                return;
            } else {
                GDTLogger.d("RealTimeSelector：图片下载失败，选单失败, 失败原因：" + e.getReason());
            }
            GDTLogger.d("RealTimeSelector: 失败时间为：" + System.currentTimeMillis());

            if (fullVolume) {

                GDTLogger.d("RealTimeSelector: 全量实单下载图片失败");
                reportEvent(1310230, 4, downloadStart);
                // A non-empty secondAd is matched against local orders. An empty one ends with
                // -1010 and, like an empty first order, updates the stored start index and may
                // send its empty report.
                if (secondAd != null) {
                    if (!secondAd.isEmptyOrder()) {
                        GDTLogger.d("RealTimeSelector: 全量实单下载图片失败，命中实验且第二个为非空单，进行本地uoid匹配处理");
                        selectSecondAd(secondAd);
                    }

                    if (secondAd.isEmptyOrder()) {
                        GDTLogger.d("RealTimeSelector: 进行空单上报");
                        if (callback != null) {
                            callback.onError(-1010, "全量实单图片地址下载失败");
                        }

                        if (hotStart) {
                            SplashCache.updateHotStartIndex(config.posId);
                            secondAd.setStartIndex(0);
                        } else {
                            SplashCache.updateColdStartIndex(config.posId);
                        }

                        if (secondAd.shouldReportEmpty()) {
                            AdUtil.sendReport(secondAd.getEmptyReport());
                        }
                    }
                }
            } else {
                GDTLogger.e("RealTimeSelector: 非全量实单下载图片失败，选单失败");
                SplashReporter.reportOrderEvent(1310222, -1104, selectedOrder, config);
                if (callback != null) {
                    callback.onError(-1010, "非全量实单图片地址下载失败");
                }
            }
        }

        // Marks this callback as handled; returns true if it had already been handled
        private synchronized boolean tryFinish() {
            if (finished) {
                return true;
            }
            finished = true;
            return false;
        }
    }
}
