/*
 * Fetches ads for a short-video work once per mix id, keeps them in memory, and splices them as
 * segments into an SvCCVideo's playlist. getAd decides whether to request, and fetchAd runs the ad
 * protocol, drops played ads, tags each ad and stores the list under the mix id. fetchAdVideoInfo
 * then fills each ad's video info, either from VideoInfoCache or through one batched request.
 * bindAds later reads that stored list to insert segment infos next to the matching playback time.
 * All three maps are guarded by lock, and clear() empties them so a work can be requested again.
 */
package com.zaltatro.android.app.player.shortvideo.ccvideo.playrecord;

import android.os.Looper;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.util.SparseArray;

import com.zaltatro.android.app.player.shortvideo.cache.PlayRecordManager;
import com.zaltatro.android.app.player.shortvideo.cache.VideoActionCache;
import com.zaltatro.android.app.player.shortvideo.ccvideo.Callback;
import com.zaltatro.android.app.player.shortvideo.ccvideo.cache.VideoInfoCache;
import com.zaltatro.android.app.player.shortvideo.ccvideo.entity.SvCCSegmentVideoInfo;
import com.zaltatro.android.app.player.shortvideo.ccvideo.entity.SvCCVideoADProtocolEntity;
import com.zaltatro.android.app.player.shortvideo.ccvideo.entity.SvCCVideoAdEntity;
import com.zaltatro.android.app.player.shortvideo.ccvideo.protocol.SvCCSegVideoInfoProtocol;
import com.zaltatro.android.app.player.shortvideo.ccvideo.protocol.SvCCVideoADProtocol;
import com.zaltatro.android.app.player.shortvideo.entity.AdRequest;
import com.zaltatro.android.app.player.shortvideo.entity.SvCCVideo;
import com.zaltatro.android.app.player.shortvideo.entity.SvVideoInfoEntity;
import com.zaltatro.android.app.player.shortvideo.manager.SvAdPlayRecordManager;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.allinone.base.common.utils.JsonUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Process-wide singleton, so its cached ads live until clear() or the end of the process.
 */
public class CcVideoAdPresenter {

    private final Object lock = new Object();
    /**
     * Ad list per mix id; a present but empty list means a request finished with no usable ads,
     * which getAd reports as false without asking again.
     */
    private LongSparseArray<LinkedList<SvCCVideoAdEntity>> adsByMixId = new LongSparseArray<>();
    /**
     * Segment info is built once per ad id and reused by every bindAds call, so the same object
     * and its mIsAdUsed flag are seen by every video until clear().
     */
    private LongSparseArray<SvCCSegmentVideoInfo> segmentInfoByAdId = new LongSparseArray<>(); // key:AdId
    /**
     * Mix ids with a fetch already issued; this keeps getAd from starting a second request before
     * the first has stored its list.
     */
    private HashSet<Long> requestedMixIds = new HashSet<>();// 发起过请求的作品id们

    private volatile static CcVideoAdPresenter instance;

    /**
     * Double-checked lazy init; the volatile field makes the constructed instance visible to other
     * threads.
     */
    public static CcVideoAdPresenter getInstance() {
        if (instance == null) {
            synchronized (CcVideoAdPresenter.class) {
                if (instance == null) {
                    instance = new CcVideoAdPresenter();
                }
            }
        }
        return instance;
    }

    private CcVideoAdPresenter() {
    }

    /**
     * 绑定广告信息到作品
     *
     * @param ccVideo 数据源
     */
    public void bindAds(SvCCVideo ccVideo) {
        synchronized (lock) {
            if (ccVideo == null || ccVideo.mVideoInfos == null || ccVideo.mVideoInfos.isEmpty() || ccVideo.isAdBound) {
                if (DebugLog.isEnabled()) {
                    DebugLog.info("SvCCVideoAdPresenter", "buildAdBindInfo return : ccVideo.isAdBound = " +
                        (ccVideo == null ? null : ccVideo.isAdBound));
                }
                return;
            }
            // Marked bound before the ad list is looked up, so a video seen while its list is
            // absent or empty is skipped by every later call, even after ads arrive.
            ccVideo.isAdBound = true;
            final long mixId = ccVideo.mixId;
            List<SvCCVideoAdEntity> adList = adsByMixId.get(mixId);
            SparseArray<SvCCSegmentVideoInfo> adIdToInfo = new SparseArray<>();
            if (adList == null || adList.isEmpty()) return;
            for (SvCCVideoAdEntity adEntity : adList) {
                if (adEntity == null) {
                    continue;
                }

                SvCCSegmentVideoInfo adInfo = segmentInfoByAdId.get(adEntity.getId());
                if (adInfo == null) {
                    adInfo = SvCCSegmentVideoInfo.from(adEntity);
                    segmentInfoByAdId.put(adEntity.getId(), adInfo);
                }

                // An ad passes the daily check when the play record manager still allows showing
                // today, or when the ad has a start time other than -1.
                boolean isAdShowToday = SvAdPlayRecordManager.getInstance().canShowToday() || adEntity.getStartAt() != -1;
                boolean isAdHitAge = !PlayRecordManager.getInstance().needFilter(adEntity);

                // mIsAdUsed is read from the cached segment info, so an ad already marked used is
                // not inserted again.
                if (isAdShowToday && isAdHitAge && !adInfo.mIsAdUsed) {

                    // A negative index means no segment matched the ad's s_time, so this ad is
                    // skipped.
                    int index = SvCCVideo.queSearchFilterAd(ccVideo, adEntity.s_time);
                    if (index < 0) {
                        continue;
                    }
                    SvCCSegmentVideoInfo beforeInfo = ccVideo.getSegVideoInfo(index);
                    // 置于前半段，放在跳集所在index的位置，否则放在index+1的位置
                    if (adEntity.s_time - beforeInfo.getS_time() < beforeInfo.getE_time() - adEntity.s_time) {
                        ccVideo.addSegVideoInfo(index, adInfo);
                        ccVideo.mHasRebuildAd = true;
                        if (DebugLog.isEnabled()) {
                            DebugLog.info("SvCCVideoAdPresenter", "buildAdBindInfo index=" +
                                    index + ",ad=" + adEntity.toString() + ",origin=" + beforeInfo.toString());
                        }
                    } else {
                        // When index + 1 is not below the size, the segment is the last one, and
                        // an ad in its second half is not inserted.
                        if (index + 1 < ccVideo.getSize()) {
                            ccVideo.addSegVideoInfo(index + 1, adInfo);
                            ccVideo.mHasRebuildAd = true;
                            if (DebugLog.isEnabled()) {
                                DebugLog.info("SvCCVideoAdPresenter", "buildAdBindInfo index=" +
                                        (index + 1) + ",ad=" + adEntity.toString() + ",origin=" + beforeInfo.toString());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取广告数据
     *
     * @param request 请求参数
     * @return 广告获取是否成功
     */
    public Observable<Boolean> getAd(AdRequest request) {
        // Requests ads for a work at most once until clear(). While that request has not stored a
        // list, further calls emit false. Once a list exists, calls emit !adList.isEmpty() without
        // a new request.
        if (request == null) {
            if (DebugLog.verbose) {
                DebugLog.info("SvCCVideoAdPresenter", "getAd parm is null");
            }
            return Observable.just(false);
        }
        if (DebugLog.verbose) {
            DebugLog.info("SvCCVideoAdPresenter", "getAd:" + request.toString());
        }
        LinkedList<SvCCVideoAdEntity> adList;
        synchronized (lock) {
            adList = adsByMixId.get(request.mixId);
            if (adList == null) { // 没取过广告数据
                if (!requestedMixIds.contains(request.mixId)) {// 未发起针对此作品的请求
                    // The id is recorded before the lazy fetch is subscribed. If the returned
                    // Observable is never subscribed, no list is stored and later calls keep
                    // emitting false until clear().
                    requestedMixIds.add(request.mixId);
                    return fetchAd(request);
                } else {
                    return Observable.just(false);
                }
            } else { // 任何状态下的广告数据都不执行请求
                return Observable.just(!adList.isEmpty());
            }
        }
    }

    /**
     * After this, getAd may request any work again and bindAds builds fresh segment infos.
     */
    public void clear() {
        synchronized (lock) {
            adsByMixId.clear();
            requestedMixIds.clear();
            segmentInfoByAdId.clear();
        }
    }

    public void searchAds(long mixId, String videoId) {
        synchronized (lock) {
            LinkedList<SvCCVideoAdEntity> list = adsByMixId.get(mixId);

            SvCCVideoAdEntity.contains(list, videoId, new Callback<Iterator<SvCCVideoAdEntity>>() {
                @Override
                public void onResult(Iterator<SvCCVideoAdEntity> result) {

                }
            });

        }
    }

    // 响应是否有效
    private boolean isValidResponse(SvCCVideoADProtocolEntity response) {
        // Valid only with status 1 and a non-empty data list.
        return response != null &&
                response.getStatus() == 1 &&
                response.getData() != null &&
                !response.getData().isEmpty();
    }

    /**
     * 过滤看过的广告
     *
     * @param dataBeans 广告数据列表
     */
    private void filterPlayedAd(List<SvCCVideoAdEntity> dataBeans) {
        if (dataBeans == null || dataBeans.isEmpty()) {
            return;
        }
        if (DebugLog.isEnabled()) {
            DebugLog.info("SvCCVideoAdPresenter", "filterPlayedAd start size= " + dataBeans.size());
        }
        // The returned ids are compared with getVideo_id(), not with the ad id.
        final HashSet<String> filteredAdIds = PlayRecordManager.getInstance().collectFilteredIds(dataBeans);
        Iterator<SvCCVideoAdEntity> it = dataBeans.iterator();
        while (it.hasNext()) { // 过滤
            SvCCVideoAdEntity dataBean = it.next();
            synchronized (lock) {
                if (dataBean == null || filteredAdIds.contains(dataBean.getVideo_id())) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.debug("SvCCVideoAdPresenter", "filterPlayedAd: " +
                                (dataBean == null ? "null" : dataBean.toString()));
                    }
                    // Removes in place through the iterator, so the list passed in must support
                    // removal; null entries are dropped too.
                    it.remove();
                }
            }

        }
        if (DebugLog.isEnabled()) {
            DebugLog.info("SvCCVideoAdPresenter", "filterPlayedAd end size= " + dataBeans.size());
        }
    }

    /**
     * 请求广告数据
     *
     * @param request 请求参数
     * @return 请求数据是否成功
     */
    private Observable<Boolean> fetchAd(final AdRequest request) {
        // The scheduler is chosen when fetchAd is called. From the main thread the blocking
        // protocol call moves to the io pool; otherwise it runs on the subscribing thread.
        return Observable.just(request).subscribeOn(Looper.myLooper() == Looper.getMainLooper() ? Schedulers.io() : Schedulers.immediate())
                .map(new Func1<AdRequest, Boolean>() {
                    @Override
                    public Boolean call(AdRequest data) {
                        if (DebugLog.isEnabled()) {
                            DebugLog.info("SvCCVideoAdPresenter", " fetchAd start in thread=" + Thread.currentThread().getName());
                        }
                        SvCCVideoADProtocol protocol = new SvCCVideoADProtocol(data);
                        // Blocking network call; the lock is not held while it runs.
                        SvCCVideoADProtocolEntity values = protocol.execute();
                        final long mixId = data.mixId;
                        LinkedList<SvCCVideoAdEntity> adList;
                        final boolean valid;
                        synchronized (lock) {
                            adList = adsByMixId.get(mixId);
                            // The list is created even when the response is invalid, so the stored
                            // empty list makes later getAd calls emit false without a new request.
                            if (adList == null) {
                                adList = new LinkedList<>();
                                adsByMixId.put(mixId, adList);
                            }
                            valid = isValidResponse(values);
                            if (valid) {
                                values.setMixID(mixId);
                                if (DebugLog.isEnabled()) {
                                    DebugLog.info("SvCCVideoAdPresenter", "fetchAd: ok");
                                }
                                // Filtering runs before the loop, so played ads never reach
                                // adList. Its nested lock is reentrant because this thread already
                                // holds it.
                                filterPlayedAd(values.getData());
                                for (SvCCVideoAdEntity dataBean : values.getData()) {
                                    if (dataBean != null) {
                                        // The kgcustom_ prefix marks a generated line, and
                                        // fetchAdVideoInfo sends an empty vstr id for such lines
                                        // instead of this value.
                                        dataBean.setLine("kgcustom_" + dataBean.hashCode());
                                        dataBean.setCanShowToday(SvAdPlayRecordManager.getInstance().canShowToday() ||
                                                dataBean.getStartAt() != -1);
                                        dataBean.setNotHitLimit(!PlayRecordManager.getInstance().needFilter(dataBean));
                                        adList.add(dataBean);
                                    }
                                    if (DebugLog.verbose) {
                                        DebugLog.info("SvCCVideoAdPresenter", "fetchAd dataBean:" +
                                                (dataBean == null ? "null" : dataBean.toString()));
                                    }
                                }
                            }
                            DebugLog.info("SvCCVideoAdPresenter", "fetchAd valid:" + valid + ",size=" + adList.size());
                        }
                        // Runs outside the lock and may block on a second request. The emitted
                        // value still reflects only whether the ad response was valid.
                        fetchAdVideoInfo(request, adList);
                        return valid;
                    }
                });
    }

    /**
     * Completes each ad's video info in place. Ads that already hold valid info are skipped,
     * cached ones are filled from VideoInfoCache, and the rest go into one batch request whose
     * results are matched back to the list and cached.
     */
    private void fetchAdVideoInfo(AdRequest request, List<SvCCVideoAdEntity> adList) {
        if (request == null || adList == null || adList.isEmpty()) {
            DebugLog.info("SvCCVideoAdPresenter", "fetchAdVideoInfo:parm null " + (request == null) + ",AdList null=" + (adList == null));
            return;
        }
        List<SvCCSegVideoInfoProtocol.SvCCSegVideoRequestInfo> mixVideoInfoList = new ArrayList<>();
        String videoId;
        for (SvCCVideoAdEntity entity : adList) {
            if (SvVideoInfoEntity.isValid(entity.getAdVideoInfo())) {
                continue;
            }
            videoId = entity.getVideo_id();
            if (VideoInfoCache.getInstance().hasVideo(videoId)) {
                SvVideoInfoEntity.DataBean dataBean = VideoInfoCache.getInstance().getFirstBean(videoId);
                entity.setAdVideoInfo(dataBean);
                VideoActionCache.getInstance().cacheBean(dataBean);
            } else {
                SvCCSegVideoInfoProtocol.SvCCSegVideoRequestInfo videoItem = new SvCCSegVideoInfoProtocol.SvCCSegVideoRequestInfo();
                videoItem.setSlice_id(entity.getSlice_id());
                videoItem.setVideo_id(videoId);
                if (TextUtils.isEmpty(entity.getLine()) || entity.getLine().startsWith("kgcustom_")) {
                    videoItem.setVstr_id("");
                } else {
                    videoItem.setVstr_id(entity.getLine());
                }
                mixVideoInfoList.add(videoItem);
                // The break ends the whole loop at 12 queued ads, so later ads, cached ones
                // included, are left without info this round.
                if (mixVideoInfoList.size() >= 12) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.info("SvCCVideoAdPresenter", "ad video size over:" + mixVideoInfoList.size());
                    }
                    break;
                }
            }
        }
        if (mixVideoInfoList.size() > 0) {
            if (DebugLog.isEnabled()) {
                DebugLog.info("SvCCVideoAdPresenter", "ad video size:" + mixVideoInfoList.size());
            }
            SvCCSegVideoInfoProtocol segVideoInfoProtocol = new SvCCSegVideoInfoProtocol();
            SvVideoInfoEntity data = segVideoInfoProtocol.fetchVideoInfo(request.mixId, request.themeId, mixVideoInfoList);
            if (DebugLog.isEnabled()) {
                DebugLog.info("SvCCVideoAdPresenter", "ad video info:" + JsonUtils.toJson(data));
            }
            if (SvVideoInfoEntity.isValid(data)) {
                SvCCVideoAdEntity.match(adList, data.data);
                VideoInfoCache.getInstance().addBeans(data.data);
            } else {
                // An invalid batch result leaves the queued ads without video info; it is reported
                // together with the work id, theme id and playback state.
                ExceptionReporter.getInstance().report(11776237, "curThemeId=" + request.themeId + " mixid=" + request.mixId + PlaybackServiceUtil.getPlaybackInfo());
            }
        }
    }

}
