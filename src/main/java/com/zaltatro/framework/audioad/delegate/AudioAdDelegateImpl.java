/*
 * Fetches, preloads and hands out a single pending audio ad. requestAd runs the filter, blacklist
 * and parse steps on the RxJava io scheduler and stores the result in adInfo. It then preloads the
 * icons through Glide on the main thread and the audio through AudioAdDownloadManager, and
 * initializes the video player for video ads. Finished downloads arrive in onDownloadComplete,
 * because the constructor registers this object, and are recorded per ad id. getSimpleAudioAdInfo
 * takes adInfo out once, checks it still fits the current track and placement, and returns it with
 * the local media path filled in.
 */
package com.zaltatro.framework.audioad.delegate;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.framework.audioad.filter.AdBlackList;
import com.zaltatro.framework.audioad.config.AdConfig;
import com.zaltatro.framework.audioad.entity.AudioAdTrackingEntity;
import com.zaltatro.framework.audioad.entity.AudioKGMusicWrapper;
import com.zaltatro.framework.audioad.entity.SimpleAudioAdInfo;
import com.zaltatro.framework.audioad.model.data.AdInfoParser;
import com.zaltatro.framework.audioad.model.data.AdInfoParserImpl;
import com.zaltatro.framework.audioad.util.AdReportUtils;
import com.zaltatro.framework.audioad.util.AudioAdUtils;
import com.zaltatro.framework.musicfees.feesmgr.log.FeesLog;
import com.zaltatro.framework.musicfees.task.PurchaseUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.svplayer.SVPlayerEntry;

import java.util.HashMap;

import rx.Subscription;
import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AudioAdDelegateImpl implements AudioAdDelegate {

    /**
     * Volatile because it is set on the caller's thread and cleared on the io thread; it blocks
     * overlapping requests until the background step ends or fails.
     */
    private volatile boolean loading ;
    /**
     * Wall-clock time of the last started request; non-forced requests within AdConfig's request
     * interval are skipped.
     */
    private long lastRequestTime ;
    private String playPageIconPath;
    private String notificationIconPath;
    /**
     * The one pending ad, written on the io thread and read by callers on other threads;
     * getSimpleAudioAdInfo clears it on every read.
     */
    private volatile SimpleAudioAdInfo adInfo;
    /**
     * Maps ad id to local media path; filled by preloadAudio and onDownloadComplete, and guarded
     * by synchronizing on the map itself.
     */
    private HashMap<Integer, String> downloadedPaths = new HashMap<>() ;
    /**
     * Counts forced re-requests after a track mismatch; any non-forced requestAd resets it to 0.
     */
    private int retryCount ;
    private AdInfoParser infoParser;
    private Subscription requestSubscription;


    public AudioAdDelegateImpl() {
        infoParser = new AdInfoParserImpl();
        AudioAdDownloadManager.getInstance().addCallback(this);
    }

    public void clearAdInfo() {
        if (DebugLog.DEBUG) DebugLog.info("Audio_ad_AudioAdDelegate","cleanRequestAD");
        adInfo = null;
    }

    /**
     * 预加载成功后，才会有icon图片
     * @param info
     */
    private void resetIconPaths(SimpleAudioAdInfo info) {
        if (DebugLog.DEBUG) DebugLog.info("Audio_ad_AudioAdDelegate", "resetAudioAdIconPath");
        // An icon path is kept only if a cached file already exists; otherwise it stays null until
        // a Glide transform in preloadIcon saves one.
        String playPagePath = AudioAdUtils.getCacheImagePath(info.getPlayPageIcon());
        playPageIconPath = FileUtils2.isFileExists(playPagePath) ? playPagePath : null;

        String notificationPath = AudioAdUtils.getCacheImagePath(info.getNotificationIcon());
        notificationIconPath =  FileUtils2.isFileExists(notificationPath) ? notificationPath : null;
    }


    public String getPlayPageIconPath() {
        if (DebugLog.DEBUG) DebugLog.info("Audio_ad_AudioAdDelegate", "getPlayPageIconPath:" + playPageIconPath);
        return playPageIconPath;
    }

    public String getNotificationIconPath() {
        if (DebugLog.DEBUG) DebugLog.info("Audio_ad_AudioAdDelegate", "getNotificationIconPath:" + notificationIconPath);
        return notificationIconPath;
    }

    public boolean isLoading() {
        return loading;
    }


    public void requestAd(AudioKGMusicWrapper musicWrapper, boolean force) {
        // Forced calls keep the count, so the retry limit in getSimpleAudioAdInfo holds across
        // consecutive retries.
        if (!force) retryCount = 0;
        if(musicWrapper == null || !musicWrapper.isValid()) return;
        if (DebugLog.DEBUG) DebugLog.info("Audio_ad_AudioAdDelegate", "requestAD musicWrapper :"+ musicWrapper.toString());

        if (DebugLog.DEBUG) DebugLog.info("Audio_ad_AudioAdDelegate", "requestAD");
        if (loading) {
            if (DebugLog.DEBUG) DebugLog.info("Audio_ad_AudioAdDelegate", "requestAD mLoadState true");
            return;
        }

        SimpleAudioAdInfo tempInfo = this.adInfo;
        // When the stored ad already matches this track's key, no new request is made; its assets
        // are preloaded again, and preloadAudio reuses an existing local file.
        if(tempInfo != null && TextUtils.equals(tempInfo.getExtraInfo(), musicWrapper.getAdKey(true))) {
            if (DebugLog.DEBUG) DebugLog.info("Audio_ad_AudioAdDelegate", "requestAD mAudioAdDataInfo != null");
            preload(adInfo);
            return;
        }

        // Math.abs also throttles when the clock moves backwards. Example: with a 60000 ms
        // interval and the last request 20000 ms ago, a non-forced call returns here.
        if (!force && Math.abs(System.currentTimeMillis() - lastRequestTime) < AdConfig.getInstance().getRequestInterval()) {
            if (DebugLog.DEBUG) DebugLog.info("Audio_ad_AudioAdDelegate", "requestAD lastRequestADTime:" +  Math.abs(System.currentTimeMillis() - lastRequestTime));
            return;
        }
        if (DebugLog.DEBUG) DebugLog.info("Audio_ad_AudioAdDelegate", "requestAD start");
        // Timestamp and loading are set before going async, so a concurrent call sees loading and
        // returns early.
        lastRequestTime = System.currentTimeMillis();
        loading = true;

        if(requestSubscription != null && !requestSubscription.isUnsubscribed()) {
            requestSubscription.unsubscribe();
        }

        // observeOn moves the callback onto the io scheduler, so the filter and blacklist checks
        // and the parse below run off the calling thread.
        requestSubscription = Observable.just(musicWrapper).observeOn(Schedulers.io()).subscribe(new Action1<AudioKGMusicWrapper>() {
            @Override
            public void call(AudioKGMusicWrapper musicWrapper) {
                // The request is dropped only when both the current and the next track are
                // filtered; one acceptable neighbour is enough to continue.
                if (AudioAdUtils.shouldFilterAd(musicWrapper.getCurrentWrapper()) && AudioAdUtils.shouldFilterAd(musicWrapper.getNextWrapper())) {
                    if (DebugLog.DEBUG) DebugLog.info("Audio_ad_AudioAdDelegate", "requestAD filterRequestAudioAd false");
                    loading = false;
                    return ;
                }
                // Unlike the filter, a blacklist hit on either neighbour cancels the request.
                if(AdBlackList.getInstance().isWrapperBlocked(musicWrapper.getCurrentWrapper())
                        || AdBlackList.getInstance().isWrapperBlocked(musicWrapper.getNextWrapper())) {
                    if (DebugLog.DEBUG) DebugLog.info("Audio_ad_AudioAdDelegate", "requestAD exist one isInBlacklist false");
                    loading = false;
                    return ;
                }

                SimpleAudioAdInfo audioAdDataInfo = infoParser.getAudioAdInfo(musicWrapper);
                if(audioAdDataInfo != null) {
                    // The ad is flagged as long audio only when PurchaseUtils reports both the
                    // current and the next track as paid.
                    audioAdDataInfo.setLongAudio(PurchaseUtils.isWrapperPaid(musicWrapper.getCurrentWrapper())
                            && PurchaseUtils.isWrapperPaid(musicWrapper.getNextWrapper()));
                    if (DebugLog.DEBUG) DebugLog.info("Audio_ad_AudioAdDelegate", "requestAD audioAdDataInfo:"+ audioAdDataInfo.toString());

                    // Stored before preloading, so onDownloadComplete can match the finished
                    // task's ad id against it.
                    adInfo = audioAdDataInfo;
                    preloadVideo(audioAdDataInfo);
                    preload(audioAdDataInfo);
                }
                // Fires whether or not the parser produced an ad, on the io thread, and before
                // loading is cleared.
                notifyListener();
                loading = false;
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // An error only clears loading; lastRequestTime was already updated, so the
                // interval still limits the next non-forced request.
                loading = false;
            }
        });

    }


    /**
     * 预加载视频广告
     */
    private void preloadVideo(SimpleAudioAdInfo info) {
        if(!AudioAdUtils.isVideoAdSupported()) {
            return;
        }

        // Only ads that pass isMediaTypeTwo get video preparation, which here just initializes
        // SVPlayerEntry with the app context.
        if(info == null || !info.isMediaTypeTwo()) return;

        if (DebugLog.DEBUG) FeesLog.startTrace("Audio_ad_AudioAdDelegate");
        SVPlayerEntry.init(KGCommonApplication.getContext());
        if (DebugLog.DEBUG) FeesLog.endTrace("Audio_ad_AudioAdDelegate", "preLoadVideoView");
    }

    /**
     * 预加载
     */
    private void preload(SimpleAudioAdInfo info) {
        if (DebugLog.DEBUG) DebugLog.info("Audio_ad_AudioAdDelegate", "preload");
        // Icon paths are refreshed from disk before the audio is either queued for download or
        // recorded as already present.
        preloadIcon(info);
        preloadAudio(info);
    }

    private void preloadAudio(SimpleAudioAdInfo info) {
        if (info == null) {
            if (DebugLog.DEBUG)
                DebugLog.info("Audio_ad_AudioAdDelegate", "preloadAudio is null");
            return;
        }

        final String url = info.getMediaFiles();

        // An empty local path means no cached file: a download task is queued and its result comes
        // back through onDownloadComplete. Otherwise the path is recorded now and the ad is marked
        // prepared immediately.
        final String localPath = AudioAdDownloadManager.getLocalPath(url);
        if (TextUtils.isEmpty(localPath)) {
            if (DebugLog.DEBUG)
                DebugLog.info("Audio_ad_AudioAdDelegate", "preloadAudio start down url:" + url);
            AdDownloadTask task = new AdDownloadTask();
            task.setAdId(info.getAdId());
            task.setUrl(url);
            AudioAdDownloadManager.getInstance().startDownload(task);
        } else {
            if (DebugLog.DEBUG)
                DebugLog.info("Audio_ad_AudioAdDelegate", "preloadAudio already down path:" + localPath);
            synchronized (downloadedPaths) {
                downloadedPaths.put(info.getAdId(), localPath);
            }
            PlaybackServiceUtil.setAudioAdPrepared(true);
        }
    }


    private void preloadIcon(final SimpleAudioAdInfo info) {
        if (info == null) {
            if (DebugLog.DEBUG) DebugLog.info("Audio_ad_AudioAdDelegate", "preloadIcon  info is null");
            return;
        }

        resetIconPaths(info);

        // The Glide requests are started on the main looper; the transforms below run during
        // decoding and write the processed bitmaps to the cache paths.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                if (DebugLog.DEBUG) DebugLog.info("Audio_ad_AudioAdDelegate", "preloadIcon");
                Glide.with(KGCommonApplication.getContext())
                        .load(info.getPlayPageIcon())
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .bitmapTransform(new BitmapTransformation[]{
                                new BitmapTransformation(KGCommonApplication.getContext()){
                                    @Override
                                    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                                        // The play-page icon is saved unchanged as PNG, and its
                                        // path is published only if the save succeeds.
                                        String curIconPath = AudioAdUtils.getCacheImagePath(info.getPlayPageIcon());
                                        if(BitmapUtil.saveBitmap(toTransform, curIconPath, Bitmap.CompressFormat.PNG)) {
                                            playPageIconPath = curIconPath;
                                        }
                                        return toTransform;
                                    }

                                    @Override
                                    public String getId() {
                                        // The id includes the ad-mark flag, so Glide caches a
                                        // separate transformed result for each flag value.
                                        return "audio_ad_PlayPageIcon_" + info.isShowAdMark();
                                    }
                                }
                        }).priority(Priority.IMMEDIATE).preload() ;

                Glide.with(KGCommonApplication.getContext())
                        .load(info.getNotificationIcon())
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .bitmapTransform(new BitmapTransformation[]{
                                new BitmapTransformation(KGCommonApplication.getContext()){
                                    @Override
                                    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                                        // The saved notification icon gets the ad flag drawn in,
                                        // or falls back to the original bitmap when addAdFlag
                                        // returns null; Glide itself still receives the untouched
                                        // bitmap.
                                        Bitmap finalIcon = AudioAdUtils.addAdFlag(toTransform, info.isShowAdMark());
                                        if(finalIcon == null) finalIcon = toTransform;
                                        String curIconPath = AudioAdUtils.getCacheImagePath(info.getNotificationIcon());
                                        if(BitmapUtil.saveBitmap(finalIcon, curIconPath, Bitmap.CompressFormat.PNG)) {
                                            notificationIconPath = curIconPath;
                                        }
                                        return toTransform;
                                    }

                                    @Override
                                    public String getId() {
                                        return "audio_ad_NotificationIcon" + info.isShowAdMark();
                                    }
                                }
                        }).priority(Priority.IMMEDIATE).preload() ;

                // Play-bar and lock-screen icons are only warmed in Glide's cache, with no
                // transform and no saved copy.
                Glide.with(KGCommonApplication.getContext())
                        .load(info.getPlaybarIcon())
                        .priority(Priority.IMMEDIATE).preload() ;

                Glide.with(KGCommonApplication.getContext())
                        .load(info.getLockScreenIcon())
                        .priority(Priority.IMMEDIATE).preload() ;
            }
        });
    }


    /**
     * 获取广告信息
     * 注意该方法获取的音频地址为本地路径
     * 有数据时 返回时就会删除
     */
    public SimpleAudioAdInfo getSimpleAudioAdInfo(AudioKGMusicWrapper currentWrapper) {
        if (null != adInfo) {
            // The ad is taken out before any check, so every exit below, failures included, leaves
            // no pending ad.
            SimpleAudioAdInfo simpleAudioAdInfo = this.adInfo;
            /*
              该广告信息可能是重新请求的，不一定是当前播放歌曲对应的广告信息
             */
            this.adInfo = null;

            // A key mismatch means the track changed. With no next track, nothing more happens.
            // Otherwise failure type 1 is reported, and while retryCount is 0 to 3 a forced
            // request is issued, so at most four retries occur.
            if (!TextUtils.equals(simpleAudioAdInfo.getExtraInfo(), currentWrapper.getAdKey(false))) {
                if (DebugLog.DEBUG)
                    DebugLog.debug("Audio_ad_AudioAdDelegate", "getSimpleAudioAdInfo song change");
                if(currentWrapper.getNextWrapper() == null) return null;

                reportTracking(simpleAudioAdInfo.getTrackingEntity(), 1);

                if (retryCount <= 3) {
                    retryCount ++;
                    requestAd(currentWrapper, true);
                }
                return null;
            }

            // The click URL field holds the placement: for "pre" the current track must pass the
            // filter, for "post" the previous one, and a "post" rejection also reports failure
            // type 2.
            if ("pre".equals(simpleAudioAdInfo.getClickUrl())) {
                if (AudioAdUtils.shouldFilterAd(currentWrapper.getCurrentWrapper())) {
                    if (DebugLog.DEBUG)
                        DebugLog.info("Audio_ad_AudioAdDelegate", "getSimpleAudioAdInfo not AD_MODE_PRE");
                    return null;
                }
            } else if ("post".equals(simpleAudioAdInfo.getClickUrl())) {
                if (AudioAdUtils.shouldFilterAd(currentWrapper.getPreviousWrapper())) {
                    if (DebugLog.DEBUG)
                        DebugLog.info("Audio_ad_AudioAdDelegate", "getSimpleAudioAdInfo not AD_MODE_POST");
                    reportTracking(simpleAudioAdInfo.getTrackingEntity(), 2);
                    return null;
                }
            }

            String handledDownPath;
            // The path must have been recorded by preloadAudio or onDownloadComplete; if
            // FileUtils2 finds no file there, failure type 3 is reported and null returned.
            synchronized (downloadedPaths) {
                handledDownPath = downloadedPaths.get(simpleAudioAdInfo.getAdId());
            }
            if (!FileUtils2.isFileExists(handledDownPath)) {
                if (DebugLog.DEBUG)
                    DebugLog.info("Audio_ad_AudioAdDelegate", "getSimpleAudioAdInfo  file not exist path:" + handledDownPath);
                reportTracking(simpleAudioAdInfo.getTrackingEntity(), 3);
                return null;
            }
            // A path containing the "wifi_flag" marker turns on the ad's show-wifi-load flag.
            if (!TextUtils.isEmpty(handledDownPath) && handledDownPath.contains("wifi_flag"))
                simpleAudioAdInfo.setShowWifiLoad(true);
            simpleAudioAdInfo.setMediaFilesLocalPath(handledDownPath);
            return simpleAudioAdInfo;
        }
        return null;
    }

    private void reportTracking(AudioAdTrackingEntity trackingEntity, int failType) {
        if(trackingEntity == null) {
            return;
        }

        // Only tracking entities of type 2 send failure reports; other types are ignored.
        if (trackingEntity.getTrackingType() == 2) {
            AdReportUtils.reportFail(trackingEntity.getTrackingInfo(), failType);
        }
    }


    /**
     * 广告素材 预下载 成功
     */
    @Override
    public void onDownloadComplete(AdDownloadTask task) {
        final SimpleAudioAdInfo tempInfo = this.adInfo;
        // Completions for any other ad, or when no ad is pending, are not recorded, so a late
        // download for a replaced ad is left out of the path map.
        if(tempInfo != null && tempInfo.getAdId() == task.getAdId()) {
            if (DebugLog.DEBUG)
                DebugLog.info("Audio_ad_AudioAdDelegate", "onDownloadComplete path:" + task.getDownloadedPath());

            synchronized (downloadedPaths) {
                downloadedPaths.put(task.getAdId(), task.getDownloadedPath());
            }

            PlaybackServiceUtil.setAudioAdPrepared(true);
        }
    }

    private AdReadyListener listener;
    public void setListener(AdReadyListener listener) {
        this.listener = listener;
    }

    /**
     * Called from the io-thread callback in requestAd, so the listener runs on that thread, not
     * the main thread.
     */
    private void notifyListener() {
        if(listener != null) {
            listener.onAdReady();
        }
    }
    public interface AdReadyListener {
        void onAdReady();
    }

}
