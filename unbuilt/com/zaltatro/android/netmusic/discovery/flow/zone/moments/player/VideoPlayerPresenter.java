/*
 * Resolves where a VideoBean should play from and hands a prepared MV to PlayerEngine, reporting
 * progress and errors to a MomentsZoneData view. load, play and setQuality all go through
 * startPlayback, which runs on the io scheduler: it optionally probes the local cache, then calls
 * resolveUri. resolveUri picks a complete cached file, a proxy URL from a download job, or the
 * direct URL, recording the choice in playType, and falls back through lower qualities when
 * building a URL from MV hashes. The instance fields video, quality, playType, hasLocalFile,
 * useSelectedQuality, mv and downloadJob are shared between these steps, and setView must be
 * called before any load because resolveUri reports to playerView.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.moments.player;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.utils.CacheClearer;
import com.zaltatro.android.mv.fetch.MvInfoFetcher;
import com.zaltatro.android.mv.fetch.MvUrlFetcher;
import com.zaltatro.android.mv.protocol.MvDetailProtocol;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.contract.VideoCardContract;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.network.MomentsRequest;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.network.entity.LikeCheckResult;
import com.zaltatro.common.business.unicom.UnicomFlowHelper;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.query.FileQuery;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.mv.MvHolderFactory;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.player.engine.PlayerEngine;
import com.zaltatro.common.player.kugouplayer.MediaInfo;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.framework.scan.FileNameHelper;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class VideoPlayerPresenter implements VideoPlayerContract<VideoBean, VideoCardContract.MomentsZoneData> {
    /**
     * The job behind the current proxy URL, kept so that cancelDownload can stop it.
     */
    private KGDownloadJob downloadJob;

    protected VideoBean video;
    private AudioQuality quality;
    protected VideoCardContract.MomentsZoneData playerView;
    /**
     * Set by resolveUri: 1 means a local file, 2 a proxy URL, 3 the direct URL, and 0 means
     * unresolved or failed.
     */
    protected int playType = 0;
    /**
     * Set by setQuality and cleared only when a playback is prepared successfully. While it is
     * true, getLocalUri looks only at cache selection for the chosen quality.
     */
    private boolean useSelectedQuality;
    private boolean hasLocalFile;
    private MV mv;
    private boolean preferLocal = false;
    /**
     * When true, isSmallScreen reports true whatever the screen size, so initQuality picks LE when
     * HD is not enabled.
     */
    private boolean preferLowRes = AudioEffectPreferences.getInstance().isPhoneInMvBlackList();

    public void setPreferLocal(boolean preferLocal) {
        this.preferLocal = preferLocal;
    }

    public VideoPlayerPresenter() {
        initQuality();
    }

    private boolean isSmallScreen() {
        int[] screenWidthHeight = DisplayUtils.getScreenSize(KGApplication.getContext());
        // The longer screen side decides. For example, 480x800 gives 800, which counts as small
        // and leads to LE, while 720x1280 gives 1280 and leads to SD.
        return Math.max(screenWidthHeight[0], screenWidthHeight[1]) <= 800 || preferLowRes;
    }

    /**
     * With HD enabled, the stored MV quality overrides the HD default when it is zero or more.
     * Without HD, the choice depends only on screen size.
     */
    private void initQuality() {
        if (isHdEnabled()) {
            quality = AudioQuality.HD;
            int prefQ = SettingPreferences.getInstance().getLastUpdateMvQuality();
            if (prefQ >= 0) {
                quality = AudioQuality.fromValue(prefQ);
            }
        } else {
            if (isSmallScreen()) {
                quality = AudioQuality.LE;
            } else {
                quality = AudioQuality.SD;
            }
        }
    }

    private boolean isHdEnabled() {
        return ConfigManager.getInstance().getInt(AppConstants.mvHdQualityEnabled, 0) == 1;
    }

    private boolean canDownload() {
        DownloadManager2.prepare();
        // Returns false only when flow is limited and proxying is not allowed. prepare is called
        // first so that the proxy check can be answered.
        return !(UnicomFlowHelper.isFlowLimited() && !DownloadManager2.isProxyAllowed());//true for can, false for cannot
    }

    protected String resolveUri(boolean isRefresh) {
        // Reset on every call, so a value left over from an earlier video never carries into this
        // one.
        hasLocalFile = false;
        String localUri = getLocalUri();
        if (!TextUtils.isEmpty(localUri)) {
            playType = 1;
            playerView.hideError();
            return localUri;
        }

        // When the view refuses a request, the error is shown with false instead of true, and no
        // URL is fetched.
        if (!playerView.canRequest(isRefresh)) {
            playerView.showError(false);
            return "";
        }
        playerView.hideError();

        // A URL is built only when playUrl is empty, so an existing URL is reused. setQuality
        // clears playUrl to force a rebuild.
        if (TextUtils.isEmpty(getVideoUrl())) {
            //没有mvhash,有filehash,重新拉一次
            if (!TextUtils.isEmpty(video.fileHash) && TextUtils.isEmpty(video.mvHash)) {
                // With only a fileHash, the URL comes from a query on "hash.extension", preferring
                // url and then backupUrl. Each failure branch in this method reports its own
                // sub-code.
                LikeCheckResult result = new MomentsRequest().query(video.fileHash + "." + video.extension);
                if (result.status == 0) {
                    playerView.showError(true);
                    ExceptionReporter.getInstance().report(11923667, 101);
                    return "";
                }
                if (!TextUtils.isEmpty(result.url)) {
                    video.playUrl = result.url;
                    video.currentHash = video.fileHash;
                } else if (!TextUtils.isEmpty(result.backupUrl)) {
                    video.playUrl = result.backupUrl;
                    video.currentHash = video.fileHash;
                } else {
                    playerView.showError(true);
                    ExceptionReporter.getInstance().report(11923667, 102);
                    return "";
                }

            } else if (!TextUtils.isEmpty(video.mvHash) && !TextUtils.isEmpty(video.fileHash)) {
                MV tempMV = video.innerMv != null ? video.innerMv : new MV("");
                // When the MV has no hashes yet, it is seeded with mvHash and its details or info
                // are loaded, so the hash getters below have data.
                if (!(tempMV.getAllHashes().length > 0 && tempMV.getAllHashes().length > 0)) {
                    tempMV.setHash(video.mvHash);
                    tempMV.setQuality(quality);
                    downloadMv(tempMV);
                } else {
                    tempMV.setQuality(quality);
                }

                //按选定品质依次向下回退
                if (quality == AudioQuality.RQ) {
                    if (!TextUtils.isEmpty(tempMV.getRqHash())) {
                        tempMV.setQuality(AudioQuality.RQ);
                        video.currentHash = tempMV.getRqHash();
                    } else if (!TextUtils.isEmpty(tempMV.getHashSq())) {
                        tempMV.setQuality(AudioQuality.SQ);
                        video.currentHash = tempMV.getHashSq();
                    } else if (!TextUtils.isEmpty(tempMV.getHashHd())) {
                        tempMV.setQuality(AudioQuality.HD);
                        video.currentHash = tempMV.getHashHd();
                    } else if (!TextUtils.isEmpty(tempMV.getHashSd())) {
                        tempMV.setQuality(AudioQuality.SD);
                        video.currentHash = tempMV.getHashSd();
                    } else if (!TextUtils.isEmpty(tempMV.getLeHash())) {
                        tempMV.setQuality(AudioQuality.LE);
                        video.currentHash = tempMV.getLeHash();
                    }
                } else if (quality == AudioQuality.SQ) {
                    if (!TextUtils.isEmpty(tempMV.getHashSq())) {
                        tempMV.setQuality(AudioQuality.SQ);
                        video.currentHash = tempMV.getHashSq();
                    } else if (!TextUtils.isEmpty(tempMV.getHashHd())) {
                        tempMV.setQuality(AudioQuality.HD);
                        video.currentHash = tempMV.getHashHd();
                    } else if (!TextUtils.isEmpty(tempMV.getHashSd())) {
                        tempMV.setQuality(AudioQuality.SD);
                        video.currentHash = tempMV.getHashSd();
                    } else if (!TextUtils.isEmpty(tempMV.getLeHash())) {
                        tempMV.setQuality(AudioQuality.LE);
                        video.currentHash = tempMV.getLeHash();
                    }
                } else if (quality == AudioQuality.HD) {
                    if (!TextUtils.isEmpty(tempMV.getHashHd())) {
                        tempMV.setQuality(AudioQuality.HD);
                        video.currentHash = tempMV.getHashHd();
                    } else if (!TextUtils.isEmpty(tempMV.getHashSd())) {
                        tempMV.setQuality(AudioQuality.SD);
                        video.currentHash = tempMV.getHashSd();
                    } else if (!TextUtils.isEmpty(tempMV.getLeHash())) {
                        tempMV.setQuality(AudioQuality.LE);
                        video.currentHash = tempMV.getLeHash();
                    }
                } else if (quality == AudioQuality.SD) {
                    if (!TextUtils.isEmpty(tempMV.getHashSd())) {
                        tempMV.setQuality(AudioQuality.SD);
                        video.currentHash = tempMV.getHashSd();
                    } else if (!TextUtils.isEmpty(tempMV.getLeHash())) {
                        tempMV.setQuality(AudioQuality.LE);
                        video.currentHash = tempMV.getLeHash();
                    }
                } else if (quality == AudioQuality.LE) {
                    tempMV.setQuality(AudioQuality.LE);
                    video.currentHash = tempMV.getLeHash();
                }
                // The MV's quality after the fallback becomes the video's current quality. The
                // chosen hash becomes the MV hash, URLs are prefetched, and playUrl is taken from
                // the URL for that quality.
                video.currentQuality = tempMV.getQuality();
                tempMV.setHash(video.currentHash);
                prefetchMv(tempMV);
                video.playUrl = tempMV.getUrlOf(tempMV.getQuality());
                video.quality = tempMV.getQuality().getValue();
                if (TextUtils.isEmpty(getVideoUrl())) {
                    playerView.showError(true);
                    ExceptionReporter.getInstance().report(11923667, 103);
                    return "";
                }
            } else {
                playerView.showError(true);
                ExceptionReporter.getInstance().report(11923667, 104);
                return "";
            }

        }

        String url = getVideoUrl();
        if (TextUtils.isEmpty(url)) {
            playType = 0;
            playerView.showError(true);
            ExceptionReporter.getInstance().report(11923667, 105);
            return "";
        }

        // video.quality holds a quality value that getProxyUri treats as kbps and converts back
        // with AudioQuality.fromValue.
        String proxyUrl = getProxyUri(video.quality);
        if (!TextUtils.isEmpty(proxyUrl)) {
            playType = 2;
            return proxyUrl;
        }
        // Used when the proxy is unavailable, either because downloading is disallowed or no job
        // was created.
        playType = 3;
        return url;
    }

    /**
     * Returns "" unless a complete, existing file is found. Without a selected quality, a file
     * matching fileHash is tried before cache selection.
     */
    protected String getLocalUri() {
        KGFile file = null;
        if (useSelectedQuality) {
            file = CacheClearer.selectFile(CacheClearer.getCachedFiles(video.toMV("")), false,
                    quality, true);
        } else {
            file = FileQuery.queryByHash(video.fileHash, null);
            if (file == null)
                file = CacheClearer.selectFile(CacheClearer.getCachedFiles(video.toMV("")), false,
                        quality, false);
        }
        if (file == null || !FileUtils2.isFileExists(file.getFilePath())) {
            return "";
        }

        // Set even when the file is incomplete, so the view learns about a partial cache.
        hasLocalFile = CacheClearer.hasCache(file);
        boolean complete = CacheClearer.isComplete(file);
        if (DebugLog.isDebug) {
            DebugLog.info("VideoPlayer", "getLocalUri cachedComplete:" + complete);
        }
        // An incomplete file triggers one more cache selection. If that returns nothing, complete
        // stays false and "" is returned.
        if (!complete && !useSelectedQuality) {
            file = CacheClearer.selectFile(CacheClearer.getCachedFiles(video.toMV("")), false,
                    quality, false);
            if (file != null && FileUtils2.isFileExists(file.getFilePath())) {
                complete = CacheClearer.isComplete(file);
            }
        }
        // The current quality is taken from the local file only when the file is complete.
        if (complete) {
            video.currentQuality = AudioQuality.fromValue(file.getQuality());
        }
        if (complete) {
            return file.getFilePath();
        }
        return "";
    }


    private void prefetchMv(MV mv) {
        MvUrlFetcher impl = new MvUrlFetcher();
        impl.fetchUrls(mv);
    }

    private void downloadMv(MV mv) {
        // When the device can decode at the MV's size, details are loaded only if not already
        // loaded. Otherwise MvInfoFetcher is used.
        if (PlayerEngine.isDecodeSupported(mv.getWidth(), mv.getHeight())) {
            if (!mv.isDetailLoaded()) {
                MvDetailProtocol.getMvDetail(mv);
            }
        } else {
            MvInfoFetcher impl = new MvInfoFetcher();
            impl.fetchInfo(mv);
        }
    }

    /**
     * Creates a download job for the stream and returns its proxy URL. Returns "" when downloading
     * is disallowed or no job with a nonzero id was created.
     */
    private String getProxyUri(int kbps) {
        if (!canDownload()) {
            return "";
        }

        KGFile undeterminedFile = new KGFile();
        undeterminedFile.setUrl(getVideoUrl());
        // A lowercased currentHash is preferred, and mvHash is used when currentHash is empty.
        undeterminedFile.setFileHash(TextUtils.isEmpty(video.currentHash) ? video.mvHash : video.currentHash.toLowerCase());
        undeterminedFile.setMvHash(video.mvHash);
        undeterminedFile.setExtension(video.extension);
        // The file name and singer are set only when both singer and video names are present.
        if (!TextUtils.isEmpty(video.singerName) && !TextUtils.isEmpty(video.videoName)) {
            undeterminedFile.setFileName(FileNameHelper.buildFileName(video.singerName, video.videoName, video.mvHash));
            undeterminedFile.setSingerName(video.singerName);
        }
        undeterminedFile.setClassification(8);
        undeterminedFile.setQuality(kbps);
        undeterminedFile.setQualityHash(video.toMV("").getQualityHash(AudioQuality.fromValue(kbps)));

        //是否个性推荐的mv
        if (DebugLog.isDebug) {
            DebugLog.debug("VideoPlayer", "getProxyUri: isrec:" + video.personalizedRecommendMv);
        }
        if (video.personalizedRecommendMv) {
            undeterminedFile.setRecommended(true);
        }

        // A non-empty currentHash overrides the quality hash taken from the MV just above.
        if (!TextUtils.isEmpty(video.currentHash)) {
            undeterminedFile.setQualityHash(video.currentHash);
        }

        String playHash = video.toMV("").getPlayHash(AudioQuality.fromValue(kbps));
        boolean isH265 = video.toMV("").isH265(playHash);
        if (DebugLog.isDebug) {
            DebugLog.debug("VideoPlayer", "getProxyUri: isH265:" + isH265);
        }
        undeterminedFile.setH265(isH265);
        downloadJob = DownloadManager2.download(undeterminedFile, MvHolderFactory.create(false), true, true);
        if (downloadJob == null || downloadJob.getJobId() == 0)
            return "";
        return DownloadManager2.getProxyUrl(downloadJob.getJobId());
    }

    @Override
    public void cancelDownload() {
        if (downloadJob == null)
            return;

        downloadJob.cancel();
    }

    private String getVideoUrl() {
        return video.playUrl;
    }


    @Override
    public void load(VideoBean videoData, boolean refresh) {
        // Drops the reference to the previous job without cancelling it, so a later cancelDownload
        // affects only jobs for this video.
        downloadJob = null;
        this.video = videoData;
        // Seeks only when the video has a saved position above zero.
        startPlayback(videoData.currentPosition > 0, refresh, false);
    }

    @Override
    public void play() {
        startPlayback(true, false, false);
    }

    @Override
    public void setQuality(AudioQuality quality) {
        useSelectedQuality = true;
        // playUrl is cleared so resolveUri rebuilds the URL at the new quality, and the result
        // starts playing automatically.
        this.quality = quality;
        video.playUrl = "";
        startPlayback(true, true, true);
    }

    @Override
    public int getPlayType() {
        return playType;
    }

    @Override
    public void onSettingChanged() {
        initQuality();
    }

    private void startPlayback(final boolean seek, final boolean refresh, final boolean autoPlay) {
        playType = 0;
        Observable.just("").subscribeOn(Schedulers.io())
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String s) {
                        // The local probe runs only when preferLocal is set and the device can
                        // decode the video size. Otherwise the chain goes straight to resolveUri.
                        if (!preferLocal) {
                            return s;
                        }

                        long start = System.currentTimeMillis();
                        if (!PlayerEngine.isDecodeSupported(video.videoWidth, video.videoHeight)) {
                            return s;
                        }
                        String localUri = getLocalUri();
                        if (DebugLog.isDebug) {
                            DebugLog.debug("VideoPlayer", "cost:" + (System.currentTimeMillis() - start) + "ms, localUri: " + localUri);
                        }

                        if (!TextUtils.isEmpty(localUri)) {//有本地文件返回
                            // With a local file found, missing details are loaded in the
                            // background so the local play is not delayed. Without one, details
                            // are loaded inline before resolveUri needs them.
                            if (!video.toMV("").isDetailLoaded()) {
                                BackgroundExecutor.getInstance().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        MvDetailProtocol.getMvDetail(video.toMV(""));
                                    }
                                });
                            }

                            return s;
                        }

                        if (video.toMV("").isDetailLoaded()) {
                            return s;
                        }

                        MvDetailProtocol.getMvDetail(video.toMV(""));
                        long cost = System.currentTimeMillis() - start;
                        if (DebugLog.isDebug) {
                            DebugLog.info("VideoPlayer", "h265 cost: " + cost + "ms");
                        }
                        return s;
                    }
                })
                .map(new Func1<String, MV>() {
                    @Override
                    public MV call(String s) {
                        if (seek) {
                            // Stops the current playback before resolving when a seek was
                            // requested.
                            PlayerEngine.stopPlay();
                        }
                        CacheClearer.clear();
                        MV newMV = video.toMV("");
                        String url = resolveUri(refresh);
                        // Failure returns null, which the filter below drops, so onPrepared is not
                        // called. resolveUri has already shown the error.
                        if (TextUtils.isEmpty(url)) {
                            return null;
                        }
                        if (DebugLog.isDebug) {
                            DebugLog.info("VideoPlayer", "PlayType:" + playType + " play uri:" + url);
                        }
                        playerView.onUriResolved(url);
                        newMV.setFinished(true);
                        newMV.setSourceUrl(url);
                        // Kept for resumePlay, which prepares this MV again.
                        mv = newMV;
                        return mv;
                    }
                }).filter(new Func1<MV, Boolean>() {
            @Override
            public Boolean call(MV mv) {
                return mv != null;
            }
        }).subscribe(new Action1<MV>() {
            // There is no observeOn, so this runs on the io thread that resolved the URI.
            @Override
            public void call(MV mv) {
                // Cleared only on success, so after a failed setQuality the next load still uses
                // the selected quality.
                useSelectedQuality = false;
                if (seek) {
                    if (DebugLog.isDebug) {
                        DebugLog.info("VideoPlayer", "videoData.current:" + video.currentPosition);
                    }
                    // The saved position is cast to int before being passed to preparePlay.
                    playerView.onPrepared(PlayerEngine.preparePlay(mv, (int) video.currentPosition, false), autoPlay, hasLocalFile, quality);
                } else {
                    playerView.onPrepared(PlayerEngine.preparePlay(mv, 0, false), autoPlay, hasLocalFile, quality);
                }

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Errors are printed only in debug builds and shown to the view as an error.
                if (DebugLog.isDebug) {
                    throwable.printStackTrace();
                }
                playerView.showError(true);
            }
        });
    }


    /**
     * 续播视频
     *
     * @param currentPosition 当前的播放时间
     * @return false-失败 true-成功准备
     */
    public boolean resumePlay(int currentPosition) {
        // Fails when no playback has been prepared yet or after clearCurrentMv.
        if (mv == null) {
            DebugLog.warn("VideoPlayer", "resumePlay fail because");
            return false;
        }
        PlayerEngine.preparePlay(mv, currentPosition, false);
        return true;
    }

    public void clearCurrentMv() {
        mv = null;
    }

    //拿media info
    public MediaInfo getMediaInfo(VideoBean video) {
        this.video = video;
        // Runs resolveUri on the caller's thread, with its network calls and side effects on
        // playType and the view. A failed resolution passes "" to getMvMediaInfo.
        String url = resolveUri(false);
        MediaInfo mediaInfo = MediaInfo.getMvMediaInfo(url);
        return mediaInfo;
    }

    @Override
    public void setView(VideoCardContract.MomentsZoneData view) {
        playerView = view;
    }

    @Override
    public void stop() {
        playType = 0;
        // Stopping and releasing run on the io scheduler, and both the result and any error are
        // ignored.
        Observable.just("").subscribeOn(Schedulers.io()).map(new Func1<String, Object>() {
            @Override
            public Object call(String s) {
                PlayerEngine.stopPlay();
                PlayerEngine.release();
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
    }

    @Override
    public void stopIfPlaying() {
        if (PlayerEngine.isPlaying())
            stop();
    }
}
